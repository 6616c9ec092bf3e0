/*
 * Shows an about screen inside a left-side slide-out menu drawer. The logo and three buttons are
 * sized from the screen's pixel dimensions. The buttons send feedback through an email chooser,
 * open the app's store page, and post a share through a Facebook SDK feed dialog. Background music
 * starts on each resume, and continueBGMusic is cleared there, so onPause pauses the music once
 * the screen has resumed. The back key returns to HomeActivity, and onActivityResult hands every
 * result to the active Facebook session.
 */
package com.mellevel.quiz;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.Session;
import com.facebook.android.Facebook;
import com.facebook.widget.WebDialog;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.quiz.commons.Utils;
import com.quiz.custom.QuizTracker;

import net.simonvt.menudrawer.MenuDrawer;
import net.simonvt.menudrawer.Position;

public class AboutQuizActivity extends Activity {

	String versionNumber = null;
	ImageView image_logo, menuButton;
	TextView version;
	Button btn_feedback, btn_rate, btn_userguide,btnshare;
	SharedPreferences sharedpreferences;
	Boolean clicked;
	String view,home;
	Facebook facebook;
	String search;
	/**
	 * Set true in onCreate and false in onResume; onPause pauses the music only while it is false.
	 */
	boolean continueBGMusic;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		clicked=false;
		continueBGMusic=true;
		// The drawer wraps the activity, so the layout is given to mMenuDrawer; the findViewById
		// calls below depend on it being set here first.
		mMenuDrawer = MenuDrawer.attach(this, MenuDrawer.Type.BEHIND, Position.LEFT, MenuDrawer.MENU_DRAG_CONTENT);
		mMenuDrawer.setContentView(R.layout.activity_about_quiz);
		
		 //** helps to add the left menu bar *//
		Utils.addMenuView(this, mMenuDrawer);
		
