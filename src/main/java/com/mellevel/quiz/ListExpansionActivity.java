/*
 * Shows either the subscriptions the user has unlocked or the ones still locked, loaded from the
 * local database; the "Subscribed" intent extra ("true" or "false") picks which list is shown.
 * Tapping an unlocked entry records it as recently played, then either opens QuizPageActivity or
 * starts fetchQuizDataService, depending on its stored downloaded value. Tapping a locked entry
 * compares its coin cost with the stored coin count and offers either the purchase screen or an
 * unlock. An unlock chains two background tasks: addUnlockedQuiz reports the unlock to the server,
 * and only if it answers status 1 does consumeCoins charge the coins, unlock the row locally and
 * restart this screen in unlocked mode. While the screen is started, a handler checks every second
 * until no download is running, then rebuilds the lists.
 */
package com.mellevel.quiz;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.mellevel.quiz.database.QuizDatabaseController;
import com.quiz.adapter.LockedAdapter;
import com.quiz.adapter.SubscribedAdapter;
import com.quiz.bean.Subscription;
import com.quiz.commons.Utils;
import com.quiz.custom.QuizTracker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class ListExpansionActivity extends Activity {

	LinearLayout back;
	/**
	 * Written only by Download after a successful response, as the parsed quiz id; static so it
	 * can be read without holding this activity.
	 */
	public static int DownQuizID;
	/**
	 * Static so the background tasks' onPostExecute can swap its adapter after an unlock.
	 */
	public static ListView list_expand;
	
	/**
	 * Read once in onCreate from the "coins_count" preference and never refreshed here; both the
	 * cost check and the new total written by consumeCoins are based on it.
	 */
	int coins_count;
	
	/**
	 * Set only by Download; the other handlers declare a local variable of the same name that
	 * hides this field.
	 */
	Intent mServiceIntent;
	QuizDatabaseController dbHelper;
	SharedPreferences prefs;
	
	/**
	 * After removeAll in onCreate or the poll, lockedItems holds only ids that are absent from
	 * subscribedItems.
	 */
	ArrayList<Integer> lockedItems = null;
	ArrayList<Integer> subscribedItems = null;
	
	SubscribedAdapter adap_sub;
	LockedAdapter adap_unsub;
	
	/**
	 * These lists back the adapters, and item clicks index them by position, so each must stay in
	 * the same order as the adapter built on it.
	 */
	List<Subscription> locked;
	List<Subscription> unlocked;
	
	/**
	 * Only "true" or "false", compared without case, gets an adapter and a click listener; any
	 * other value leaves the list empty and unclickable.
	 */
	String Subscribed;
	
	/**
	 * Set true only when a tap leads away from this screen (quiz opened or purchase screen); every
	 * other path resets it to false, so taps keep working.
	 */
	Boolean Clicked = false;
	
	/**
	 * Created in onStart and removed in onStop, so at most one poll is pending while the screen is
	 * visible.
	 */
	Runnable runnable = null;
	Handler handler;
	
	/**
	 * True from onCreate until onResume clears it; onPause pauses the music only when it is false.
	 */
	boolean continueBGMusic;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_listexpansion);
		
		continueBGMusic = true;
		
		back = (LinearLayout) findViewById(R.id.back);
		list_expand = (ListView) findViewById(R.id.list_expansion);
		
		locked = new ArrayList<Subscription>();
		unlocked = new ArrayList<Subscription>();
		
		prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()); 
		coins_count = prefs.getInt("coins_count",0);
		
		// Leaves through ListPageActivity rather than the back stack, the same as the hardware
		// back key in onKeyDown.
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ListExpansionActivity.this, ListPageActivity.class);
				finish();
				startActivity(intent);
			}
		});
		
		// Metrics are sent only when connected, and any failure is ignored so the screen still
		// opens.
		if(Utils.isConnected(ListExpansionActivity.this)){
			try {
				new Utils.addMetrics().execute("view_all_topics");
			} catch (Exception e) {
			}
		}
		
		//Google Analytics Tracking
		try {
			// Any failure to reach the tracker is swallowed; the screen view is simply not
			// recorded.
			Tracker t = ((QuizTracker) getApplication()).getTracker(QuizTracker.TrackerName.APP_TRACKER);
		    t.setScreenName("TopicDetailScreen");
		    t.setAppVersion(Utils.appVersion());
		    t.send(new HitBuilders.AppViewBuilder().build());
		} catch (Exception e) {
		}
		
		// Each query uses a new controller instance; only the last one stays in dbHelper and is
		// closed in onDestroy.
		try {
			//Fetching list of all items from local db
			dbHelper = new QuizDatabaseController(getBaseContext());
			lockedItems = dbHelper.getAllSubscriptions(null);
			
			//Fetching list of subscribed items from local db
			dbHelper = new QuizDatabaseController(getBaseContext());
			subscribedItems = dbHelper.getAllUnlockedSubscriptions(null);
			
			//Removing subscribed/unlocked items from the list of locked items 
			lockedItems.removeAll(subscribedItems);
		} catch (Exception e) {
		}
		
		// Details are fetched one id at a time in list order, so unlocked.get(i) matches
		// subscribedItems.get(i), and the same holds for locked.
		Subscription t;
		for(int i=0; i<subscribedItems.size(); i++){
			dbHelper = new QuizDatabaseController(getBaseContext());
			t = dbHelper.getsubscriptionDetails(subscribedItems.get(i));			
			unlocked.add(t);
		}
		
		for(int i=0; i<lockedItems.size(); i++){
			dbHelper = new QuizDatabaseController(getBaseContext());
			t = dbHelper.getsubscriptionDetails(lockedItems.get(i));
			locked.add(t);
		}
		
		Subscribed = getIntent().getExtras().getString("Subscribed");
		
		// Transcript mode with stack-from-bottom keeps the unlocked list anchored at its last
		// entry.
		if(Subscribed.equalsIgnoreCase("true")){
			adap_sub = new SubscribedAdapter(ListExpansionActivity.this, R.layout.subscription_item, unlocked);
			adap_sub.notifyDataSetChanged();
			list_expand.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
			list_expand.setStackFromBottom(true);
			list_expand.setAdapter(adap_sub);
		}
		else if(Subscribed.equalsIgnoreCase("false")){
			adap_unsub = new LockedAdapter(ListExpansionActivity.this, R.layout.subscription_item, locked);
			adap_unsub.notifyDataSetChanged();
			list_expand.setAdapter(adap_unsub);
		}

		if(Subscribed.equalsIgnoreCase("true")){
			list_expand.setOnItemClickListener(new AdapterView.OnItemClickListener() {			

				@Override
				public void onItemClick(AdapterView<?> parent, final View view,
						final int position, long id) {
					// Ignores taps while a previous tap is already leaving the screen.
					if(Clicked == false){
						long date = System.currentTimeMillis();
						// The time is formatted in the device's local zone with the pattern
						// "yyyy-MM-dd HH:mm:ss" and stored as the entry's recently played value.
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						String dateString = sdf.format(date);
						dbHelper = new QuizDatabaseController(getBaseContext());
						dbHelper.updateRecentlyPlayed(unlocked.get(position).getID(), dateString);
						
						dbHelper = new QuizDatabaseController(getBaseContext());
						// The downloaded value is re-read from the database instead of the cached
						// Subscription, so a change made since the list was loaded decides the
						// branch.
						int current_downloaded = dbHelper.getsubscriptionDetails(unlocked.get(position).getID()).getDownloaded();
						Log.i("devlog_download",""+current_downloaded);
						
						// Values 0 and 2 share the open-quiz path and 1 starts the fetch service;
						// any other value does nothing and leaves Clicked false.
						switch(current_downloaded){
						
						case 0:
						case 2:
							if(Utils.isConnected(ListExpansionActivity.this)){
								// commit writes synchronously, so the last-played title, the id
								// (as text) and Featured="false" are stored before the next
								// activity starts.
								SharedPreferences.Editor prefsEditor = prefs.edit();
								
				                prefsEditor.putString("last_played", unlocked.get(position).getTitle());
				                prefsEditor.putString("last_played_ID", unlocked.get(position).getID()+"");
				                prefsEditor.putString("Featured", "false");
				                
				                prefsEditor.commit();
								Intent inte = new Intent(ListExpansionActivity.this, QuizPageActivity.class);
								inte.putExtra("quizID", unlocked.get(position).getID());
								finish();
								startActivity(inte);
								
								Clicked = true;
							}
							else{
								AlertDialog.Builder  alertDialog = new AlertDialog.Builder (ListExpansionActivity.this);
								alertDialog.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
									}
								});
								alertDialog.setTitle("Alert");
								alertDialog.setMessage("Network not available. Please connect and try again.");
								alertDialog.setCancelable(false);
								alertDialog.show();
								
								Clicked = false;
							}
							
							break;
							
						case 1:
							// Allows one download at a time; if any download is running, the user
							// only sees a notice.
							if(!Utils.isDownloading(view.getContext())){
								Intent mServiceIntent = new Intent(ListExpansionActivity.this, fetchQuizDataService.class);
				                // The subscription id travels as the intent's data URI; id 12, for
				                // example, becomes "12".
				                mServiceIntent.setData(Uri.parse(unlocked.get(position).getID()+""));
				                startService(mServiceIntent);
							}
							else{
								AlertDialog.Builder  alertDialog = new AlertDialog.Builder (view.getContext());
								alertDialog.setNegativeButton("OK", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {}});
								alertDialog.setTitle("Already Downloading");
								alertDialog.setMessage("This topic is downloading. You can still play another topic.");
								alertDialog.show();
								alertDialog.setCancelable(false);
							}
					    	
							Clicked = false;
							break;
						}
					}
				}
			});
		}
		
		if(Subscribed.equalsIgnoreCase("false")){
			
			list_expand.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, final View view,
						final int position, long id) {
					if(Clicked == false){
						final Dialog dialog;
						// No unlock or purchase dialog is offered while any download runs; the
						// "Please Wait" alert is shown instead.
						if(!Utils.isDownloading(view.getContext())){
							// The check is strictly greater-than against the coin count from
							// onCreate: cost 50 with 30 coins gives the buy dialog, and cost 30
							// with 30 coins gives the unlock dialog.
							if(locked.get(position).getCoin_value() > coins_count){
								// Both the buy dialog and the unlock dialog need a connection;
								// without one, only the network alert is shown.
								if(Utils.isConnected(ListExpansionActivity.this)){
									dialog = new Dialog(ListExpansionActivity.this);
									dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
									dialog.setContentView(R.layout.custom_dialogue_box);
									// The transparent window background lets the custom layout
									// draw its own shape.
									dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
									
									ImageView icon = (ImageView) dialog.findViewById(R.id.imageView1);
									ImageView cancel = (ImageView) dialog.findViewById(R.id.imageView2);
									
									Button button1 = (Button) dialog.findViewById(R.id.button1);
									Button button2 = (Button) dialog.findViewById(R.id.button2);
									
									TextView tv1 = (TextView) dialog.findViewById(R.id.textView1);
									TextView tv2 = (TextView) dialog.findViewById(R.id.textView2);
									TextView tv3 = (TextView) dialog.findViewById(R.id.textView3);
									
									icon.setImageResource(R.drawable.doller_coin);
									cancel.setAlpha((float) 0.9);
									
									button1.setText("Buy now");
									button2.setText("Maybe later");
									
									button1.setBackgroundResource(R.drawable.custom_dialog_border);
									button2.setBackgroundResource(R.drawable.custom_dialog_border);
									
									tv1.setText("You need more coins for this!");
									tv2.setText("Buy more coins & Speed up");
									tv3.setText("your progress!");
									
									button1.setOnClickListener(new View.OnClickListener() {
										
										@Override
										public void onClick(View v) {
											// Finishing before starting PremiumActivity means
											// returning from it will not land back on this screen.
											Intent buyIntent = new Intent(ListExpansionActivity.this, PremiumActivity.class);
											finish();
											startActivity(buyIntent);
											dialog.dismiss();
											
											Clicked = true;
										}
									});
									
									button2.setOnClickListener(new View.OnClickListener() {
										
										@Override
										public void onClick(View v) {
											dialog.dismiss();
											Clicked = false;
										}
									});
									
									cancel.setOnClickListener(new View.OnClickListener() {
										
										@Override
										public void onClick(View v) {
											dialog.dismiss();
											Clicked = false;
										}
									});
									
									dialog.show();
									dialog.setCancelable(true);
								}
								else{
									AlertDialog.Builder  alertDialog = new AlertDialog.Builder (ListExpansionActivity.this);
									alertDialog.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
										}
									});
									alertDialog.setTitle("Alert");
									alertDialog.setMessage("Network not available. Please connect and try again.");
									alertDialog.setCancelable(false);
									alertDialog.show();
									
									Clicked = false;
								}
							}
							else{
								if(Utils.isConnected(ListExpansionActivity.this)){
									dialog = new Dialog(ListExpansionActivity.this);
									dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
									dialog.setContentView(R.layout.custom_dialogue_box);
									dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
									
									ImageView icon = (ImageView) dialog.findViewById(R.id.imageView1);
									ImageView cancel = (ImageView) dialog.findViewById(R.id.imageView2);
									
									Button button1 = (Button) dialog.findViewById(R.id.button1);
									Button button2 = (Button) dialog.findViewById(R.id.button2);
									
									TextView tv1 = (TextView) dialog.findViewById(R.id.textView1);
									TextView tv2 = (TextView) dialog.findViewById(R.id.textView2);
									TextView tv3 = (TextView) dialog.findViewById(R.id.textView3);
									
									icon.setImageResource(R.drawable.unlock_icon);
									cancel.setAlpha((float) 0.9);
									
									button1.setText("    Yes!   ");
									button2.setText("  Not now  ");
									
									tv1.setText("You have enough coins!");
									tv2.setText("Would you like to unlock this");
									tv3.setText("topic now?");							
									
									button1.setBackgroundResource(R.drawable.custom_dialog_unlock);
									button2.setBackgroundResource(R.drawable.custom_dialog_unlock);
									
									// Resets Clicked first, because the unlock runs in the
									// background and the screen stays usable until consumeCoins
									// restarts it.
									button1.setOnClickListener(new View.OnClickListener() {
										
										@Override
										public void onClick(View v) {
											Clicked = false;
											// Uses the downloaded value cached in the
											// Subscription; only 0 and 1 start an unlock, and any
											// other value just closes the dialog.
											switch(locked.get(position).getDownloaded()){
											
											case 0:
												
												{
													// The order is fixed: consumeCoins reads index 0 as
													// the coin count, 1 as the id and 2 as the flag that
													// triggers a fetch after unlocking.
													String[] params = {locked.get(position).getCoin_value()+"",locked.get(position).getID()+"","0"};
													
													// The argument to execute becomes subscription_id in
													// the server request, while params wait for the coin
													// charge.
													new addUnlockedQuiz(params).execute(locked.get(position).getID()+"");
												}
												
												break;

												
											case 1:
												
												{
													String[] params = {locked.get(position).getCoin_value()+"",locked.get(position).getID()+"","1"};
													
													new addUnlockedQuiz(params).execute(locked.get(position).getID()+"");
												}
												
												break;

												
											}
											
											dialog.dismiss();
											
										}
									});
									
									button2.setOnClickListener(new View.OnClickListener() {
										
										@Override
										public void onClick(View v) {
											dialog.dismiss();
											Clicked = false;
										}
									});
									
									cancel.setOnClickListener(new View.OnClickListener() {
										
										@Override
										public void onClick(View v) {
											dialog.dismiss();
											Clicked = false;
										}
									});
									
									dialog.show();
									dialog.setCancelable(true);
								}
								else{
									AlertDialog.Builder  alertDialog = new AlertDialog.Builder (ListExpansionActivity.this);
									alertDialog.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
										}
									});
									alertDialog.setTitle("Alert");
									alertDialog.setMessage("Network not available. Please connect and try again.");
									alertDialog.setCancelable(false);
									alertDialog.show();
									
									Clicked = false;
								}
							}
						}
						else{
							AlertDialog.Builder  alertDialog = new AlertDialog.Builder (view.getContext());
							 alertDialog.setNegativeButton("OK", new DialogInterface.OnClickListener() {
							 public void onClick(DialogInterface dialog, int which) {}});
							 alertDialog.setPositiveButton("", new DialogInterface.OnClickListener() {
								 public void onClick(DialogInterface dialog, int which) {}});
						         alertDialog.setTitle("Please Wait");
						         alertDialog.setMessage("Please Wait. Another topic is being downloaded right now.");
						         alertDialog.show();
						         alertDialog.setCancelable(false);
						         
						         Clicked = false;
						}
					}
				}
			});
		}
	}
	
	@Override
	protected void onStart() {
		
		super.onStart();
		
		// A new Handler is created on each start; the first check runs one second later.
		handler = new Handler();
		
		// Polls every second until no download is running, then reloads the lists
		runnable = new Runnable() {
			
			@Override
			public void run() {
				// When no download is running, the lists are rebuilt the same way as in onCreate
				// and the poll stops; otherwise it re-posts itself for one second later.
				if(!Utils.isDownloading(ListExpansionActivity.this)){
					
					Log.i("devlog_check","downloaded success");
					
					// Clearing first keeps a rebuild from doubling the entries already shown.
					unlocked.clear();
					locked.clear();
					
					try {
						//Fetching list of all items from local db
						dbHelper = new QuizDatabaseController(getBaseContext());
						lockedItems = dbHelper.getAllSubscriptions(null);
						
						//Fetching list of subscribed items from local db
						dbHelper = new QuizDatabaseController(getBaseContext());
						subscribedItems = dbHelper.getAllUnlockedSubscriptions(null);
						
						//Removing subscribed/unlocked items from the list of locked items 
						lockedItems.removeAll(subscribedItems);
					} catch (Exception e) {
					}
					
					Subscription t;
					for(int i=0; i<subscribedItems.size(); i++){
						dbHelper = new QuizDatabaseController(getBaseContext());
						t = dbHelper.getsubscriptionDetails(subscribedItems.get(i));			
						unlocked.add(t);
					}
					
					for(int i=0; i<lockedItems.size(); i++){
						dbHelper = new QuizDatabaseController(getBaseContext());
						t = dbHelper.getsubscriptionDetails(lockedItems.get(i));
						locked.add(t);
					}
					
					Subscribed = getIntent().getExtras().getString("Subscribed");
					
					if(Subscribed.equalsIgnoreCase("true")){
						adap_sub = new SubscribedAdapter(ListExpansionActivity.this, R.layout.subscription_item, unlocked);
						adap_sub.notifyDataSetChanged();
						list_expand.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
						list_expand.setStackFromBottom(true);
						list_expand.setAdapter(adap_sub);
					}
					else if(Subscribed.equalsIgnoreCase("false")){
						adap_unsub = new LockedAdapter(ListExpansionActivity.this, R.layout.subscription_item, locked);
						adap_unsub.notifyDataSetChanged();
						list_expand.setAdapter(adap_unsub);
					}
					
					Log.i("devlog_check","download done handler");
				}
				else{
					handler.postDelayed(this, 1000);				
				}
			}
		};

		// Starts the poll; onStop removes it.
		handler.postDelayed(runnable, 1000);
		
	}
	
	/**
	 * Takes one String array of coin count, subscription id and flag, and posts a consume_coins
	 * request for the current user and that many coins.
	 */
	public class consumeCoins extends AsyncTask<String[], Void, String>{
		
		DefaultHttpClient httpclient = new DefaultHttpClient();
		String jsonString = "";
		String ID = null;	
		String preowned = "";	
		int consumedCoins = 0;
		
		@Override
		protected String doInBackground(String[]... params) {
			String Post_str;
			String url = Utils.SERVER_URL + "Query.jsp";
			StringEntity se;
			try {
				// The parameters travel in the URL query; the same string is also set as the body,
				// sent with JSON content-type headers.
				Post_str = url+"?action=consume_coins&user_id="+Utils.getUserID(PrelaunchActivity.QuizContext)+"&no_of_coins="+params[0][0];
				// A non-numeric count throws here and is caught, leaving jsonString empty and ID
				// null.
				consumedCoins = Integer.parseInt(params[0][0]);
				
				se = new StringEntity(Post_str);
				HttpPost httpost = new HttpPost(Post_str);
				httpost.setEntity(se);
				httpost.setHeader("Accept", "application/json");
				httpost.setHeader("Content-type", "application/json");
				
				HttpResponse httpResponse = httpclient.execute(httpost);          
	               
	            jsonString = EntityUtils.toString(httpResponse.getEntity());
	            
	            // ID and the flag are stored only after the response has been read, so on a
	            // network failure they keep their defaults.
	            ID = params[0][1];
	            preowned = params[0][2];
			} catch (Exception e) {
				
			}
			
			// Returns the response body, or the empty string if anything failed.
			return jsonString;
			
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			try{
				if(result != null){
					// An empty body throws JSONException, which is caught below, so nothing is
					// unlocked or charged; only "consumed": true goes on.
					JSONObject jsonObject = new JSONObject(jsonString);
					if(jsonObject != null){
						
						if(jsonObject.has("consumed") && jsonObject.getBoolean("consumed")){
							dbHelper = new QuizDatabaseController(getBaseContext());
							// Marks the subscription unlocked in the local database after the
							// server confirms the charge.
							dbHelper.unlock(Integer.parseInt(ID));
							
							// The adapters are rebuilt on the current in-memory lists, which still
							// hold the old contents; the restart below reloads them from the
							// database.
							if(Subscribed.equalsIgnoreCase("true")){
								adap_sub = new SubscribedAdapter(ListExpansionActivity.this, R.layout.subscription_item, unlocked);
								list_expand.setAdapter(adap_sub);
							}
							else if(Subscribed.equalsIgnoreCase("false")){
								adap_unsub = new LockedAdapter(ListExpansionActivity.this, R.layout.subscription_item, locked);
								list_expand.setAdapter(adap_unsub);
							}
							
							// Flag "1" clears ListPageActivity's two static flags and, when
							// connected and idle, starts fetchQuizDataService for this id.
							if(preowned.equals("1")){
								ListPageActivity.isquestionsAdded = false;
								ListPageActivity.isdownloaded = false;
								
								if(Utils.isConnected(PrelaunchActivity.QuizContext) && !Utils.isDownloading(ListExpansionActivity.this)){
									
					                Intent mServiceIntent = new Intent(ListExpansionActivity.this, fetchQuizDataService.class);
					                mServiceIntent.setData(Uri.parse(ID));
					                startService(mServiceIntent);
								}
							}
							else{
								Log.i("devlog_service", "else condition");
							}
							
							SharedPreferences.Editor prefsEditor = prefs.edit();
							// Stores the onCreate count minus the charge; for example, 120 coins
							// with a cost of 50 leaves 70.
							prefsEditor.putInt("coins_count", coins_count-consumedCoins);
							prefsEditor.commit();
							
							// Restarts this activity in unlocked mode so the newly unlocked topic
							// is listed.
							Intent intent = new Intent(ListExpansionActivity.this, ListExpansionActivity.class);
							intent.putExtra("Subscribed", "true");
							finish();
							startActivity(intent);
						}
					}
				}
			}
			catch(JSONException e){
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Posts a get_quiz_resources request for the given quiz id with user_id fixed at 1; a reply
	 * with a "status" key supplies url and file_name for DownloadService.
	 */
	public class Download extends AsyncTask<String, Void, String>{
		
		DefaultHttpClient httpclient = new DefaultHttpClient();
		String jsonString = "";
		
		@Override
		protected String doInBackground(String... params) {
			String Post_str;
			String url = Utils.SERVER_URL + "Query.jsp";
			StringEntity se;
			try {
				Post_str = url+"?action=get_quiz_resources&user_id=1&quiz_id="+params[0];
				
				se = new StringEntity(Post_str);
				HttpPost httpost = new HttpPost(Post_str);
				httpost.setEntity(se);
				httpost.setHeader("Accept", "application/json");
				httpost.setHeader("Content-type", "application/json");
				
				HttpResponse httpResponse = httpclient.execute(httpost);          
	               
	            jsonString = EntityUtils.toString(httpResponse.getEntity());
	            
	            // Set only when the request succeeded; a non-numeric id throws and is caught with
	            // the response already read.
	            DownQuizID = Integer.parseInt(params[0]);
			} catch (Exception e) {
				
			}
			
			return jsonString;
			
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			try{
				if(result != null){
					Log.i("devlog_service", "fetched before jsonobject");
					// An empty or non-JSON body throws JSONException, which is logged below, so no
					// download starts.
					JSONObject jsonObject = new JSONObject(result);
					Log.i("devlog_service", "fetched before null check");
					if(jsonObject != null){
						Log.i("devlog_service", "fetched before status");
						if(jsonObject.has("status")){
							String url = null;
							String filename = null;
							Log.i("devlog_service", "fetched before");
							if(jsonObject.has("url"))
								url = jsonObject.getString("url");
							Log.i("devlog_service", "fetched mid");
							if(jsonObject.has("file_name"))
								filename = jsonObject.getString("file_name");
							
							Log.i("devlog_service", url);
							Log.i("devlog_service", filename);
							
							// Starts the download only when both fields are present and the device
							// is connected.
							if(url != null && filename != null && Utils.isConnected(PrelaunchActivity.QuizContext)){
								mServiceIntent = new Intent(ListExpansionActivity.this, DownloadService.class);
								// The data URI is the file name followed directly by the URL, with
								// no separator, so the service has to split them.
								mServiceIntent.setData(Uri.parse(filename+url));
								startService(mServiceIntent);
							}
						}
					}

				}
			}
			catch(JSONException e){
				Log.i("devlog_test", "json fetch exception");
			}
		}
	}
	
	/**
	 * Reports the unlock of one subscription to the server, then hands the stored coin parameters
	 * to consumeCoins only if the server confirms.
	 */
	public class addUnlockedQuiz extends AsyncTask<String, Void, Integer>{
		
		DefaultHttpClient httpclient = new DefaultHttpClient();
		String jsonString = "";	
		Integer status = 0;
		String[] consumeParams;
		
		/**
		 * Keeps the parameters for consumeCoins; they are not used by this task's own request.
		 */
		addUnlockedQuiz(String[] consumeParams) {
			this.consumeParams = consumeParams;
		}
		
		@Override
		protected Integer doInBackground(String... params) {
			String Post_str;
			String url = Utils.SERVER_URL + "Query.jsp";
			StringEntity se;
			try {
				// The argument passed to execute becomes subscription_id, next to the current
				// user's id.
				Post_str = url+"?action=add_unlocked_quiz_info&user_id="+Utils.getUserID(PrelaunchActivity.QuizContext)+"&subscription_id="+params[0];
				
				se = new StringEntity(Post_str);
				HttpPost httpost = new HttpPost(Post_str);
				httpost.setEntity(se);
				httpost.setHeader("Accept", "application/json");
				httpost.setHeader("Content-type", "application/json");
				
				HttpResponse httpResponse = httpclient.execute(httpost);          
	               
	            jsonString = EntityUtils.toString(httpResponse.getEntity());
			} catch (Exception e) {
				
			}
			
			// jsonString starts as "" so it is never null here; an empty body fails to parse and
			// status stays 0.
			if(jsonString != null){
				try {
					JSONObject jsonObject = new JSONObject(jsonString);
					
					// Only an integer status of exactly 1 counts as a confirmed unlock.
					if(jsonObject != null && jsonObject.has("status") && jsonObject.getInt("status") == 1){
						status = 1;
						
						Log.i("devlog_addUnlockedQuiz", "quiz unlock added successfully");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			return status;	
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			
			Log.i("devlog_addQuizPerformance", result+" unlock status");
			// Reads the status field, which holds the same value as result.
			if(status == 1)
				new consumeCoins().execute(consumeParams);
		}	 
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Removes the pending poll so it never runs while stopped; onStart posts a new one.
		handler.removeCallbacks(runnable);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		try {
			// Because onResume always clears the flag first, every pause that follows a resume
			// pauses the music.
			if(!continueBGMusic)
				MusicManager.pause();
		} catch (Exception e) {
		}

	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Closes only the controller currently in dbHelper, which is the one created last.
		if (dbHelper != null) dbHelper.close();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		try {
			continueBGMusic = false;
			// Clears the flag and starts this screen's track on every resume; any error from the
			// music manager is ignored.
			MusicManager.start(this, R.raw.music3);
		} catch (Exception e) {
		}

	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		      // Back goes to ListPageActivity after finishing this screen; other keys return false
		      // without calling the superclass.
		      if (keyCode == KeyEvent.KEYCODE_BACK) {
		    	  
		    	  Intent intent = new Intent(ListExpansionActivity.this, ListPageActivity.class);
		    	  finish();
		    	  startActivity(intent);
		          return true;
		      }

		      return false;
	}
	
}
