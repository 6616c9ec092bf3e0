/*
 * An IntentService that, for each intent, creates a billing helper and starts its setup, then,
 * when connected, fetches the consumable product list from the server and queries the store for
 * owned purchases. For each listed product the user owns, a receipt_validation task posts the
 * purchase's order id, time and token to the server's add_iap action. When the server answers with
 * status 1, the returned coin balance is stored in default shared preferences under "coins_count"
 * and the purchase is consumed through the helper. The inventory is kept in the static field p so
 * that each receipt task, which receives only a product id, can look up its purchase.
 */
package com.mellevel.quiz;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import com.mellevel.quiz.billing.IabHelper;
import com.mellevel.quiz.billing.IabResult;
import com.mellevel.quiz.billing.Inventory;
import com.mellevel.quiz.billing.Purchase;
import com.quiz.bean.premium;
import com.quiz.commons.Utils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.ParseException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class PurchaseService extends IntentService{
	
	public boolean running = false;
	
	IabHelper mHelper;
	/**
	 * Replaced by a new list on each successful fetch.
	 */
	ArrayList<premium> products;
	
	/**
	 * Set only when the inventory holds at least one purchase, before any receipt task starts,
	 * because those tasks read it.
	 */
	public static Inventory p = null;
	
	
	public PurchaseService() {
		super(null);
	}


	@Override
	protected void onHandleIntent(Intent intent) {
		
		// A new helper per intent, replacing any earlier one.
		mHelper = new IabHelper(this, getResources().getString(R.string.publicKey));
		
		// The setup result is only logged; the product fetch below does not wait for it, and the
		// inventory query starts only after the fetch has completed.
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				
				if (!result.isSuccess()) {
					Log.i("qa_purchases","setup failed");
					
					return;
				}
				
				else if(mHelper != null)
				{
					Log.d("qa_purchases","Setup finished.");
				}
			}

			});
		
		// Connectivity is checked with the context held by PrelaunchActivity, not this service.
		if(Utils.isConnected(PrelaunchActivity.QuizContext)){
			
			PurchaseAsync purchase = new PurchaseAsync();
			purchase.execute();
								
		}
	}
	
	
	class PurchaseAsync extends AsyncTask<Void, Void, Void> {
		
		
		String jsonString = null;

		@Override
		protected Void doInBackground(Void... params) {

			// Same product query as the premium screen, with Utils.androidOS appended directly
			// after "os=android".
			String Post_str = Utils.SERVER_URL + "Query.jsp?action=get_consumable_products&os=android"
					+ Utils.androidOS;

			HttpParams param = new BasicHttpParams();

			// time out if can't connect within 30 secs
			param.setParameter(CoreProtocolPNames.PROTOCOL_VERSION,
					HttpVersion.HTTP_1_1);
			HttpConnectionParams.setTcpNoDelay(param, true);
			HttpConnectionParams.setConnectionTimeout(param, 30000);
			HttpConnectionParams.setSoTimeout(param, 30000);

			// Set up HTTP post
			HttpClient httpClient = new DefaultHttpClient(param);

			HttpPost httpost = new HttpPost(Post_str);

			httpost.setHeader("Accept", "application/json");
			httpost.setHeader("Content-type", "application/json");

			try {

				HttpResponse httpResponse = httpClient.execute(httpost);

				HttpEntity entity = httpResponse.getEntity();

				jsonString = EntityUtils.toString(entity);

			} catch (ParseException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			try {
				JSONObject jsonObject = null;

				// With no response body nothing further happens, so no purchase is validated or
				// consumed.
				if (jsonString != null) {
					jsonObject = new JSONObject(jsonString);

					if (jsonObject != null) {

						if (jsonObject.has("products")) {

							JSONArray jArray = jsonObject
									.getJSONArray("products");
							
							
							Log.i("qa_check",jArray.length()+"");

							products = new ArrayList<premium>(0);
							
							for (int i = 0; i < jArray.length(); i++) {
								premium temp = new premium();

								JSONObject jobj = jArray.getJSONObject(i);
	
								Log.i("qa_check","products size is "+products.size());
								
								if (jobj.has("product_detail_id")) {
									temp.set_id(jobj.getInt("product_detail_id"));
								}
								
										
								if (jobj.has("title")) {
									temp.set_title(jobj.getString("title"));
								}

								if (jobj.has("platform_id")) {
									temp.set_product_id(jobj.getString("platform_id"));
								}



								if (jobj.has("desc")) {
									temp.set_desc(jobj.getString("desc"));
								}

								// Prices are not used here; only the product ids matter for
								// matching purchases.
								temp.set_price("");
								

								products.add(temp);

							}

							// This overload queries owned purchases without extra SKU details.
							mHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {

								public void onQueryInventoryFinished(IabResult result,
										Inventory inv) {
									
									if(result.isFailure()){
										
										Log.i("qa_purchases","purchases query failed");
									}
									
									else{
										
										Log.i("qa_purchases","Inventory finished.");

										List<Purchase> purchases = inv
												.getAllPurchases();

										if (purchases.isEmpty()) {
											
											Log.i("qa_purchases","no purchases to consume");

										}

										if (!purchases.isEmpty()) {
											
											p = inv;
										
											
											// Only products that appear in the server's list and
											// are owned get a receipt task; an owned purchase
											// whose id the server does not list is left alone.
											for(int i = 0;i<products.size();i++){
											
											// validate every owned product with the server
											if (inv.hasPurchase(products.get(i).get_product_id()))
											{
											
												receipt_validation validate = new receipt_validation();
												
												validate.execute(products.get(i).get_product_id());
												
											}
										
											}
											
										}
									}
									
								}
							});

						}		
					}

				}

			} catch (Exception e) {

			}

		}

	}

	
	/**
	 * Takes the product id as its only argument and sends that purchase's details to the server.
	 */
	class receipt_validation extends AsyncTask<String, Void, Void> {
		
		
		String jsonString = null;
		/**
		 * Holds the product id for the consume step; it hides the static PurchaseService.p, which
		 * is why that field is named in full below.
		 */
		String p = null;
		
		@Override
		protected Void doInBackground(String... params) {
									
			SimpleDateFormat formatter = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			
			String DateString = null;	
			
			try {
				
				Calendar c = Calendar.getInstance();

				c.setTimeInMillis(PurchaseService.p.getPurchase(params[0]).getPurchaseTime());
				

				DateString = formatter.format(c.getTime());

				// The space between the date and time parts becomes %20 so it fits in the query
				// string.
				DateString = DateString.replace(" ", "%20");
			} catch (ParseException e) {
				e.printStackTrace();
			}
			
			
			this.p = params[0];
			
			String Post_str = Utils.SERVER_URL + "Query.jsp?action=add_iap&os=android"+Utils.androidOS+"&user_id="+ Utils.getUserID(PrelaunchActivity.QuizContext)+
	                "&order_id="+ PurchaseService.p.getPurchase(params[0]).getOrderId()+"&product_id="+
	                params[0]+
	                 "&date="+DateString+
	                 "&appVersion="+Utils.appVersion()+"&source=google"+"&purchase_token="+PurchaseService.p.getPurchase(params[0]).getToken();
			
			// Encodes any remaining spaces in the whole URL, including those in values such as the
			// user id.
			Post_str = Post_str.replace(" ", "%20");

			HttpParams param = new BasicHttpParams();

			// time out if can't connect within 30 secs
			param.setParameter(CoreProtocolPNames.PROTOCOL_VERSION,
					HttpVersion.HTTP_1_1);
			HttpConnectionParams.setTcpNoDelay(param, true);
			HttpConnectionParams.setConnectionTimeout(param, 30000);
			HttpConnectionParams.setSoTimeout(param, 30000);

			// Set up HTTP post
			HttpClient httpClient = new DefaultHttpClient(param);

			HttpPost httpost = new HttpPost(Post_str);

			httpost.setHeader("Accept", "application/json");
			httpost.setHeader("Content-type", "application/json");

			try {

				HttpResponse httpResponse = httpClient.execute(httpost);

				HttpEntity entity = httpResponse.getEntity();

				jsonString = EntityUtils.toString(entity);

			} catch (ParseException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
			// A failed request leaves the stored balance unchanged and the purchase unconsumed.
			if(jsonString != null){
			
			try {
				
				
				JSONObject jsonObject = new JSONObject(jsonString);

				if (jsonObject != null) {
					
					if(jsonObject.has("status")){
						
						int status = jsonObject.getInt("status");
						
						// Any other status leaves the purchase owned, so it is sent again the next
						// time the service runs.
						if(status == 1){
							
	// The server's balance replaces the stored count rather than being added to it.
	int coins_count = jsonObject.getInt("current_balance_of_coins");

							SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(PrelaunchActivity.QuizContext.getApplicationContext());

							SharedPreferences.Editor prefsEditor = prefs.edit();

							int Count = 0;

							Count = coins_count;

							prefsEditor.putInt("coins_count", Count);
							
							prefsEditor.commit();
					
					
							// Only logs the outcome; a failed consume is not retried here.
							IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = 
									   
									new IabHelper.OnConsumeFinishedListener() {
										
										@Override
										public void onConsumeFinished(
												Purchase purchase,
												IabResult result) {
											
											if(result.isSuccess()){
												Log.i("receipt_validation_consumed","consumed successful "+receipt_validation.this.p);
											}
											
											else if(result.isFailure()){
												
											}
											
											Log.i("purchase_consumed","purchase consumed successfully");
										}

															
							};
							
							// Consumes the purchase looked up by this task's product id, using the
							// helper of the enclosing service.
							mHelper.consumeAsync(PurchaseService.p.getPurchase(p), 
									mConsumeFinishedListener);
						
							Log.i("receipt_validation","verified successfully");
						
			           }
					}
				}
			}
				

			 catch (Exception e) {
					
				}

			}
			
	}


}
}
