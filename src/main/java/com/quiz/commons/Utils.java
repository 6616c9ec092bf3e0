/*
 * Gathers shared helpers for the quiz app: identifying the user to the server, sending screen
 * metrics, checking connectivity and running download services, loading JSON from raw resources,
 * building the drawer menu, and Facebook login and logout. newuser, addMetrics and appVersion read
 * PrelaunchActivity.QuizContext, so it must be set before they run. getUserID returns a
 * placeholder "1" and starts newuser, whose response later stores the real user_id in default
 * preferences. loginToFacebook and logoutFromFacebook rely on static Facebook fields that drawer
 * item 5 sets.
 */
package com.quiz.commons;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.facebook.Session;
import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.mellevel.quiz.AboutQuizActivity;
import com.mellevel.quiz.CouponCodesActivity;
import com.mellevel.quiz.DownloadService;
import com.mellevel.quiz.HomeActivity;
import com.mellevel.quiz.LeaderBoardActivity;
import com.mellevel.quiz.PrelaunchActivity;
import com.mellevel.quiz.PremiumActivity;
import com.mellevel.quiz.R;
import com.mellevel.quiz.UserGuideActivity;
import com.mellevel.quiz.fetchQuizDataService;
import com.quiz.adapter.menuItemsAdapter;
import com.quiz.bean.Item;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.simonvt.menudrawer.MenuDrawer;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Utils {
	
	/**
	 * Read once when the class loads and appended straight after "android" in queries, so release
	 * "4.4" yields "os=android4.4".
	 */
	public static String androidOS = Build.VERSION.RELEASE;
	public static String SERVER_URL = "http://203.0.113.10:8080/quiz/";
	String FILENAME = "AndroidSSO_data";
	
	/**
	 * Shared across calls: set by drawer items 3 and 5 and by loginToFacebook, then read by the
	 * Facebook callbacks and logoutFromFacebook.
	 */
	private static SharedPreferences mPrefs;
	private static Facebook facebook;
	private static AsyncFacebookRunner mAsyncRunner;

	/**
	 * True when DownloadService or fetchQuizDataService appears among the running services;
	 * Integer.MAX_VALUE asks for the whole list.
	 */
	public static boolean isDownloading(Context c){
		ActivityManager manager = (ActivityManager) c.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
		boolean isDown = false;
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE))
		{
			if (DownloadService.class.getName().equals(service.service.getClassName()))
			{
				isDown = true;
				break;
			}
			if (fetchQuizDataService.class.getName().equals(service.service.getClassName()))
			{
				isDown = true;
				break;
			}
		}
		return isDown;
	}
	
	// Fetches the user_id for the given uuid from the server and stores it
	public static class newuser extends AsyncTask<String, Void, String> {
		DefaultHttpClient httpclient = new DefaultHttpClient();
		String jsonString = "";
		/**
		 * Initialized when the task is constructed, so QuizContext must already be non-null at
		 * that point.
		 */
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(PrelaunchActivity.QuizContext);

		@Override
		protected String doInBackground(String... params) {
			try {
				String Post_str = null;
				// Only a production_status of "false", in any case, marks the request as a test
				// user; any other value sends testuser=false.
				if(PrelaunchActivity.QuizContext.getResources().getString(R.string.production_status).equalsIgnoreCase("false")){
				Post_str = SERVER_URL + "Query.jsp?action=get_user_id&os=android"
						+ androidOS + "&appVersion="
						+ appVersion() + "&source=google_play&uuid="+ params[0]+"&testuser=true";
				}
				else {
					Post_str = SERVER_URL + "Query.jsp?action=get_user_id&os=android"
							+ androidOS + "&appVersion="
							+ appVersion() + "&source=google_play&uuid="+ params[0]+"&testuser=false";
					}
				// The whole URL is sent both as the address and as the body; the parameters reach
				// the server through the query string.
				StringEntity se = new StringEntity(Post_str);
				HttpPost httpost = new HttpPost(Post_str);
				httpost.setEntity(se);
				httpost.setHeader("Accept", "application/json");
				httpost.setHeader("Content-type", "application/json");
				Log.i("quizdev_consume",Post_str);
				// Any failure is swallowed and leaves jsonString empty, which is what the task
				// then returns.
				HttpResponse httpResponse = httpclient.execute(httpost);
				jsonString = EntityUtils.toString(httpResponse.getEntity());
			} catch (Exception e) {

			}
			return jsonString;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Log.i("quizdev_app",result);
			// An empty or non-JSON body makes JSONObject throw, which is caught and logged.
			if (result != null) {
				try {

					JSONObject jsonObject = new JSONObject(result);
					if(jsonObject!=null && jsonObject.has("status")){
					// Only status 1 stores the id; for example {"status":1,"user_id":42} stores
					// "42", and any other status leaves preferences unchanged.
					if(jsonObject.getInt("status")==1){
						SharedPreferences.Editor prefsEditor = preferences.edit();
						// user_id is saved as a string
						prefsEditor.putString("user_id", ""	+ jsonObject.getInt("user_id"));
						prefsEditor.commit();
					}
					}
				} catch (JSONException e) {
					Log.e("error new user",e.getMessage().toString());
				}
			}
		}

	}
	
	/**
	 * Returns the stored user_id, or "1" while none is known, starting a newuser request each time
	 * that happens. The uuid sent comes from preferences, else from the "quiz" file in internal
	 * storage, else a new random one written to that file. For example, on first launch no id,
	 * uuid or file exists, so a UUID is generated, stored and sent, and "1" is returned; once the
	 * server answers with 42, later calls return "42".
	 */
	public static String getUserID(Context context){

			SharedPreferences preferences = PreferenceManager
					.getDefaultSharedPreferences(context);
			String user_id = preferences.getString("user_id", null);
			// A stored "1" is treated as missing, since "1" is also the placeholder this method
			// returns.
			if (user_id == null || user_id.compareTo("1") == 0) {

				// fetch UUID if not found generate one and store it
				String UUID = preferences.getString("uuid", null);

				// A uuid read back from the file is not saved into preferences, so later calls
				// read the file again until an id arrives.
				if (UUID == null || UUID.compareTo("1")==0 ) {
					File installation = new File(context.getFilesDir(), "quiz");

					try {
						if (!installation.exists()){
							UUID = Utils.writeInstallationFile(installation);
							SharedPreferences.Editor editor = preferences.edit();
							editor.putString("uuid", UUID);
							editor.commit();
							Log.i("quizdev uuid", UUID);
						}
						else{
							UUID = Utils.readInstallationFile(installation);
							Log.i("quizdev fetched uuid", UUID);
						}
						// The request runs asynchronously, so the user_id it stores is only seen
						// by later calls, not by this one.
						new Utils.newuser().execute(UUID);
												
					} catch (Exception e) {
						// File errors reach the caller as an unchecked RuntimeException.
						throw new RuntimeException(e);
					}
				} else {
					Log.i("quizdev retrieved uuid", UUID);
					new Utils.newuser().execute(UUID);
				}
				
				// placeholder until the server has returned the real user_id
				user_id = "1";
			} else {
				// use the stored user_id
				Log.i("quizdev user_id", user_id);

			}
		
		return user_id;
	}
	
	/**
	 * Reads the whole file into one array sized by its length and decodes it with the platform
	 * default charset.
	 */
	private static String readInstallationFile(File installation)
			throws IOException {
		RandomAccessFile f = new RandomAccessFile(installation, "r");
		byte[] bytes = new byte[(int) f.length()];
		f.readFully(bytes);
		f.close();
		return new String(bytes);
	}

	/**
	 * Creates or overwrites the file with a random UUID in its 36-character text form and returns
	 * the same string.
	 */
	private static String writeInstallationFile(File installation)
			throws IOException {
		FileOutputStream out = new FileOutputStream(installation);
		String id = UUID.randomUUID().toString();
		out.write(id.getBytes());
		out.close();
		return id;
	}
	
	/**
	 * Falls back to "0" when the package manager cannot find this app's package.
	 */
	public static String appVersion() {
		PackageInfo pInfo;
		String versionName = "0";
		try {
			pInfo = PrelaunchActivity.QuizContext.getPackageManager().getPackageInfo(
					PrelaunchActivity.QuizContext.getPackageName(), 0);

			versionName = pInfo.versionName;

		} catch (PackageManager.NameNotFoundException e) {

		}
		return versionName;
	}
	
	public static boolean isConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		return ni != null && ni.isConnected();
	}
	
	/**
	 * Reports a screen view: params[0] is sent as data with category screen, and the response is
	 * only logged.
	 */
	public static class addMetrics extends AsyncTask<String, Void, String> {
		DefaultHttpClient httpclient = new DefaultHttpClient();
		String jsonString = "";
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(PrelaunchActivity.QuizContext);

		@Override
		protected String doInBackground(String... params) {
			try {

				// getUserID runs here on the worker thread and may yield the placeholder "1" while
				// the real id is pending.
				String Post_str = SERVER_URL + "Query.jsp?action=add_metrics&category=screen&user_id="
						+ getUserID(PrelaunchActivity.QuizContext)
						+ "&data="
						+ params[0]
						+ "&appVersion="
						+ appVersion();

				StringEntity se = new StringEntity(Post_str);
				HttpPost httpost = new HttpPost(Post_str);
				httpost.setEntity(se);
				httpost.setHeader("Accept", "application/json");
				httpost.setHeader("Content-type", "application/json");
				Log.i("quizdev_addMetrics",Post_str);
				HttpResponse httpResponse = httpclient.execute(httpost);
				jsonString = EntityUtils.toString(httpResponse.getEntity());
			} catch (Exception e) {

			}
			return jsonString;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Log.i("quizdev_addMetrics",result);
			if (result != null) {
				try {

					JSONObject jsonObject = new JSONObject(result);
					if(jsonObject!=null && jsonObject.has("status")){
					if(jsonObject.getInt("status")==1){
						Log.i("quizdev_addMetrics","successfully sent");
					}
					else{
						Log.i("quizdev_addMetrics","successfully not sent");
					}
					}
					
				} catch (JSONException e) {
					Log.e("error metrics",e.getMessage().toString());
				}
			}
		}
	}
	
	/**
	 * Copies a raw resource byte by byte into memory and parses it as one JSON object; returns
	 * null when parsing fails, and after a read error parses whatever bytes were read.
	 */
	public static JSONObject readJsonFromFile(Context context, int id)
	{
		InputStream inputStream = context.getResources().openRawResource(id);
		JSONObject jsonData = null;



		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

		int ctr;
		try
		{
			ctr = inputStream.read();
			while (ctr != -1)
			{
				byteArrayOutputStream.write(ctr);
				ctr = inputStream.read();
			}
			inputStream.close();
		} catch (IOException e)
		{
			Log.e("error reading file",e.getMessage().toString());
		}
		try
		{
			jsonData = new JSONObject(byteArrayOutputStream.toString());
		} catch (JSONException e)
		{
			Log.e("error jsonobject",e.getMessage().toString());
		}
		return jsonData;
	}

	/**
	 * context must be an Activity, since it is cast for the inflater and for finish. Menu entries
	 * come from the "Items" array in R.raw.items, each needing title and image, and each entry's
	 * ID is its index.
	 */
	public static void addMenuView(final Context context, MenuDrawer mMenuDrawer)
	{
		View menuView = ((Activity)context).getLayoutInflater().inflate(R.layout.menu_list, null);
		mMenuDrawer.setMenuView(menuView);
		final ListView menuItemsListView = (ListView) menuView.findViewById(R.id.menu_items_list);

		List<Item> menu_list = new ArrayList<Item>(0);
		
		
		JSONObject object = Utils.readJsonFromFile(context, R.raw.items);
		try {
			// A missing key stops the loop at that entry; entries already added stay in the menu.
			JSONArray items_list = object.getJSONArray("Items");
			
			for (int i = 0; i < items_list.length(); i++){
				Log.i("Mocept2",String.valueOf(i));
			JSONObject ItemData = items_list.getJSONObject(i);
			Item temp = new Item();
			temp.setID(i);
			temp.setName(ItemData.getString("title"));
			temp.setImage(ItemData.getString("image"));
			menu_list.add(temp);
			}

		} catch (JSONException e) {
			Log.i("Mocept2","json exception "+e.getMessage());
		}
		
		final menuItemsAdapter menuItemsadapter = new menuItemsAdapter(context, R.layout.list_item, menu_list);
		menuItemsListView.setAdapter(menuItemsadapter);
		menuItemsListView.invalidate();

		menuItemsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> adapter, View v,
					int position, long id) {
				Intent intent = null;
				// Positions are hard-wired to the order of entries in R.raw.items, so reordering
				// that file changes which screen each label opens.
				switch (position) {
				case 0:
					intent = new Intent(context, HomeActivity.class);
					break;
				case 1:
					intent = new Intent(context, PremiumActivity.class);
					break;
				case 2:
					intent = new Intent(context, LeaderBoardActivity.class);
					break;
				case 3:
					// reset the first-time flag so the user guide is shown again
					mPrefs = PreferenceManager
							.getDefaultSharedPreferences(v.getContext()
									.getApplicationContext());
					SharedPreferences.Editor prefsEditor = mPrefs.edit();
					prefsEditor.remove("first_time");
					prefsEditor.commit();
					
					intent = new Intent(context, UserGuideActivity.class);
					break;
				case 4:
					intent = new Intent(context, AboutQuizActivity.class);
					break;
				case 5:
					// Each tap builds a new Facebook object and runner, replacing the static ones
					// that loginToFacebook and logoutFromFacebook use.
					facebook = new Facebook("YOUR_FACEBOOK_APP_ID");
					mAsyncRunner = new AsyncFacebookRunner(facebook);

					mPrefs = PreferenceManager
							.getDefaultSharedPreferences(v.getContext()
									.getApplicationContext());
					String access_token = mPrefs.getString("access_token",
							null);
					// Any stored token counts as logged in; its expiry is not checked before the
					// toast is shown.
					if (access_token == null) {
						Utils.loginToFacebook(v.getContext());
					}else{
						Toast.makeText(PrelaunchActivity.QuizContext, "Already logged in", Toast.LENGTH_SHORT).show();
					}
					break;
				case 6:
					intent = new Intent(context, CouponCodesActivity.class);
					break;
				default:
					break;
				}

				// Item 5 and unknown positions leave intent null, so the current activity stays
				// open; otherwise it is finished after the new one starts.
				if (intent != null) {
					context.startActivity(intent);
					((Activity)context).finish();
				}

			}
		});
	}
	
	/**
	 * Needs facebook already set by drawer item 5, and context must be an Activity. Restores any
	 * saved token and expiry, then opens authorization for email and publish_stream only when the
	 * restored session is not valid.
	 */
	public static void loginToFacebook(Context context) {

		mPrefs = PreferenceManager
				.getDefaultSharedPreferences(context.getApplicationContext());
		String access_token = mPrefs.getString("access_token", null);
		// An expiry of 0 means none was saved, so the Facebook object's expiry is left as it is.
		long expires = mPrefs.getLong("access_expires", 0);

		if (access_token != null) {
			facebook.setAccessToken(access_token);
			Log.i("quizdev_facebok", facebook.getSession()
					.toString());
		}

		if (expires != 0) {
			facebook.setAccessExpires(expires);
		}

		if (!facebook.isSessionValid()) {
			facebook.authorize((Activity) context,
					new String[] { "email", "publish_stream" },
					new Facebook.DialogListener() {

						@Override
						public void onCancel() {
						}

						@Override
						public void onComplete(Bundle values) {
							// Edit Preferences and update facebook acess_token
							SharedPreferences.Editor editor = mPrefs.edit();
							editor.putString("access_token",
									facebook.getAccessToken());
							editor.putLong("access_expires",
									facebook.getAccessExpires());
							editor.putString("access_session",facebook.getSession()
									.toString());
							editor.commit();
							Session t = facebook.getSession();
							Session.saveSession(t, values);
							// The preferences above already hold the real expiry; only the
							// in-memory object is set to 0.
							facebook.setAccessExpires(0);
							Log.i("quizdev_facebook",facebook.isSessionValid() + " hi");

						}

						@Override
						public void onError(DialogError error) {

						}

						@Override
						public void onFacebookError(FacebookError fberror) {

						}

					});
		}
	}
	/**
	 * Needs mAsyncRunner and mPrefs from drawer item 5. The response is parsed as a boolean, so
	 * only "true", in any case, clears the saved token; the error callbacks do nothing.
	 */
	public static void logoutFromFacebook(Context c) {
		mAsyncRunner.logout(c, new AsyncFacebookRunner.RequestListener() {
			@Override
			public void onComplete(String response, Object state) {
				Log.d("Logout from Facebook", response);
				if (Boolean.parseBoolean(response) == true) {
					// User successfully Logged out
					SharedPreferences.Editor editor = mPrefs.edit();
					// Removing the key and storing null both leave no access_token, so drawer item
					// 5 starts login again.
					editor.remove("access_token");
					editor.putString("access_token",null);
					editor.commit();
				}
			}

			@Override
			public void onIOException(IOException e, Object state) {
			}

			@Override
			public void onFileNotFoundException(FileNotFoundException e,
					Object state) {
			}

			@Override
			public void onMalformedURLException(MalformedURLException e,
					Object state) {
			}

			@Override
			public void onFacebookError(FacebookError e, Object state) {
			}
		});
	}
}
