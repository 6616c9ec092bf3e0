/*
 * Reports a completed in-app purchase to the quiz server in the background, then applies the reply
 * on the UI thread. On status 1 it saves the returned coin balance and consumes the purchase. It
 * reads the purchase from the static PremiumActivity.p, so that must be set before execute is
 * called, and params[0] must hold the product id. PremiumActivity.isPurchasing is cleared on
 * failed requests, on replies without status 1 and on parse errors; on status 1 the consume
 * callback clears it instead.
 */
package com.quiz.adapter;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import com.mellevel.quiz.PrelaunchActivity;
import com.mellevel.quiz.PremiumActivity;
import com.mellevel.quiz.billing.IabHelper;
import com.mellevel.quiz.billing.IabResult;
import com.mellevel.quiz.billing.Purchase;
import com.quiz.commons.Utils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.ParseException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

class receipt_validation extends AsyncTask<String, Void, Void>{
		/**
		 * Raw response body, written on the background thread and read in onPostExecute; it stays
		 * null when the request throws.
		 */
		String jsonString=null;
		@Override
		protected Void doInBackground(String ... params) {
			String DateString=null;
			// SimpleDateFormat uses the device's default time zone, so the purchase time in
			// milliseconds becomes local date and time joined by one space, and that space is then
			// turned into %20 for the query string.
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			try {
				Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis(PremiumActivity.p.getPurchaseTime());
				DateString = formatter.format(calendar.getTime());
				System.out.println(DateString);
				DateString=DateString.replace(" ", "%20");
			} catch (ParseException e) {
				e.printStackTrace();
			}
			// Every value goes into the URL query rather than a request body; the os parameter
			// gets Utils.androidOS appended directly after "android".
			String Post_str=Utils.SERVER_URL + "Query.jsp?action=add_iap&os=android"+Utils.androidOS+"&user_id="+Utils.getUserID(PrelaunchActivity.QuizContext)+"&order_id="+PremiumActivity.p.getOrderId()+"&product_id="+params[0]+"&date="+DateString+"&appVersion="+Utils.appVersion()+"&source=google&purchase_token="+PremiumActivity.p.getToken();
			// This second pass encodes spaces from any other value, such as the app version or
			// ids; only spaces are encoded.
			Post_str=Post_str.replace(" ", "%20");
			HttpParams param=new BasicHttpParams();
			param.setParameter(HttpProtocolParams.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
			HttpConnectionParams.setTcpNoDelay(param, true);
			// Connecting and reading each give up after 30000 ms, which arrives as an IOException
			// in the catch below.
			HttpConnectionParams.setConnectionTimeout(param, 30000);
			HttpConnectionParams.setSoTimeout(param, 30000);
			HttpClient httpClient = new DefaultHttpClient(param);
			HttpPost httpost = new HttpPost(Post_str); 
			httpost.setHeader("Accept", "application/json"); 
			httpost.setHeader("Content-type", "application/json"); 
			
			try { 
				HttpResponse httpResponse = httpClient.execute(httpost); 
				jsonString = EntityUtils.toString(httpResponse.getEntity());
			}catch(ParseException e){
				PremiumActivity.isPurchasing=false;
				e.printStackTrace();
			}catch (IOException e) { 
				PremiumActivity.isPurchasing=false;
				e.printStackTrace(); 
			}
				
			return null;
		}
		@Override	
		protected void onPostExecute(Void result) { 
			super.onPostExecute(result); 
			String response = jsonString;
			JSONObject jsonObject;
			try {
				// With a null body nothing is parsed and no state is changed here.
				if(response!=null){
					jsonObject = new JSONObject(jsonString);
					if(jsonObject!=null){
						if(jsonObject.has("status")){
							int status=jsonObject.getInt("status");
							if(status==1){
								// getInt throws if the key is missing or not numeric, which lands
								// in the catch at the end and clears isPurchasing.
								int coins_count=jsonObject.getInt("current_balance_of_coins");
								SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(PrelaunchActivity.QuizContext.getApplicationContext());
								SharedPreferences.Editor prefsEditor = prefs.edit();
								prefsEditor.putInt("coins_count", coins_count);
								// commit writes synchronously on the UI thread before the purchase
								// is consumed, so the balance is stored even if consumption fails.
								prefsEditor.commit();
								//-----------------consume product---------
								PremiumActivity.mHelper.consumeAsync(PremiumActivity.p, new IabHelper.OnConsumeFinishedListener() {
									@Override
									public void onConsumeFinished(Purchase purchase, IabResult result) {
										// A successful and a failed consumption both clear the
										// flag.
										if (result.isSuccess()) {
											PremiumActivity.isPurchasing=false;
				                        }
				                        else if (result.isFailure()) {
				                        	PremiumActivity.isPurchasing=false;
				                        }
				                        Log.i("purchase_consumed", "purchase consumed successfully");
									}
							    });
								//------------------------------------
								Log.i("receipt_validation", "verified successfully");
							}
							else {
								PremiumActivity.isPurchasing=false;
							}
						}
						else {
							PremiumActivity.isPurchasing=false;
						}
					}else{
						PremiumActivity.isPurchasing=false;
					}
				}
			} catch (Exception e) {
				PremiumActivity.isPurchasing=false;
			}
		}
	}
