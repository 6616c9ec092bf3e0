/*
 * Shows the coin packs that can be bought and their store prices. When the device is connected,
 * onCreate starts a background task that posts to the server's product query, parses the returned
 * "products" array into premium beans, sorts them by coin count and binds them to the list. After
 * parsing, the static IabHelper is set up and asked for store details of every product id, and the
 * inventory listener writes each price into the beans and rebinds the list. The helper is created
 * at the end of onCreate, which is before the task's onPostExecute can run on the main thread, and
 * onActivityResult hands billing results back to it. Background music starts on resume and pauses
 * on pause once onResume has cleared continueBGMusic.
 */
package com.mellevel.quiz;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.mellevel.quiz.billing.IabHelper;
import com.mellevel.quiz.billing.IabResult;
import com.mellevel.quiz.billing.Inventory;
import com.mellevel.quiz.billing.Purchase;
import com.quiz.adapter.PremiumAdapter;
import com.quiz.bean.premium;
import com.quiz.commons.Utils;
import com.quiz.custom.QuizTracker;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.simonvt.menudrawer.MenuDrawer;
import net.simonvt.menudrawer.Position;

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

public class PremiumActivity extends Activity {

	private String TAG = "PremiumActivity"; // For debugging

	private MenuDrawer mMenuDrawer;
	public static Purchase p;

	static final int RC_REQUEST = 10001; // arbitrary request code for the
											// purchase flow
	public static Activity sample;
	/**
	 * Static, so the fetch task and the inventory listener reach it directly; each onCreate
	 * replaces it with a new helper.
	 */
	public static IabHelper mHelper;

	ListView premium_list;
	List<premium> products;
	PremiumAdapter adapter;
	TextView text_premium;
	boolean continueBGMusic;
	RelativeLayout outerLayout;
	String payload = "";

	ImageView menuButton;

	public static boolean isPurchasing = false;

	/**
	 * Called when the activity is first created.
	 * */

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Stays true from creation until onResume first runs, so an onPause before that leaves the
		// music alone.
		continueBGMusic = true;
		// The layout is set through the drawer so it sits above the sliding menu, and the
		// findViewById calls below only find views after this.
		mMenuDrawer = MenuDrawer.attach(this, MenuDrawer.Type.BEHIND,
				Position.LEFT, MenuDrawer.MENU_DRAG_CONTENT);
		mMenuDrawer.setContentView(R.layout.activity_premium);
		Utils.addMenuView(PremiumActivity.this, mMenuDrawer);

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int height = metrics.heightPixels;
		int width = metrics.widthPixels;

		premium_list = (ListView) findViewById(R.id.premium_list);
		menuButton = (ImageView) findViewById(R.id.menu);

		products = new ArrayList<premium>();

		// getParent returns null unless this activity is embedded in another activity.
		sample = this.getParent();

		outerLayout = (RelativeLayout) findViewById(R.id.premium_outer_layout);

		// Analytics failures are swallowed so the screen still loads.
		try {
			// Get tracker.
			Tracker t = ((QuizTracker) getApplication())
					.getTracker(QuizTracker.TrackerName.APP_TRACKER);
			// Set screen name.
			t.setScreenName("PremiumScreen");
			// Send a screen view.
			t.setAppVersion(Utils.appVersion());
			t.send(new HitBuilders.AppViewBuilder().build());
		}

		catch (Exception e) {
		}

		// reducing vertical margin as per screen height
		int v_margin = (int) (0.03 * height);

		// calculating horizontal margin
		int h_margin = (int) (0.03 * width);

		text_premium = (TextView) findViewById(R.id.text_premium);

		RelativeLayout.LayoutParams rl_text = (RelativeLayout.LayoutParams) text_premium
				.getLayoutParams();

		// Left, top and right margins all use the width-based value, e.g. a 1080-px-wide screen
		// gives (int)(0.03 * 1080) = 32 px.
		rl_text.setMargins(h_margin, h_margin, h_margin, 0);
		text_premium.setTextSize(22);

