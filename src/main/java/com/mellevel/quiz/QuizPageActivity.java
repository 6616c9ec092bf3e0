/*
 * Runs one timed multiple-choice quiz. onCreate sizes the views to the screen and starts
 * DownloadAsync, which loads the questions from the local database (non-featured quizzes) or from
 * the server (featured quizzes) and shows a loading dialog; a background thread then requests each
 * question's media from DownloadService one at a time. When the last request is done, the
 * countload timer puts the first question on screen. From then on the Count timer runs a countdown
 * per question, the radio group listener scores the chosen option, and the Count1 timer reveals
 * the right answer before Count.onFinish moves q to the next question. Most state lives in shared
 * fields: featured_check picks the data source in nearly every branch, while Score and scoremap
 * collect results that go to ScoreActivity after the last question, sometimes after an
 * interstitial ad.
 */
package com.mellevel.quiz;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.mellevel.quiz.database.QuizDatabaseController;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.quiz.bean.Answers;
import com.quiz.bean.Questions;
import com.quiz.commons.Utils;
import com.quiz.custom.ProgressWheel;
import com.quiz.custom.QuizTracker;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Random;
import java.util.Timer;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Activity for a single quiz run. Anonymous timers, listeners and the loading thread all read and
 * write the fields below directly, so changing a field's meaning affects several of them at once.
 */
public class QuizPageActivity extends Activity {

	/**
	 * Ad unit passed to the interstitial that onCreate builds when the quiz counter is a nonzero
	 * multiple of three.
	 */
	private static final String AD_UNIT_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
	ImageView icon;
	String dailog_Text;
	String TAG = "QuizPageActivity";
	LinearLayout back;
	TextView text_header;
	private TextView text_quiz;
	LinearLayout linear;
	ProgressWheel pw;
	FrameLayout frame;
	Thread splashThread;
	Dialog dialog1;
	VideoView video;
	ImageView image, image_load;
	ArrayList<String> questionsArrayList;
	QuizDatabaseController dbHelper;
	MediaPlayer mp;
	RadioButton RADIO_FIRST, RADIO_SECOND, RADIO_THIRD, RADIO_Fourth;
	RadioGroup quiz_radiogroup;

	public static Boolean TimerInWait = false;
	/**
	 * Static so that onPause, onDestroy and the back key can cancel it. It is the one-shot timer
	 * whose onFinish puts the first question on screen. onPostExecute creates it and splashThread
	 * starts it after the last media request.
	 */
	public static CountDownTimer countload;

	String path;
	int value;
	Timer timer;
	/**
	 * Count runs the per-question countdown, and its onFinish advances to the next question.
	 * Count1 is the short reveal timer started after an answer, and its onFinish calls
	 * Count.onFinish directly. Both stay null until onPostExecute creates them, which is why
	 * cancel calls elsewhere sit in try blocks.
	 */
	CountDownTimer Count, Count1;
	/**
	 * Seconds left on the countdown as last set by Count.onTick. The answer listener turns it into
	 * points. It holds 10 during the first ticks of each question.
	 */
	long s_val;
	final long interval = 1000;
	/**
	 * counterThread is the index of the question whose media splashThread is currently requesting.
	 * The thread sets it to -1 before its loop.
	 */
	int counterThread = 0, currentPage = 0, score_fetched;

	Boolean isbackpressed = false;
	/**
	 * Index into questionlist of the question on screen. Only Count.onFinish advances it, and the
	 * answer listener uses it to key scoremap.
	 */
	int q = 0;
	public Context context;
	Intent mServiceIntent = null;

	/**
	 * isAnswered is set by the first checked change on a question, so later changes on that
	 * question score nothing. Count.onFinish clears it when it moves on.
	 */
	boolean flag = false, isAnswered = false;

	/**
	 * Static, so it outlives each instance: onDestroy adds one to it for every quiz screen
	 * destroyed in this process. onCreate uses it to decide whether to load an interstitial, and
	 * the end of the quiz uses it to decide whether to show one.
	 */
	static float video_instertial_count = 0;
	/**
	 * Set in onPause when the screen is left while the loading dialog is still showing.
	 */
	public static boolean endBeforeCall=false;
	/**
	 * quiz_completed comes from the subscription record. A value of 0 scores up to 1000 per
	 * correct answer, 1 scores up to 500, and any other value scores nothing. childcount counts
	 * the milliseconds of Count1 ticks since the last reveal began.
	 */
	int quiz_completed, childcount, loading_position = 0;
	SharedPreferences prefs;
	/**
	 * Questions in display order. For non-featured quizzes it is filled from the database in
	 * onPreExecute; for featured quizzes it is filled from the server reply in onPostExecute.
	 */
	ArrayList<Questions> questionlist = new ArrayList<Questions>();
	ArrayList<Questions> question_downloaded = new ArrayList<Questions>();
	/**
	 * Options of the featured question on screen after shuffling. Radio button n shows
	 * sample.get(n), so the listener and the reveal check sample at the same index as the button.
	 */
	ArrayList<Answers> sample = new ArrayList<Answers>(0);
	/**
	 * Featured quizzes only: maps a question index to the running total of answer options up to
	 * and including that question. It gives both the option count of a question and the offset of
	 * its first option in ansListing.
	 */
	HashMap<Integer, Integer> hash_count = new HashMap<Integer, Integer>();
	/**
	 * Question ID, as a string, mapped to whether it was answered correctly. Every shown question
	 * first gets false, and a correct choice overwrites that entry. The map goes to ScoreActivity
	 * as the "hash" extra.
	 */
	HashMap<String, Boolean> scoremap = new HashMap<String, Boolean>();
	String jsonString;
	DefaultHttpClient httpclient = new DefaultHttpClient();
	Handler handler = new Handler();
	JSONObject obj;
	Questions explore;
	Thread childthread;
	/**
	 * bool holds the result of the current choice. animate_bool is true after a correct choice,
	 * and that stops Count1 from highlighting the right option.
	 */
	Boolean bool = false, animate_bool=false;
	/**
	 * checkcount counts the milliseconds of Count ticks since Count last restarted, and it decides
	 * when the visible countdown begins. Score is the running total handed to ScoreActivity.
	 */
	int checkcount = 0, Score=0;
	/**
	 * Folder under external storage that holds downloaded question media and quiz icons.
	 */
	String root = "/.com.mellevel.quiz/quiz/";
	/**
	 * Copy of the "Featured" preference, compared case-insensitively with "false" and "true". Code
	 * here calls equalsIgnoreCase on it directly, so the preference must hold a value before this
	 * screen opens.
	 */
	String featured_check;
	Random rand = new Random();
	String q_id = null;
	/**
	 * quizclosed becomes true once the loading phase ends, whether by finishing, by cancelling the
	 * dialog or by losing the network, and the back key then finishes the screen.
	 * interstitial_pause is set at the last question so that the finish during the move to the
	 * score screen does not open the list page.
	 */
	Boolean quizclosed = false, interstitial_pause = false;
	
	// Type of the question being prepared or shown (1 text, 2 video, 3 image)
	int questionType;
	/**
	 * Stays null unless onCreate built it for a quiz whose counter is a nonzero multiple of three.
	 */
	private InterstitialAd interstitialAds = null;
	AdRequest adrequest;
	@Override
	protected void onStart() {
		// The music player is rebuilt on every start. The previous instance is released first so
		// that players do not pile up across stop and start cycles.
		super.onStart();
		try {
			Log.d("acme_quizactivity", " start");
			if (mp != null)
				mp.release();
			// If creation fails, the exception is swallowed and mp keeps its old value.
			mp = MediaPlayer.create(this, R.raw.music2);

		} catch (Exception e) {

		}

	}

