/*
 * Shows a profile screen where the user can set an optional name and email, sizes its views as
 * fractions of the usable screen height, and posts changed details to the server before moving on
 * to HomeActivity. onCreate reads the stored username, email and user id, places the views, fills
 * the fields and wires the cancel and sign-up texts. A sign-up click that changes nothing, that
 * happens offline, or that the server accepts ends this activity and starts HomeActivity.
 * UpdateUserInfo sends the request and writes the new values to preferences only when the reply
 * has status 1. onResume and onPause start and pause background music through MusicManager.
 */
package com.mellevel.quiz;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.quiz.commons.Utils;
import com.quiz.custom.QuizTracker;

import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class UserGuideActivity extends Activity {
	SharedPreferences prefs;
	Boolean first_time;
	EditText username;
	EditText email;
	TextView txt_signup;
	TextView text_username;
	TextView text_cancel;
	Button btn_signin;
	/**
	 * Static application context, assigned in onCreate.
	 */
	public static Context QuizContext;
	String struser_id;
	/**
	 * Edited name after trimming and removing every space; UpdateUserInfo reads it both for the
	 * request and when saving.
	 */
	String struser;
	/**
	 * Values loaded from preferences in onCreate; the sign-up handler compares the edited text
	 * with them, ignoring case, to decide whether anything changed.
	 */
	String struser_p;
	String stremail;
	String stremail_p;
	DefaultHttpClient httpclient = new DefaultHttpClient();
	/**
	 * Body of the last server reply, written in doInBackground and read again in onPostExecute; it
	 * keeps its earlier value if a request throws.
	 */
	String jsonString;
	/**
	 * Set true in onCreate and false in onResume; onPause pauses the music only while it is false.
	 */
	boolean continueBGMusic;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		continueBGMusic = true;
		setContentView(R.layout.activity_userguide);
		username = (EditText) findViewById(R.id.user_name);
		email = (EditText) findViewById(R.id.user_email);
		txt_signup = (TextView) findViewById(R.id.textviewnext);
		text_username = (TextView) findViewById(R.id.text_username);
		text_cancel = (TextView) findViewById(R.id.text_cancel);

		QuizContext = getApplicationContext();

		prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// Defaults to true when the key is absent; it is cleared further down, so later launches
		// read false.
		first_time = prefs.getBoolean("first_time", true);
		struser_p = prefs.getString("username", "");
		stremail_p = prefs.getString("email_id", "");
		// Used for the default label "User" + id and as the user_id of the update request.
		struser_id = Utils.getUserID(getApplicationContext());
		// Usage metrics are sent only when connected, and any failure is ignored.
		if (Utils.isConnected(this)) {
			try {
				new Utils.addMetrics().execute("settings");
			} catch (Exception e) {

			}
		}
		// Records a screen view; any failure, including a ClassCastException if the application is
		// not a QuizTracker, is swallowed.
		try {
			Tracker mTracker;
			QuizTracker application = (QuizTracker) getApplication();
			mTracker = application.getTracker(QuizTracker.TrackerName.APP_TRACKER);
			mTracker.setScreenName("SettingsScreen");
			mTracker.setAppVersion(Utils.appVersion());
			mTracker.send(new HitBuilders.AppViewBuilder().build());
		} catch (Exception e) {
		}


		//getting screen details

		//navigation_bar_height
		int navbar_height = 0;
		// getIdentifier returns 0 when the platform has no such dimension, so the height stays 0;
		// this value is only logged.
		int resourceId = getResources().getIdentifier("navigation_bar_height", "dimen", "android");
		if (resourceId > 0) {
			navbar_height =     
					getResources().getDimensionPixelSize(resourceId);
		}
		Log.i("Mocept_navbar_height", " " + navbar_height);

		//status_bar_height
		int stbar_height = 0;
		int resourceId1 = getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId1 > 0) {
			stbar_height =     
					getResources().getDimensionPixelSize(resourceId1);
		}
		Log.i("Mocept_stbar_height", " " + stbar_height);

		//actionBar_height
		int actionBarHeight = 0;
		TypedValue tv = new TypedValue();
		// If the theme has no actionBarSize, actionBarHeight stays 0 and the full height minus the
		// status bar is used.
		if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
			actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data,getResources().getDisplayMetrics());
			Log.i("Mocept_actionBarHeight", " " + actionBarHeight);
		}

		//screen width and height
		DisplayMetrics metrics = getResources().getDisplayMetrics(); 
		int width = metrics.widthPixels;
		int height = metrics.heightPixels;
		Log.d("abhiwidth", "" + width);
		Log.d("abhiheight", "" + height);
		// Every view below is placed as a fraction of this value; for example height 1920, status
		// bar 72 and action bar 168 give 1680.
		int actual_height = height - stbar_height - actionBarHeight;
		//logo: top 3%, height 12%, width 3.5 x height
		ImageView mimage = (ImageView) findViewById(R.id.logo_image);
		// With actual_height 1680 and width 1080: top 50, logo height 201, logo width 703, side
		// margins (1080 - 703) / 2 = 188.
		int top_space_pxls = (int) (actual_height * 0.03);
		int logo_height = (int)(actual_height * 0.12);
		int logo_width = (int) (logo_height * 3.5);
		int margin_lr_pxls = (width - logo_width) / 2;
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mimage.getLayoutParams();
		// The bottom margin takes the rest of actual_height, so the view's box spans exactly top
		// to top plus height; each view below follows this pattern.
		layoutParams.setMargins(margin_lr_pxls, top_space_pxls, margin_lr_pxls, actual_height - top_space_pxls - logo_height);
		mimage.setLayoutParams(layoutParams);

		//text_username
		int top_pxls1 = (int) (actual_height * 0.18);
		int edit_text1_height = (int) (actual_height * 0.09);
		int x = actual_height - top_pxls1 - edit_text1_height;
		Log.d("mocept_x", "" + x);
		Log.d("mocept_top_pxls1", "" + top_pxls1);
		Log.d("mocept_edit_text1_height", "" + edit_text1_height);
		RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) text_username.getLayoutParams();
		// Side margins are 9% of the width, 97 px on a 1080 px screen; the label row sits at 18%
		// of actual_height.
		layoutParams2.setMargins((int) (width * 0.09), top_pxls1, (int) (width * 0.09), actual_height - top_pxls1 - edit_text1_height);
		text_username.setLayoutParams(layoutParams2);

		//username
		int top_pxls2 = (int) (actual_height * 0.31);
		int edit_text2_height = (int) (actual_height * 0.09);
		RelativeLayout.LayoutParams layoutParams3 = (RelativeLayout.LayoutParams) username.getLayoutParams();
		layoutParams3.setMargins((int) (width * 0.09), top_pxls2, (int) (width * 0.09), actual_height - top_pxls2 - edit_text2_height);
		username.setLayoutParams(layoutParams3);

		//email
		int top_pxls3 = (int) (actual_height * 0.44);
		int edit_text3_height = (int) (actual_height * 0.09);
		RelativeLayout.LayoutParams layoutParams4 = (RelativeLayout.LayoutParams) email.getLayoutParams();
		layoutParams4.setMargins((int) (width * 0.09), top_pxls3, (int) (width * 0.09), actual_height - top_pxls3 - edit_text3_height);
		email.setLayoutParams(layoutParams4);

		//txt_signup
		int top_text_pxls = (int) (actual_height * 0.62);
		RelativeLayout.LayoutParams layoutParams5 = (RelativeLayout.LayoutParams) txt_signup.getLayoutParams();
		// Sign-up starts at 66% of the width and cancel at 10%, both at 62% of actual_height with
		// a bottom margin of 9%.
		layoutParams5.setMargins((int) (width * 0.66), top_text_pxls, 0, (int) (actual_height * 0.09));
		txt_signup.setLayoutParams(layoutParams5);

		//txt_cancel
		RelativeLayout.LayoutParams layoutParams8 = (RelativeLayout.LayoutParams) text_cancel.getLayoutParams();
		layoutParams8.setMargins((int) (width * 0.1), top_text_pxls, 0, (int) (actual_height * 0.09));
		text_cancel.setLayoutParams(layoutParams8);

		//business logo and loading image: top 77%, square of 18% height, centred horizontally
		int top_pxls4 = (int) (actual_height * 0.77);
		int logo_height2 = (int) (actual_height * 0.18);
		// A square 18% of actual_height wide, centred: 1680 gives 302 px and side margins of 389;
		// both images get the same box and overlap.
		int logo_lr_space = (width - logo_height2) / 2;
		ImageView mimage2 = (ImageView) findViewById(R.id.img_lo);
		RelativeLayout.LayoutParams layoutParams6 = (RelativeLayout.LayoutParams) mimage2.getLayoutParams();
		layoutParams6.setMargins(logo_lr_space, top_pxls4, logo_lr_space, actual_height - top_pxls4 - logo_height2);
		mimage2.setLayoutParams(layoutParams6);

		ImageView mimage3 = (ImageView) findViewById(R.id.img_load);
		RelativeLayout.LayoutParams layoutParams7 = (RelativeLayout.LayoutParams) mimage3.getLayoutParams();
		layoutParams7.setMargins(logo_lr_space, top_pxls4, logo_lr_space, actual_height - top_pxls4 - logo_height2);
		mimage3.setLayoutParams(layoutParams7);
		
		// commit writes synchronously, so the flag is stored before the screen goes on.
		if (first_time) {
			SharedPreferences.Editor prefsEditor = prefs.edit();
			prefsEditor.putBoolean("first_time", false);
			prefsEditor.commit();
		}
		// An empty stored name shows "User" + id with a hint; otherwise the stored name fills both
		// the label and the field.
		if (struser_p.length() == 0) {
			text_username.setText("User" + struser_id);
			username.setHint("Name(optional)");
		} else {
			text_username.setText(struser_p);
			username.setText(struser_p);
		}
		if (stremail_p.length() == 0) {
			email.setHint("Email(optional)");
		} else {
			email.setText(stremail_p);
		}
		//logic for cancel
		text_cancel.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Cancel discards any edits; finish only marks this activity to close, so
				// startActivity still runs.
				Intent mainpage = new Intent(UserGuideActivity.this, HomeActivity.class);

				UserGuideActivity.this.finish();
				startActivity(mainpage);
			}
		});
		//sign in button validation
		txt_signup.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				struser = username.getText().toString().trim();
				stremail = email.getText().toString().trim();
				// Inner spaces are removed too, so "Ann Lee" becomes "AnnLee" for both the
				// comparison and the request.
				struser=struser.replace(" ","");
				String emailPattern = "[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)*\\.[a-zA-Z]+";
				Log.i("UserGuide", "clicked " + struser + " " + stremail + "  " + struser_id);
				// Unchanged name and email, ignoring case, go home with no request; an empty
				// stored value with an empty field counts as unchanged.
				if(struser_p.equalsIgnoreCase(struser) && stremail_p.equalsIgnoreCase(stremail)){
					Intent mainpage = new Intent(UserGuideActivity.this, HomeActivity.class);
					UserGuideActivity.this.finish();
					startActivity(mainpage);
				}else{
					// Connectivity is checked with the context stored on PrelaunchActivity rather
					// than this activity's own.
					if(Utils.isConnected(PrelaunchActivity.QuizContext)){
						// Both branches follow one rule: send when the email is empty or matches
						// the pattern, otherwise show the invalid-email dialog.
						if(struser.length()>0){
							if(stremail.length()>0 && stremail.matches(emailPattern)) {

								new UpdateUserInfo().execute();
							}else if(stremail.length()==0){
								new UpdateUserInfo().execute();
							}else{
								// Edit only closes the dialog so the user can correct the email;
								// Skip goes home without saving; the dialog can't be cancelled, so
								// one must be chosen.
								AlertDialog.Builder alertDialog = new AlertDialog.Builder(v.getContext());
								alertDialog.setNegativeButton("Edit", new
										DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												Log.i("sudhir_app", "no need");
											}
										});
								alertDialog.setPositiveButton("Skip", new
										DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												Log.i("sudhir_app", "recover please");
												Intent mainpage = new Intent(UserGuideActivity.this, HomeActivity.class);
												UserGuideActivity.this.finish();
												startActivity(mainpage);
											}
										});
								alertDialog.setTitle("Alert");
								alertDialog.setMessage("Invalid email");
								alertDialog.setCancelable(false);
								alertDialog.show();
							}

						}else if(struser.length()==0){
							if(stremail.length()>0 && stremail.matches(emailPattern)){
								new UpdateUserInfo().execute();
							}else if(stremail.length()==0){
								new UpdateUserInfo().execute();
							}else{
								AlertDialog.Builder alertDialog = new AlertDialog.Builder(v.getContext());
								alertDialog.setNegativeButton("Edit", new
										DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												Log.i("sudhir_app", "no need");
											}
										});
								alertDialog.setPositiveButton("Skip", new
										DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {

												Intent mainpage = new Intent(UserGuideActivity.this, HomeActivity.class);
												UserGuideActivity.this.finish();
												startActivity(mainpage);
											}
										});
								alertDialog.setTitle("Alert");
								alertDialog.setMessage("Invalid email");
								alertDialog.setCancelable(false);
								alertDialog.show();
							}
						}
					}else{
						// Offline, the raw field text is saved with its spaces and without
						// trimming, and only for non-empty fields, so clearing a field keeps the
						// old stored value.
						Intent mainpage = new Intent(UserGuideActivity.this, HomeActivity.class);
						SharedPreferences.Editor prefsEditor = prefs.edit();
						if(email.getText().toString().length()>0)
							prefsEditor.putString("email_id", email.getText().toString());
						if(username.getText().toString().length()>0)

							prefsEditor.putString("username", username.getText().toString()) ;
						prefsEditor.commit();
						UserGuideActivity.this.finish();
						startActivity(mainpage);
					}
				}

			}
		});
	}

	/**
	 * Posts the edited name and email for struser_id; on a status of 1 it saves them and opens
	 * HomeActivity, and on any other outcome the user stays on this screen with no message.
	 */
	public class UpdateUserInfo extends AsyncTask<Void,Void,String>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Reloads the id on the UI thread before the background request.
			struser_id = Utils.getUserID(getApplicationContext());
		}

		@Override
		protected String doInBackground(Void... params) {

			try {
				String Post_str=Utils.SERVER_URL + "Query.jsp?action=update_user_info&user_id="+struser_id+"&name="+URLEncoder.encode(struser, "UTF-8")+"&data="+URLEncoder.encode(stremail, "UTF-8");
				Log.i("UserGuide", Post_str);
				StringEntity se = new StringEntity( Post_str);
				HttpPost httpost = new HttpPost( Post_str);
				httpost.setEntity(se);
				HttpParams httpparams = new BasicHttpParams();
				httpparams.setParameter("http.protocol.version", HttpVersion.HTTP_1_1);
				httpost.setParams(httpparams);
				httpost.setHeader("Accept", "application/json");
				httpost.setHeader("Content-type", "application/json");
				// Runs on a worker thread with the activity's shared httpclient.
				HttpResponse httpResponse = httpclient.execute(httpost); 
				jsonString = EntityUtils.toString(httpResponse.getEntity());
				Log.i("userguide", jsonString);
			} catch (Exception ex) {

			} 

			return jsonString;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			if (jsonString != null){
				Log.i("userguide", jsonString);
				try {
					JSONObject jsonObject = new JSONObject(jsonString);
					if (null != jsonObject && jsonObject.has("status")) {
						String status=jsonObject.optString("status");
						Log.i("userguide", status);
						// optString turns a numeric status into text too, so 1 and "1" both count;
						// any other status leaves preferences unchanged.
						if(status.equalsIgnoreCase("1")){
							SharedPreferences.Editor prefsEditor = prefs.edit();
							prefsEditor.putString("username", struser);
							prefsEditor.putString("email_id", stremail);
							prefsEditor.commit();
							Intent mainpage = new Intent(UserGuideActivity.this, HomeActivity.class );
							UserGuideActivity.this.finish();
							startActivity(mainpage);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} 
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
	protected void onPause(){
		super.onPause();
		try{
			// Music is left playing while the flag is true.
			if(continueBGMusic==false)
				MusicManager.pause();	
		}catch(Exception e){

		}

	}
	protected void onDestroy(){
		super.onDestroy();
	}
	@Override
	public void onResume(){
		super.onResume();
		try{
			// Clears the flag so the next onPause pauses the music; any failure to start the track
			// is ignored.
			continueBGMusic = false;
			MusicManager.start(this, R.raw.music3);
		}catch(Exception e){

		}

	}
	//back key returns to the home screen
	public boolean onKeyDown(int keyCode, KeyEvent event){
		// Returning true consumes the key, so the default back handling does not also run; other
		// keys return false and stay unhandled.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			Intent i = new Intent(UserGuideActivity.this, HomeActivity.class );
			UserGuideActivity.this.finish();
			startActivity(i);
			return true;
		}
		return false;
	}
}
