/*
 * Builds the results screen shown after a quiz round. It reads the round's score and per-question
 * outcomes from the launching Intent and adds the score to the stored total: the database for
 * regular quizzes, or shared preferences when the "Featured" preference is not "false". When the
 * total crosses a 12000-point boundary it raises the level, then shows animated score wheels,
 * correct and wrong counts, and coins. Screen height drives all view sizes. Counters stored in
 * preferences decide whether title, rating, level-up and share dialogs appear. Three AsyncTasks
 * send the results to the server and fetch a percentile, and the layout, dialogs and tasks all
 * share this activity's fields.
 */
package com.mellevel.quiz;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.widget.WebDialog;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.mellevel.quiz.database.QuizDatabaseController;
import com.quiz.adapter.SubscribedAdapter;
import com.quiz.bean.Subscription;
import com.quiz.commons.Utils;
import com.quiz.custom.ProgressWheel;
import com.quiz.custom.QuizTracker;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class ScoreActivity extends Activity {

	String Tag = "ScoreActivity";
	/**
	 * val and val_tot are the target amounts for the two score wheels, and check and check_tot
	 * count how far each animation has gone; col_tot and che_tot change on each tick of the second
	 * wheel but are only logged.
	 */
	int check, check_tot, val, val_tot, col_tot, che_tot;

	TextView text_total_dollar, text_leader, txtscr, txt_correct, txt_wrong,
			txtLevel;
	Button btn_play, btn_topics;
	ListView list_scorepage;

	MediaPlayer mp;
	ProgressWheel pr_score, pr_scr;
	ProgressBar pb_correct;
	/**
	 * Holds the preference "last_played_ID" as text. It is parsed to an int for every database
	 * call and sent as-is in the server queries, so it must hold a number wherever those run.
	 */
	public String playedquizID;
	/**
	 * Filled by the Percentile task's background step and read back in its onPostExecute.
	 */
	String quiz_name, jsonString;
	QuizDatabaseController dbHelper;
	ImageView img_share;
	/**
	 * c_true counts correct answers while the result map is scanned; the progress-bar thread later
	 * counts it down to zero, which is why rightCount keeps a copy.
	 */
	int c_true = 0, rightCount, wrongCount;
	int score, total_score, quiz_level;
	/**
	 * Used only by the Percentile task; the other two tasks each create their own client.
	 */
	DefaultHttpClient httpclient = new DefaultHttpClient();
	/**
	 * The Intent extra "hash": a map from question id (as text) to whether that question was
	 * answered correctly.
	 */
	Serializable hashscore;
	/**
	 * progress is the correct-answers bar value, raised by 20 per correct answer on a background
	 * thread; count tallies the wrong answers.
	 */
	int progress = 0, count;
	int f_progress = 0;
	int pr_totalscore;
	int Totalheight, menu_height, logo_height, button_height, coin_height;

	int score_height, circle_height, correcttxt_height;
	int top_margin, gap_topheight, lower_margin, lr_margin;
	int gap_t_probox, gap_b_logoheight;
	int bar_correct;
	/**
	 * Created during construction on the main thread, so runnables posted to it run on the UI
	 * thread and may touch views.
	 */
	private Handler progressBarHandler = new Handler();
	int currentQuizCoins;

	int total_coins_count;
	SharedPreferences prefs;
	boolean continueBGMusic;

	String featured_check;
	SharedPreferences sharedpreferences, sharedpreferences1;

	/**
	 * These flags are set when the matching dialog is shown; the level-up dialog and share prompt
	 * appear only if neither the banner nor the rating dialog was shown earlier in the same
	 * onCreate.
	 */
	boolean banner_dialog_showing = false;
	boolean rating_dialog_showing = false;
	boolean sharing_dialog_showing = false;
	private static final int LAUNCH_UNTIL_PROMPT = 1;
	private static int DAYS_UNTIL_PROMPT;
	static long launch_count;
	/**
	 * Static, so it counts ScoreActivity creations for as long as the process lives and resets
	 * when the process restarts; the rating check runs only once it exceeds 5.
	 */
	static int countoflove = 0;
	Long date_firstLaunch;
	/**
	 * Static and shared by every instance, so onCreate clears it before loading the recently
	 * played quizzes again.
	 */
	static List<Subscription> listArray = new ArrayList<Subscription>();
	SubscribedAdapter adap_sub;

	String title_new;
	static String title_old;
	int current_score;

	/**
	 * These mirror the rating-prompt fields above but drive the once-a-day share prompt in
	 * SharingMethod, using their own preference keys.
	 */
	private static final int LAUNCH_UNTIL_PROMPT1 = 1;
	private static int DAYS_UNTIL_PROMPT1;
	static long launch_count1;
	Long date_firstLaunch1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Each step of onCreate depends on the ones before it: preferences and dbHelper are set up
		// first, the score is saved before the total is read back for display, and the server
		// tasks run last with the counts found by the result scan.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_score);

		// Analytics failures are swallowed so they never block the score screen.
		try {
			Tracker t = ((QuizTracker) getApplication()).getTracker(
					QuizTracker.TrackerName.APP_TRACKER);
			t.setScreenName("ScoreScreen");
			t.setAppVersion(Utils.appVersion());
			t.send(new HitBuilders.AppViewBuilder().build());
		} catch (Exception e) {
		}
		prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		continueBGMusic = true;
		listArray.clear();

		dbHelper = new QuizDatabaseController(ScoreActivity.this.getBaseContext());
		// The player's overall points are the database total plus the featured-quiz total kept in
		// preferences; this sum alone picks the title.
		current_score = dbHelper.getScore(null) + prefs.getInt("Totalscore", 0);
		Log.d("score", current_score + "");

		countoflove++;
		// Title thresholds work on the combined score: 29,999 gives "Word Intern", 30,000 gives
		// "Word Master", and 150,000 or more gives "Professor".
		if (current_score < 10000) {
			title_new = "Newbie";
		} else if (current_score < 30000) {
			title_new = "Word Intern";
		} else if (current_score < 75000) {
			title_new = "Word Master";
		} else if (current_score < 150000) {
			title_new = "Expert";
		} else if (current_score >= 150000) {
			title_new = "Professor";
		} else {
			title_new = "Good Luck";
		}

		// On first run no title is stored, so the comparison below fails and the banner shows. The
		// new title is written before the dialog opens, so the banner appears only once for each
		// title change (compared without regard to case).
		title_old = prefs.getString("title_old", null);
		Log.d("banner_new", title_new + "");
		Log.d("banner_old", title_old + "");
		if (!title_new.equalsIgnoreCase(null)) {
			if (!title_new.equalsIgnoreCase(title_old)) {

				SharedPreferences.Editor editor;
				editor = prefs.edit();
				editor.putString("title_old", title_new);
				editor.commit();
				title_old = title_new;

				banner_dialog();
			}
		}

		// Rating prompt gate. It runs only after more than five ScoreActivity creations in this
		// process, and then counts how many times it was reached in the persistent "launch_count"
		// preference.
		if (countoflove > 5) {
			sharedpreferences = PreferenceManager
					.getDefaultSharedPreferences(getApplicationContext());
			SharedPreferences.Editor editor = sharedpreferences.edit();

			launch_count = sharedpreferences.getLong("launch_count", 0) + 1;
			editor.putLong("launch_count", launch_count);
			Log.d("daily_launch_count", launch_count + "");

			date_firstLaunch = sharedpreferences.getLong("date_first_launch", 0);
			Log.i("String_clickdaily", date_firstLaunch + "");
			// The first time through, the current time becomes the start date and the wait is 0
			// days, so the prompt can show once at least one millisecond has passed. After that
			// the wait is 7 days, and 7*24*60*60*1000 = 604,800,000 ms still fits in an int.
			if (date_firstLaunch == 0) {
				date_firstLaunch = System.currentTimeMillis();
				DAYS_UNTIL_PROMPT = 0;
				editor.putLong("date_first_launch", date_firstLaunch);
				Log.i("qzstudio", DAYS_UNTIL_PROMPT + " ");

			} else {
				DAYS_UNTIL_PROMPT = 7;
				Log.i("qzstudio", DAYS_UNTIL_PROMPT + " ");
			}
			editor.commit();

			// With LAUNCH_UNTIL_PROMPT at 1, any count of one or more passes this check, so in
			// practice only the date test below decides.
			if (launch_count >= LAUNCH_UNTIL_PROMPT) {
				Log.i("String_click_check", System.currentTimeMillis() + " "
						+ date_firstLaunch);
				Log.i("daily_date_firstLaunch", date_firstLaunch + "");
				Log.i("daily_currentTimeMillis", System.currentTimeMillis()
						+ "");
				Log.i("daily_total",
						DAYS_UNTIL_PROMPT
								* LAUNCH_UNTIL_PROMPT
								* 6
								* 1000 * 1 + 1 + "");
				// When the wait has passed, the start date is reset to now so the next prompt is
				// another full interval away. countoflove is set to 10, which keeps it above 5, so
				// the date gate stays in charge.
				if (System.currentTimeMillis() >= date_firstLaunch
						+ DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000 + 1) {
					Log.i("String_click_check_ins", date_firstLaunch
							+ DAYS_UNTIL_PROMPT * 600 * 1000 + "");
					SharedPreferences.Editor editor1 = sharedpreferences.edit();
					editor1.remove("date_first_launch");

					editor1.putLong("date_first_launch",
							System.currentTimeMillis());
					editor1.commit();
					date_firstLaunch = sharedpreferences.getLong(
							"date_first_launch", 0);
					Log.i("String_click_check_aft", date_firstLaunch + "");
					countoflove = 10;

					RatingMethod();
				}
			} else {
				Log.i("String_click", " in false");
			}

		}

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int height = metrics.heightPixels;
		int width = metrics.widthPixels;
		Log.i("Qzstudio", width + "  " + metrics.heightPixels);

		RelativeLayout menu_layout = (RelativeLayout) findViewById(R.id.header_layout);
		// The posted runnable runs after the header has been laid out, which is when getHeight
		// returns a real value.
		menu_layout.post(new Runnable() {
			@Override
			public void run() {
				menu_height = menu_layout.getHeight();
				Log.i(Tag + "menu", menu_height + " ");
			}
		});

		// Looks up the system status-bar height resource; result stays 0 if the platform does not
		// define it.
		int resourceId = getResources().getIdentifier("status_bar_height",
				"dimen", "android");
		int result = 0;
		if (resourceId > 0) {
			result = getResources().getDimensionPixelSize(resourceId);
		}

		// Every size below is a fraction of this usable height. For example, with a 1080x1920
		// screen, a 72 px status bar and a menu_height of 0: Totalheight is 1848, top_margin is 55
		// and logo_height is 221.
		Totalheight = height - (menu_height + result);
		gap_topheight = (int) (Totalheight * 0.03);
		top_margin = gap_topheight;
		logo_height = (int) (Totalheight * 0.12);
		// Equal left and right margins centre a logo width of 784*logo_height/223. With the
		// numbers above: 784*221/223 = 776, so the margin is (1080-776)/2 = 152.
		lr_margin = (width - ((784 * logo_height) / 223)) / 2;
		// The same 20 is used as a text size (setTextSize with a float uses sp) and as a margin in
		// pixels.
		bar_correct = 20;
		Log.i("score height", Totalheight + " ");
		Log.i(Tag, top_margin + " " + logo_height + " " + lower_margin + " "
				+ lr_margin + "");

		ImageView img_logo = (ImageView) findViewById(R.id.img_titlelogo);
		RelativeLayout.LayoutParams linear = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				logo_height);
		linear.addRule(RelativeLayout.BELOW, R.id.header_layout);
		linear.setMargins(lr_margin, top_margin, lr_margin, 0);
		img_logo.setLayoutParams(linear);

		gap_b_logoheight = (int) (Totalheight * 0.02);

		coin_height = (int) (Totalheight * 0.12);
		// lr_margin is reused with a new meaning here; for a 1080 px width and a 221 px coin it is
		// (1080-221)/8 = 107.
		lr_margin = (width - coin_height) / 8;
		ImageView img_dollar = (ImageView) findViewById(R.id.img_dollar);
		RelativeLayout.LayoutParams linear_rel = new RelativeLayout.LayoutParams(
				coin_height, coin_height);
		linear_rel.setMargins(lr_margin + 17, 10, lr_margin, 10);
		Log.i(Tag + "rel", top_margin + " " + coin_height + " " + lower_margin
				+ " " + lr_margin + "");
		img_dollar.setLayoutParams(linear_rel);

		TextView text_current_dollar = (TextView) findViewById(R.id.text_current_dollar);
		text_current_dollar.setTextSize(bar_correct);
		RelativeLayout.LayoutParams cur_dol = (RelativeLayout.LayoutParams) text_current_dollar
				.getLayoutParams();
		// The text width is set in pixels, and the top margin of a third of the coin height
		// roughly aligns the text with the coin image.
		cur_dol.width = 100;

		cur_dol.setMargins(0, coin_height / 3, 0, 0);

		text_total_dollar = (TextView) findViewById(R.id.text_total_dollar);
		text_total_dollar.setTextSize(bar_correct);
		RelativeLayout.LayoutParams total_dol = (RelativeLayout.LayoutParams) text_total_dollar
				.getLayoutParams();
		total_dol.setMargins(0, coin_height / 3, 0, 0);

		pr_score = (ProgressWheel) findViewById(R.id.pw_spin_score);
		pr_scr = (ProgressWheel) findViewById(R.id.pw_spin_score1);
		TextView txt_score_played = (TextView) findViewById(R.id.txt_score_played);
		TextView txt_totalscore = (TextView) findViewById(R.id.txt_totalscore);
		score_height = (int) (Totalheight * 0.23);
		circle_height = (int) (Totalheight * 0.14);
		// Half the gap between the outer and inner wheel sizes centres the level wheel. With
		// Totalheight 1848: score_height 425, circle_height 258, lr_margin 83, so the else branch
		// adds 10. A value of exactly 50 also falls through to the else branch.
		lr_margin = (score_height - circle_height) / 2;
		Log.i("Totalheight", Totalheight + " " + "lr margin" + lr_margin);
		RelativeLayout.LayoutParams pw_relat = new RelativeLayout.LayoutParams(
				circle_height, circle_height);
		if (lr_margin < 50) {
			pw_relat.setMargins(lr_margin + 2, lr_margin, 0, 0);
		} else if (lr_margin > 50 && lr_margin < 60) {
			pw_relat.setMargins(lr_margin + 5, lr_margin, 0, 0);
		} else {
			pw_relat.setMargins(lr_margin + 10, lr_margin, 0, 0);
		}

		pr_score.setLayoutParams(pw_relat);

		RelativeLayout.LayoutParams pw_relat1 = new RelativeLayout.LayoutParams(
				score_height, score_height);
		// Reuses the wheel-centring margin at a twelfth of its size as the side margins of the
		// outer score wheel (83/12 = 6 in the example).
		pw_relat1.setMargins(lr_margin / 12, 0, lr_margin / 12, 0);

		pr_scr.setLayoutParams(pw_relat1);

		txt_score_played.setTextSize(bar_correct);
		RelativeLayout.LayoutParams pw_curscore = (RelativeLayout.LayoutParams) txt_score_played
				.getLayoutParams();
		// Pushes the score text down by 40% of the wheel size, e.g. 425/2.5 = 170 px.
		pw_curscore.setMargins(0, (int) (score_height / 2.5), 0, 0);

		txt_totalscore.setTextSize(bar_correct);
		RelativeLayout.LayoutParams pw_totscore = (RelativeLayout.LayoutParams) txt_totalscore
				.getLayoutParams();
		pw_totscore.setMargins(0, (int) (score_height / 2.5), 0, 0);

		correcttxt_height = (int) (Totalheight * 0.01);

		txt_correct = (TextView) findViewById(R.id.text_correct);
		txt_wrong = (TextView) findViewById(R.id.text_false);
		pb_correct = (ProgressBar) findViewById(R.id.pb_true);

		txt_correct.setTextSize(bar_correct);
		RelativeLayout.LayoutParams rl_txtcrt = (RelativeLayout.LayoutParams) txt_correct
				.getLayoutParams();
		rl_txtcrt.setMargins(correcttxt_height, correcttxt_height,
				correcttxt_height, 0);
		RelativeLayout.LayoutParams rl_pbcrt = (RelativeLayout.LayoutParams) pb_correct
				.getLayoutParams();
		rl_pbcrt.setMargins(bar_correct, correcttxt_height, bar_correct, 0);

		txt_wrong.setTextSize(bar_correct);
		RelativeLayout.LayoutParams rl_txtwrn = (RelativeLayout.LayoutParams) txt_wrong
				.getLayoutParams();
		rl_txtwrn.setMargins(correcttxt_height, correcttxt_height,
				correcttxt_height, 0);

		button_height = (int) (Totalheight * 0.06);
		// Each button gets width/2.2, e.g. 1080/2.2 = 490 px, so two fit on one row with room for
		// the margins.
		int wid = (int) (width / 2.2);
		btn_topics = (Button) findViewById(R.id.btn_topics);
		btn_play = (Button) findViewById(R.id.btn_play);

		btn_topics.setHeight(button_height);
		btn_topics.setWidth(wid);
		btn_topics.setTextSize(bar_correct);
		RelativeLayout.LayoutParams rl_btntopics = (RelativeLayout.LayoutParams) btn_topics
				.getLayoutParams();
		rl_btntopics.setMargins(correcttxt_height, bar_correct, correcttxt_height, 0);

		btn_play.setHeight(button_height);
		btn_play.setWidth(wid);
		btn_play.setTextSize(bar_correct);
		RelativeLayout.LayoutParams rl_btnplay = (RelativeLayout.LayoutParams) btn_play
				.getLayoutParams();
		rl_btnplay.setMargins(correcttxt_height, bar_correct, correcttxt_height, 0);

		// Any value other than "false" (checked without case) sends the score to the preferences
		// "Totalscore"/"Level". This value must be non-null wherever playedquizID is set.
		featured_check = prefs.getString("Featured", null);

		dbHelper = new QuizDatabaseController(ScoreActivity.this.getBaseContext());
		playedquizID = prefs.getString("last_played_ID", null);
		quiz_name = prefs.getString("last_played", null);

		TextView title = (TextView) findViewById(R.id.title);
		text_leader = (TextView) findViewById(R.id.text_leader);
		title.setText(quiz_name);
		

		// Level 0 from storage is treated as 1, and so is a missing last-played id.
		if (playedquizID != null) {
			if (featured_check.equalsIgnoreCase("false")) {
				quiz_level = dbHelper.getLevel(Integer.parseInt(playedquizID));
			} else {
				quiz_level = prefs.getInt("Level", 1);
			}
			if (quiz_level == 0) {
				quiz_level = 1;
			} 
		} else {
			quiz_level = 1;
		}

		// The launching Intent must carry both the "Score" int and the "hash" map.
		score = getIntent().getExtras().getInt("Score");
		hashscore = getIntent().getExtras().getSerializable(
				"hash");

		// total_score is the quiz's total before this round and is needed to detect a level
		// boundary below.
		if (playedquizID != null) {
			if (featured_check.equalsIgnoreCase("false")) {
				dbHelper = new QuizDatabaseController(ScoreActivity.this.getBaseContext());
				total_score = dbHelper.getScore(Integer.parseInt(playedquizID));
				Log.d("total_scoredb", total_score + "");
				Log.i("score_jordan", total_score
						+ " total score "
						+ " for quizID " + playedquizID);
			} else {
				total_score = prefs.getInt("Totalscore", 0);
				
			}
		} else {
			total_score = 0;
		}
		pr_totalscore = total_score;

		// a new level starts every 12000 points
		if ((total_score / 12000) != ((total_score + score) / 12000)) {
			// The level stops at 1000. At the cap the score is still saved, through the same call
			// used when no level is crossed.
			if (quiz_level < 1000) {
				quiz_level = quiz_level + 1;

				if (featured_check.equalsIgnoreCase("false")) {
					dbHelper = new QuizDatabaseController(ScoreActivity.this.getBaseContext());

					// The fourth argument is 0 on this level-up path and 1 on every other database
					// save in this method.
					dbHelper.updatelevelScore(
							Integer.parseInt(playedquizID), quiz_level,
							total_score + score, 0);
					Log.i("score_updated", total_score + "  " + quiz_level
							+ "    " + playedquizID);

				} else {
					SharedPreferences.Editor prefsEditor = prefs.edit();
					prefsEditor.putInt("Totalscore", total_score + score);
					prefsEditor.putInt("Level", quiz_level);
					prefsEditor.commit();
				}

				// SharingMethod has its own once-a-day gate, so only the level-up dialog is sure
				// to appear here.
				if (!banner_dialog_showing && !rating_dialog_showing) {
					levelup_dialog();
					
					SharingMethod();
					
					Log.d("banner_banner", banner_dialog_showing+"");
					
					Log.d("banner_banner", rating_dialog_showing+"");
				}

				
			} else {

				if (featured_check.equalsIgnoreCase("false")) {
					Log.i("score_update", total_score + "  " + quiz_level
							+ "    " + prefs.getString("last_played_ID", null));

					dbHelper = new QuizDatabaseController(ScoreActivity.this.getBaseContext());

					dbHelper.updatelevelScore(Integer.parseInt(prefs.getString(
							"last_played_ID", null)), quiz_level, total_score
							+ score, 1);

				} else {
					SharedPreferences.Editor prefsEditor = prefs.edit();
					prefsEditor.putInt("Totalscore", total_score + score);
					prefsEditor.putInt("Level", quiz_level);
					prefsEditor.commit();
				}

			}

		} else {

			if (featured_check.equalsIgnoreCase("false")) {

				dbHelper = new QuizDatabaseController(ScoreActivity.this.getBaseContext());
				dbHelper.updatelevelScore(Integer.parseInt(prefs.getString(
						"last_played_ID", null)), quiz_level, total_score
						+ score, 1);

				
			} else {
				SharedPreferences.Editor prefsEditor = prefs.edit();
				prefsEditor.putInt("Totalscore", total_score + score);
				prefsEditor.putInt("Level", quiz_level);
				prefsEditor.commit();

			}

		}
		// The total is read again after saving, so the displayed total includes this round (11,500
		// + 900 shows 12,400).
		if (featured_check.equalsIgnoreCase("false")) {

			dbHelper = new QuizDatabaseController(ScoreActivity.this.getBaseContext());
			total_score = dbHelper.getScore(Integer.parseInt(playedquizID));
			Log.i("score_jordan", total_score + " total score "
					+ " for quizID " + Integer.parseInt(playedquizID));
		} else {
			total_score = prefs.getInt("Totalscore", 0);
		}

		txt_score_played.setText(score + "");
		txt_totalscore.setText(total_score + "");
		Log.d("score", score + "");

		Log.d("total_score", total_score + "");
		

		// Finishing before starting the list screen keeps this results screen off the back stack.
		btn_topics.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ScoreActivity.this, ListPageActivity.class);
				ScoreActivity.this.finish();
				startActivity(intent);
				
				Log.i("jordan_app", "have played already");
			}
		});
		// Replaying needs a connection. The quiz id is passed only when one is stored, and a
		// missing connection shows a blocking alert instead.
		btn_play.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Utils.isConnected(ScoreActivity.this)) {
					Intent intent = new Intent(ScoreActivity.this, QuizPageActivity.class);
					if (prefs.getString("last_played_ID", null) != null) {
						intent.putExtra("quizID", Integer.parseInt(prefs.getString("last_played_ID", null)));
					}
					ScoreActivity.this.finish();
					startActivity(intent);

					Log.i("jordan_app", "have played already");
				} else {
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(
							ScoreActivity.this);
					alertDialog.setNegativeButton("Ok",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {

								}
							});

					// Setting Dialog Title
					alertDialog.setTitle("Alert");

					// Setting Dialog Message
					alertDialog
							.setMessage("Network not available. Please connect and try again.");
					alertDialog.setCancelable(false);
					alertDialog.show();

				}
			}

		});

		Log.i("hashscore", "" + hashscore);
		// Each key must parse as an int. A true entry marks that question through
		// update_quizdetails and counts as correct; any other entry counts as wrong.
		HashMap<String, Boolean> value = (HashMap<String, Boolean>) hashscore;

		for (String key : value.keySet()) { 
		    System.out.println("Key = " + key + "  " + String.valueOf(value.get(key)));

		    if (value.get(key)) {
				Log.i("show", key);

				dbHelper = new QuizDatabaseController(ScoreActivity.this.getBaseContext());
				dbHelper.update_quizdetails(Integer.parseInt(key));
				c_true++;
			} else {
				count++;
			}
		}

		System.out.println("count = " + c_true + "  " + count + " "
				+ quiz_level);

		// Copies are taken here because the progress thread below counts c_true down to zero,
		// while the server request needs the original counts.
		rightCount = c_true;
		wrongCount = count;

		txt_correct.setText(rightCount + "");
		txt_wrong.setText(wrongCount + "");

		// The database keeps two counts for the quiz, its total questions and how many are done,
		// and equal counts mean the quiz is finished.
		dbHelper = new QuizDatabaseController(ScoreActivity.this.getBaseContext());
		int total_questions = dbHelper.show_totalQuestions(Integer
				.parseInt(playedquizID));
		dbHelper = new QuizDatabaseController(ScoreActivity.this.getBaseContext());
		int completed_questions = dbHelper.show_progress(Integer
				.parseInt(playedquizID));
		Log.i("count_sc", total_questions + " " + completed_questions);
		if (featured_check.equalsIgnoreCase("false")) {
			// A finished regular quiz is marked complete and its question count reset, and it
			// earns no coins. Otherwise coins are score/1000, e.g. 4,500 gives 4, and are sent to
			// the server only when online. Featured quizzes always take the coin path.
			if (total_questions == completed_questions) {
				dbHelper = new QuizDatabaseController(ScoreActivity.this.getBaseContext());
				dbHelper.QuizCompleted(Integer.parseInt(playedquizID), 1);
				dbHelper = new QuizDatabaseController(ScoreActivity.this.getBaseContext());
				dbHelper.qCountUpdate(Integer.parseInt(playedquizID), 0);
				currentQuizCoins = 0;
			} else {
				currentQuizCoins = score / 1000;
				if (Utils.isConnected(ScoreActivity.this)) {
					new addearnedCoins().execute(currentQuizCoins + "");
				}
			}
		} else {
			currentQuizCoins = score / 1000;
			if (Utils.isConnected(ScoreActivity.this)) {
				new addearnedCoins().execute(currentQuizCoins + "");
			}
		}

		total_coins_count = prefs.getInt("coins_count", 0);

		text_current_dollar.setText(currentQuizCoins + "");
		// Shows the cached balance plus this round's coins at first; addearnedCoins overwrites it
		// with the server's balance when that reply succeeds.
		text_total_dollar.setText(total_coins_count + currentQuizCoins + "");

		pr_score.setProgress(0);
		// A 5,000-point round maps to 5000*0.072 = 360 units. For a 2,500-point round, val is 180,
		// reached in 60 ticks of 3 at 25 ms (1.5 s), well within the 5 s timer.
		val = (int) (score * 0.072);
		check = 0;
		new CountDownTimer(5000, 25) {

			@Override
			public void onTick(long millisUntilFinished) {

				int n_val = 3;

				// The last step is clipped so check lands exactly on val. Calling onFinish
				// directly does nothing, because onFinish is empty and the timer keeps ticking
				// until it ends.
				if (val > check) {
					if (val - check < n_val) {
						n_val = val - check;
						check += (val - check);
					} else {
						check += n_val;
					}
					Log.i("Qzstudio", val + "   " + check + "");
					pr_score.incrementProgressScore(n_val);
				} else if (val == check) {
					onFinish();
				}

				pr_score.setText(quiz_level + "");

			}

			@Override
			public void onFinish() {

			}
		}.start();

		pr_scr.setProgress(0);

		// Above 12,000 points the second wheel shows progress within the current level, where a
		// full 12,000-point level maps to 360 units. For example, a total of 30,000 at level 3
		// gives lvl_scr 24,000 and val_tot (6,000*0.03) = 180. A total of exactly 12,000 takes the
		// else branch and gives 360.
		if (total_score > 12000) {
			int lvl_scr = ((quiz_level - 1) * 12000);
			val_tot = (int) ((total_score - lvl_scr) * 0.03);
			Log.i("casey", lvl_scr + " " + val_tot);
		} else {
			val_tot = (int) (total_score * 0.03);
			Log.i("casey", " " + val_tot);
		}
		check_tot = 0;
		col_tot = 5;
		che_tot = 255;
		// 12,000 ms at 40 ms per tick gives about 300 ticks of up to 3 units each.
		new CountDownTimer(12000, 40) {

			@Override
			public void onTick(long millisUntilFinished) {

				int n_val = 3;

				if (val_tot > check_tot) {
					if (val_tot - check_tot < n_val) {
						n_val = val_tot - check_tot;
						check_tot += (val_tot - check_tot);
					} else {
						check_tot += n_val;
					}
					col_tot += 3;
					che_tot -= 3;

					Log.i(Tag + "totla", col_tot + " " + check_tot + " "
							+ che_tot + "");
					Log.i("progress", n_val + " ");
					pr_scr.incrementProgressTotalScore(n_val);
				} else if (val_tot == check_tot) {
					onFinish();
				}

			}

			@Override
			public void onFinish() {

			}
		}.start();

		// Runs off the UI thread so the sleeps do not block it. Each correct answer adds 20 to the
		// bar every 200 ms, with the update posted through the main-thread handler, so 5 correct
		// answers reach 100 after about one second.
		new Thread(new Runnable() {
			public void run() {
				while (c_true != 0) {
					c_true--;
					progress += 20;
					progressBarHandler.post(new Runnable() {
						public void run() {
							pb_correct.setProgress(progress);
						}
					});
					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();

		ImageView img_trophy = (ImageView) findViewById(R.id.image_trophy);
		img_share = (ImageView) findViewById(R.id.image_share);

		int img_height = (int) (Totalheight * 0.1);

		LinearLayout.LayoutParams ll_image = new LinearLayout.LayoutParams(img_height, img_height);
		img_trophy.setLayoutParams(ll_image);
		img_share.setLayoutParams(ll_image);

		// Rows come from the database's recently played quizzes. The list height is the row count
		// times 10% of Totalheight, so all rows are laid out at once.
		list_scorepage = (ListView) findViewById(R.id.list_scorepage);
		dbHelper = new QuizDatabaseController(ScoreActivity.this.getBaseContext());
		listArray.addAll(dbHelper.getRecentlyPlayed());
		adap_sub = new SubscribedAdapter(ScoreActivity.this,
				R.layout.subscription_item, listArray);
		list_scorepage.setAdapter(adap_sub);
		RelativeLayout.LayoutParams list = (RelativeLayout.LayoutParams) list_scorepage
				.getLayoutParams();
		list.height = (int) (Totalheight * 0.1) * listArray.size();
		list_scorepage.setLayoutParams(list);
		list_scorepage.setFocusable(false);

		list_scorepage.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The tapped quiz's play time is saved in "yyyy-MM-dd HH:mm:ss" form even when the
				// network check below fails.
				long date = System.currentTimeMillis();
				SimpleDateFormat sdf = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				String dateString = sdf.format(date);

				dbHelper = new QuizDatabaseController(ScoreActivity.this.getBaseContext());
				dbHelper.updateRecentlyPlayed(listArray.get(position).getID(),
						dateString);

				if (Utils.isConnected(ScoreActivity.this)) {

					// A tapped quiz is always treated as a regular database quiz: "Featured"
					// becomes "false" and it becomes the new last-played quiz before the quiz page
					// opens.
					SharedPreferences.Editor prefsEditor = prefs.edit();
					prefsEditor.putString("last_played", listArray.get(position).getTitle());
					prefsEditor.putString("last_played_ID", listArray.get(position).getID() + "");
					prefsEditor.putString("Featured", "false");
					prefsEditor.commit();

					Intent inte = new Intent(ScoreActivity.this, QuizPageActivity.class);

					inte.putExtra("quizID", listArray.get(position).getID());

					ScoreActivity.this.finish();
					startActivity(inte);

				} else {

					AlertDialog.Builder alertDialog = new AlertDialog.Builder(
							ScoreActivity.this);
					alertDialog.setNegativeButton("Ok",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {

								}
							});

					// Setting Dialog Title
					alertDialog.setTitle("Alert");

					// Setting Dialog Message
					alertDialog
							.setMessage("Network not available. Please connect and try again.");
					alertDialog.show();
					alertDialog.setCancelable(false);

				}

			}
		});

		// The server calls are made only when online, and any failure while starting them is
		// swallowed.
		if (Utils.isConnected(ScoreActivity.this)) {
			try {

				new addQuizPerformance().execute("");

				// Metrics
				new Utils.addMetrics().execute("scoring");
				new Percentile().execute();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Back goes to the quiz list screen and finishes this one, rather than returning to the quiz
	 * that launched it; other keys are reported as not consumed.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consumed = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Log.d("qzstudio_quizactivity", "back finish is calling");
			Intent intent1 = new Intent(ScoreActivity.this, ListPageActivity.class);

			ScoreActivity.this.finish();
			startActivity(intent1);

			consumed = true;
		}
		return consumed;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// MediaPlayer is stopped only if one was assigned.
			if (mp != null) {
				mp.stop();
				mp = null;
			}
			
			if (dbHelper != null) {
				dbHelper.close();
			}
		} catch (Exception e) {
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		try {
			// onResume sets continueBGMusic to false, so a pause after any resume pauses the
			// shared background music.
			if (!continueBGMusic) {
				MusicManager.pause();
			}
		} catch (Exception e) {
		}
	}

	public void onResume() {

		super.onResume();
		try {
			continueBGMusic = false;
			// Starts the shared music track each time the screen comes back to the foreground.
			MusicManager.start(this, R.raw.music3);
		} catch (Exception e) {
		}
	}

	/**
	 * Shows the shared custom dialog layout with two buttons: one opens the app's Play Store page,
	 * the other opens an email chooser for feedback. Both need a connection, and both close the
	 * dialog whether or not they succeeded. rating_dialog_showing is set so the level-up dialog is
	 * held back for this onCreate.
	 */
	protected void RatingMethod() {
		final Dialog dialog1 = new Dialog(ScoreActivity.this);
		dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog1.setContentView(R.layout.custom_dialog_box2);

		dialog1.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		ImageView icon = (ImageView) dialog1.findViewById(R.id.imageView1);
		ImageView cancel = (ImageView) dialog1.findViewById(R.id.imageView2);
		Button button1 = (Button) dialog1.findViewById(R.id.button1);
		Button button2 = (Button) dialog1.findViewById(R.id.button2);
		TextView tv1 = (TextView) dialog1.findViewById(R.id.textView1);
		TextView tv2 = (TextView) dialog1.findViewById(R.id.textView2);

		icon.setImageResource(R.drawable.love_icon);

		button1.setVisibility(View.VISIBLE);
		button2.setVisibility(View.VISIBLE);

		button1.setText("  I love Word Quiz  ");
		button2.setText("  Needs Improvement ! ");

		button1.setBackgroundResource(R.drawable.custom_dialog_love);
		button2.setBackgroundResource(R.drawable.custom_dialog_love);

		tv1.setText("Love our app?");
		tv2.setText("Rate us on the app store!");

		button1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (Utils
						.isConnected(ScoreActivity.this.getApplicationContext())) {
					Intent rateAppIntent = new Intent(Intent.ACTION_VIEW,
							Uri.parse("http://play.google.com/store/apps/details?id="
									+ getApplicationContext()
											.getPackageName()));
					// If no installed app can open the store link, a toast is shown instead of
					// starting the Intent.
					if (getPackageManager().queryIntentActivities(
							rateAppIntent, 0).size() > 0)
						startActivity(rateAppIntent);
					else
						Toast.makeText(
								ScoreActivity.this.getApplicationContext(),
								"You already rated this app", Toast.LENGTH_SHORT)
								.show();
				} else {
					Toast.makeText(
							ScoreActivity.this,
							getResources().getString(
									R.string.network_not_available),
							Toast.LENGTH_SHORT).show();
				}
				dialog1.dismiss();

			}
		});
		button2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (Utils
						.isConnected(ScoreActivity.this.getApplicationContext())) {
					Intent Email = new Intent(Intent.ACTION_SEND);
					Email.setType("text/email");
					Email.putExtra(Intent.EXTRA_EMAIL,
							new String[] { "feedback@wordquiz.example" });
					Email.putExtra(Intent.EXTRA_SUBJECT,
							"illustrate : Feedback");
					Email.putExtra(Intent.EXTRA_TEXT, "Nice Application!");
					startActivity(Intent.createChooser(Email, "Send Feedback:"));
				} else {
					Toast.makeText(
							ScoreActivity.this,
							getResources().getString(
									R.string.network_not_available),
							Toast.LENGTH_SHORT).show();
				}
				dialog1.dismiss();

			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog1.dismiss();

			}
		});

		dialog1.show();
		rating_dialog_showing = true;
		dialog1.setCancelable(true);

	}

	/**
	 * Gates a Facebook SDK feed-share dialog with its own preference keys and a 1-day wait
	 * (86,400,000 ms). As with the rating gate, the first call records the date with no wait, and
	 * each successful prompt resets the date to now.
	 */
	protected void SharingMethod() {

		sharedpreferences1 = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		SharedPreferences.Editor editor = sharedpreferences1.edit();

		launch_count1 = sharedpreferences1.getLong("launch_count1", 0) + 1;
		editor.putLong("launch_count1", launch_count1);

		date_firstLaunch1 = sharedpreferences1.getLong("date_first_launch1", 0);
		Log.i("String_clickdaily", date_firstLaunch1 + "");
		if (date_firstLaunch1 == 0) 
		{
			date_firstLaunch1 = System.currentTimeMillis();
			DAYS_UNTIL_PROMPT1 = 0;
			editor.putLong("date_first_launch1", date_firstLaunch1);
			Log.i("qzstudio", DAYS_UNTIL_PROMPT1 + " ");

		} else {
			DAYS_UNTIL_PROMPT1 = 1;
			Log.i("qzstudio", DAYS_UNTIL_PROMPT1 + " ");
		}
		editor.commit();

		if (launch_count1 >= LAUNCH_UNTIL_PROMPT1) {
			Log.i("String_click_check", System.currentTimeMillis() + " " + date_firstLaunch1);
			Log.i("daily_date_firstLaunch", date_firstLaunch1 + "");
			Log.i("daily_currentTimeMillis", System.currentTimeMillis() + "");
			Log.i("daily_total", DAYS_UNTIL_PROMPT1 * 24 * 60 * 60 * 1000 * 1 + 1 + "");

			if (System.currentTimeMillis() >= date_firstLaunch1
					+ DAYS_UNTIL_PROMPT1 * 24 * 60 * 60 * 1000 + 1) {
				Log.i("String_click_check_ins", date_firstLaunch1 + DAYS_UNTIL_PROMPT1 * 600 * 1000 + "");
				SharedPreferences.Editor editor1 = sharedpreferences1.edit();
				editor1.remove("date_first_launch1");

				editor1.putLong("date_first_launch1", System.currentTimeMillis());
				editor1.commit();
				date_firstLaunch1 = sharedpreferences1.getLong("date_first_launch1", 0);
				Log.i("String_click_check_aft", date_firstLaunch1 + "");

				Log.d("fbshare", "i am in sharing method");
				Bundle bundle = new Bundle();
				bundle.putString("caption",
						"illustrate - WordQuiz");
				bundle.putString("description",
						"Have a look at this great new Quiz App");
				bundle.putString(
						"link",
						"https://play.google.com/store/apps/details?id=com.mellevel.quiz&hl=en");
				// The level was already raised in onCreate, so quiz_level - 1 is the level just
				// cleared.
				bundle.putString("name", "Yeee !! I cleared level "+ (quiz_level - 1)+ "  in quiz app. :) :)");
				bundle.putString("picture", "");

				WebDialog feedDialog = (new WebDialog.FeedDialogBuilder(this, getBaseContext().getResources().getString(R.string.APP_ID), bundle))
						.build();
				feedDialog.show();
				sharing_dialog_showing = true;
			}
		}

	}

	/**
	 * Reports this round's right and wrong counts, points and quiz id to the server. The
	 * parameters travel in the URL query string, and the same string is also sent as the request
	 * body.
	 */
	public class addQuizPerformance extends AsyncTask<String, Void, String> {
		DefaultHttpClient httpclient = new DefaultHttpClient();
		String jsonString = "";

		@Override
		protected String doInBackground(String... params) {

			try {
				String Post_str = Utils.SERVER_URL + "Query.jsp?action=add_quiz_performance"
						+ "&user_id=" + Utils.getUserID(ScoreActivity.this) 
						+ "&num_right_answers=" + rightCount 
						+ "&num_wrong_answers=" + wrongCount 
						+ "&points_earned=" + score 
						+ "&subscription_id=" + playedquizID;

				StringEntity se = new StringEntity(Post_str);
				HttpPost httpost = new HttpPost(Post_str);
				httpost.setEntity(se);
				httpost.setHeader("Accept", "application/json");
				httpost.setHeader("Content-type", "application/json");

				HttpResponse httpResponse = httpclient.execute(httpost);

				// On any failure jsonString stays empty. The JSONObject constructor then throws,
				// and onPostExecute catches that.
				jsonString = EntityUtils.toString(httpResponse.getEntity());

			} catch (Exception e) {
			}

			return jsonString;

		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result != null) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					if (jsonObject != null) {

						// A success reply is only logged; nothing on screen changes.
						if (jsonObject.has("status") && jsonObject.getInt("status") == 1) {
							Log.i("jordan_addQuizPerformance","preformance added successfully");
						}

					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

		}
	}

	/**
	 * Sends the coins earned (params[0], as text) for the quiz. On a status 1 reply, the server's
	 * balance replaces the cached "coins_count" and the displayed total.
	 */
	public class addearnedCoins extends AsyncTask<String, Void, String> {
		DefaultHttpClient httpclient = new DefaultHttpClient();
		String jsonString = "";

		@Override
		protected String doInBackground(String... params) {

			try {
				String Post_str = Utils.SERVER_URL + "Query.jsp?action=add_earned_coins"
						+ "&user_id="
						+ Utils.getUserID(ScoreActivity.this)+ "&no_of_coins=" + params[0] 
						+ "&quiz_id="
						+ playedquizID;

				StringEntity se = new StringEntity(Post_str);
				HttpPost httpost = new HttpPost(Post_str);
				httpost.setEntity(se);
				httpost.setHeader("Accept", "application/json");
				httpost.setHeader("Content-type", "application/json");

				HttpResponse httpResponse = httpclient.execute(httpost);

				jsonString = EntityUtils.toString(httpResponse.getEntity());

			} catch (Exception e) {
			}

			return jsonString;

		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result != null) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					if (jsonObject != null) {
						if (jsonObject.has("status") && jsonObject.getInt("status") == 1) {
							total_coins_count = jsonObject.getInt("current_balance_of_coins");
							SharedPreferences.Editor prefsEditor = prefs.edit();
							prefsEditor.putInt("coins_count", (jsonObject.getInt("current_balance_of_coins")));
							prefsEditor.commit();
							text_total_dollar.setText(jsonObject.getInt("current_balance_of_coins") + "");
						}
					}
				} catch (JSONException e) {
					// An empty or malformed reply, including one from a failed request, lands here
					// and shows the network toast.
					e.printStackTrace();
					Toast.makeText(
							ScoreActivity.this,
							getResources().getString(
									R.string.network_not_available),
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * Fetches whether to show the player's percentile for this quiz. The reply goes into the
	 * activity's jsonString field, not into a field of this task, and onPostExecute reads that
	 * field instead of its result parameter.
	 */
	public class Percentile extends AsyncTask<Void, Void, String> {

		String str_text;

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {

			try {
				String Post_str = Utils.SERVER_URL + "Query.jsp?action=get_leaderboard_and_percentile_score"
						+ "&os=androidandroid" + Utils.androidOS
						+ "&appVersion=" + Utils.appVersion() 
						+ "&user_id=" + Utils.getUserID(ScoreActivity.this.getApplicationContext())
						+ "&quiz_id=" + playedquizID;

				StringEntity se = new StringEntity(Post_str);
				HttpPost httpost = new HttpPost(Post_str);
				httpost.setEntity(se);
				httpost.setHeader("Accept", "application/json");
				httpost.setHeader("Content-type", "application/json");

				HttpResponse httpResponse = httpclient.execute(httpost);

				jsonString = EntityUtils.toString(httpResponse.getEntity());

			} catch (Exception e) {
			}

			return jsonString;

		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			String jsonString = ScoreActivity.this.jsonString;
			try {
				if (jsonString != null) {
					JSONObject jsonObject = new JSONObject(jsonString);
					if (jsonObject != null
							&& jsonObject.has("show_percentile_score")) {
						String percentile = jsonObject
								.optString("show_percentile_score");
						// The leaderboard row is shown only when the server returns "true". Its
						// text, the leaderboard link and the share button are set up only when a
						// "percentile" value is also present.
						if (percentile.equalsIgnoreCase("true")) {
							Log.i("percentile", percentile);
							((LinearLayout) findViewById(R.id.ll_leader))
									.setVisibility(View.VISIBLE);
							if (jsonObject.has("percentile")) {
								// Kept in a field so the share handler below can reuse the same
								// sentence.
								str_text = ("Top "
										+ jsonObject.optString("percentile")
										+ "% in " + quiz_name);

								text_leader.setText(str_text);
								text_leader
										.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												Intent inte = new Intent(
														ScoreActivity.this,
														LeaderBoardActivity.class);

												// Finishing first keeps this results screen off the
												// back stack when the leaderboard opens.
												ScoreActivity.this.finish();
												startActivity(inte);
											}
										});

								img_share
										.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												try {
													Bundle bundle = new Bundle();
													bundle.putString("caption",
															"illustrate - WordQuiz");
													bundle.putString(
															"description",
															"Have a look at this great new Quiz App");
													bundle.putString(
															"link",
															"https://play.google.com/store/apps/details?id=com.mellevel.quiz&hl=en");
													bundle.putString(
															"name",
															"Hey everyone, I\ufffdve been playing illustrate - Word Quiz and I am now in the "
																	+ str_text);
													bundle.putString("picture",
															"");
													WebDialog feedDialog = (new WebDialog.FeedDialogBuilder(
															ScoreActivity.this,
															getBaseContext()
																	.getResources()
																	.getString(
																			R.string.APP_ID),
															bundle)).build();

													feedDialog.show();
												} catch (Exception e) {

												}

											}
										});
							}
						} else {
							Log.i("percentile", percentile);
						}
					}

				}

			} catch (Exception e) {

			}
		}
	}

	/**
	 * Reuses the custom dialog layout with its button hidden and the third text line showing the
	 * level, which was already incremented by the caller.
	 */
	void levelup_dialog() {
		final Dialog dialog1 = new Dialog(this);
		dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog1.setContentView(R.layout.custom_dialog_box2);

		dialog1.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		ImageView icon = (ImageView) dialog1.findViewById(R.id.imageView1);
		ImageView cancel = (ImageView) dialog1.findViewById(R.id.imageView2);
		Button button1 = (Button) dialog1.findViewById(R.id.button1);
		TextView tv1 = (TextView) dialog1.findViewById(R.id.textView1);
		TextView tv2 = (TextView) dialog1.findViewById(R.id.textView2);
		TextView tv3 = (TextView) dialog1.findViewById(R.id.textView3);
		tv3.setVisibility(View.VISIBLE);
		icon.setImageResource(R.drawable.levelup_icon);

		cancel.setAlpha(0.9f);

		button1.setVisibility(View.GONE);

		tv3.setText("  Level " + quiz_level + "  ");
		tv3.setTextColor(Color.parseColor("#28AFD3"));
		button1.setBackgroundResource(R.drawable.custom_dialog_unlock);

		button1.setClickable(false);

		tv1.setText("Congratulation!");
		tv2.setText("You just leveled up. Way to go!");

		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog1.dismiss();
			}
		});

		dialog1.show();
		dialog1.setCancelable(true);
	}

	/**
	 * Same dialog layout as the level-up dialog, but it shows the banner image and the new title,
	 * then sets banner_dialog_showing so the level-up dialog is held back in this onCreate.
	 */
	void banner_dialog() {
		final Dialog dialog1 = new Dialog(this);
		dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog1.setContentView(R.layout.custom_dialog_box2);

		dialog1.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		ImageView icon = (ImageView) dialog1.findViewById(R.id.imageView1);
		ImageView cancel = (ImageView) dialog1.findViewById(R.id.imageView2);
		TextView tv1 = (TextView) dialog1.findViewById(R.id.textView1);
		TextView tv2 = (TextView) dialog1.findViewById(R.id.textView2);
		ImageView banner = (ImageView) dialog1.findViewById(R.id.img_banner);
		TextView banner_text = (TextView) dialog1.findViewById(R.id.banner_text);
		icon.setImageResource(R.drawable.banner_icon);

		tv1.setText("Congratulation!");
		tv2.setText("You just leveled up. Way to go!");

		banner.setVisibility(View.VISIBLE);
		banner_text.setVisibility(View.VISIBLE);
		banner_text.setText(title_new + "");

		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog1.dismiss();
			}
		});

		dialog1.show();
		banner_dialog_showing = true;
		dialog1.setCancelable(true);
	}

}
