/*
 * Lets the user redeem a coupon code for coins. When the device is online, the apply button strips
 * spaces from the entry and runs couponOffer, which posts the code and the user id to the server's
 * ProcessCoupon.jsp on a background thread. onPostExecute parses the JSON reply. On status 1 it
 * stores the returned coin balance in default preferences under coins_count and shows a success
 * dialog; on status 0 it shows the server's error text with its error code. Closing the dialog
 * returns to HomeActivity only when the shown value is zero or more. The drawer, music and
 * back-key handling follow the same steps as the about screen.
 */
package com.mellevel.quiz;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.quiz.commons.Utils;
import com.quiz.custom.QuizTracker;

import net.simonvt.menudrawer.MenuDrawer;
import net.simonvt.menudrawer.Position;

import java.net.URLEncoder;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class CouponCodesActivity extends Activity{
	EditText coupon_text; TextView applyButton;
	/**
	 * coupon is written by the apply listener and read by couponOffer on its worker thread; prefs
	 * is the default shared preferences that hold the coin balance.
	 */
	String coupon; SharedPreferences prefs;
	/**
	 * The value shown by the latest coupon dialog, parsed from its first argument; its sign
	 * decides whether closing the dialog leaves this screen.
	 */
	int coins;
	boolean continueBGMusic;
	ImageView menuButton;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		continueBGMusic=true;
		mMenuDrawer = MenuDrawer.attach(this, MenuDrawer.Type.BEHIND, Position.LEFT, MenuDrawer.MENU_DRAG_CONTENT);
		mMenuDrawer.setContentView(R.layout.activity_coupons);
		
		 //** helps to add the left menu bar *//
		Utils.addMenuView(this, mMenuDrawer);
		
		prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		
		//** Analytics Screen Name Tracking**//
		try{
		QuizTracker quiztracker = (QuizTracker) getApplication();
		Tracker mGaTracker = quiztracker.getTracker(QuizTracker.TrackerName.APP_TRACKER);
		mGaTracker.setScreenName("OffersScreen");
		mGaTracker.setAppVersion(Utils.appVersion());
		mGaTracker.send(new HitBuilders.AppViewBuilder().build());
		}catch (Exception e) {}
		
		//** helps to add the metrics for Admin Analysis if the device is connected to internet
		if (Utils.isConnected(CouponCodesActivity.this))
		{
			// Usage metrics for this screen are sent only when a connection is present, and any
			// exception in starting them is ignored.
			try{
			new Utils.addMetrics().execute("OffersScreen");
			}catch (Exception e) {}
		}
		
		
		int resourceId = getResources().getIdentifier("navigation_bar_height", "dimen", "android");
		if(resourceId > 0)
		{
			int height = getResources().getDimensionPixelSize(resourceId);
		}
		// Status-bar and action-bar heights stay 0 when the resource or theme attribute is
		// missing; both are taken from the screen height to get the usable height below.
		int stbar_height=0;
		resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			stbar_height=getResources().getDimensionPixelSize(resourceId );
		}
		int actionBarHeight=0;
		TypedValue tv = new TypedValue();
		if (getTheme().resolveAttribute(android.R.attr.actionBarSize , tv, true)){
			actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data,getResources().getDisplayMetrics());
		}
		DisplayMetrics metrics = getResources().getDisplayMetrics();

		int width = metrics.widthPixels;
		int height = metrics.heightPixels;
		
		ImageView mimage = (ImageView) findViewById(R.id.logo_image1);
		RelativeLayout.LayoutParams layoutParams1;
		// Only margins are set on the logo: a top gap of 3% of usable height and a box 12% tall
		// and 3.5 times as wide, centred; with a usable height of 1000 and width 720, that is top
		// 30, height 120, width 420, sides (720 - 420) / 2 = 150 and bottom 1000 - 30 - 120 = 850.
		int actual_height=height-stbar_height-actionBarHeight;
		int top_space_pxls=(int)(actual_height*0.03);
		int logo_height=(int) (actual_height*0.12);
		int logo_width=(int)(logo_height*3.5);
		int margin_lr_pxls=(width-logo_width)/ 2;
		layoutParams1 = (RelativeLayout.LayoutParams) mimage.getLayoutParams();
		layoutParams1.setMargins(margin_lr_pxls, top_space_pxls, margin_lr_pxls, actual_height - top_space_pxls-logo_height);
		
        mimage.setLayoutParams(layoutParams1);	
		coupon_text= (EditText) findViewById(R.id.coupon_code);
		applyButton=(TextView) findViewById(R.id.text_Apply);
		
		ImageView img_load = (ImageView) findViewById(R.id.img_load);
        // The loading image's top margin is 95% of usable height, and its side margins centre a
        // width of 18% of usable height; with 1000 and 720 that is top 950 and sides (720 - 180) /
        // 2 = 270.
        int top_margin=(int) (actual_height*0.95);
        logo_height=(int)(actual_height*0.18);
        int lr_margin=(width-logo_height)/2;
        RelativeLayout.LayoutParams linear = (RelativeLayout.LayoutParams) img_load.getLayoutParams();
        linear.setMargins(lr_margin, top_margin, lr_margin, 0);
        img_load.setLayoutParams(linear);
        
		menuButton = (ImageView) findViewById(R.id.menu);
		menuButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) 
			{
				mMenuDrawer.toggleMenu();
			}
		});
		
		applyButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0) {
				if(Utils.isConnected(CouponCodesActivity.this))
				{
					// Trims the entry and removes all spaces, so " AB 12 " becomes "AB12"; the
					// request starts only when something is left.
					coupon=coupon_text.getText().toString().trim();
					coupon=coupon.replace(" ","");
					Log.d("coupon", ""+coupon);
					if(coupon.length()>0)
						new couponOffer().execute();
					else
						Toast.makeText(getBaseContext(),"Please enter coupon code",Toast.LENGTH_LONG).show();
				}
				else
				{
					// When offline, the entry is cleared after the toast.
					Toast.makeText(getBaseContext(),"Network not available. Please connect and try again.", 3000).show();
					coupon_text.setText("");
				}
			}
		});
	}

	/**
	 * text1 is a coin count or a negative error code and must be an integer string, because it is
	 * parsed into coins before any branch; text2 is the message for error codes.
	 */
	void coupon_offer_dialog(String text1,String text2)
	  {
		  
		  final Dialog dialog2 = new Dialog(this);
		  dialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
		  dialog2.setContentView(R.layout.custom_dialogue_box);
		  dialog2.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		  
		  ImageView icon = (ImageView) dialog2.findViewById(R.id.imageView1);
		  ImageView cancel= (ImageView) dialog2.findViewById(R.id.imageView2);
		  Button button1 = (Button) dialog2.findViewById(R.id.button1);
		  Button button2 = (Button) dialog2.findViewById(R.id.button2);
		  TextView tv1 =(TextView) dialog2.findViewById(R.id.textView1);
		  TextView tv2=(TextView) dialog2.findViewById(R.id.textView2);
		  TextView tv3 =(TextView) dialog2.findViewById(R.id.textView3);
		  // Both dialog buttons are hidden, so the close icon (or cancelling, once setCancelable
		  // is applied) is the only way out.
		  button1.setVisibility(View.GONE);
		  button2.setVisibility(View.GONE);
		  coins=Integer.parseInt(text1);
		// "-5" shows the used-coupon icon and "-1" to "-4" the wrong-coupon icon, each with text2
		// as the message; any other value, including other negatives such as "-6", takes the
		// success branch.
		if(text1.equalsIgnoreCase("-5")) 
		{
			icon.setImageResource(R.drawable.couponsused);
			tv1.setText("Oops!!");
			tv2.setText(text2);
			tv3.setVisibility(View.GONE);
		}
		else if (text1.equalsIgnoreCase("-1")  || text1.equalsIgnoreCase("-2") || 
			text1.equalsIgnoreCase("-3")  || text1.equalsIgnoreCase("-4")) 
		{
			icon.setImageResource(R.drawable.couponswrong);
			tv1.setText("Oops!!");
			tv2.setText(text2);
			tv3.setVisibility(View.GONE);
		}
		else{
			icon.setImageResource(R.drawable.couponsadded);
			tv1.setText("Congratulations!!");
			tv2.setText("Coupons Processed Successfully.");
			tv3.setText(text1+" coins added to your account.");
		}
		
		  cancel.setOnClickListener(new View.OnClickListener() {
		   
		   @Override
		   public void onClick(View v) {
			   // A value of 0 or more closes the dialog, finishes this screen and opens
			   // HomeActivity; a negative code only dismisses the dialog and leaves this screen
			   // open.
			   if(coins>=0){
		    dialog2.dismiss();
			Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
			CouponCodesActivity.this.finish();
			CouponCodesActivity.this.startActivity(intent);
		   }
		   else
			   dialog2.dismiss();
		   }
		  });

		  dialog2.show();
		  dialog2.setCancelable(true);
	  }
	
	/**
	 * Runs the request off the main thread; execute is called with no arguments, and the task
	 * reads the outer coupon field instead.
	 */
	public class couponOffer extends AsyncTask<String, Void, String> {

		DefaultHttpClient httpclient = new DefaultHttpClient();
		String jsonString="";

		@Override
		protected String doInBackground(String... params) {
			try {
				
				// The code is URL-encoded as UTF-8 and sent with the user id as query parameters;
				// the same string is also set as the request body.
				String Post_str = Utils.SERVER_URL + "ProcessCoupon.jsp?user_id="+Utils.getUserID(PrelaunchActivity.QuizContext)+"&code="+URLEncoder.encode(coupon, "UTF-8");
				StringEntity se = new StringEntity(Post_str);
				HttpPost httpost = new HttpPost(Post_str);

				httpost.setEntity(se);
				httpost.setHeader("Accept", "application/json");
				httpost.setHeader("Content-type", "application/json");

				HttpResponse httpResponse = httpclient.execute(httpost);
				HttpEntity httpEntity = httpResponse.getEntity();
				// If any step throws, jsonString stays empty, and parsing it in onPostExecute
				// raises a JSONException that leads to the network toast.
				jsonString = EntityUtils.toString(httpEntity);
			} catch (Exception e) {
			}
			return jsonString;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			 JSONObject jsonObject=null;

			try {
				if (null != jsonString) {
					jsonObject = new JSONObject(jsonString);
					if (null != jsonObject && jsonObject.has("status")) {
						// On status 1 the reply must also hold current_balance_of_coins; if it is
						// absent, getString throws and the catch below shows the toast.
						if(jsonObject.getInt("status")==1){
							if(jsonObject.has("no_of_coins_added")){
								String coins_added = jsonObject.getString("no_of_coins_added");
								String current_balance_of_coins = jsonObject.getString("current_balance_of_coins");			
								
								SharedPreferences.Editor prefsEditor = prefs.edit();
								// The stored balance is replaced with the server's figure rather
								// than added to locally, and commit writes it before the dialog
								// opens.
								prefsEditor.putInt("coins_count", Integer.parseInt(current_balance_of_coins));
								prefsEditor.commit();
								coupon_offer_dialog(coins_added,current_balance_of_coins);
							}
						}
						else if (jsonObject.getInt("status")==0) {
							if(jsonObject.has("error")){
								String error=jsonObject.getString("error");
								// error_code falls back to "-1" when the reply has none, so the
								// dialog shows it as a wrong coupon.
								String error_code=jsonObject.optString("error_code", "-1");
								
								coupon_offer_dialog(error_code,error);
							}
						}
						// The entry is cleared after any reply that has a status, including values
						// other than 0 and 1, which show no dialog.
						coupon_text.setText("");
					}					
				}
			} catch (JSONException e) {
				e.printStackTrace();			
				// A reply that is not valid JSON, including the empty string left by a failed
				// request, is reported with this network message.
				Toast.makeText(getBaseContext(),"Network not available. Please connect and try again.", Toast.LENGTH_LONG).show();
			}

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)  { 
	// Back finishes this screen and opens a new HomeActivity, consuming the key; other keys return
	// false.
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
	protected void onDestroy()
	{
		super.onDestroy();
	}
	@Override
	public void onResume() {
	super.onResume();
	try {
		// Cleared before starting the music, so onPause pauses it even if MusicManager.start
		// throws.
		continueBGMusic=false;
		MusicManager.start(this, R.raw.music3);
		}catch (Exception cnfe) { }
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
		}catch (Exception cnfe) { }
}
}
