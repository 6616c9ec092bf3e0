/*
 * Builds the quiz app's topic screen. On creation it sizes the header, banner and list views from
 * the display metrics, loads locked and recently played topics from QuizDatabaseController, and
 * lists at most three locked ones. A tap on a played topic either opens QuizPageActivity or starts
 * fetchQuizDataService, depending on the topic's download state; a tap on a locked topic opens a
 * buy-coins or unlock dialog. Unlocking chains two background requests, addUnlockedQuiz then
 * consumeCoins, which marks the topic unlocked locally, deducts the coins kept in
 * SharedPreferences and opens ListExpansionActivity. The shared Clicked flag blocks a second
 * navigation once one has started, and onResume and onPause drive background music and a session
 * counter.
 */
package com.mellevel.quiz;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.mellevel.quiz.database.QuizDatabaseController;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.quiz.adapter.LockedAdapter;
import com.quiz.adapter.SubscribedAdapter;
import com.quiz.bean.Answers;
import com.quiz.bean.Questions;
import com.quiz.bean.Subscription;
import com.quiz.commons.Utils;
import com.quiz.commons.Utils.addMetrics;
import com.quiz.custom.QuizTracker;
import com.quiz.custom.QuizTracker.TrackerName;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListPageActivity extends Activity
{
	DefaultHttpClient httpclient = new DefaultHttpClient();
	TextView text_quizes, textlocked, coinsTextView, subViewAll, lockedViewAll,imageViewText;
	FrameLayout framelayout;
	String jsonString;
	ImageView logo_image, image_locksubscription, img_load_exp, image_load;
	SharedPreferences prefs;

	ListView list_sub, list_unsub;
	/**
	 * locked holds every subscription that is not unlocked, and locked_limited is its first three
	 * entries. locked_limited and unlocked_limited are the lists bound to the two ListViews.
	 */
	List<Subscription> unlocked, locked, unlocked_limited, locked_limited;
	QuizDatabaseController dbHelper;
	LockedAdapter adap_unsub;
	SubscribedAdapter adap_sub;
	Intent mServiceIntent;
	
	/**
	 * Set by Download from its quiz id argument; it is static, so the value outlives this activity
	 * instance.
	 */
	public static int DownQuizID;
	
	int top_margin, lr_margin, Totalheight, menu_height;

	/**
	 * Static flags shared across instances; GetQuestions sets isquestionsAdded to true, and
	 * consumeCoins resets both before refetching a pre-owned topic.
	 */
	public static boolean isdownloaded = false;
	public static boolean isquestionsAdded = false;
	/**
	 * True from onCreate until onResume clears it; onPause pauses the music only while it is
	 * false.
	 */
	boolean continueBGMusic;
	/**
	 * Snapshot read once in onCreate; both the unlock affordability check and the coin deduction
	 * use this value, not a fresh read.
	 */
	int coins_count = 0;
	LinearLayout back, ll_exp;
	/**
	 * Shared by every click handler: it is set to true once a handler starts leaving the screen,
	 * and reset to false on paths that stay, so a second tap cannot start another navigation.
	 */
	Boolean exist = false,Clicked=false;

	@Override
	protected void onStart()
	{
		super.onStart();
		
		Log.d("zentro_quizactivity", "start");
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		continueBGMusic = true;
		setContentView(R.layout.activity_expandlist);
		// When QuizPageActivity has set endBeforeCall, the flag is consumed here and the whole
		// task moves to the background; the rest of onCreate still runs.
		if(QuizPageActivity.endBeforeCall)
		{
			QuizPageActivity.endBeforeCall=false;
			moveTaskToBack(true);
		}
		
		Log.d("zentro_quizactivity", "create");
		
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		int height = displaymetrics.heightPixels;
		int width = displaymetrics.widthPixels;

		logo_image = (ImageView) findViewById(R.id.logo_image_exp);
		

		image_locksubscription = (ImageView) findViewById(R.id.image_locksubscription);
		back = (LinearLayout) findViewById(R.id.back);
		prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		coins_count = prefs.getInt("coins_count", 0);

		
		subViewAll = (TextView) findViewById(R.id.viewAll);
		lockedViewAll = (TextView) findViewById(R.id.lockedviewAll);
		imageViewText= (TextView) findViewById(R.id.imageViewText);
		subViewAll.setClickable(true);
		lockedViewAll.setClickable(true);
		locked = new ArrayList<Subscription>();
		unlocked = new ArrayList<Subscription>();
		locked_limited = new ArrayList<Subscription>();
		text_quizes = (TextView) findViewById(R.id.text_quizes);
		textlocked = (TextView) findViewById(R.id.textlocked);
		framelayout = (FrameLayout) findViewById(R.id.framelayout);
		image_load = (ImageView) findViewById(R.id.img_load);
		unlocked_limited = new ArrayList<Subscription>();
		list_sub = (ListView) findViewById(R.id.list_sub);
		list_unsub = (ListView) findViewById(R.id.list_unsub);
		// Analytics failures are swallowed so the screen setup below always continues.
		try
		{
			// fetching tracker
			Tracker t = ((QuizTracker) (getApplication())).getTracker(TrackerName.APP_TRACKER);
			// send view name
			t.setScreenName("TopicScreen");
			t.setAppVersion(Utils.appVersion());
			// Send a screen view.
			t.send(new HitBuilders.AppViewBuilder().build());
		}
		catch (Exception e)
		{
		}
		// finish() comes before startActivity, so this screen does not stay on the back stack
		// under HomeActivity.
		back.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				Intent intent = new Intent(ListPageActivity.this, HomeActivity.class);
				finish();
				startActivity(intent);

			}
		});

		Log.i("Zentro", width + "  " + displaymetrics.heightPixels);
		// The status bar height is looked up by resource name; st_bar_height stays 0 when the
		// platform has no such dimen.
		int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
		int st_bar_height = 0;
		if (resourceId > 0)
		{
			st_bar_height = getResources().getDimensionPixelSize(resourceId);
		}

		final RelativeLayout menu_layout = (RelativeLayout) findViewById(R.id.header_layout);
		// The Runnable runs only after layout, so menu_height is filled in later than the
		// subtraction below.
		menu_layout.post(new Runnable()
		{

			@Override
			public void run()
			{
				menu_height = menu_layout.getHeight();

			}
		});
		// Uses menu_height as it is at this moment, which on a fresh instance is the field default
		// 0, so Totalheight is the screen height minus the status bar.
		Totalheight = height - (menu_height + st_bar_height);

		// Example: height 1920 and status bar 120 give Totalheight 1800 and top_margin 54.
		top_margin = (int) (Totalheight * 0.03);

		int logo_height = (int) (Totalheight * 0.12);
		// 784/223 keeps the logo's aspect ratio: logo_height 216 gives width 216*784/223 = 759,
		// and on a 1080-wide screen lr_margin = (1080-759)/2 = 160, which centres it.
		int logo_width = logo_height * 784 / 223;
		lr_margin = (width - logo_width) / 2;
		LayoutParams rl_logo = (LayoutParams) logo_image.getLayoutParams();
		rl_logo.setMargins(lr_margin, top_margin, lr_margin, 0);
		rl_logo.height = logo_height;
		logo_image.setLayoutParams(rl_logo);
		// These heights scale with the screen width: at 1080 px the banner is 194, the headings
		// are 108 and the view-all links are 129.
		int heigbar = (int) (width*0.18);
		int textheight = (int) (width*0.1);
		int textview = (int) (width*0.12);
		LayoutParams rl_imagban = (LayoutParams) image_locksubscription.getLayoutParams();
		rl_imagban.setMargins(10, 0, 10, 0);
		
		rl_imagban.height = heigbar;
		image_locksubscription.setLayoutParams(rl_imagban);
		
		LayoutParams ll_txtquiz = (LayoutParams) text_quizes.getLayoutParams();
		ll_txtquiz.setMargins(10, 0, 10, 0);
		
		ll_txtquiz.height = textheight;
		text_quizes.setLayoutParams(ll_txtquiz);
		
		LayoutParams ll_viewquiz = (LayoutParams) subViewAll.getLayoutParams();
		ll_viewquiz.setMargins(10, 0, 10, 0);
		ll_viewquiz.height = textview;
		subViewAll.setLayoutParams(ll_viewquiz);
		
		
		LayoutParams ll_txtlock = (LayoutParams) textlocked.getLayoutParams();
		ll_txtlock.setMargins(10, 0, 10, 0);
		
		ll_txtlock.height = textheight;
		textlocked.setLayoutParams(ll_txtlock);
		
		LayoutParams ll_viewlock = (LayoutParams) lockedViewAll.getLayoutParams();
		ll_viewlock.setMargins(10, 0, 10, 0);
		ll_viewlock.height = textview;
		lockedViewAll.setLayoutParams(ll_viewlock);
		

		// Metrics are sent only when online, and any error from starting the task is ignored.
		if (Utils.isConnected(this))
		{
			try
			{
				new addMetrics().execute("topics");
			}
			catch (Exception e)
			{
			}
		}
		// The lists are cleared so the counts below reflect only this load.
		locked.clear();
		unlocked.clear();
		locked_limited.clear();
		unlocked_limited.clear();
		ArrayList<Integer> lockedItems = null;
		try
		{
			dbHelper = new QuizDatabaseController(getBaseContext());
			// getAllSubscriptions returns ids; removeAll strips every id that also appears among
			// the unlocked ones, leaving only locked ids.
			lockedItems = dbHelper.getAllSubscriptions(null);
			dbHelper = new QuizDatabaseController(getBaseContext());
			ArrayList<Integer> subscribedItems = dbHelper.getAllUnlockedSubscriptions(null);
			lockedItems.removeAll(subscribedItems);

		}
		catch (Exception e)
		{
		}
		Subscription t;
		// Each locked id is resolved to its full Subscription one query at a time, with a new
		// controller for each.
		for (int i = 0; i < lockedItems.size(); i++)
		{

			dbHelper = new QuizDatabaseController(getBaseContext());
			t = dbHelper.getsubscriptionDetails(lockedItems.get(i));
			locked.add(t);
		}
		// show at most the first three locked topics
		switch (locked.size())
		{
		case 0:
			break;
		case 1:
			locked_limited.addAll(locked.subList(0, 1));
			break;
		case 2:
			locked_limited.addAll(locked.subList(0, 2));
			break;
		default:
			locked_limited.addAll(locked.subList(0, 3));
			break;
		}
		dbHelper = new QuizDatabaseController(getBaseContext());
		// The recently played list is taken whole, with no cap of three.
		unlocked_limited.addAll((dbHelper.getRecentlyPlayed()));

		text_quizes.setVisibility(View.VISIBLE);
		subViewAll.setVisibility(View.VISIBLE);
		textlocked.setVisibility(View.VISIBLE);
		lockedViewAll.setVisibility(View.VISIBLE);
		
		adap_sub = new SubscribedAdapter(this, R.layout.subscription_item, unlocked_limited);
		list_sub.setAdapter(adap_sub);
		LayoutParams list = (LayoutParams) list_sub.getLayoutParams();
		
		// The per-row height is truncated before multiplying. Totalheight 1795 gives 179 per row,
		// so two rows give 358, and each list is tall enough to show all its rows.
		list.height = (int) (Totalheight * 0.10) * unlocked_limited.size();
		list_sub.setLayoutParams(list);
		
		adap_unsub = new LockedAdapter(this, R.layout.subscription_item, locked_limited);
		list_unsub.setAdapter(adap_unsub);
		
		LayoutParams list1 = (LayoutParams) list_unsub.getLayoutParams();
		list1.height = (int) (Totalheight * 0.10) * locked_limited.size();
		
		list_unsub.setLayoutParams(list1);
		
		
		// If loading the new subscription throws, the banner keeps no click listener and shows no
		// title.
		try{
			dbHelper = new QuizDatabaseController(getBaseContext());
			Subscription new_sub=dbHelper.getNewSubscription();
			imageViewText.setText(new_sub.getTitle());
			// exist becomes true when the new subscription's title matches a locked topic's title,
			// ignoring case.
			for(int i=0;i<locked.size();i++){
				if(locked.get(i).getTitle().equalsIgnoreCase(new_sub.getTitle())){
					exist=true;
					break;
				}
			}
			
			image_locksubscription.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v){
					// exist chooses the tab of ListExpansionActivity: "false" opens the locked
					// view when the new topic is still locked, and "true" opens the subscribed
					// view otherwise.
					if (exist)
					{
						Intent intent = new Intent(ListPageActivity.this, ListExpansionActivity.class);
						intent.putExtra("Subscribed", "false");
						finish();
						startActivity(intent);
						
					}
					else
					{
						Intent intent = new Intent(ListPageActivity.this, ListExpansionActivity.class);
						intent.putExtra("Subscribed", "true");
						finish();
						startActivity(intent);
						
						
					}

				}});
			}catch(Exception e){}
		

		subViewAll.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{	
				// The Clicked guard stops a double tap from starting ListExpansionActivity twice.
				if(!Clicked){
					
				Intent intent = new Intent(ListPageActivity.this, ListExpansionActivity.class);
				intent.putExtra("Subscribed", "true");
				finish();
				startActivity(intent);
				Clicked=true;
				}

			}
		});

		lockedViewAll.setOnClickListener(new OnClickListener()
		{
			
			public void onClick(View v)
			{	
				if(!Clicked){
				Intent intent = new Intent(ListPageActivity.this, ListExpansionActivity.class);
				intent.putExtra("Subscribed", "false");
				finish();
				startActivity(intent);
				Clicked=true;
				}

			}
		});

		list_sub.setOnItemClickListener(new OnItemClickListener()
		{

			public void onItemClick(AdapterView<?> arg0, View view, final int position, long arg3)
			{
				if(!Clicked){
				// A timestamp such as "2000-01-31 14:05:09" in 24-hour form is stored as the
				// topic's play time.
				long date = System.currentTimeMillis();

				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				String dateString = sdf.format(date);
				dbHelper = new QuizDatabaseController(getBaseContext());
				// The play time is written before the download state is read, so it is recorded
				// even on the offline and already-downloading paths.
				dbHelper.updateRecentlyPlayed(unlocked_limited.get(position).getID(), dateString);
				dbHelper = new QuizDatabaseController(getBaseContext());
				int current_downloaded = dbHelper.getsubscriptionDetails(unlocked_limited.get(position).getID()).getDownloaded();
				Log.i("devon_download", current_downloaded + "");
				// States 0 and 2 open the quiz (GetQuestions writes 2 after storing questions),
				// and state 1 starts a fetch. Any other value does nothing and leaves Clicked
				// unchanged.
				switch (current_downloaded)
				{
				case 0:
				case 2:

					if (Utils.isConnected(ListPageActivity.this))
					{
						// Records the title and id of the topic about to be played, and marks it
						// as not launched from a featured entry.
						SharedPreferences.Editor prefsEditor = prefs.edit();
						prefsEditor.putString("last_played", unlocked_limited.get(position).getTitle());
						prefsEditor.putString("last_played_ID", unlocked_limited.get(position).getID() + "");

						prefsEditor.putString("Featured", "false");
						prefsEditor.commit();
						Log.i("quizid", unlocked_limited.get(position).getID() + " ");

						final Intent inte = new Intent(ListPageActivity.this, QuizPageActivity.class);
						inte.putExtra("quizID", unlocked_limited.get(position).getID());
						finish();
						startActivity(inte);
						Clicked=true;
					}
					else
					{
						AlertDialog.Builder alertDialog = new AlertDialog.Builder(ListPageActivity.this);
						alertDialog.setNegativeButton("Ok", new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int which)
							{
							}
						});
						alertDialog.setTitle("Alert");
						alertDialog.setMessage("Network not available. Please connect and try again.");
						alertDialog.setCancelable(false);
						alertDialog.show();
						// The screen stays open, so Clicked is cleared to let the next tap
						// through.
						Clicked=false;

					}

					break;

				case 1:
					// Only one download runs at a time; the topic id is passed to
					// fetchQuizDataService as the intent's data Uri.
					if (!Utils.isDownloading(view.getContext()))
					{
						final Intent mServiceIntent = new Intent(ListPageActivity.this, fetchQuizDataService.class);
						mServiceIntent.setData(Uri.parse(unlocked_limited.get(position).getID() + ""));
						startService(mServiceIntent);
						
					}
					else
					{

						AlertDialog.Builder alertDialog = new AlertDialog.Builder(view.getContext());

						alertDialog.setNegativeButton("OK", new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int which)
							{
							}
						});

						alertDialog.setTitle("Already Downloading");

						// Setting Dialog Message
						alertDialog.setMessage("This topic is downloading. You can still play another topic.");

						alertDialog.show();

						alertDialog.setCancelable(false);

					}
					// Both branches keep this screen open, so Clicked is cleared.
					Clicked=false;

					break;
				}
			}
			}
		});

		list_unsub.setOnItemClickListener(new OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, final int position, long arg3)
			{
				if(!Clicked){
				if (!Utils.isDownloading(view.getContext()))
				{
					// position indexes locked directly, which works because locked_limited is the
					// prefix of locked. Equal coins count as enough: a cost of 50 with 50 coins
					// shows the unlock dialog.
					if (locked.get(position).getCoin_value() > coins_count)
					{
						if (Utils.isConnected(ListPageActivity.this))
						{
							// The buy-coins dialog appears only when online; offline, a network
							// alert is shown instead.
							final Dialog dialog1 = new Dialog(ListPageActivity.this);

							dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);

							dialog1.setContentView(R.layout.custom_dialogue_box);

							// **get reference to the views**
							dialog1.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
							ImageView icon = (ImageView) dialog1.findViewById(R.id.imageView1);
							ImageView cancel = (ImageView) dialog1.findViewById(R.id.imageView2);
							Button button1 = (Button) dialog1.findViewById(R.id.button1);
							Button button2 = (Button) dialog1.findViewById(R.id.button2);
							TextView tv1 = (TextView) dialog1.findViewById(R.id.textView1);
							TextView tv2 = (TextView) dialog1.findViewById(R.id.textView2);
							TextView tv3 = (TextView) dialog1.findViewById(R.id.textView3);
							icon.setImageResource(R.drawable.doller_coin);
							button1.setText("Buy now");
							button2.setText("Maybe later");
							button1.setBackgroundResource(R.drawable.custom_dialog_border);
							button2.setBackgroundResource(R.drawable.custom_dialog_border);
							tv1.setText("You need more coins for this!");
							tv2.setText("Buy more coins & Speed up");
							tv3.setText("your progress!");

							// **set the click Listeners**
							button1.setOnClickListener(new View.OnClickListener()
							{
								@Override
								public void onClick(View v)
								{

									// "Buy now" leaves for PremiumActivity, so Clicked is set to
									// true; the other two controls only dismiss the dialog and
									// clear it.
									Intent buyIntent = new Intent(ListPageActivity.this, PremiumActivity.class);
									finish();
									startActivity(buyIntent);
									dialog1.dismiss();
									Clicked=true;

								}
							});
							button2.setOnClickListener(new View.OnClickListener()
							{
								@Override
								public void onClick(View v)
								{
									dialog1.dismiss();
									Clicked=false;
								}
							});
							cancel.setOnClickListener(new View.OnClickListener()
							{
								@Override
								public void onClick(View v)
								{
									dialog1.dismiss();
									Clicked=false;

								}
							});

							// show the dialog
							dialog1.show();
							dialog1.setCancelable(true);

						}
						else
						{
							AlertDialog.Builder alertDialog = new AlertDialog.Builder(ListPageActivity.this);
							alertDialog.setNegativeButton("Ok", new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog, int which)
								{
								}
							});
							alertDialog.setTitle("Alert");
							alertDialog.setMessage("Network not available. Please connect and try again.");
							alertDialog.setCancelable(false);
							alertDialog.show();

							Clicked=false;

						}

					}
					else
					{
						if (Utils.isConnected(ListPageActivity.this))
						{
							final Dialog dialog2 = new Dialog(ListPageActivity.this);
							dialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
							dialog2.setContentView(R.layout.custom_dialogue_box);
							// **get reference to the views**
							dialog2.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
							ImageView icon = (ImageView) dialog2.findViewById(R.id.imageView1);
							ImageView cancel = (ImageView) dialog2.findViewById(R.id.imageView2);
							Button button1 = (Button) dialog2.findViewById(R.id.button1);
							Button button2 = (Button) dialog2.findViewById(R.id.button2);
							TextView tv1 = (TextView) dialog2.findViewById(R.id.textView1);
							TextView tv2 = (TextView) dialog2.findViewById(R.id.textView2);
							TextView tv3 = (TextView) dialog2.findViewById(R.id.textView3);
							icon.setImageResource(R.drawable.unlock_icon);
							button1.setText("    Yes!   ");
							button2.setText("  Not now  ");
							tv1.setText("You have enough coins!");
							tv2.setText("Would you like to unlock this");
							tv3.setText("topic now?");
							button1.setBackgroundResource(R.drawable.custom_dialog_unlock);
							button2.setBackgroundResource(R.drawable.custom_dialog_unlock);

							// **set the click Listeners**
							button1.setOnClickListener(new View.OnClickListener()
							{
								@Override
								public void onClick(View v)
								{
									// Clicked is cleared first because everything after this only
									// starts asynchronous work.
									Clicked=false;
									// The params are {cost, id, flag}, with the flag taken from
									// the download state. Cost 30, id 12 and state 1 give
									// {"30","12","1"}. Any other state starts no request, though
									// the dialog still closes.
									switch (locked.get(position).getDownloaded())
									{
									case 0:

										{
											String[] params = { locked.get(position).getCoin_value() + "", locked.get(position).getID() + "", "0" };
											new addUnlockedQuiz(params).execute(locked.get(position).getID() + "");
										}
										break;

									case 1:

										{
											String[] params = { locked.get(position).getCoin_value() + "", locked.get(position).getID() + "", "1" };
											new addUnlockedQuiz(params).execute(locked.get(position).getID() + "");
										}
										break;
									}
									dialog2.dismiss();

								}
							});
							button2.setOnClickListener(new View.OnClickListener()
							{
								@Override
								public void onClick(View v)
								{
									dialog2.dismiss();
									Clicked=false;
								}
							});
							cancel.setOnClickListener(new View.OnClickListener()
							{
								@Override
								public void onClick(View v)
								{
									dialog2.dismiss();
									Clicked=false;

								}
							});

							// show the dialog
							dialog2.show();
							dialog2.setCancelable(true);

						}
						else
						{
							AlertDialog.Builder alertDialog = new AlertDialog.Builder(ListPageActivity.this);
							alertDialog.setNegativeButton("Ok", new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog, int which)
								{
								}
							});
							alertDialog.setTitle("Alert");
							alertDialog.setMessage("Network not available. Please connect and try again.");
							alertDialog.setCancelable(false);
							alertDialog.show();

							Clicked=false;

						}

					}

				}
				else
				{
					// While any topic is downloading, unlocking is refused and Clicked is cleared.
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(view.getContext());

					alertDialog.setNegativeButton("OK", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
						}
					});

					// The positive button has an empty label, so it shows no visible text.
					alertDialog.setPositiveButton("", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
						}
					});

					alertDialog.setTitle("Please Wait");

					// Setting Dialog Message
					alertDialog.setMessage("Please Wait. Another topic is being downloaded right now.");

					alertDialog.show();

					alertDialog.setCancelable(false);
					
					Clicked=false;

				}
			}}
		});

	}

	/**
	 * Back always returns to HomeActivity after finishing this screen; other keys are reported as
	 * not handled.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean handled = false;
		if ((keyCode == KeyEvent.KEYCODE_BACK))
		{

			Intent intent = new Intent(ListPageActivity.this, HomeActivity.class);
			finish();
			startActivity(intent);
			handled = true;

		}
		return handled;

	}

	protected void onDestroy()
	{
		super.onDestroy();
		Log.d("zentro_quizactivity", "destroy");
		
		// Only the controller most recently assigned to dbHelper is closed here.
		if (dbHelper != null)
		{
			dbHelper.close();
		}
	}

	protected void onPause()
	{
		super.onPause();
		Log.d("zentro_quizactivity", "pause");
		
		try
		{
			if (!continueBGMusic)
			{
				MusicManager.pause();
			}
		}
		catch (Exception e)
		{

		}
	}

	public void onResume()
	{
		long lastSessionTime = prefs.getLong("lastSessionTime", 0);
		long currentTime = System.currentTimeMillis();
		
		// 300000 ms is five minutes. With lastSessionTime 1,000,000 and currentTime 1,250,000 the
		// gap is 250,000, so nothing is counted or saved.
		if(currentTime - lastSessionTime >= 300000)
		{
			MixpanelAPI mixpanel = null;
			// The production_status string resource chooses between the live and test Mixpanel
			// tokens.
			if (getResources().getString(R.string.production_status).equalsIgnoreCase("true")) // false will be for testing
			{
				mixpanel = MixpanelAPI.getInstance(getApplicationContext(), getResources().getString(R.string.MIXPANEL_TOKEN));
				
			}
			else
			{
				mixpanel = MixpanelAPI.getInstance(getApplicationContext(), getResources().getString(R.string.TEST_MIXPANEL_TOKEN));
				
			}
			
			// The user is identified before the increment, so "appUsed" is added to that user's
			// profile.
			mixpanel.getPeople().identify(Utils.getUserID(getApplicationContext()));
			mixpanel.getPeople().increment("appUsed", 1);
			
			Editor editorPrefs = prefs.edit();
			editorPrefs.putLong("lastSessionTime", currentTime);
			editorPrefs.commit();
			
			Log.i("devon_test_app", "last time "+lastSessionTime+" current time "+currentTime+"   committed yes");
		}
		else
		{
			Log.i("devon_test_app", "last time "+lastSessionTime+" current time "+currentTime+"   committed no");
		}
		
		
		
		Log.d("zentro_quizactivity", "resume");
		
		try
		{
			// Cleared before the music starts, so the next onPause pauses it.
			continueBGMusic = false;
			MusicManager.start(this, R.raw.music3);

		}
		catch (Exception e)
		{

		}
		super.onResume();
	}

	public void onStop()
	{
		super.onStop();
	
		Log.d("zentro_quizactivity", "stop");
		
	}

	public class GetQuestions extends AsyncTask<String, Void, String>
	{

		DefaultHttpClient httpclient = new DefaultHttpClient();
		String jsonString = "";

		int temp_quizID;

		@Override
		protected String doInBackground(String... Id)
		{
			try
			{

				// The quiz id travels in the query string; the entity body repeats the same URL
				// string.
				String Post_str = Utils.SERVER_URL + "Query.jsp?action=get_quiz_data_by_id&user_id=1&quiz_id=" + Id[0];
				StringEntity se = new StringEntity(Post_str);

				// Transforming the Request to post
				HttpPost httpost = new HttpPost(Post_str);
				httpost.setEntity(se);
				httpost.setHeader("Accept", "application/json");
				httpost.setHeader("Content-type", "application/json");
				// temp_quizID is kept for onPostExecute, which stores every question under this
				// quiz id.
				temp_quizID = Integer.parseInt(Id[0]);
				HttpResponse httpResponse = httpclient.execute(httpost);
				jsonString = EntityUtils.toString(httpResponse.getEntity());

			}
			catch (Exception e)
			{
			}

			// On any failure this returns "" (the initial value), never null; parsing "" later
			// throws a JSONException, which is caught.
			return jsonString;
		}

		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);

			try
			{

				if (result != null)
				{
					// This parses the field jsonString, which holds the same text as result.
					JSONObject jsonObject = new JSONObject(jsonString);
					// Nothing is stored unless json_status is exactly 1.
					if (jsonObject != null && jsonObject.has("json_status") && jsonObject.getInt("json_status") == 1)
					{
						JSONArray array = jsonObject.getJSONArray("questions");
						ArrayList<Questions> questionArray = new ArrayList<Questions>(0);
						Questions t;
						for (int i = 0; i < array.length(); i++)
						{

							JSONObject object = array.getJSONObject(i);
							t = new Questions();
							// Each field is set only when its key is present; a missing key leaves
							// the Questions default.
							if (object.has("question_id"))
							{
								t.setQuestionID(object.getInt("question_id"));
							}

							if (object.has("question_desc"))
							{
								t.setQuestionDesc(object.getString("question_desc"));
							}
							if (object.has("question_score_type"))
							{
								t.setQuestionScoreType(object.getString("question_score_type"));
							}
							if (object.has("question_max_time"))
							{
								t.setQuestionMaxTime(object.getInt("question_max_time"));
							}
							if (object.has("question_difficulty_level"))
							{
								t.setQuestionDifficultyLevel(object.getInt("question_difficulty_level"));
							}
							if (object.has("question_resource_ref"))
							{
								t.setQuestionResourceUrl(object.getString("question_resource_ref"));
							}
							if (object.has("question_max_score"))
							{
								t.setQuestionMaxScore(object.getInt("question_max_score"));
							}
							if (object.has("question_type_id"))
							{
								t.setQuestionType((object.getInt("question_type_id")));
							}
							if (object.has("correct_option"))
							{
								t.setCorrect_option(object.getString("correct_option"));
							}
							questionArray.add(t);
							dbHelper = new QuizDatabaseController(getBaseContext());
							dbHelper.addQuestion(temp_quizID, t);

							// getJSONArray throws when answer_options is missing. That aborts the
							// remaining questions, keeps those already stored, and skips the
							// update to status 2.
							JSONArray answersArray = object.getJSONArray("answer_options");

							for (int j = 0; j < answersArray.length(); j++)
							{
								JSONObject object1 = answersArray.getJSONObject(j);
								Answers t1 = new Answers();

								if (object1.has("correct_answer"))
								{

									// The boolean correct_answer becomes 1 or 0; an option without
									// that key keeps the Answers default.
									if (object1.getBoolean("correct_answer"))
									{
										t1.setAns_is_answ(1);
									}
									else if (!object1.getBoolean("correct_answer"))
									{
										t1.setAns_is_answ(0);
									}
								}
								if (object1.has("option_ordinal"))
								{
									t1.setAnswer_id(object1.getInt("option_ordinal"));
								}

								if (object1.has("question_id"))
								{
									t1.setQuestion_id(object1.getInt("question_id"));
								}
								if (object1.has("option_desc"))
								{
									t1.setAns_desc(object1.getString("option_desc"));
								}
								dbHelper = new QuizDatabaseController(getBaseContext());
								dbHelper.addAnswerOptions(t1);

							}

							Log.i("Devon_app", "api successfully done " + t.getQuestionID());
						}

						// Status 2 marks the topic's questions as stored, which the played-list
						// click treats as ready to play.
						isquestionsAdded = true;
						dbHelper = new QuizDatabaseController(getBaseContext());
						dbHelper.updatesubscriptionMaster(temp_quizID, 2);

					}
				}

			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}

		}
	}
	
	public class consumeCoins extends AsyncTask<String[], Void, String>
	{
		DefaultHttpClient httpclient = new DefaultHttpClient();
		String jsonString = "";
		String ID=null;
		String preowned="";
		int consumedCoins=0;

		@Override
		protected String doInBackground(String[]... params)
		{
			try
			{
				
				// params[0] is the whole array built by addUnlockedQuiz; element 0 is the coin
				// cost.
				String Post_str = Utils.SERVER_URL + "Query.jsp?action=consume_coins&user_id="+Utils.getUserID(PrelaunchActivity.QuizContext)+"&no_of_coins="+params[0][0];
				consumedCoins=Integer.parseInt(params[0][0]);
				StringEntity se = new StringEntity(Post_str);

				// Transforming the Request to post
				HttpPost httpost = new HttpPost(Post_str);
				httpost.setEntity(se);
				httpost.setHeader("Accept", "application/json");
				httpost.setHeader("Content-type", "application/json");
				HttpResponse httpResponse = httpclient.execute(httpost);
				jsonString = EntityUtils.toString(httpResponse.getEntity());
				// ID and preowned are assigned only after the response arrives. If the request
				// throws, jsonString stays "", and parsing it in onPostExecute fails before ID is
				// used.
				ID=params[0][1];
				preowned=params[0][2];

			}
			catch (Exception e)
			{
			}

			return jsonString;
		}

		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);

			try
			{

				if (result != null)
				{
					JSONObject jsonObject = new JSONObject(jsonString);
					// The topic is unlocked locally only when the server reports consumed as true.
					if ((jsonObject != null) && (jsonObject.has("consumed")) && (jsonObject.getBoolean("consumed")))
					{
						dbHelper = new QuizDatabaseController(getBaseContext());
						dbHelper.unlock(Integer.parseInt(ID));
						
						// A preowned flag of "1" (download state 1 in the unlock dialog) resets
						// both flags and starts fetchQuizDataService when online and no download
						// is running; otherwise this only logs.
						if(preowned.equals("1")){
							isquestionsAdded=false;
							isdownloaded=false;
						if(Utils.isConnected(PrelaunchActivity.QuizContext)&&(!Utils.isDownloading(ListPageActivity.this))){										
							final Intent mServiceIntent = new Intent(ListPageActivity.this, fetchQuizDataService.class);									
							mServiceIntent.setData(Uri.parse(ID));
							startService(mServiceIntent);
						}
						
						
						}else{
							Log.i("devon_service", "else condition");
						}
						
						
						
						
								
						SharedPreferences.Editor prefsEditor = prefs.edit();
						// The cost is deducted from the snapshot taken in onCreate: 120 coins
						// minus a cost of 50 stores 70.
						prefsEditor.putInt("coins_count", coins_count-consumedCoins);
						prefsEditor.commit();
						// After a successful unlock the user is sent to the subscribed view of
						// ListExpansionActivity.
						Intent intent = new Intent(ListPageActivity.this, ListExpansionActivity.class);
						intent.putExtra("Subscribed", "true");
						finish();
						startActivity(intent);

					}
				}

			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}

		}
	}
	
	


	public class Download extends AsyncTask<String, Void, String>
	{
		DefaultHttpClient httpclient = new DefaultHttpClient();
		String jsonString = "";

		@Override
		protected String doInBackground(String... params)
		{
			try
			{
				String Post_str = Utils.SERVER_URL + "Query.jsp?action=get_quiz_resources&user_id=1&quiz_id=" + params[0];
				StringEntity se = new StringEntity(Post_str);

				// Transforming the Request to post
				HttpPost httpost = new HttpPost(Post_str);
				httpost.setEntity(se);
				httpost.setHeader("Accept", "application/json");
				httpost.setHeader("Content-type", "application/json");
				HttpResponse httpResponse = httpclient.execute(httpost);
				jsonString = EntityUtils.toString(httpResponse.getEntity());
				// DownQuizID is set only after the response body has been read.
				DownQuizID=Integer.parseInt(params[0]);

			}
			catch (Exception e)
			{

			}
			return jsonString;

		}

		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);
			if (result != null)
			{
				try
				{
					Log.i("devon_service", "fetched before jsonobject");
					JSONObject jsonObject = new JSONObject(result);
					Log.i("devon_service", "fetched before null check");

					if (jsonObject != null)
					{
						Log.i("devon_service", "fetched before status");
						String url = null;
						String filename = null;

						// Only the presence of the status key is checked, not its value.
						if (jsonObject.has("status"))
						{
							Log.i("devon_service", "fetched before");
							if (jsonObject.has("url"))
							{
								url = jsonObject.getString("url");
							}
							Log.i("devon_service", "fetched mid");

							if (jsonObject.has("file_name"))
							{
								filename = jsonObject.getString("file_name");

							}
							Log.i("devon_service", url+"");
							Log.i("devon_service", filename+"");

							// DownloadService starts only when the response has both a url and a
							// file_name and the device is online.
							if (url != null && filename != null)
							{
								if (Utils.isConnected(PrelaunchActivity.QuizContext))
								{
									mServiceIntent = new Intent(ListPageActivity.this, DownloadService.class);
									// The file name is placed directly before the URL in a single
									// data Uri string.
									mServiceIntent.setData(Uri.parse(filename + url));
									startService(mServiceIntent);

								}
							}

						}
					}

				}
				catch (JSONException e)
				{
					Log.i("devon_test", "json fetch exception");

				}
			}

		}
	}
	
	public class addUnlockedQuiz extends AsyncTask<String, Void, Integer>
	{
		DefaultHttpClient httpclient = new DefaultHttpClient();
		String jsonString = "";
		Integer status = 0;
		String[] consumeParams;

		/**
		 * consumeParams is held unchanged and forwarded to consumeCoins on success.
		 */
		addUnlockedQuiz(String[] consumeParams)
		{
			this.consumeParams = consumeParams;
		}

		@Override
		protected Integer doInBackground(String... id)
		{	
			try
			{
				String Post_str = Utils.SERVER_URL + "Query.jsp?action=add_unlocked_quiz_info&user_id=" + Utils.getUserID(PrelaunchActivity.QuizContext)
						+ "&subscription_id=" + id[0];
				StringEntity se = new StringEntity(Post_str);
				
				HttpPost httpost = new HttpPost(Post_str);
				httpost.setEntity(se);
				httpost.setHeader("Accept", "application/json");
				httpost.setHeader("Content-type", "application/json");
				HttpResponse httpResponse = httpclient.execute(httpost);
				jsonString = EntityUtils.toString(httpResponse.getEntity());
			}
			catch (Exception e)
			{
				
			}
			
			// jsonString is never null here; after a failed request it is "", whose parse throws
			// and leaves status at 0.
			if (jsonString != null)
			{
				
				try
				{
					JSONObject jsonObject = new JSONObject(jsonString);
					if (jsonObject != null && jsonObject.has("status") && jsonObject.getInt("status") == 1)
					{
						status=1;
						Log.i("devon_addUnlockedQuiz", "quiz unlock added successfully");
					}

				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
			return status;
		}

		@Override
		protected void onPostExecute(Integer result)
		{
			super.onPostExecute(result);
			Log.i("devon_addQuizPerformance", result+" unlock status");
			// The status field holds the same value as result.
			if (status == 1)
			{
				// Passing the String[] to the String[] varargs of execute wraps it as one element,
				// which consumeCoins reads as params[0].
				new consumeCoins().execute(consumeParams);
			}
		}

		

	}

}