		menuButton = (ImageView)findViewById(R.id.menu);
		menuButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Each tap opens the drawer if it is closed and closes it if it is open.
				mMenuDrawer.toggleMenu();
			}
		});
		
		// **Analytics Screen Name Tracking**//
		try{
		// Any failure in screen tracking, including the cast of the application object to
		// QuizTracker, is swallowed by the empty catch so the screen still opens.
		QuizTracker quiztracker = (QuizTracker) getApplication();
		Tracker mGaTracker = quiztracker.getTracker(QuizTracker.TrackerName.APP_TRACKER);
		mGaTracker.setScreenName("AboutScreen");
		mGaTracker.setAppVersion(Utils.appVersion());
		mGaTracker.send(new HitBuilders.AppViewBuilder().build());   
		}catch(Exception e){}
		
		// Pixel size of the default display, the basis for every logo and button size set below.
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		int height = displaymetrics.heightPixels;
		int width = displaymetrics.widthPixels;
		
		
		image_logo = (ImageView) findViewById(R.id.image_logo);
		version = (TextView) findViewById(R.id.version);
		btn_feedback = (Button) findViewById(R.id.btn_feedback);
		btn_rate = (Button) findViewById(R.id.btn_rate);
		btnshare = (Button) findViewById(R.id.btn_share);

		

		String versionNumber = Utils.appVersion().toString();
		if (versionNumber != null) {
			version.setText("Version " + versionNumber);
		}

		try {
			versionNumber = Utils.appVersion().toString();
			if (versionNumber != null) {
				version.setText("Version " + versionNumber);
			}
		} catch (Exception cnfe) {

		}
		// The logo is a square whose side is 18% of screen height, centred by equal side margins;
		// on a 1280 x 720 screen the side is 230 px and each margin is (720 - 230) / 2 = 245 px.
		int logo_height=(int)(height*0.18);
        int lr_margin=(width-logo_height)/2;
        LinearLayout.LayoutParams rl_logo = (LinearLayout.LayoutParams) image_logo.getLayoutParams();
        rl_logo.setMargins(lr_margin, 0, lr_margin, 0);
        rl_logo.height=logo_height; 
        rl_logo.width=logo_height; 
        image_logo.setLayoutParams(rl_logo);
        
        // Buttons are 13% of screen width tall and half the width wide, with margins of half the
        // button height; at width 720 that gives 93 px by 360 px with 46 px margins.
        int btnheight=(int)(width*0.13);;
        int btnwidth=(int)(width*0.50);
        lr_margin=btnheight/2;
        
        LinearLayout.LayoutParams rl_btnfeed = (LinearLayout.LayoutParams) btn_feedback.getLayoutParams();
        rl_btnfeed.setMargins(lr_margin,lr_margin,lr_margin,lr_margin);
        rl_btnfeed.height=btnheight; 
        rl_btnfeed.width=btnwidth; 
        btn_feedback.setLayoutParams(rl_btnfeed);
        
        LinearLayout.LayoutParams rl_btnrate = (LinearLayout.LayoutParams) btn_rate.getLayoutParams();
        // Only side margins here; the vertical gap comes from the full margins of the feedback and
        // share buttons above and below.
        rl_btnrate.setMargins(lr_margin,0,lr_margin,0);
        rl_btnrate.height=btnheight; 
        rl_btnrate.width=btnwidth; 
        btn_rate.setLayoutParams(rl_btnrate);
        
        LinearLayout.LayoutParams rl_btnshare = (LinearLayout.LayoutParams) btnshare.getLayoutParams();
        rl_btnshare.setMargins(lr_margin,lr_margin,lr_margin,lr_margin);
        rl_btnshare.height=btnheight; 
        rl_btnshare.width=btnwidth; 
        btnshare.setLayoutParams(rl_btnshare);

		btn_feedback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Feedback and rate both run only when Utils.isConnected reports a connection;
				// otherwise they show the network-not-available string as a short toast.
				if (Utils.isConnected(v.getContext())) {
					Intent Email = new Intent(Intent.ACTION_SEND);
					Email.setType("text/email");
					Email.putExtra(Intent.EXTRA_EMAIL,
							new String[] { "feedback@quizapp.example" });
					Email.putExtra(Intent.EXTRA_SUBJECT,
							"illustrate - WordQuiz : Feedback");
					Email.putExtra(Intent.EXTRA_TEXT, "Nice Application!");
					// The chooser lets the user pick any app that handles ACTION_SEND with the
					// email addresses, subject and body set above.
					startActivity(Intent.createChooser(Email, "Send Feedback:"));
				} else {
					Toast.makeText(AboutQuizActivity.this,getResources().getString(R.string.network_not_available), Toast.LENGTH_SHORT).show();
				}

			}
		});

		btn_rate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Utils.isConnected(v.getContext())) {
					Intent rateAppIntent = new Intent(
							Intent.ACTION_VIEW,
							Uri.parse("http://play.google.com/store/apps/details?id="
									+ getApplicationContext().getPackageName()));
					// The store page is opened only when at least one installed activity can
					// handle the VIEW intent; when none can, the toast below is shown instead.
					if (getPackageManager().queryIntentActivities(
							rateAppIntent, 0).size() > 0) {
						startActivity(rateAppIntent);
					} else
						Toast.makeText(getApplicationContext(),
								"You already rated this app", Toast.LENGTH_SHORT)
								.show();
				} else {
					Toast.makeText(AboutQuizActivity.this,getResources().getString(R.string.network_not_available), Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		
		btnshare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Feed dialog parameters, with caption and picture as empty strings; the dialog is
				// built with the app id from R.string.APP_ID.
				Bundle params = new Bundle();
				params.putString("caption", "");
				params.putString("description", "Have a look at this great new Quiz App");
				params.putString("link", "https://play.google.com/store/apps/details?id=com.mellevel.quiz&hl=en");
				params.putString("name", "illustrate - WordQuiz");
				params.putString("picture", "");

				WebDialog feedDialog = (
						new WebDialog.FeedDialogBuilder(v.getContext(),v.getResources().getString(R.string.APP_ID),
								params))
								.build();
				feedDialog.show();
							}
		});

	}
	

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onPause() {
		super.onPause();
		try {
			if (!continueBGMusic) 
				MusicManager.pause();
		} catch (Exception cnfe) {
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		try {
			// Cleared before starting the music, so even if MusicManager.start throws, the next
			// onPause still tries to pause.
			continueBGMusic=false;
			MusicManager.start(this, R.raw.music3);
		} catch (Exception cnfe) {
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)  { 
		// Back finishes this screen and starts a new HomeActivity, returning true to consume the
		// key; every other key returns false, so it is reported as not handled.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent i =new Intent(this,HomeActivity.class);
			finish();
			startActivity(i);
			return true;
		}
		return false;
	}
	
	private MenuDrawer mMenuDrawer;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result is forwarded to the active Facebook session, and then the session is
		// written to the debug log.
		Session.getActiveSession().onActivityResult(this, requestCode,
				resultCode, data);
		Log.d("fb", "" + Session.getActiveSession().toString());
	}

	

}
