/*
 * Builds the quiz app's home screen: it reads the saved coins and score, picks a rank title from
 * the score, and sizes the logo, banner, coin and loading images as fractions of the usable screen
 * height. When the device is online, onCreate starts three background tasks. One loads the
 * featured quiz, one fetches new subscriptions and stores them in the local database, and one
 * refreshes the score label. The subscription task starts a thread that hands subscriptions to
 * DownloadService one by one, waiting while Utils reports a download in progress. Push receivers
 * are registered in onCreate and onResume and removed in onPause, and the continueBGMusic flag
 * decides whether onPause pauses the music.
 */
package com.mellevel.quiz;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.arellomobile.android.push.BasePushMessageReceiver;
import com.arellomobile.android.push.PushManager;
import com.arellomobile.android.push.utils.RegisterBroadcastReceiver;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.mellevel.quiz.database.QuizDatabaseController;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.quiz.bean.Subscription;
import com.quiz.commons.Utils;
import com.quiz.custom.QuizTracker;

import java.util.ArrayList;
import java.util.List;

import net.simonvt.menudrawer.MenuDrawer;
import net.simonvt.menudrawer.Position;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends Activity {
	String Tag = "HomeActivity";
	/**
	 * Shared by this activity and the Featured task, which has no client of its own and sends its
	 * request through this one.
	 */
	DefaultHttpClient httpclient = new DefaultHttpClient();
	/**
	 * Written by Featured.doInBackground and read back in its onPostExecute; it stays null until
	 * the first response arrives.
	 */
	String jsonString;
	String featured_check;
	SharedPreferences prefs;
	ImageView img_featured, menuButton, coins_image, logo_image,
			image_banner;
	RelativeLayout bannerscore;
	TextView topicsButton, score_label, coins_count, ImageText,
			recently_played_text, topics_text, text_featured;
	String last_played_playlist;
	Intent mServiceIntent;
	Thread downloadThread;
	/**
	 * Index into the fetched subscription list used by the download thread; it starts at -1 so the
	 * first increment points at element 0.
	 */
	int counterThread = 0;
	/**
	 * Rank title for the current score, set in onCreate; it is static, so it holds the value from
	 * the last HomeActivity that was created.
	 */
	static String title;
	QuizDatabaseController dbHelper;
	int coins_counts;
	/**
	 * Set only when the header layout's posted Runnable runs after layout; until then it keeps its
	 * default of 0.
	 */
	int menu_height;
	ImageView img_load;
	private MenuDrawer mMenuDrawer;
	int current_score;
	String leaderscore;
	/**
	 * True after onCreate and false after onResume; onPause pauses the music only when it is
	 * false.
	 */
	boolean continueBGMusic;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registration happens before the push manager starts, so events sent during startup can
		// reach the receivers.
		registerReceivers();
		PushManager pushManager = PushManager.getInstance(this);
		// Any startup failure of the push library is swallowed, so the screen still opens; push
		// registration is requested afterwards.
		try {
			pushManager.onStartup(this);
		} catch (Exception ignore) {
		}
		pushManager.registerForPushNotifications();
		// Handles push extras that arrived on the launch intent and then strips them from the
		// activity's intent.
		checkMessage(getIntent());
		continueBGMusic = true;
		// The layout is set through the drawer, not through setContentView, so the drawer wraps
		// the content; findViewById below depends on this order.
		mMenuDrawer = MenuDrawer.attach(this, MenuDrawer.Type.BEHIND, Position.LEFT, MenuDrawer.MENU_DRAG_CONTENT);
		mMenuDrawer.setContentView(R.layout.activity_home);
		Utils.addMenuView(this, mMenuDrawer);

		logo_image = (ImageView) findViewById(R.id.logo_image);
		image_banner = (ImageView) findViewById(R.id.img_banner);
		score_label = (TextView) findViewById(R.id.user_score);
		coins_image = (ImageView) findViewById(R.id.coins_image);
		coins_count = (TextView) findViewById(R.id.coins_count);
		img_load = (ImageView) findViewById(R.id.img_load);
		img_featured = (ImageView) findViewById(R.id.img_featured);
		text_featured = (TextView) findViewById(R.id.text_featured);
		bannerscore = (RelativeLayout) findViewById(R.id.bannerscore);
		recently_played_text = (TextView) findViewById(R.id.recently_played_text);
		topics_text = (TextView) findViewById(R.id.topics_text);
		prefs = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		last_played_playlist = prefs.getString("last_played", null);
		coins_counts = prefs.getInt("coins_count", 0);
		coins_count.setText(coins_counts + "");
		ImageText = (TextView) findViewById(R.id.ImageViewText);
		featured_check = prefs.getString("Featured", null);

		// The score is read from the database only when the coin count is not zero; otherwise
		// current_score stays 0 and the rank becomes Newbie.
		if (coins_counts != 0) {
			dbHelper = new QuizDatabaseController(getBaseContext());
			current_score = dbHelper.getScore(null)
					+ prefs.getInt("Totalscore", 0);
			score_label.setText(current_score + "");
		}
		Log.d("score", current_score + "");
		// Tiers run from lowest to highest. For example, 25000 fails the first test (under 10000)
		// and passes the second (under 30000), so it gives "Word Intern"; 150000 and above gives
		// "Professor".
		if (current_score < 10000) {
			ImageText.setText("Newbie");
			title = "Newbie";
		} else if (current_score < 30000) {
			ImageText.setText("Word Intern");
			title = "Word Intern";
		} else if (current_score < 75000) {
			ImageText.setText("Word Master");
			title = "Word Master";
		} else if (current_score < 150000) {
			ImageText.setText("Expert");
			title = "Expert";
		} else if (current_score >= 150000) {
			ImageText.setText("Professor");
			title = "Professor";
		} else {
			ImageText.setText("Good Luck");
			title = "Good Luck";
		}
		// The static list is replaced with a new empty list each time this screen is created.
		locked = new ArrayList<Subscription>();
		// The three requests and the metrics call start only with a connection; an exception from
		// any execute call skips the calls after it.
		if (Utils.isConnected(this)) {
			try {
				new Featured().execute();
				new GetSubscriptions().execute();
				new scorefetch().execute();
				// UPDATE CODE TO MIXPANEL
				new Utils.addMetrics().execute("Home");

			} catch (Exception exception) {
			}
		}
		// TRACKER IN GOOGLE ANALYTICS FOR HOMESCREEN
		try {
			// Sends a screen view to the analytics tracker held by the application object; any
			// failure, such as the application not being a QuizTracker, is ignored.
			Tracker t = ((QuizTracker) getApplication())
					.getTracker(QuizTracker.TrackerName.APP_TRACKER);
			t.setScreenName("HomeScreen");
			t.setAppVersion(Utils.appVersion());
			t.send(new HitBuilders.AppViewBuilder().build());
		} catch (Exception exception) {

		}
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay()
				.getMetrics(displaymetrics);
		int height = displaymetrics.heightPixels;
		int width = displaymetrics.widthPixels;
		Log.i("Mocept",width +"  "+ displaymetrics.heightPixels);
		int logo_width, logo_height;
		final RelativeLayout menu_layout = (RelativeLayout) findViewById(R.id.header_layout);
		// Runs after the first layout pass, when the header has a real height; the margin maths
		// below runs before it.
		menu_layout.post(new Runnable() {
			@Override
			public void run() {
				menu_height = menu_layout.getHeight();
				Log.i(Tag + "menu", menu_height + " ");
			}
		});

		int statusBarHeight = 0;
		// Looks up the platform's status bar dimension; if it is not found, statusBarHeight stays
		// 0.
		int resourceId = getResources().getIdentifier(
				"status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			statusBarHeight = getResources().getDimensionPixelSize(
					resourceId);
		}
		// Usable height; every size below is a share of it. For example, with a 1280-pixel screen
		// and both heights 0, it is 1280.
		Totalheight = height - (menu_height + statusBarHeight);
		top_margin = (int) (Totalheight * .03);
		logo_height = (int) (Totalheight * .12);
		// Keeps the logo at a 784:223 width-to-height ratio. For example, with Totalheight 1000
		// and width 720: logo_height = 120, tempwidth = 120*784/223 = 421 (integer division),
		// lr_margin = (720-421)/2 = 149.
		int h1 = 223;
		int w1 = 784;
		int tempwidth = (logo_height * w1) / h1;
		lr_margin = ((width - tempwidth) / 2);
		RelativeLayout.LayoutParams rl_logo = (RelativeLayout.LayoutParams) logo_image
				.getLayoutParams();
		rl_logo.setMargins(lr_margin, top_margin, lr_margin, 0);
		rl_logo.height = logo_height;
		logo_image.setLayoutParams(rl_logo);

		// The banner uses a 612:160 ratio. With logo_height 120 and width 720: tempwidth = 459 and
		// lr_margin = 130, so each side margin is 130/4 = 32 and the height is 14% of Totalheight
		// (140).
		int h2 = 160;
		int w2 = 612;
		tempwidth = (logo_height * w2) / h2;
		lr_margin = ((width - tempwidth) / 2);
		RelativeLayout.LayoutParams rl_banner = (RelativeLayout.LayoutParams) image_banner
				.getLayoutParams();
		rl_banner.setMargins(lr_margin / 4, 0, lr_margin / 4, 0);
		rl_banner.height = (int) (Totalheight * .14);
		image_banner.setLayoutParams(rl_banner);

		RelativeLayout.LayoutParams rl_score = (RelativeLayout.LayoutParams) score_label
				.getLayoutParams();
		// The negative top margin pulls the score text 20 pixels up into the element above it.
		rl_score.setMargins(0, -20, 0, 0);
		score_label.setLayoutParams(rl_score);

		// The coin icon is a square of 12% of Totalheight, centred by its left margin. For
		// example, 1000 gives 120 pixels and a left margin of (720-120)/2 = 300.
		top_margin = (int) (Totalheight * .02);
		logo_height = (int) (Totalheight * .12);
		logo_width = logo_height;
		lr_margin = ((width - logo_width) / 2);
		RelativeLayout.LayoutParams rl_coin = new RelativeLayout.LayoutParams(
				logo_width, logo_height);
		rl_coin.setMargins(lr_margin, 0, 0, 0);
		coins_image.setLayoutParams(rl_coin);

		RelativeLayout.LayoutParams rl_scorecoin = (RelativeLayout.LayoutParams) coins_count
				.getLayoutParams();
		// The count sits 2% of Totalheight to the right and a third of the icon height down, so it
		// lines up with the coin.
		rl_scorecoin.setMargins(top_margin, (logo_height / 3), 0, 0);

		RelativeLayout.LayoutParams rl_Featured = (RelativeLayout.LayoutParams) img_featured
				.getLayoutParams();
		rl_Featured.height = logo_height;

		top_margin = (int) (Totalheight * .02);
		// The loading image is a square of 18% of Totalheight. For example, 1000 gives 180 pixels
		// with side margins of (720-180)/2 = 270.
		logo_height = (int) (Totalheight * .18);
		logo_width = logo_height;
		lr_margin = ((width - logo_width) / 2);
		RelativeLayout.LayoutParams linear = (RelativeLayout.LayoutParams) img_load
				.getLayoutParams();
		linear.setMargins(lr_margin, top_margin, lr_margin, 0);
		img_load.setLayoutParams(linear);
		menuButton = (ImageView) findViewById(R.id.menu);
		// Each of these three listeners finishes this screen before opening the topic list, so
		// Back from the list does not return here.
		topics_text.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(HomeActivity.this,
						ListPageActivity.class);
				finish();
				startActivity(intent);
			}
		});
		bannerscore.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(HomeActivity.this,
						ListPageActivity.class);
				finish();
				startActivity(intent);
			}
		});
		score_label.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(HomeActivity.this,
						ListPageActivity.class);
				finish();
				startActivity(intent);
			}
		});

		menuButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				mMenuDrawer.toggleMenu();

			}
		});
	}

	/**
	 * Scratch values reused by each size step in onCreate; each step overwrites them in turn.
	 */
	int top_margin, lr_margin, Totalheight;

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Log.d("hii", "2");
		checkMessage(intent);
	}

	/**
	 * Both actions are prefixed with the package name, so only broadcasts that use this app's
	 * action names match.
	 */
	public void registerReceivers() {
		IntentFilter intentFilter = new IntentFilter(getPackageName()
				+ ".action.PUSH_MESSAGE_RECEIVE");
		Log.d("hii package", getPackageName() + "");
		registerReceiver(mReceiver, intentFilter);
		Log.d("hii package", "5");
		registerReceiver(mBroadcastReceiver, new IntentFilter(getPackageName()
				+ "." + "com.arellomobile.android.push.REGISTER_BROAD_CAST_ACTION"));
		Log.d("hii package", "6");
	}

	/**
	 * Each unregister call has its own try, so a receiver that was never registered does not stop
	 * the other from being removed.
	 */
	public void unregisterReceivers() {
		// Unregister receivers on pause
		try {
			unregisterReceiver(mReceiver);
			Log.d("hii", "61");
		} catch (Exception e) {
			Log.d("hii", "62");
		}

		try {
			unregisterReceiver(mBroadcastReceiver);
			Log.d("hii", "63");
		} catch (Exception e) {
			Log.d("hii", "64");
		}
	}

	/**
	 * Registered for push-message broadcasts, but its callback takes no action.
	 */
	private BroadcastReceiver mReceiver = new BasePushMessageReceiver() {
		@Override
		protected void onMessageReceive(Intent intent) {
		}
	};

	/**
	 * Registration results from the push library are passed to checkMessage like any other intent.
	 */
	BroadcastReceiver mBroadcastReceiver = new RegisterBroadcastReceiver() {
		@Override
		public void onRegisterActionReceive(Context context, Intent intent) {
			checkMessage(intent);
			Log.d("hii", "15");
		}
	};

	/**
	 * Checks the extras in a fixed order and acts on the first match only. Whatever the intent, it
	 * then clears push extras from the activity's own intent.
	 */
	private void checkMessage(Intent intent) {
		if (null != intent) {
			if (intent.hasExtra("PUSH_RECEIVE_EVENT")) {
				showMessage("push message is "
						+ intent.getExtras().getString(
								"PUSH_RECEIVE_EVENT"));
			} else if (intent
					.hasExtra("REGISTER_EVENT")) {
				showMessage("register");
			} else if (intent
					.hasExtra("UNREGISTER_EVENT")) {
				showMessage("unregister");
			} else if (intent
					.hasExtra("REGISTER_ERROR_EVENT")) {
				showMessage("register error");
			} else if (intent
					.hasExtra("UNREGISTER_ERROR_EVENT")) {
				showMessage("unregister error");
			}

			resetIntentValues();
		}
	}

	/**
	 * Removes only the first matching extra from the activity's current intent, in the same order
	 * as checkMessage, then stores that intent again.
	 */
	private void resetIntentValues() {
		Intent mainAppIntent = getIntent();

		if (mainAppIntent.hasExtra("PUSH_RECEIVE_EVENT")) {
			mainAppIntent.removeExtra("PUSH_RECEIVE_EVENT");
		} else if (mainAppIntent.hasExtra("REGISTER_EVENT")) {
			mainAppIntent.removeExtra("REGISTER_EVENT");
		} else if (mainAppIntent.hasExtra("UNREGISTER_EVENT")) {
			mainAppIntent.removeExtra("UNREGISTER_EVENT");
		} else if (mainAppIntent.hasExtra("REGISTER_ERROR_EVENT")) {
			mainAppIntent.removeExtra("REGISTER_ERROR_EVENT");
		} else if (mainAppIntent.hasExtra("UNREGISTER_ERROR_EVENT")) {
			mainAppIntent.removeExtra("UNREGISTER_ERROR_EVENT");
		}

		setIntent(mainAppIntent);
	}

	private void showMessage(String message) {
	}

	/**
	 * Event time of the last Back press that showed the exit hint; 0 until the first press.
	 */
	private long lastPressedTime;
	private static final int PERIOD = 2000;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_BACK:
			switch (event.getAction()) {
			case KeyEvent.ACTION_DOWN:
				// A second Back press within PERIOD (2000 ms) of the first ends the process.
				// Otherwise the hint is shown and the time is stored. Other keys return false and
				// are not consumed.
				if (event.getDownTime() - lastPressedTime < PERIOD) {
					System.exit(0);
				} else {
					Toast.makeText(getApplicationContext(),
							"Press again to exit.", Toast.LENGTH_SHORT).show();
					lastPressedTime = event.getEventTime();
				}
				ret = true;
				break;
			}
			break;
		}
		return ret;
	}

	@Override
	public void onResume() {
		// Counts an app use at most once per 5 minutes (300000 ms). With no stored value, lastTime
		// is 0, so the first resume always counts.
		long lastTime = prefs.getLong("lastSessionTime", 0);
		long currentTime= System.currentTimeMillis();
		if (currentTime - lastTime >= 5*60 * 1000){
		String mixpanel_token;
		// The production_status string chooses between the live and test analytics tokens.
		if (getResources().getString(R.string.production_status)
				.equalsIgnoreCase("true")) {
			mixpanel_token = getResources().getString(R.string.MIXPANEL_TOKEN);
		} else {
			mixpanel_token = getResources().getString(
					R.string.TEST_MIXPANEL_TOKEN);
		}
		MixpanelAPI mixpanel = MixpanelAPI.getInstance(
				getApplicationContext(), mixpanel_token);
		mixpanel.getPeople().identify(Utils.getUserID(getApplicationContext()));
		mixpanel.getPeople().increment("appUsed", 1);
		SharedPreferences.Editor editorPrefs= prefs.edit();
		// The new time is stored only when a use was counted, so the 5-minute window is measured
		// from the last counted use.
		editorPrefs.putLong("lastSessionTime", currentTime);
		editorPrefs.commit();
		Log.i("dev_test_app", "last time "+lastTime + " current time "+currentTime+"   committed yes");
		} else{
			Log.i("dev_test_app", "last time "+lastTime + " current time "+currentTime +"   committed no");
		}
		super.onResume();
		try {
			// Clearing the flag lets onPause pause the music that is started here; receivers are
			// registered again because onPause removed them.
			continueBGMusic = false;
			registerReceivers();
			MusicManager.start(this, R.raw.music3);
		} catch (Exception ignore1) {
		}
	}

	// GET SUBSCRIPTION FROM WEB SERVICE AND ADD TO LOCAL DATABASE
	public class GetSubscriptions extends AsyncTask<String, Void, String> {

		/**
		 * Each task has its own client and response buffer; the buffer starts empty, so a failed
		 * request returns "".
		 */
		DefaultHttpClient httpclient = new DefaultHttpClient();
		String jsonString = "";
		ProgressBar pd = new ProgressBar(HomeActivity.this, null,
				android.R.attr.progressBarStyleLarge);
		ArrayList<Subscription> subscriptionArray;
		String date;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd.setIndeterminate(true);
			pd.setVisibility(ProgressBar.VISIBLE);
			dbHelper = new QuizDatabaseController(getBaseContext());
			// The newest stored subscription date is sent to the server; a space becomes %20 so it
			// fits in the query string.
			date = dbHelper.getMaxDate().replace(" ", "%20");
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				String Post_str = Utils.SERVER_URL + "Query.jsp?action=get_new_subscriptions"
						+ "&user_id="
						+ Utils.getUserID(PrelaunchActivity.QuizContext)
						+ "&last_added_time=" + date;
				Log.i("dev_getSubscriptions", Post_str);
				// The full URL is also sent as the request body, and the JSON headers are set
				// although the body is plain text.
				StringEntity se = new StringEntity(Post_str);
				HttpPost httpost = new HttpPost(Post_str);
				httpost.setEntity(se);
				httpost.setHeader("Accept", "application/json");
				httpost.setHeader("Content-type", "application/json");
				HttpResponse httpResponse = httpclient.execute(httpost);
				jsonString = EntityUtils.toString(httpResponse.getEntity());
			} catch (Exception ignore) {
			}
			return jsonString;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// An empty result fails in the JSONObject constructor; the JSONException is caught
			// below and no download thread starts.
			if (null != result) {
				try {
					pd.setVisibility(ProgressBar.GONE);
					JSONObject jsonObject = new JSONObject(result);
					if (null != jsonObject) {
						if (jsonObject.has("status")) {
							int status = jsonObject.getInt("status");
							// Only status 1 is processed; other statuses leave the list and
							// database unchanged.
							if (status == 1) {
								JSONArray array = jsonObject
										.getJSONArray("subscriptions");
								subscriptionArray = new ArrayList<Subscription>();
								try {
									for (int i = 0; i < array.length(); i++) {
										final JSONObject temp = array
												.getJSONObject(i);
										Subscription t = new Subscription();
										// Each field is copied only when present, so a missing key
										// keeps the Subscription's default value.
										if (temp.has("subscription_id"))
											t.setID(temp.optInt("subscription_id"));
										if (temp.has("subscription_title"))
											t.setTitle(temp.optString("subscription_title"));
										if (temp.has("coin_value"))
											t.setCoin_value(temp.optInt("coin_value"));
										if (temp.has("subscription_desc"))
											t.setDesc(temp.optString("subscription_desc"));
										if (temp.has("downloaded"))
											t.setDownloaded(temp.optInt("downloaded"));
										if (temp.has("subscription_modified_date"))
											t.setDatetime(temp.optString("subscription_modified_date"));
										if (temp.has("thumbnail_url"))
											t.setImageUrl(temp.optString("thumbnail_url"));
										if (temp.has("instructions"))
											t.setInstructions(temp.optString("instructions"));
										subscriptionArray.add(t);
										// SUBSCRIPTIONS WITH AN ID ABOVE 4
										// ARE ADDED TO THE DATABASE
										if (temp.optInt("subscription_id") > 4) {
											// A new controller is created before each database
											// call; both calls use the subscription ID, once as
											// the master and once as the detail.
											dbHelper = new QuizDatabaseController(
													getBaseContext());
											dbHelper.addSubscriptionMaster(t);
											dbHelper = new QuizDatabaseController(
													getBaseContext());
											dbHelper.addSubscriptionDetail(
													t.getID(), t.getID());
										}
									}
								} catch (Exception exception) {
								}
								// Starts one download at a time, waiting while
								// another download is in progress
								downloadThread = new Thread() {

									String ques_ref;
									String downloadurl;

									// With n subscriptions the index moves from -1 to n: each time
									// no download is running it moves up one and starts the next
									// download, and it stops once it reaches n. For example, n = 2
									// starts items 0 and 1 and then stops at 2.
									public void run() {
										try {
											counterThread = -1;
											while (counterThread < subscriptionArray
															.size()) {
												// Polls every 100 ms while a download is running, so
												// only one DownloadService request is started at a
												// time.
												if (Utils
														.isDownloading(HomeActivity.this)) {
													Log.i("splashThread",
															"if condition");
													try {
														sleep(100);
													} catch (InterruptedException ignore) {
														ignore.printStackTrace();
													}
													continue;
												}
												if (!Utils
														.isDownloading(HomeActivity.this)) {
													counterThread++;
													Log.i("splashThread",
															"else condition "
																	+ counterThread);

													if (counterThread >= subscriptionArray
															.size()) {
														Log.i("countload",
																"start"
																		+ counterThread
																		+ "  "
																		+ subscriptionArray
																				.size());
														break;
													}
													Subscription temp = subscriptionArray
															.get(counterThread);
													ques_ref = temp.getTitle();
													downloadurl = temp
															.getImageUrl();
													mServiceIntent = new Intent(
															HomeActivity.this,
															DownloadService.class);
													// The service gets the title and thumbnail URL
													// joined by a dot as its data URI.
													mServiceIntent
															.setData(Uri.parse(ques_ref
																	+ "."
																	+ downloadurl));
													startService(mServiceIntent);
												}
											}
										} catch (Exception e) {
											Log.e("error home", e.getMessage()
													.toString());
										}
									}
								};
								downloadThread.start();
							}
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Asks the server for the leaderboard score, using quiz 0, and shows it in the score label
	 * when the status is 1.
	 */
	public class scorefetch extends AsyncTask<String, Void, String> {

		DefaultHttpClient httpclient = new DefaultHttpClient();
		String jsonString = "";

		@Override
		protected String doInBackground(String... params) {
			try {
				String Post_str = Utils.SERVER_URL + "Query.jsp?action=get_leaderboard_and_percentile_score"
						+ "&user_id="
						+ Utils.getUserID(PrelaunchActivity.QuizContext) + "&quiz_id=0"
						+ "&appVersion=" + Utils.appVersion() + "&os=android"
						+ Utils.androidOS;

				StringEntity se = new StringEntity(Post_str);
				HttpPost httpost = new HttpPost(Post_str);
				httpost.setEntity(se);
				httpost.setHeader("Accept", "application/json");
				httpost.setHeader("Content-type", "application/json");
				HttpResponse httpResponse = httpclient.execute(httpost);
				jsonString = EntityUtils.toString(httpResponse.getEntity());
			} catch (Exception ignore) {
			}
			return jsonString;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// Reads its own jsonString field, which holds the same value as result; an empty or
			// bad body only logs a JSONException.
			if (null != jsonString) {
				try {
					JSONObject jsonObject = new JSONObject(jsonString);
					if (null != jsonObject) {
						if (jsonObject.has("status")) {
							int status = jsonObject.getInt("status");
							if (status == 1) {
								if (jsonObject.has("score")) {
									// Replaces the locally computed score shown in onCreate with
									// the server's value.
									score_label.setText(jsonObject.getString("score"));
								}
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	// FETCH THE FEATURED TOPIC
	public class Featured extends AsyncTask<Void, Void, String> {

		ProgressBar pd = new ProgressBar(HomeActivity.this, null,
				android.R.attr.progressBarStyleSmall);
		/**
		 * 0 means no featured quiz was received, and the click handler then does nothing.
		 */
		int quiz_fea_id = 0;
		/**
		 * This task's own title field, separate from the static rank title.
		 */
		String title = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd.setIndeterminate(true);
			pd.setVisibility(ProgressBar.VISIBLE);
		}

		@Override
		protected String doInBackground(Void... params) {
			try {
				String Post_str = Utils.SERVER_URL + "Query.jsp?action=get_featured_topic"
						+ "&os=android"
						+ Utils.androidOS + "&appVersion=" + Utils.appVersion()
						+ "&user_id=" + Utils.getUserID(getApplicationContext());
				StringEntity se = new StringEntity(Post_str);
				HttpPost httpost = new HttpPost(Post_str);
				httpost.setEntity(se);
				// Forces HTTP/1.1 for this request only.
				HttpParams httpparams = new BasicHttpParams();
				httpparams.setParameter("http.protocol.version",
						HttpVersion.HTTP_1_1);
				httpost.setParams(httpparams);
				httpost.setHeader("Accept", "application/json");
				httpost.setHeader("Content-type", "application/json");
				HttpResponse httpResponse = httpclient.execute(httpost);
				jsonString = EntityUtils.toString(httpResponse.getEntity());
			} catch (Exception exception) {
			}
			// Returns the activity's shared jsonString; on failure this is null on the first run,
			// so parsing is skipped.
			return jsonString;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (null != jsonString) {
				try {
					JSONObject jsonObject = new JSONObject(jsonString);
					if (null != jsonObject) {
						if (jsonObject.has("title")) {
							title = jsonObject.optString("title");
							text_featured.setText(jsonObject.optString("title"));
						}
						if(jsonObject.has("quiz_id")){
							quiz_fea_id = jsonObject.optInt("quiz_id");
						}
					}
				} catch (Exception ex) {

				}
			}
			pd.setVisibility(ProgressBar.GONE);
			// The listener is attached whether or not parsing worked, and it reads quiz_fea_id
			// only when clicked.
			text_featured.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (quiz_fea_id == 0)
						return;
					// Saves the featured quiz as the last played quiz and marks it as featured
					// before opening it.
					SharedPreferences.Editor prefsEditor = prefs.edit();
					prefsEditor.putString("last_played", title);
					prefsEditor.putString("last_played_ID", quiz_fea_id + "");
					prefsEditor.putString("Featured", "true");
					prefsEditor.commit();
					Intent intent = new Intent(HomeActivity.this,
							QuizPageActivity.class);
					intent.putExtra("quizID", quiz_fea_id);
					finish();
					startActivity(intent);

				}
			});
		}
	}

	@Override
	protected void onDestroy() {
		// Closes only the last controller stored in dbHelper.
		super.onDestroy();
		if (null != dbHelper)
			dbHelper.close();
		Log.d("home_activity", "in on destroy");
		finish();

	}

	/**
	 * Static list of subscriptions; onCreate sets it to a new empty list.
	 */
	static List<Subscription> locked;

	@Override
	protected void onStop() {
		super.onStop();
		Log.d("home_activity", "in on stop");

	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceivers();
		try {
			// Music keeps playing only if onResume has not run since onCreate; any error from
			// MusicManager is ignored.
			if (!continueBGMusic)
				MusicManager.pause();
		} catch (Exception ignore) {
		}
	}

}