		// Verifying network connection
		if (Utils.isConnected(this)) {

			// Billing setup is only started from the task's onPostExecute, so when offline the
			// list stays empty and the helper is never set up.
			try {
				// Showing the progress spinner and loading the products

				PurchaseAsync purchase = new PurchaseAsync();
				purchase.execute();

				Utils.addMetrics aM = new Utils.addMetrics();
				aM.execute("purchasing");

			}

			catch (Exception e) {
			}

		}

		menuButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				mMenuDrawer.toggleMenu();
			}
		});

		// Assigned after execute() but before the task's onPostExecute, which is posted to the
		// main thread only after onCreate returns.
		mHelper = new IabHelper(this, getResources().getString(R.string.publicKey));
	}

	/**
	 * Reads the developer payload of the purchase without checking it.
	 * 
	 * @param p
	 *            purchase
	 * @return always true
	 */
	boolean verifyDeveloperPayload(Purchase p) {
		String payload = p.getDeveloperPayload();

		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Purchase-flow results come back here; the helper consumes those it recognises and the
		// rest go to the default handling.
		Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + ","
				+ data);

		// Pass on the activity result to the helper for handling
		if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
			// not handled, so pass it on to the default handling
			super.onActivityResult(requestCode, resultCode, data);
		} else {
			Log.d(TAG, "onActivityResult handled by IABUtil.");
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onPause() {
		super.onPause();

		try {
			if (continueBGMusic == false) {
				MusicManager.pause();
			}
		}

		catch (Exception e) {
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/** Called when the activity has become visible. */

	@Override
	public void onResume() {
		super.onResume();

		try {

			// Cleared here so that the next onPause pauses the music.
			continueBGMusic = false;
			MusicManager.start(this, R.raw.music3);
		}

		catch (Exception e) {

		}
	}

	/**
	 * When the user presses the back key, the user will come to home screen.
	 */

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// if Back key pressed changing view to home screen
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			// Back opens HomeActivity and finishes this one instead of returning to the previous
			// screen; other keys are reported unhandled without calling super.
			Intent i = new Intent(PremiumActivity.this, HomeActivity.class);
			finish();
			startActivity(i);

			return true;
		}
		return false;
	}

	// Background task that fetches the product list from the server and
	// fills the list
	private class PurchaseAsync extends AsyncTask<Void, Void, Void> {
		/**
		 * One spinner per task; it is added centred in outerLayout before the request and hidden
		 * once the response has been parsed.
		 */
		ProgressBar pd = new ProgressBar(PremiumActivity.this, null,
				android.R.attr.progressBarStyleLarge);

		/**
		 * Stays null if the request fails, in which case onPostExecute does nothing: no list, no
		 * billing setup, and the spinner stays visible.
		 */
		String jsonString = null;

		@Override
		protected void onPreExecute() {

			// Showing progress spinner before sending http request

			super.onPreExecute();

			pd.setIndeterminate(true);
			pd.setVisibility(View.VISIBLE);
			// Fixed size of 50 by 50 pixels.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					50, 50);
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
			outerLayout.addView(pd, params);

		}

		@Override
		protected Void doInBackground(Void... params) {

			// Utils.androidOS is appended directly after "os=android", with no separator.
			String Post_str = Utils.SERVER_URL + "Query.jsp?action=get_consumable_products&os=android"
					+ Utils.androidOS;

			HttpParams param = new BasicHttpParams();

			// time out if can't connect within 30 secs
			param.setParameter(CoreProtocolPNames.PROTOCOL_VERSION,
					HttpVersion.HTTP_1_1);
			HttpConnectionParams.setTcpNoDelay(param, true);
			// Connect and read timeouts are both 30000 ms.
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

			Log.i(TAG + "url ", Post_str);
			Log.i(TAG + "jsonString ", String.valueOf(jsonString));

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			try {
				JSONObject jsonObject = null;

				// A malformed body makes the JSONObject constructor throw, which the outer catch
				// swallows.
				if (jsonString != null) {

					jsonObject = new JSONObject(jsonString);

					if (jsonObject != null) {

						if (jsonObject.has("products")) {

							JSONArray jArray = jsonObject
									.getJSONArray("products");

							Log.i("qa_check", "" + jArray.length());

							// Fields missing from an entry leave the bean's defaults in place.
							for (int i = 0; i < jArray.length(); i++) {
								premium temp = new premium();

								JSONObject jobj = jArray.getJSONObject(i);

								if (jobj.has("product_detail_id")) {
									temp.set_id(jobj.getInt("product_detail_id"));
								}

								if (jobj.has("title")) {
									temp.set_title(jobj.getString("title"));
								}

								if (jobj.has("platform_id")) {
									temp.set_product_id(jobj
											.getString("platform_id"));
								}

								if (jobj.has("desc")) {
									temp.set_desc(jobj.getString("desc"));
								}

								// Cleared here; the inventory listener later sets the store price
								// or "0".
								temp.set_price(null);

								if (jobj.has("no_of_coins")) {
									temp.setCount(jobj.getInt("no_of_coins"));
								}

								products.add(temp);
							}

							// largest coin count first
							Collections.sort(products,
									new Comparator<premium>() {

										@Override
										public int compare(premium lhs,
												premium rhs) {
											// Sorts in descending order, e.g. counts 100 and 500
											// give 500 first.
											return rhs.getCount()
													- lhs.getCount();
										}
									});

							// The first binding shows the sorted list before prices are known; the
							// inventory listener rebinds with prices.
							if (Utils.isConnected(PrelaunchActivity.QuizContext)) {
								adapter = new PremiumAdapter(PremiumActivity.this,
										R.layout.premium_item, products);

								Log.i("qa_check", ""+products.size());

								premium_list.setAdapter(adapter);
							}

						}

						// Stopping progress spinner after getting array of
						// products
						pd.setVisibility(View.GONE);

						// Runs even when the response has no "products" key, in which case the SKU
						// list below is empty.
						mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
							public void onIabSetupFinished(IabResult result) {
								Log.d(TAG, "Setup finished.");

								// A failed setup stops here, so prices are never filled in.
								if (!result.isSuccess() || mHelper == null) {
									return;
								}

								// IAB is fully set up. Now, let's get an inventory of
								// stuff we own.
								List<String> additionalSkuList = new ArrayList<String>();

								// Ids are collected in sorted order, and an entry without
								// "platform_id" adds its default id.
								for (int i = 0; i < products.size(); i++) {
									additionalSkuList.add(products.get(i).get_product_id());

									Log.i(TAG,
											"added products ids "
													+ products.get(i).get_product_id());

								}

								// Asks the store for SKU details of these ids; the result goes to
								// mGotInventoryListener.
								mHelper.queryInventoryAsync(true, additionalSkuList,
										mGotInventoryListener);

							}

						});

					}

				}

			} catch (Exception e) {
			}
		}

	}

	/**
	 * Receives the store query, copies the price of each product into its bean and rebinds the
	 * list.
	 */
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			Log.d(TAG, "Query inventory finished.");
			
			if(mHelper == null)
			{
				Log.i(TAG, "mhelper null");
				return;
			}

			// Is it a failure?
			if (result.isFailure()) {
				Log.i(TAG, "Failed to query inventory: " + result.toString());
				return;
			}

			if (result.isSuccess()) {
				Log.d(TAG, "Query inventory finished. "+products.size());
			}

			for (int i = 0; i < products.size(); i++) {
				Log.i(TAG, "inside for loop");
				// A product the store has no details for gets the price "0".
				if (inventory.hasDetails(products.get(i).get_product_id())) {
					products.get(i).set_price(
							inventory.getSkuDetails(
									products.get(i).get_product_id())
									.getPrice());

					Log.i(TAG,
							inventory.getSkuDetails(products.get(i)
									.get_product_id()).getPrice());
				}

				else {

					products.get(i).set_price("0");
					Log.i(TAG, "no inventory found qa");
				}
			}

			// A new adapter is built so the list redraws with the prices just set.
			adapter = new PremiumAdapter(PremiumActivity.this,
					R.layout.premium_item, products);

			premium_list.setAdapter(adapter);

			Log.d(TAG, "Query inventory was successful.");
		}

	};

}