	/**
	 * The method is to initialize the parameters and views.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_quizpage);

		Log.d("acme_quizactivity", " create");

		// Each height starts at 0, so a bar whose size cannot be resolved counts as absent.
		int navbar_height = 0, stbar_height = 0, actionBarHeight = 0;

		// navigation bar height
		int resourceId = getResources().getIdentifier(
				"navigation_bar_height", "dimen", "android");
		// getIdentifier returns 0 when the platform defines no such dimension. navbar_height is
		// only logged and plays no part in the layout below.
		if (resourceId > 0) {
			navbar_height = getResources().getDimensionPixelSize(resourceId);
		}
		Log.i("Acme_navbar_height", " " + navbar_height);

		// status bar height
		resourceId = getResources().getIdentifier("status_bar_height",
				"dimen", "android");

		if (resourceId > 0) {
			stbar_height = getResources().getDimensionPixelSize(resourceId);
		}

		Log.i("Acme_stbar_height", " " + stbar_height);

		// ActionBar height

		TypedValue tv = new TypedValue();
		// If the theme has no actionBarSize attribute, actionBarHeight stays 0 and the full height
		// below the status bar is used.
		if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv,
				true)) {
			actionBarHeight = TypedValue.complexToDimensionPixelSize(
					tv.data, getResources().getDisplayMetrics());
			Log.i("Acme_actionBarHeight", " " + actionBarHeight);
		}

		DisplayMetrics metrics = getResources().getDisplayMetrics();
		int width = metrics.widthPixels;
		int height = metrics.heightPixels;

		Log.d("chriswidth", width + "");
		Log.d("chrisheight", height + "");

		// Height left for content. For example, 1280 - 50 - 112 = 1118 px on a screen with a 50 px
		// status bar and a 112 px action bar.
		int actual_height = height - stbar_height - actionBarHeight;

		video = (VideoView)findViewById(R.id.video_quiz);
		// 16:9 band across the full width; a 720 px wide screen gives 720 * 9 / 16 = 405 px.
		int videoHeight = (int)((width*9.0)/16.0);
			
		FrameLayout.LayoutParams params1= (FrameLayout.LayoutParams) video.getLayoutParams();							
		// The bottom margin takes the rest of actual_height (1118 - 405 = 713 px in the example
		// above), so the video fills only the top band.
		params1.setMargins(0, 0, 0, actual_height - videoHeight);
		params1.height = videoHeight;
		
		video.setLayoutParams(params1);
		
		image = (ImageView) findViewById(R.id.image_quiz);
		// The image uses the same 16:9 band as the video, so either media type lands in the same
		// place.
		int imageHeight = (int)((width*9.0)/16.0);
	
		FrameLayout.LayoutParams params= (FrameLayout.LayoutParams) image.getLayoutParams();									
		params.setMargins(0, 0, 0, actual_height - imageHeight);
		params.height = imageHeight;
		
		image.setLayoutParams(params);

		text_quiz = (TextView) findViewById(R.id.text_quiz);

		RelativeLayout.LayoutParams rparams = (RelativeLayout.LayoutParams) text_quiz.getLayoutParams();
			
		// Side margins are 2% of width. The top margin scales 426/720 of the width, so on a 720 px
		// screen the question text starts at 426 px, just under the 405 px media band.
		rparams.setMargins((int)((width*0.02)), (int)((width*426.0)/720.0), (int)((width*0.02)), 0);
				  											 
		text_quiz.setLayoutParams(rparams);

		quiz_radiogroup = (RadioGroup) findViewById(R.id.quiz_radiogroup);
		RelativeLayout.LayoutParams rparams3 = (RelativeLayout.LayoutParams) quiz_radiogroup.getLayoutParams();
							
		// Side margins are 1% of width; the 10 px top gap does not scale.
		rparams3.setMargins((int)((width*0.01)), 10, (int)((width*0.01)),0);
				
		quiz_radiogroup.setLayoutParams(rparams3);

		RADIO_FIRST = (RadioButton) findViewById(R.id.RADIO_FIRST);

		RadioGroup.LayoutParams rparams4 = (RadioGroup.LayoutParams) RADIO_FIRST.getLayoutParams();
			
		// Each option gets 1% side margins and a 3% top margin (7 px and 21 px at 720 px wide).
		// Backgrounds start as R.drawable.b, the neutral state that each new question restores.
		rparams4.setMargins((int)((width*0.01)), (int)(width*0.03), (int)((width*0.01)), 0);
		RADIO_FIRST.setBackgroundResource(R.drawable.b);						
		RADIO_FIRST.setLayoutParams(rparams4);

		RADIO_SECOND = (RadioButton) findViewById(R.id.RADIO_SECOND);

		RadioGroup.LayoutParams rparams5 = (RadioGroup.LayoutParams) RADIO_SECOND.getLayoutParams();
																	
		rparams5.setMargins((int)((width*0.01)), (int)(width*0.03), (int)((width*0.01)), 0);

		RADIO_SECOND.setBackgroundResource(R.drawable.b);
		RADIO_SECOND.setLayoutParams(rparams5);

		RADIO_THIRD = (RadioButton) findViewById(R.id.RADIO_THIRD);

		RadioGroup.LayoutParams rparams6 = (RadioGroup.LayoutParams) RADIO_THIRD.getLayoutParams();

		rparams6.setMargins((int)((width*0.01)), (int)(width*0.03), (int)((width*0.01)), 0);

		RADIO_THIRD.setBackgroundResource(R.drawable.b);
		RADIO_THIRD.setLayoutParams(rparams6);

		RADIO_Fourth = (RadioButton) findViewById(R.id.RADIO_Fourth);

		RadioGroup.LayoutParams rparams7 = (RadioGroup.LayoutParams) RADIO_Fourth.getLayoutParams();

		rparams7.setMargins((int)((width*0.01)), (int)(width*0.03), (int)((width*0.01)), 0);

		RADIO_Fourth.setBackgroundResource(R.drawable.b);						
		RADIO_Fourth.setLayoutParams(rparams7);

		pw = (ProgressWheel) findViewById(R.id.pw_spinner);
							
		FrameLayout.LayoutParams rparams8 = (FrameLayout.LayoutParams) pw.getLayoutParams();
		
		// Places the countdown wheel near the right edge above the text. At 720 px wide the left
		// and top margins are 625 and 300 px; at 1080 px they are 937 and 450 px.
		double margin_left=(int)(((width*625.0)/720.0));
		double margin_top=(int)(((width*300.0)/720.0));
		rparams8.setMargins((int)margin_left, (int)margin_top, (int)((width*1.0)/720.0),(int)(((width*10.0)/720.0)));

				
		pw.setLayoutParams(rparams8);

		// Screens with less than 1000 px of content height get 16sp text on the question and all
		// four options.
		if (actual_height < 1000) {

			RADIO_FIRST.setTextSize(16);
			RADIO_SECOND.setTextSize(16);
			RADIO_THIRD.setTextSize(16);
			RADIO_Fourth.setTextSize(16);
			text_quiz.setTextSize(16);

		}

		Log.i("check height", actual_height + " ");

		back = (LinearLayout) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// finish still runs onPause, and onPause opens ListPageActivity unless the quiz
				// has reached its end.
				QuizPageActivity.this.finish();
			}
		});

		// The launching intent must carry an int "quizID". It keys all database lookups for this
		// quiz and is passed to DownloadAsync through the value field.
		value = getIntent().getExtras().getInt("quizID");

		prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		featured_check = prefs.getString("Featured", null);
		Log.i("shared", featured_check);
		context = this;

		path = Environment.getExternalStorageDirectory() + root;
		text_header = (TextView) findViewById(R.id.title);

		dbHelper = new QuizDatabaseController(getBaseContext());
		// The completion state read here fixes the scoring scale for the whole run.
		quiz_completed = dbHelper.getsubscriptionDetails(value).getCompletedQuiz();

		// The title shows the "last_played" name, the same string the loading dialog shows and
		// show_image uses to choose the icon.
		text_header.setText(prefs.getString("last_played", null));
		frame = (FrameLayout) findViewById(R.id.framelayout);

		linear = (LinearLayout) findViewById(R.id.ll_quiz);

		questionsArrayList = new ArrayList<String>();
		// Non-featured quizzes show their stored instructions unless the stored text is the
		// literal string "null"; every other case gets the default sentence. If a lookup throws,
		// dailog_Text keeps its current value, which is null on a fresh screen.
		try {
			if (featured_check.equalsIgnoreCase("false")) {

				dbHelper = new QuizDatabaseController(getBaseContext());
				if (!dbHelper.getsubscriptionDetails(value).getInstructions().equalsIgnoreCase("null")) {
					dbHelper = new QuizDatabaseController(getBaseContext());
					dailog_Text = dbHelper.getsubscriptionDetails(value).getInstructions();

				} else {
					dailog_Text = "Please choose the correct answer from the given options";
				}
			} else {
				dailog_Text = "Please choose the correct answer from the given options";
			}

		} catch (Exception e) {

		}

		// AsyncTask.execute runs onPreExecute on this thread before it returns. The database load
		// and the loading dialog therefore happen before onCreate reaches the ad setup below.
		DownloadAsync dat = new DownloadAsync();
		dat.execute();
		
		// The counter only changes in onDestroy. After three quiz screens have been destroyed, the
		// fourth one loads an ad here, and the same test at the end of that quiz shows it.
		try{
			// An interstitial is prepared on every third quiz
			if(video_instertial_count!=0&&video_instertial_count%3==0)
			{
				
				interstitialAds = new InterstitialAd(this);

				interstitialAds.setAdUnitId(AD_UNIT_ID);
				// Reads the production flag through PrelaunchActivity's stored context. If it is
				// "false", the request lists the emulator plus the fixed device IDs as test
				// devices; otherwise only the emulator is listed.
				if(PrelaunchActivity.QuizContext.getResources().getString(R.string.production_status).equalsIgnoreCase("false"))
				{
					adrequest = new AdRequest.Builder()
							.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
							.addTestDevice("72D050397B6C21A8095354FFA2148912")
							.addTestDevice("F09B320D89689943EE18D5AF3CF7413B")
							.addTestDevice("F29BF11083C6B03785227F55E98C7CEC")
							.addTestDevice("7032D34F79C4CC4553ABAB1DECD5DD2A")
							.addTestDevice("2034083DD09A3B4D4C85AAB2E7D3BF5F")
							.addTestDevice("68DA67AB108EFCFD9C372CB259A3B66A")
							.addTestDevice("584E6E76122C814452169E7D5B60A040")
							.addTestDevice("F29BF11083C6B03785227F55E98C7CEC")
							.addTestDevice("3021A1571FE33E46082D717EED327205")
							.addTestDevice("8213AEFB9FF9458D2B9E9D5061C2597E")
							.build();

				}
				else
				{
					adrequest = new AdRequest.Builder()
					.addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();

				}
				

				// Loading is asynchronous. Whether it finished is checked with isLoaded only when
				// the last question ends.
				interstitialAds.loadAd(adrequest);
			}
			
		}catch(Exception e){		

		}


	}

	/**
	 * The method is called on restart after activity onStop.
	 */

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent msg) {

		return super.onKeyUp(keyCode, msg);
	}

	@Override
	protected void onPause() {
		
		// dialog1 is created by onPreExecute during onCreate, so it exists by the time onPause
		// runs. Leaving while it shows counts as closing the quiz, and splashThread then skips
		// starting countload.
		if(dialog1.isShowing()){
			quizclosed=true;
			dialog1.cancel();
			endBeforeCall = true;
		}
		super.onPause();
		
		// Each timer is cancelled in its own try block, so a timer that was never created only
		// skips its own cancel.
		try {
			mp.pause();
			countload.cancel();
		} catch (Exception ecx1) {

			Log.d("acme_quizactivity", "pause ecx0 is calling");
		}
		try {
			Count1.cancel();
		} catch (Exception ecx1) {
			Log.d("acme_quizactivity", "pause ecx1 is calling");
		}
		try {
			Count.cancel();
		} catch (Exception ecx2) {

			Log.d("acme_quizactivity", "pause ecx2 is calling");
		}

		try {
			// Any pause before the last question ends the quiz: the screen finishes and the list
			// page opens, for example on the home key or an incoming call. At the end
			// interstitial_pause is true, so the move to the ad or score screen is not redirected.
			if (!interstitial_pause) {
				Intent inte = new Intent(this, ListPageActivity.class);
				this.finish();
				this.startActivity(inte);
			}
			Log.d("acme_quizactivity", "pause finish is calling");
		} catch (Exception ecx3) {

			Log.d("acme_quizactivity", "pause ecx3 is calling");
		}

	}

	@Override
	protected void onResume() {

		// A stored time of 0, the default, makes diff the whole current epoch time, so the first
		// resume always counts as a session.
		Long lastPause = prefs.getLong("lastSessionTime", 0L);
		long currentTime = System.currentTimeMillis();
		Long diff = currentTime - lastPause;
		MixpanelAPI mixpanel;
		
		// A new session is counted after a 5 minute gap, 1000 * 60 * 5 = 300000 ms. Only a counted
		// session stores the current time, so the gap is measured from the last counted session,
		// not from the last pause.
		if (diff >= 1000 * 60 * 5) {
			// A production flag of "true" uses the live Mixpanel token; any other value uses the
			// test token.
			if (this
					.getResources()
					.getString(R.string.production_status)
					.equalsIgnoreCase("true")) {
				mixpanel = MixpanelAPI.getInstance(
						getApplicationContext(),
						getResources().getString(
								R.string.MIXPANEL_TOKEN));
			} else {
				mixpanel = MixpanelAPI
						.getInstance(
								getApplicationContext(),
								getResources()
										.getString(
												R.string.TEST_MIXPANEL_TOKEN));

			}

			// Identifies the user with the app's user ID, then adds 1 to the "appUsed" property
			// for that person.
			mixpanel.getPeople().identify(
					Utils.getUserID(getApplicationContext()));
			mixpanel.getPeople().increment("appUsed", 1.0);
			SharedPreferences.Editor editorPrefs = prefs.edit();

			editorPrefs.putLong("lastSessionTime",
					currentTime);
			editorPrefs.commit();

			Log.i("alex_test_app", "last time " + lastPause
					+ " current time " + currentTime
					+ "   committed yes");

		} else {
			Log.i("alex_test_app", "last time " + lastPause
					+ " current time " + currentTime
					+ "   committed no");
		}

		
		
		super.onResume();
		Log.d("acme_quizactivity", "resume calling");
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.d("acme_quizactivity", "stop calling");
	}

	/**
	 * Functions to release player and reset values on destroy.
	 */

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Every step shares one try block, so an exception at any step skips all the steps after
		// it.
		try {

			if(mp.isPlaying())
			mp.stop();

			mp.release();
			mp = null;

			// This is the only place the static quiz counter grows, which ties the interstitial
			// cadence to destroyed quiz screens.
			video_instertial_count++;

			if (dbHelper != null) {

				dbHelper.close();

			}

			Count1.cancel();

			Count.cancel();

			countload.cancel();
			
			Log.d("acme_quizactivity", "destroy calling");

		} catch (Exception e) {

		}

	}
	
	/**
	 * Handles the back key: stops a running download and the timers.
	 */

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean consumed = false;

		// Only the back key is handled here. Any other key returns false without calling super.
		switch (keyCode) {

		case KeyEvent.KEYCODE_BACK: {

			try {

				// mServiceIntent is the last request splashThread sent; it stays null until the
				// thread has started a download.
				if (Utils.isDownloading(getApplicationContext())) {

					stopService(mServiceIntent);

				}
				Log.d("acme_quizactivity", "back finish is calling");
				// Every back press cancels all three timers, whether or not the screen then
				// finishes.
				Count1.cancel();
				Count.cancel();
				countload.cancel();

				Log.d("acme_quizactivity", "before dailog" + quizclosed);
				Log.d("acme_quizactivity", "after dailog"
						+ !dialog1.isShowing());
				// The screen finishes only after the loading phase is over and the dialog is gone.
				// Back presses during loading are handled by the dialog's own key listener.
				if (quizclosed && !dialog1.isShowing()) {

					QuizPageActivity.this.finish();
					Log.d("acme_quizactivity", " finish");

				}

			} catch (Exception ew) {

			}
			// Returning true means the system's default back action never runs for this activity.
			consumed = true;
			break;
		}
		}

		return consumed;
	}

	/**
	 * Method to animate radio buttons and other questions related views.
	 */

	void myanimation1() {
		Log.d("animation", "I am in my animation1");

		// Slides a view up from 1000 px below its place to its final position. One Animation
		// object is shared by the text and the buttons, so they all move together.
		Animation animation2 = new TranslateAnimation(0, 0, 1000, 0);


		text_quiz.startAnimation(animation2);
		animation2.setDuration(500);

		// Animates as many buttons as ansListing has entries. For featured quizzes ansListing
		// holds the options of every question, so once that total passes 4 the default branch
		// animates all four buttons.
		switch (ansListing.size()) {

		case 1: {
			RADIO_FIRST.startAnimation(animation2);
			break;
		}

		case 2: {
			RADIO_FIRST.startAnimation(animation2);
			RADIO_SECOND.startAnimation(animation2);
			break;

		}

		case 3: {
			RADIO_FIRST.startAnimation(animation2);
			RADIO_SECOND.startAnimation(animation2);
			RADIO_THIRD.startAnimation(animation2);
			break;
		}

		case 4: {
			RADIO_FIRST.startAnimation(animation2);
			RADIO_SECOND.startAnimation(animation2);
			RADIO_THIRD.startAnimation(animation2);
			RADIO_Fourth.startAnimation(animation2);
			break;
		}

		default: {

			RADIO_FIRST.startAnimation(animation2);
			RADIO_SECOND.startAnimation(animation2);
			RADIO_THIRD.startAnimation(animation2);
			RADIO_Fourth.startAnimation(animation2);
		}

		}
	}

	/**
	 * Method to inflate dailog while download process is started.
	 */

	void downloading_dialog() {
							
		Log.d("banner", "in banner");
		// Called only from onPreExecute, so one dialog exists per quiz screen. Other code reaches
		// it through dialog1.
		dialog1 = new Dialog(this);
		dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog1.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog1.setContentView(R.layout.custom_dialog_downloading);

		// icon must be assigned before show_image runs, because show_image writes the quiz icon
		// into it.
		icon = (ImageView) dialog1.findViewById(R.id.imageView1);

		TextView text1 = (TextView) dialog1.findViewById(R.id.textView1);
		TextView text2 = (TextView) dialog1.findViewById(R.id.textView2);
		TextView text3 = (TextView) dialog1.findViewById(R.id.textView3);
		ImageView Ad_logo = (ImageView) dialog1.findViewById(R.id.image_logo);
		ImageView logo_dynamic = (ImageView) dialog1.findViewById(R.id.logo_dynamic);
		ImageView logo_static=(ImageView)dialog1.findViewById(R.id.logo_static);

		TextView textView4=(TextView) dialog1.findViewById(R.id.textView4);
		TextView textView5=(TextView) dialog1.findViewById(R.id.textView5);
		TextView textView6_blankspace=(TextView) dialog1.findViewById(R.id.textView6_blankspace);

		String quizname = prefs.getString("last_played", null);

		text1.setText(quizname);
		text2.setText(dailog_Text);
		// The third text line is always hidden; only the quiz name and the instructions are shown.
		text3.setVisibility(View.GONE);

				
		show_image(quizname);

		// Spins the logo about its centre once every 2000 ms with a linear speed, repeating
		// without end while the dialog is up.
		RotateAnimation rotate = new RotateAnimation(0, 360,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		rotate.setInterpolator(new LinearInterpolator());
		rotate.setRepeatCount(Animation.INFINITE);
		rotate.setDuration(2000);
		logo_dynamic.startAnimation(rotate);

		// Touches outside the dialog are ignored, but setCancelable(true) still lets the back key
		// cancel it.
		dialog1.setCanceledOnTouchOutside(false);

		dialog1.show();
		dialog1.setCancelable(true);
		
		
		
		dialog1.setOnKeyListener(new DialogInterface.OnKeyListener() {  
			  
	        @Override  
	        public boolean onKey(DialogInterface paramDialogInterface, int paramInt,  
	                            KeyEvent paramKeyEvent) {  

	        	// Returning false below leaves the key to the dialog's default handling as well,
	        	// so the dialog is cancelled too. Only the key release, not the press, sets
	        	// quizclosed and finishes the screen.
	        	Log.i("acme_quizactivity keylistner before",quizclosed+"");
	        	
	            // Releasing the back key closes the quiz
	            if (paramInt == KeyEvent.KEYCODE_BACK  
	                    && paramKeyEvent.getAction() == KeyEvent.ACTION_UP) {  
	                   quizclosed=true;
	                    QuizPageActivity.this.finish();
	                    
	                    
	            }  
	            
	            
	            Log.i("acme_quizactivity keylistner after",quizclosed+"");
	            return false;  
	        }  
	    });  

	}

	void show_image(String quizname) {

		// Quiz names are matched without regard to case against the bundled quizzes. Both Antonyms
		// quizzes share one drawable, and so do both Synonyms quizzes.
		if ("Confuse Me!".equalsIgnoreCase(quizname)) {

			icon.setImageResource(R.drawable.confuseme);

		} else if ("Texting Lingo".equalsIgnoreCase(quizname)) {
			icon.setImageResource(R.drawable.textinglingo);

		} else if ("Love Bites".equalsIgnoreCase(quizname)) {
			icon.setImageResource(R.drawable.lovebites);

		} else if ("Anagrams".equalsIgnoreCase(quizname)) {
			icon.setImageResource(R.drawable.anagrams);

		} else if ("Unscramble Me!".equalsIgnoreCase(quizname)) {
			icon.setImageResource(R.drawable.unscramble);

		} else if ("Spelling".equalsIgnoreCase(quizname)) {
			icon.setImageResource(R.drawable.spelling);

		} else if ("Antonyms 1".equalsIgnoreCase(quizname)) {
			icon.setImageResource(R.drawable.antonyms);

		} else if ("Antonyms 2".equalsIgnoreCase(quizname)) {
			icon.setImageResource(R.drawable.antonyms);

		} else if ("Synonyms 1".equalsIgnoreCase(quizname)) {
			icon.setImageResource(R.drawable.synonyms);

		} else if ("Synonyms 2".equalsIgnoreCase(quizname)) {
			icon.setImageResource(R.drawable.synonyms);

		} else if ("Two Meanings".equalsIgnoreCase(quizname)) {
			icon.setImageResource(R.drawable.doublemeanings);

		} else if ("Foreign Words".equalsIgnoreCase(quizname)) {
			icon.setImageResource(R.drawable.foreign);

		} else if ("Collocations".equalsIgnoreCase(quizname)) {
			icon.setImageResource(R.drawable.collocations);

		} else {

			// Any other quiz takes its icon from the file named after the quiz in the app's
			// external folder.
			String path = Environment.getExternalStorageDirectory()
					+ "/.com.mellevel.quiz/quiz/" + quizname;
			File imgFile = new File(path);
			
			Log.i("Imagepath", imgFile.exists()+" "+path);
			
			File from = imgFile;      
			File to = new File(imgFile,questionType+".png");
		    from.renameTo(to);
		    
		    Log.i("Imagepath rename", imgFile.exists()+" "+imgFile.getAbsolutePath());

			// decodeFile returns null when the file cannot be decoded, and the icon is then left
			// without an image.
			Bitmap myBitmap = BitmapFactory.decodeFile(imgFile
					.getAbsolutePath());
			icon.setImageBitmap(myBitmap);

		}

	}


	/**
	 * For non-featured quizzes this holds the options of the question on screen, in button order.
	 * For featured quizzes it holds the options of all questions back to back, with hash_count
	 * marking where each question's options end.
	 */
	ArrayList<Answers> ansListing = new ArrayList<Answers>();

	/**
	 * Asynchronous task class to get all quiz questions from server.
	 *
	 */
	private class DownloadAsync extends AsyncTask<Void, Void, String> {

		/**
		 * IDs of non-featured questions whose media file is not yet on disk; they become the
		 * question_ids list of the server request.
		 */
		ArrayList<Integer> arr_str = new ArrayList<Integer>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Runs on the UI thread, so every database read here happens before the loading dialog
			// appears. Featured quizzes load nothing here; their questions come from the server
			// reply.
			if (featured_check.equalsIgnoreCase("false")) {

				dbHelper = new QuizDatabaseController(getBaseContext());
				// t is the ordered list of question IDs for this quiz, and questionlist follows
				// the same order.
				ArrayList<Integer> t = dbHelper.getQuestions(value);

				dbHelper = new QuizDatabaseController(getBaseContext());

				// score_fetched is passed to every getAnswers call in this class.
				score_fetched=dbHelper.getScore(value);

				for (int i = 0; i < t.size(); i++) {

					dbHelper = new QuizDatabaseController(getBaseContext());
					questionlist.add(dbHelper
							.getAllQuestionMaster(t.get(i)));
					Log.i("alex_test",
							questionlist.get(i).getQuestionDesc() + "");

					// Strips the last four characters from the resource URL, turning "17.mp4" into
					// "17", and looks that up as a raw resource. The ID is only logged.
					int resID = context
							.getResources().getIdentifier(questionlist
									.get(i).getQuestionResourceUrl()
											.substring(
													0,
													questionlist
															.get(i)
															.getQuestionResourceUrl()
															.length() - 4),
									"raw",
									context.getPackageName());

					Log.i("exist id e", resID + "");
					path = Environment.getExternalStorageDirectory()
							+ root;
					// Overwritten on every pass, so after the loop it holds the type of the last
					// question, and show_image reads that value when the dialog is built.
					questionType = questionlist.get(i)
							.getQuestionType();
					path = path
							+ questionlist.get(i).getQuestionResourceUrl();
					File imgFile = new File(path);

					// Only questions whose file is missing at root plus the resource URL are sent
					// to the server.
					if (!imgFile.exists()) {
						Log.i("exist not", imgFile + "");
						arr_str.add(questionlist.get(i).getQuestionID());

					} else {
						Log.i("exist", imgFile + "");
					}
				}

				dbHelper = new QuizDatabaseController(getBaseContext());

				try {
					// Loads the options of the first question only; each later question's options
					// are loaded in Count.onFinish. An empty question list makes get(0) throw,
					// which is caught and logged.
					ansListing.addAll(dbHelper.getAnswers(value,questionlist.get(0).getQuestionID(),score_fetched));
				} catch (Exception e) {
					Log.i("alex_debug", "exception occured in fetching all answers");
				}
				

			}
			

			for(int j=0;j<ansListing.size();j++)
			{
				Log.i("alex_debug", ansListing.get(j).getAnswer_id()+"    "+ansListing.get(j).getAns_desc());
			}
			// The dialog is shown last, once the question data is in place.
			downloading_dialog();

		}

		@Override
		protected String doInBackground(Void... arg0) {

			try {

				String Post_str = null;
				// Non-featured quizzes ask the server only for resources missing on disk. If none
				// are missing, no request is sent and the questions start with no new resource
				// URLs.
				if (featured_check.equalsIgnoreCase("false")) {

					// Example: with arr_str holding 5 and 9, the loop appends "5" and then ",9",
					// giving question_ids=5,9.
					if (arr_str.size() > 0) {

						Post_str = Utils.SERVER_URL + "Query.jsp?action="
								+ "get_question_resources&user_id="
								+ Utils.getUserID(getApplicationContext()) + "&question_ids=";
						for (int k = 0; k < arr_str.size(); k++) {

							if (k != 0) {
								Post_str += "," + arr_str.get(k);
							} else {
								Post_str += "" + arr_str.get(k);
							}

						}
					} else {
						// The empty reply still goes through onPostExecute, which then starts
						// splashThread with the database questions and their local URLs.
						jsonString = "{\"questions\":[]}";
						return null;
					}

				} else if (featured_check.equalsIgnoreCase("true")) {

					// Featured quizzes always contact the server, sending the OS string, app
					// version and user ID in the query.
					Post_str = Utils.SERVER_URL + "Query.jsp?action="
							+ "get_featured_topic&os=android"
							+ Utils.androidOS + "&appVersion="
							+ Utils.appVersion() + "&user_id="
							+ Utils.getUserID(getApplicationContext());
				}

				Log.i(TAG + "Post_str", Post_str);

				// The full query URL is both the request target and the body, sent with JSON
				// accept and content-type headers.
				StringEntity se = new StringEntity(Post_str);

				

				HttpPost httpost = new HttpPost(Post_str);
				httpost.setEntity(se);
				httpost.setHeader("Accept", "application/json");
				httpost.setHeader("Content-type", "application/json");

				HttpResponse httpResponse = httpclient.execute(httpost);
				// The reply body is kept as raw text in jsonString and parsed later on the UI
				// thread. Any exception leaves jsonString as it was, which is null on a fresh
				// screen.
				jsonString = EntityUtils.toString(httpResponse.getEntity());
				Log.i(TAG + "jsonstring", jsonString);

			} catch (Exception e) {

			}
			// The result travels through the jsonString field, so the return value is always null.
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// jsonString stays null when the request failed. In that case the quiz is closed with
			// a message, and only the timers below are created.
			if (jsonString != null) {
				
				try {	
					
					// hash_count is rebuilt from scratch for this reply, so its keys match the
					// positions in the questions array.
					hash_count.clear();
					JSONObject jsonObject = new JSONObject(jsonString);

					if (jsonObject != null) {
						// A reply without a "questions" array never creates countload or
						// splashThread, but the two timers at the end of this method are still
						// created.
						if (jsonObject.has("questions")) {

							JSONArray arrayentries = jsonObject
									.getJSONArray("questions");

							for (int j = 0; j < arrayentries.length(); j++) {

								Questions t = null;

								explore = new Questions();

								obj = arrayentries.getJSONObject(j);

								// For non-featured quizzes the entry is matched to an already
								// loaded question by question_id. If no question matches, t stays
								// null.
								if (featured_check
										.equalsIgnoreCase("false")) {

									
									for (int k = 0; k < questionlist
											.size(); k++) {

										Log.i("alex_service8",k+" outer");
										
										if (questionlist.get(k)
												.getQuestionID() == obj
												.optInt("question_id")) {

											t = questionlist.get(k);
										Log.i("alex_service8",k+" inner");
										}
									}
								}

								if (obj.has("question_id")) {

									explore.setQuestionID(obj
											.optInt("question_id"));
								}

								if (featured_check
										.equalsIgnoreCase("false")) {

									// The server URL replaces the question's stored resource URL,
									// and splashThread later downloads from it.
									t.setQuestionResourceUrl(obj
											.optString("url"));

									Log.i("alex_service8",obj
											.optString("url"));

								} else {
									// For featured quizzes "url" is used when present; otherwise
									// "resource_ref", if any, becomes the resource URL.
									if (obj.has("url")) {
										explore.setQuestionResourceUrl(obj
												.optString("url"));
										Log.i("alex_service2",obj
												.optString("url"));
									} else {
										if (obj.has("resource_ref")) {

											explore.setQuestionResourceUrl(obj
													.optString("resource_ref"));
										}

										Log.i("alex_service2",obj
												.optString("resource_ref"));
									}

								}

								if (obj.has("desc")) {

									explore.setQuestionDesc(obj
											.optString("desc"));
								}

								if (obj.has("type_id")) {

									explore.setQuestionType(obj
											.optInt("type_id"));
								}

								// Options are appended to the shared ansListing. They are not kept
								// in a separate list per question.
								if (obj.has("answer_options")) {
									Log.i("Sam obj",
											"" + obj.optString("desc"));
									JSONArray array_quiz = obj
											.getJSONArray("answer_options");
									
									Log.i("Sam array_quiz", array_quiz.length()+"");

									for (int i = 0; i < array_quiz
											.length(); i++) {

										Answers quiz = new Answers();
										JSONObject obj_quiz = array_quiz
												.getJSONObject(i);

										if (obj_quiz.has("desc")) {
											quiz.setAns_desc(obj_quiz
													.optString("desc"));
										}

										if (obj_quiz.has("is_answer")) {
											quiz.setCorrect_ans(obj_quiz
													.optBoolean("is_answer"));
										}

										ansListing.add(quiz);
										Log.i("Answers",
												j
														+ " "
														+ ansListing
																.get(i)
																.getCorrect_ans());

									}


									// Worked example: a first question with 4 options and a second
									// with 3 give hash_count {0:4, 1:7}, and the second question's
									// options are entries 4, 5 and 6 of ansListing.
									explore.setQue_answer_options(ansListing);
									// Running total of answers up to this question
									hash_count.put(j,
											ansListing.size());
								}

								// Only featured entries are added here. Non-featured entries just
								// update questions already in the list, so the database order is
								// kept.
								if (featured_check
										.equalsIgnoreCase("true")) {

									questionlist.add(explore);

								} else {
									Log.i("alex_service5",t.getQuestionResourceUrl());

									if (t != null){
										Log.i("alex_service5",questionlist.size()+"");
									}

								}

							}

							for (int k = 0; k < hash_count.size(); k++) {

								Log.i("alex_hash",
										hash_count.get(k)
												+ " is value for location "
												+ k);

							}

							// One-shot timer of 100 ms. Its onFinish, on the UI thread, swaps the
							// loading frame for the quiz layout and shows question q, which is 0
							// at this point.
							countload = new CountDownTimer(100, 100) {

								@Override
								public void onTick(long millisUntilFinished) {

								}

								@Override
								public void onFinish() {

									frame.setVisibility(View.GONE);
									linear.setVisibility(View.VISIBLE);
									text_quiz.setVisibility(View.VISIBLE);
									quiz_radiogroup
											.setVisibility(View.VISIBLE);
									// Both timers are cancelled so that the Count.start at the end
									// of this method starts a fresh countdown.
									Count.cancel();
									Count1.cancel();
									pw.stopSpinning();
									pw.resetCount();
									pw.invalidate();
									pw.setText("10");

									final int i = q;

									try {

										// Sends a "QuizScreen" analytics view each time a question
										// is displayed. A failure there does not stop the quiz.
										Tracker t = ((QuizTracker) getApplication())
												.getTracker(QuizTracker.TrackerName.APP_TRACKER);
										t.setScreenName("QuizScreen");
										t.setAppVersion(Utils.appVersion());
										t.send(new HitBuilders.AppViewBuilder()
												.build());

									} catch (Exception e) {

									}

									path = Environment
											.getExternalStorageDirectory()
											+ root;
									Log.i("alex_path", path);

									questionType = questionlist.get(i)
											.getQuestionType();

									// Type 2 is a video and type 3 an image. Type 1 gets no media
									// branch here and shows only the question text.
									if (questionType == 2) {

										try {

											// Background music is paused during a video and
											// resumes in the completion listener below.
											if (mp.isPlaying())
												mp.pause();

										} catch (Exception e1) {

										}

										pw.setVisibility(View.GONE);
										image.setVisibility(View.GONE);
										video.setVisibility(View.VISIBLE);

										if (featured_check
												.equalsIgnoreCase("false")) {

											// Video files are stored as root plus the question ID,
											// for example root + "42". get(0) is the same question
											// as get(i) here because q is still 0.
											path = path
													+ questionlist
															.get(0)
															.getQuestionID();
											File vidFile = new File(path);

											// If the file is missing, nothing plays and the
											// countdown started at the end of this method runs as
											// for a text question.
											if (vidFile.exists()) {
												video.invalidate();

												video.setVideoPath(vidFile
														.getAbsolutePath());
												video.start();

												try {
													// These cancels run before the Count.start at the
													// end of this method, so the countdown still starts
													// alongside the video. The completion listener later
													// restarts it from full time.
													Count.cancel();
													Count1.cancel();
												} catch (Exception cex) {
												}
												pw.stopSpinning();

											}

										} else {

											String filename = Integer
													.toString(questionlist
															.get(0)
															.getQuestionID());
											path = path + filename;

											File vidFile = new File(path);

											if (vidFile.exists()) {

												File to = new File(vidFile,
														filename + ".mp4");
												vidFile.renameTo(to);

												video.invalidate();

												video.setVideoPath(vidFile
														.getAbsolutePath());
												video.start();

												try {
													Count.cancel();
													Count1.cancel();
												} catch (Exception cex) {
												}
												pw.stopSpinning();

											}

										}

										// When the clip ends, Count restarts from full time and
										// checkcount returns to 0, so the visible answer window
										// begins after the video.
										video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

											@Override
											public void onCompletion(
													MediaPlayer mp_vide) {
												Log.i("Acme",
														"video complete");
												Count.cancel();
												Count.start();
												pw.stopSpinning();
												pw.resetCount();
												pw.invalidate();
 												checkcount=0;
												pw.setText("10");
												pw.setVisibility(View.VISIBLE);
												try {

													if (!mp.isPlaying())
														mp.start();

												} catch (Exception e) {

												}
												

											}
										});
										
										

									} else if (questionType == 3) {
										
										
										try {

										// Image questions play the background music.
										if (mp != null && !mp.isPlaying())
												mp.start();


										} catch (Exception e) {

										}
										
										pw.setVisibility(View.VISIBLE);
										image.setVisibility(View.VISIBLE);

										if (featured_check
												.equalsIgnoreCase("false")) {

											path = path
													+ questionlist
															.get(0)
															.getQuestionID();

											File imgFile = new File(path);

											// The image is decoded only when its file exists;
											// otherwise the image view keeps what it showed
											// before.
											if (imgFile.exists()) {

												Bitmap myBitmap = BitmapFactory
														.decodeFile(path);
												image.setImageBitmap(myBitmap);

											}

										} else {

											String filename = Integer
													.toString(questionlist
															.get(0)
															.getQuestionID());
											path = path + filename;

											File imgFile = new File(path);

											Log.i("Imagepath", imgFile.exists()+" "+path);
											
											File from = imgFile;      
											File to = new File(imgFile,filename+".png");
										    from.renameTo(to);
										    
										    Log.i("Imagepath rename", imgFile.exists()+" "+imgFile.getAbsolutePath());

											Bitmap myBitmap = BitmapFactory
													.decodeFile(imgFile
															.getAbsolutePath());
											image.setImageBitmap(myBitmap);

										}
									}

									text_quiz.setText(questionlist
											.get(i)
											.getQuestionDesc());

									// All buttons are made visible first, and each case below
									// hides the ones the question does not need.
									RADIO_THIRD.setVisibility(View.VISIBLE);
									RADIO_Fourth.setVisibility(View.VISIBLE);
									RADIO_SECOND.setVisibility(View.VISIBLE);

									if (featured_check
											.equalsIgnoreCase("false")) {

										// Options are shown in ansListing order without shuffling,
										// so the listener checks ansListing at the index of the
										// chosen button.
										switch (ansListing.size()) {

										case 1: {
											RADIO_FIRST.setText(ansListing
													.get(0).getAns_desc());

											RADIO_SECOND
													.setVisibility(View.INVISIBLE);
											RADIO_THIRD
													.setVisibility(View.INVISIBLE);
											RADIO_Fourth
													.setVisibility(View.INVISIBLE);

											myanimation1();
											break;
										}

										case 2: {
											RADIO_FIRST.setText(ansListing
													.get(0).getAns_desc());
											
											RADIO_SECOND.setText(ansListing
													.get(1).getAns_desc());

											RADIO_THIRD
													.setVisibility(View.INVISIBLE);
											RADIO_Fourth
													.setVisibility(View.INVISIBLE);

											myanimation1();
											break;

										}

										case 3: {
											RADIO_FIRST.setText(ansListing
													.get(0).getAns_desc());
											RADIO_SECOND.setText(ansListing
													.get(1).getAns_desc());
											RADIO_THIRD.setText(ansListing
													.get(2).getAns_desc());

											RADIO_Fourth
													.setVisibility(View.INVISIBLE);

											myanimation1();
											break;

										}

										case 4: {
											RADIO_FIRST.setText(ansListing
													.get(0).getAns_desc());
											RADIO_SECOND.setText(ansListing
													.get(1).getAns_desc());
											RADIO_THIRD.setText(ansListing
													.get(2).getAns_desc());
											RADIO_Fourth
													.setText(ansListing
															.get(3)
															.getAns_desc());
											myanimation1();
											break;

										}

										// With 0 or more than 4 options, the buttons keep their
										// earlier text.
										default: {

											break;
										}

										}
									}

									else {
										// For the first question hash_count.get(0) is its option
										// count. The i > 0 branch takes the difference of running
										// totals, for example 7 - 4 = 3.
										int sizes = 0;
										if (i > 0) {

											sizes = hash_count.get(i)
													- hash_count.get(i - 1);

										} else if (i == 0) {

											sizes = hash_count.get(i);

										}

										// Questions with 2 or 3 options fill that many buttons.
										// Questions with 4 to 7 options show only the first four.
										// Any other count leaves the buttons unchanged.
										switch (sizes) {

										case 2: {

											sample.add(questionlist.get(i)
													.getQue_answer_options()
													.get(0));

											sample.add(questionlist.get(i)
													.getQue_answer_options()
													.get(1));

											// Shuffling changes which button holds the correct
											// option. The listener and the reveal read sample at
											// the button's index, so the check still matches what
											// is shown.
											Collections.shuffle(sample);

											RADIO_FIRST.setText(sample.get(0)
													.getAns_desc());
											RADIO_SECOND.setText(sample.get(1)
													.getAns_desc());

											RADIO_THIRD
													.setVisibility(View.INVISIBLE);
											RADIO_Fourth
													.setVisibility(View.INVISIBLE);

											myanimation1();
											break;
										}

										case 3: {
											
											sample.add(questionlist.get(i)
													.getQue_answer_options()
													.get(0));

											sample.add(questionlist.get(i)
													.getQue_answer_options()
													.get(1));
											sample.add(questionlist.get(i)
													.getQue_answer_options()
													.get(2));

											Collections.shuffle(sample);

														
											RADIO_FIRST.setText(sample.get(0)
													.getAns_desc());
											RADIO_SECOND.setText(sample.get(1)
													.getAns_desc());
											RADIO_THIRD.setText(sample.get(2)
													.getAns_desc());

											RADIO_Fourth
													.setVisibility(View.INVISIBLE);

											myanimation1();
											break;

										}

										case 4:
										case 5:
										case 6:
										case 7: {

											sample.add(questionlist.get(i)
													.getQue_answer_options()
													.get(0));

											sample.add(questionlist.get(i)
													.getQue_answer_options()
													.get(1));
											sample.add(questionlist.get(i)
													.getQue_answer_options()
													.get(2));
											sample.add(questionlist.get(i)
													.getQue_answer_options()
													.get(3));

											Collections.shuffle(sample);

											
											RADIO_FIRST.setText(sample.get(0)
													.getAns_desc());
											
											RADIO_SECOND.setText(sample.get(1)
													.getAns_desc());
											
											RADIO_THIRD.setText(sample.get(2)
													.getAns_desc());
											
											RADIO_Fourth
													.setText(sample.get(3)
															.getAns_desc());

											myanimation1();

											break;
										}

										default: {

											break;
										}
										}

									}
									// Registered on the first display; later questions reuse this
									// listener. It reads q when it fires, so it always scores the
									// question currently on screen.
									quiz_radiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

												@Override
												public void onCheckedChanged(RadioGroup group,int id) {

													// Only the first checked change of a question is
													// scored. Count.onFinish clears the flag when it
													// moves on.
													if (!isAnswered) {
														isAnswered = true;

														if (id == R.id.RADIO_FIRST) {
															
															// Non-featured options mark the right answer with
															// getAns_is_answ() == 1, and featured options with
															// getCorrect_ans().
															if (featured_check
																	.equalsIgnoreCase("false")) {

																if (ansListing
																		.get(0)
																		.getAns_is_answ() == 1) {
																	bool = true;

																} else {
																	bool = false;
																}

															} else {
																if (sample
																		.get(0)
																		.getCorrect_ans()) {
																	bool = true;

																} else {
																	bool = false;
																}
															}

															if (bool) {
																
																scoremap
																.put(questionlist
																		.get(q)
																		.getQuestionID()
																		+ "",
																		bool);
																RADIO_FIRST
																		.setBackgroundResource(R.drawable.correct_ans);
																// Full scale: s_val of 8 or more gives 1000 points,
																// and s_val from 1 to 7 gives 1000 - (10 - s_val) *
																// 50. For example, s_val 5 gives 1000 - 250 = 750,
																// and s_val 1 gives 550. s_val 0 gives nothing.
																if (quiz_completed == 0) {

																	if (s_val >= 8)
																		Score = Score + 1000;
																	else if (s_val == 0) {
																		Score = Score + 0;
																	} else {
																		Score = Score
																				+ (int) ((1000) - ((10 - s_val) * 50));
																	}

																}

																else if (quiz_completed == 1) {

																	// Half scale for a replayed quiz: for example, s_val
																	// 5 gives 500 - 250 = 250, and s_val 1 gives 500 -
																	// 450 = 50. Any quiz_completed value other than 0 or
																	// 1 adds nothing.
																	if (s_val >= 8)
																		Score = Score + 500;
																	else if (s_val == 0) {
																		Score = Score + 0;
																	} else {
																		Score = Score
																				+ (int) ((500) - ((10 - s_val) * 50));
																	}

																}

																// Marks the choice as correct, so the reveal timer
																// does not highlight another option.
																animate_bool=true;
																
																Log.i("Sam_score_0", Score+" "+s_val+" "+scoremap.toString());


															} 
															else {
																// animate_bool false makes the first Count1 tick
																// highlight the correct option next to the red one.
																animate_bool=false;
																scoremap
																.put(questionlist
																		.get(q)
																		.getQuestionID()
																		+ "",
																		bool);
																RADIO_FIRST
																		.setBackgroundResource(R.drawable.wrong_ans);
																Score = Score
																		+ 0;

															}

														} 
														else if (id == R.id.RADIO_SECOND) {

															if (featured_check
																	.equalsIgnoreCase("false")) {

																if (ansListing
																		.get(1)
																		.getAns_is_answ() == 1) {
																	bool = true;

																} else {
																	bool = false;
																}

															} else {
																if (sample
																		.get(1)
																		.getCorrect_ans()) {
																	bool = true;

																} else {
																	bool = false;
																}

																
															}
															if (bool) {
																
																scoremap
																.put(questionlist
																		.get(q)
																		.getQuestionID()
																		+ "",
																		bool);
																RADIO_SECOND
																		.setBackgroundResource(R.drawable.correct_ans);

																if (quiz_completed == 0) {

																	if (s_val >= 8)
																		Score = Score + 1000;
																	else if (s_val == 0) {
																		Score = Score + 0;
																	} else {
																		Score = Score
																				+ (int) ((1000) - ((10 - s_val) * 50));
																	}

																}
															
																else if (quiz_completed == 1) {

																	if (s_val >= 8)
																		Score = Score + 500;
																	else if (s_val == 0) {
																		Score = Score + 0;
																	} else {
																		Score = Score
																				+ (int) ((500) - ((10 - s_val) * 50));
																	}

																}
															
																animate_bool=true;
																
																Log.i("Sam_score_1", Score+" "+s_val+" "+scoremap.toString());

															} 
															else {
																
																scoremap
																.put(questionlist
																		.get(q)
																		.getQuestionID()
																		+ "",
																		bool);
																RADIO_SECOND
																		.setBackgroundResource(R.drawable.wrong_ans);
																Score = Score
																		+ 0;
																animate_bool=false;

															}

														}
														else if (id == R.id.RADIO_THIRD) {

															if (featured_check.equalsIgnoreCase("false")) {

																if (ansListing.get(2)
																		.getAns_is_answ() == 1) {
																	bool = true;

																} else {
																	bool = false;
																}

															} 
															else {
																if (sample.get(2)
																		.getCorrect_ans()) {
																	bool = true;

																} else {
																	bool = false;
																}
															}

															if (bool) {
																RADIO_THIRD
																		.setBackgroundResource(R.drawable.correct_ans);

																scoremap
																.put(questionlist
																		.get(q)
																		.getQuestionID()
																		+ "",
																		bool);

																if (quiz_completed == 0) {

																	if (s_val >= 8)
																		Score = Score + 1000;
																	else if (s_val == 0) {
																		Score = Score + 0;
																	} else {
																		Score = Score
																				+ (int) ((1000) - ((10 - s_val) * 50));
																	}

																}
																else if (quiz_completed == 1) {

																	if (s_val >= 8)
																		Score = Score + 500;
																	else if (s_val == 0) {
																		Score = Score + 0;
																	} else {
																		Score = Score
																				+ (int) ((500) - ((10 - s_val) * 50));
																	}

																}
																
																animate_bool=true;
																Log.i("Sam_score_2", Score+" "+s_val+" "+scoremap.toString());

															} 
															else {
																RADIO_THIRD
																		.setBackgroundResource(R.drawable.wrong_ans);
																scoremap
																.put(questionlist
																		.get(q)
																		.getQuestionID()
																		+ "",
																		bool);
																Score = Score
																		+ 0;
																animate_bool=false;

															}

														}
														else if (id == R.id.RADIO_Fourth) {

															if (featured_check
																	.equalsIgnoreCase("false")) {

																if (ansListing
																		.get(3)
																		.getAns_is_answ() == 1) {
																	bool = true;

																} else {
																	bool = false;
																}

															} 
															
															else {
																if (sample
																		.get(3)
																		.getCorrect_ans()) {
																	bool = true;

																} else {
																	bool = false;
																}
															}

															if (bool) {
																RADIO_Fourth
																		.setBackgroundResource(R.drawable.correct_ans);
																scoremap
																.put(questionlist
																		.get(q)
																		.getQuestionID()
																		+ "",
																		bool);
																if (quiz_completed == 0) {

																	if (s_val >= 8)
																		Score = Score + 1000;
																	else if (s_val == 0) {
																		Score = Score + 0;
																	} else {
																		Score = Score
																				+ (int) ((1000) - ((10 - s_val) * 50));
																	}

																}
																
																else if (quiz_completed == 1) {

																	if (s_val >= 8)
																		Score = Score + 500;
																	else if (s_val == 0) {
																		Score = Score + 0;
																	} else {
																		Score = Score
																				+ (int) ((500) - ((10 - s_val) * 50));
																	}

																}
																
																animate_bool=true;
																Log.i("Sam_score_3", Score+" "+s_val+" "+scoremap.toString());
															}
															else
															{
																scoremap.put(questionlist
																		.get(q)
																		.getQuestionID()
																		+ "",
																		bool);
																RADIO_Fourth
																.setBackgroundResource(R.drawable.wrong_ans);
																Score = Score
																+ 0;
																animate_bool=false;
															}
														}

														else {
															// Any other id records the question as wrong without
															// changing a background.
															scoremap
															.put(questionlist
																	.get(q)
																	.getQuestionID()
																	+ "",
																	false);
														}

													}
													// Sits outside the isAnswered test, so every checked
													// change restarts the reveal timer, including
													// changes after the first.
													Count1.start();

												}
											});

									// Each displayed question first counts as wrong; a correct
									// choice overwrites this entry.
									scoremap.put(
											questionlist.get(q)
													.getQuestionID()
													+ "", false);
									Count.start();
								}
							};

							// Background thread that requests each question's media from
							// DownloadService in list order, one at a time, and then starts
							// countload.
							splashThread = new Thread() {

								String downloadurl;
								String ques_ref;

								@Override
								public void run() {

									// Starts at -1 so that the first pass of the idle branch moves
									// it to index 0.
									counterThread = -1;

									while (counterThread < questionlist
											.size()) {
										// Losing the network at any point in this phase closes the
										// dialog and ends the quiz.
										if (!Utils
												.isConnected(QuizPageActivity.this)) {

											

											try {

												quizclosed = true;
												dialog1.dismiss();
												QuizPageActivity.this
														.finish();

											} catch (Exception qx) {

											}

											break;
										} else {

											// Polls every 100 ms while Utils.isDownloading reports
											// a download in progress, so a new request is sent
											// only after the previous one finishes.
											if (Utils
													.isDownloading(QuizPageActivity.this)) {

												Log.i("splashThread",
														"if condition");

												try {

													sleep(100);
												} catch (InterruptedException e) {

													e.printStackTrace();
												}

											} else if (!Utils
													.isDownloading(QuizPageActivity.this)) {

												TimerInWait = true;
												counterThread++;


												Log.i("splashThread",
														"else condition "
																+ counterThread);
												if ((counterThread < questionlist
														.size())) {

													Questions temp = questionlist
															.get(counterThread);
													Log.i("alex_service3",questionlist.get(0).getQuestionResourceUrl());
													ques_ref = Integer
															.toString(temp
																	.getQuestionID());
													downloadurl = temp
															.getQuestionResourceUrl();

													Log.i("alex_service4",downloadurl);

													// The data URI joins the question ID and the
													// resource URL with a dot; for question 42 and URL u
													// it is "42." + u.
													mServiceIntent = new Intent(
															QuizPageActivity.this,
															DownloadService.class);
													mServiceIntent
															.setData(Uri
																	.parse(ques_ref
																			+ "."
																			+ downloadurl));
													startService(mServiceIntent);

												} else {
													
													Log.i("countload", "start"+counterThread+"  "+questionlist.size());
													
													// After the last request, the dialog closes and
													// countload starts. The quizclosed test skips this
													// when the quiz was already closed by the back key
													// or onPause, and setting it afterwards lets the
													// back key finish the screen.
													if(!quizclosed)
													{
													
														dialog1.dismiss();
														countload.start();
														quizclosed = true;
													
													}
													break;

												}
											}
										}
									}

									Log.i(TAG + "newsize",
											question_downloaded.size()
													+ "  ");

									Count.cancel();

								}
							};
							splashThread.start();
							

						}

					}

				} catch (Exception je) {

					
				}
			

				
			} else {
				// As when the connection is lost while loading, the quiz closes
				Toast.makeText(getApplicationContext(),
						getResources().getString(R.string.network_not_available),
						Toast.LENGTH_SHORT).show();
				quizclosed = true;
				dialog1.dismiss();
				QuizPageActivity.this.finish();
			}
			// Reveal timer of 1875 ms with a tick every 375 ms, created on both the success and
			// the network-failure paths.
			Count1 = new CountDownTimer(1875, 375) {

				@Override
				public void onTick(long millisUntilFinished) {

					AlphaAnimation fadeScaleIn = new AlphaAnimation(0.4f, 1.0f);

					fadeScaleIn.setDuration(2000);

					// Adds one tick's worth of time, so the first tick after a choice leaves
					// childcount at 375.
					childcount += 375;

					Log.i("childcount", childcount + " " + animate_bool);
					// After a wrong or missing answer, highlight the correct one on the first tick
					if (childcount == 375&&!animate_bool) {

						if (featured_check.equalsIgnoreCase("false")) {

							// Non-featured questions with 2 to 4 options get every option marked
							// with getAns_is_answ() == 1 highlighted. Any other option count shows
							// no highlight.
							switch (ansListing.size()) {

							case 2: {
								if (ansListing.get(0).getAns_is_answ() == 1) {
									RADIO_FIRST
											.setBackgroundResource(R.drawable.correct_ans);
									RADIO_FIRST.startAnimation(fadeScaleIn);

								}

								if (ansListing.get(1).getAns_is_answ() == 1) {
									RADIO_SECOND
											.setBackgroundResource(R.drawable.correct_ans);
									RADIO_SECOND.startAnimation(fadeScaleIn);

								}

								break;

							}

							case 3: {
								if (ansListing.get(0).getAns_is_answ() == 1) {
									RADIO_FIRST
											.setBackgroundResource(R.drawable.correct_ans);
									RADIO_FIRST.startAnimation(fadeScaleIn);

								}

								if (ansListing.get(1).getAns_is_answ() == 1) {
									RADIO_SECOND
											.setBackgroundResource(R.drawable.correct_ans);
									RADIO_SECOND.startAnimation(fadeScaleIn);

								}

								if (ansListing.get(2).getAns_is_answ() == 1) {
									RADIO_THIRD
											.setBackgroundResource(R.drawable.correct_ans);
									RADIO_THIRD.startAnimation(fadeScaleIn);

								}

								break;

							}

							case 4: {
								if (ansListing.get(0).getAns_is_answ() == 1) {
									RADIO_FIRST
											.setBackgroundResource(R.drawable.correct_ans);
									RADIO_FIRST.startAnimation(fadeScaleIn);

								}

								if (ansListing.get(1).getAns_is_answ() == 1) {
									RADIO_SECOND
											.setBackgroundResource(R.drawable.correct_ans);
									RADIO_SECOND.startAnimation(fadeScaleIn);

								}

								if (ansListing.get(2).getAns_is_answ() == 1) {
									RADIO_THIRD
											.setBackgroundResource(R.drawable.correct_ans);
									RADIO_THIRD.startAnimation(fadeScaleIn);

								}

								if (ansListing.get(3).getAns_is_answ() == 1) {
									RADIO_Fourth
											.setBackgroundResource(R.drawable.correct_ans);
									RADIO_Fourth.startAnimation(fadeScaleIn);

								}

								break;

							}

							}
						} else {

							// sample is indexed like the buttons. The size tests skip the third
							// and fourth buttons on questions with fewer options.
							if (sample.get(0).getCorrect_ans()) {
								RADIO_FIRST
										.setBackgroundResource(R.drawable.correct_ans);
								RADIO_FIRST.startAnimation(fadeScaleIn);

							}

							if (sample.get(1).getCorrect_ans()) {
								RADIO_SECOND
										.setBackgroundResource(R.drawable.correct_ans);
								RADIO_SECOND.startAnimation(fadeScaleIn);
							}

							if (sample.size() > 2 && sample.get(2).getCorrect_ans()) {
								RADIO_THIRD
										.setBackgroundResource(R.drawable.correct_ans);
								RADIO_THIRD.startAnimation(fadeScaleIn);

							}

							if (sample.size() > 3 && sample.get(3).getCorrect_ans()) {
								RADIO_Fourth
										.setBackgroundResource(R.drawable.correct_ans);
								RADIO_Fourth.startAnimation(fadeScaleIn);

							}

							

						}

					}

				}

				@Override
				public void onFinish() {

					// sample is emptied for the next featured question, and childcount is reset so
					// the next reveal starts again at 375. Calling Count.onFinish directly moves
					// to the next question about 1.9 s after the answer. Because isAnswered is
					// true then, that path cancels and restarts Count, replacing the countdown
					// still running.
					sample.clear();
					childcount = 0;
					Count.onFinish();

				}
			};

			// Counts down startTime (12500 ms) in 1 s ticks, and onFinish either shows the next
			// question or ends the quiz.
			Count = new CountDownTimer(startTime, interval) {

				@Override
				public void onTick(long millisUntilFinished) {
					pw.setText("10");

					Log.i("timer", millisUntilFinished + " start "
							+ millisUntilFinished / 1000 + " check " + checkcount);

					// Traced: the first tick makes checkcount 1000 and sets s_val to 10, and the
					// second makes it 2000, which changes nothing. From the third tick on, about
					// 10 s remain, and the wheel shows and scores the remaining whole seconds.
					checkcount += 1000;

					if (checkcount > 2000) {
						pw.setText(millisUntilFinished / 1000 + "");
						s_val = millisUntilFinished / 1000;
						pw.spin();
						// The wheel advances 36 units for each second of the visible countdown.
						pw.incrementProgress(36);

					} else if (checkcount < 2000) {
						s_val = 10;
					}

				}

				@Override
				public void onFinish() {

					// Resetting checkcount makes the next question's countdown begin with the same
					// display of 10 during its first ticks.
					checkcount = 0;
					pw.stopSpinning();

					pw.resetCount();
					pw.invalidate();
					pw.setText("10");
					
					Log.i(TAG + "score", " " + s_val);

					try {

						Tracker t = ((QuizTracker) getApplication()).getTracker(QuizTracker.TrackerName.APP_TRACKER);
						t.setScreenName("QuizScreen");
						t.setAppVersion(Utils.appVersion());
						t.send(new HitBuilders.AppViewBuilder().build());

					} catch (Exception e) {

					}

					Log.i("isspinning", pw.isSpinning() + " " + pw.getSpinSpeed());

					Log.i("quiz size", questionlist.size() + " ");
					// With questions left, q moves forward; the else branch below handles the end
					// of the quiz.
					if (q < questionlist.size() - 1) {
						q++;

						final int i = q;
						path = Environment.getExternalStorageDirectory() + root;

						int questionType = questionlist.get(i).getQuestionType();

						Log.i("alex_video", "  "+ questionlist.get(i).getQuestionResourceUrl());

						// Text questions play the background music and hide both media views.
						if (questionType == 1) {

							try {

								if (!mp.isPlaying())
									mp.start();

							} catch (Exception e) {

							}
							pw.setVisibility(View.VISIBLE);
							image.setVisibility(View.GONE);
							video.setVisibility(View.GONE);

						} else if (questionType == 2) {

							try {

								if (mp.isPlaying())
									mp.pause();

							} catch (Exception e) {

							}
							pw.setVisibility(View.GONE);
							image.setVisibility(View.GONE);
							video.setVisibility(View.VISIBLE);

							if (featured_check.equalsIgnoreCase("false")) {

								
								// Non-featured media is read from root plus the question ID, as
								// for the first question.
								path = path + questionlist.get(i).getQuestionID();
								File vidFile = new File(path);

								if (vidFile.exists()) {
									video.invalidate();

									video.setVideoPath(vidFile.getAbsolutePath());
									video.start();
									// These cancels run before Count is restarted at the end of
									// this method. The countdown therefore runs during the video,
									// and the completion listener restarts it from full time.
									Count.cancel();
									Count1.cancel();
									

								}

							} else {

								String filename = Integer.toString(questionlist.get(i).getQuestionID());
								
								path = path + filename;

								File vidFile = new File(path);

								if (vidFile.exists()) {

									File to = new File(vidFile, filename+".mp4");
									vidFile.renameTo(to);
									
									
									video.invalidate();

									video.setVideoPath(vidFile.getAbsolutePath());
									video.start();
									Count.cancel();
									Count1.cancel();

								}
							}
							// The listener is replaced for each video question and restarts the
							// countdown once the clip ends.
							video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

								@Override
								public void onCompletion(MediaPlayer mp_vide) {
									

									Count.cancel();
									Count.start();
									pw.stopSpinning();
									pw.resetCount();
									pw.invalidate();
									checkcount = 0;
									pw.setText("10");
									pw.setVisibility(View.VISIBLE);
									try {

										if (!mp.isPlaying())
											mp.start();

									} catch (Exception e) {

									}
									

								}
							});

						} else if (questionType == 3) {
							pw.setVisibility(View.VISIBLE);

							try {

								if (!mp.isPlaying())
									mp.start();

							} catch (Exception e) {

							}
							// Non-featured images are decoded only when their file exists.
							if (featured_check.equalsIgnoreCase("false")) {

								path = path + questionlist.get(i).getQuestionID();
								File imgFile = new File(path);

								if (imgFile.exists()) {

									Bitmap myBitmap = BitmapFactory.decodeFile(path);
									image.setImageBitmap(myBitmap);

								}

							} else {
								try {

									String filename = Integer.toString(questionlist.get(i).getQuestionID());
									path = path + filename;

									File imgFile = new File(path);
									
									Log.i("Imagepath", imgFile.exists()+" "+path);
									
									File from = imgFile;      
									File to = new File(imgFile,filename+".png");
								    from.renameTo(to);
								    
								    Log.i("Imagepath rename", imgFile.exists()+" "+imgFile.getAbsolutePath());

									Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
									image.setImageBitmap(myBitmap);

								} catch (Exception e) {
								}
							}

							image.setVisibility(View.VISIBLE);
							video.setVisibility(View.GONE);
						}

						text_quiz.setText(questionlist.get(i).getQuestionDesc());

						if (featured_check.equalsIgnoreCase("false")) {

							// Non-featured options are reloaded from the database for the new
							// question, replacing the previous question's options in button order.
							ansListing.clear();

							dbHelper = new QuizDatabaseController(getBaseContext());
							ansListing.addAll(dbHelper.getAnswers(value, questionlist
									.get(i).getQuestionID(),score_fetched));

						}

						Log.i("anslist", ansListing.size() + " ");

						RADIO_THIRD.setVisibility(View.VISIBLE);
						RADIO_Fourth.setVisibility(View.VISIBLE);
						RADIO_SECOND.setVisibility(View.VISIBLE);

						if (featured_check.equalsIgnoreCase("false")) {

							switch (ansListing.size()) {

							case 1: {
								RADIO_FIRST.setText(ansListing.get(0).getAns_desc());

								RADIO_SECOND.setVisibility(View.INVISIBLE);
								RADIO_THIRD.setVisibility(View.INVISIBLE);
								RADIO_Fourth.setVisibility(View.INVISIBLE);

								myanimation1();
								break;
							}

							case 2: {
								RADIO_FIRST.setText(ansListing.get(0).getAns_desc());
								RADIO_SECOND.setText(ansListing.get(1).getAns_desc());

								RADIO_THIRD.setVisibility(View.INVISIBLE);
								RADIO_Fourth.setVisibility(View.INVISIBLE);

								myanimation1();

								break;

							}

							case 3: {
								RADIO_FIRST.setText(ansListing.get(0).getAns_desc());
								RADIO_SECOND.setText(ansListing.get(1).getAns_desc());
								RADIO_THIRD.setText(ansListing.get(2).getAns_desc());

								RADIO_Fourth.setVisibility(View.INVISIBLE);

								myanimation1();

								break;

							}

							case 4: {
								RADIO_FIRST.setText(ansListing.get(0).getAns_desc());
								RADIO_SECOND.setText(ansListing.get(1).getAns_desc());
								RADIO_THIRD.setText(ansListing.get(2).getAns_desc());
								RADIO_Fourth.setText(ansListing.get(3).getAns_desc());

								myanimation1();

								break;

							}

							}
						}

						else {
							// Answers of all questions share one list; hash_count holds the running totals
							sample.clear();
							int sizes = 0;
							if (i > 0) {

								// i is at least 1 here because q was just incremented, so
								// hash_count.get(i - 1) is where the previous question's options
								// end.
								sizes = hash_count.get(i) - hash_count.get(i - 1);

							} else if (i == 0) {

								sizes = hash_count.get(i);

							}

							switch (sizes) {

							case 2: {
								// Example: with hash_count {0:4, 1:7} and i = 1, sizes is 3 and
								// the options are entries 4, 5 and 6.
								sample.add(questionlist.get(i).getQue_answer_options()
										.get(hash_count.get(i - 1)));
								sample.add(questionlist.get(i).getQue_answer_options()
										.get(hash_count.get(i - 1) + 1));

								Collections.shuffle(sample);

								RADIO_FIRST.setText(sample.get(0).getAns_desc());
								RADIO_SECOND.setText(sample.get(1).getAns_desc());

								RADIO_THIRD.setVisibility(View.INVISIBLE);
								RADIO_Fourth.setVisibility(View.INVISIBLE);

								myanimation1();
								break;
							}

							case 3: {
								sample.add(questionlist.get(i).getQue_answer_options()
										.get(hash_count.get(i - 1)));
								sample.add(questionlist.get(i).getQue_answer_options()
										.get(hash_count.get(i - 1) + 1));
								sample.add(questionlist.get(i).getQue_answer_options()
										.get(hash_count.get(i - 1) + 2));

								Collections.shuffle(sample);

								RADIO_FIRST.setText(sample.get(0).getAns_desc());
								RADIO_SECOND.setText(sample.get(1).getAns_desc());
								RADIO_THIRD.setText(sample.get(2).getAns_desc());

								RADIO_Fourth.setVisibility(View.INVISIBLE);

								myanimation1();
								break;

							}

							// Questions with 4 to 7 options show only the first four, starting at
							// the same offset.
							case 4:
							case 5:
							case 6:
							case 7: {

								sample.add(questionlist.get(i).getQue_answer_options()
										.get(hash_count.get(i - 1)));
								sample.add(questionlist.get(i).getQue_answer_options()
										.get(hash_count.get(i - 1) + 1));
								sample.add(questionlist.get(i).getQue_answer_options()
										.get(hash_count.get(i - 1) + 2));
								sample.add(questionlist.get(i).getQue_answer_options()
										.get(hash_count.get(i - 1) + 3));

								Collections.shuffle(sample);
								
								
								RADIO_FIRST.setText(sample.get(0).getAns_desc());
								
								RADIO_SECOND
										.setText(sample.get(1).getAns_desc());
								
								RADIO_THIRD.setText(sample.get(2).getAns_desc());
								
								RADIO_Fourth.setText(sample.get(3).getAns_desc());
								myanimation1();

								break;

							}

							default: {

								break;
							}

							}

						}
						// Clears the previous choice and restores the neutral backgrounds before
						// the new question can be answered.
						RADIO_FIRST.setChecked(false);
						RADIO_SECOND.setChecked(false);
						RADIO_THIRD.setChecked(false);
						RADIO_Fourth.setChecked(false);
						RADIO_FIRST.setBackgroundResource(R.drawable.b);
						RADIO_SECOND.setBackgroundResource(R.drawable.b);
						RADIO_THIRD.setBackgroundResource(R.drawable.b);
						RADIO_Fourth.setBackgroundResource(R.drawable.b);

						// The new question is marked wrong by default and its countdown starts.
						// The else branch also clears isAnswered so the listener accepts a choice
						// again.
						if (!isAnswered) {
							scoremap.put(questionlist.get(q).getQuestionID() + "",
									false);
							Count.start();
							Count1.cancel();

						} else {

							isAnswered = false;
							scoremap.put(questionlist.get(q).getQuestionID() + "",
									false);
							Count1.cancel();
							Count.cancel();
							Count.start();
						}

					} 
					else {
						
						// The last question counts as wrong if it was never answered.
						if (!isAnswered) {
							scoremap.put(questionlist.get(q).getQuestionID() + "",
									false);
						}
						
						// Set before any finish so that the onPause it triggers does not open the
						// list page.
						interstitial_pause = true;
				
						try {
							
							Count1.cancel();
							Count.cancel();
							countload.cancel();

							
							// Without a connection the score screen opens at once, with no ad.
							if(Utils.isConnected(PrelaunchActivity.QuizContext))
							{
								
								Log.i("Sam_score", Score+" "+scoremap.toString());
								Log.i("acme_quizactivity",video_instertial_count+"  ");
								
								// The same test as in onCreate, where the ad was loaded: a nonzero
								// counter that is a multiple of three. Only then can
								// interstitialAds exist.
								if(!(video_instertial_count==0))
								{
									if(video_instertial_count%3==0)
									{
										// After the ad is closed, the score screen opens with the
										// same extras as the direct paths.
										interstitialAds.setAdListener(new AdListener() {
										    @Override
										    public void onAdLoaded() {

										    }

											@Override
											public void onAdClosed(){


												Intent intent = new Intent(QuizPageActivity.this,
														ScoreActivity.class);
												intent.putExtra("Score", Score);
												intent.putExtra("hash", scoremap);
												QuizPageActivity.this.finish();
												Log.d("acme_quizactivity","on ad closed");
												QuizPageActivity.this.startActivity(intent);

											}

										});

										// An ad that has not finished loading is skipped, and the
										// score screen opens at once.
										if (interstitialAds.isLoaded()) {

											Log.d("acme_quizactivity","The interstitial is loaded.");
											interstitialAds.show();


										} else {

											// Each path to ScoreActivity passes the total as
											// "Score" and the per-question map as "hash", then
											// finishes this screen.
											Intent intent = new Intent(QuizPageActivity.this,ScoreActivity.class);
											intent.putExtra("Score", Score);
											intent.putExtra("hash", scoremap);
											QuizPageActivity.this.finish();
											Log.d("acme_quizactivity","The interstitial has not loaded.");
											QuizPageActivity.this.startActivity(intent);
										}


									}
									else{

										Intent intent = new Intent(QuizPageActivity.this,
												ScoreActivity.class);
										intent.putExtra("Score", Score);
										intent.putExtra("hash", scoremap);
										QuizPageActivity.this.finish();
										Log.d("acme_quizactivity","The interstitial modules is not zero.");
										QuizPageActivity.this.startActivity(intent);
									}



								}

								else{

									Intent intent = new Intent(QuizPageActivity.this,
											ScoreActivity.class);
									intent.putExtra("Score", Score);
									intent.putExtra("hash", scoremap);
									QuizPageActivity.this.finish();
									Log.d("acme_quizactivity","The interstitial is zero.");
									QuizPageActivity.this.startActivity(intent);
								}



							}

							else
							{
								Intent intent = new Intent(QuizPageActivity.this,
										ScoreActivity.class);
								intent.putExtra("Score", Score);
								intent.putExtra("hash", scoremap);
								QuizPageActivity.this.finish();
								Log.d("acme_quizactivity","on ad closed_2");
								QuizPageActivity.this.startActivity(intent);
							}
							
						}catch(Exception e)
						{

						}
					
					}
				}
			};

		}

	}

	Runnable Update;
	/**
	 * Length of each question's countdown in milliseconds, used when onPostExecute creates Count.
	 */
	long startTime = 12500;

}
