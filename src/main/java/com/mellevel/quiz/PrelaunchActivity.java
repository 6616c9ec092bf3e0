/*
 * Runs the splash screen. It starts crash reporting, app-event logging and install tracking, and
 * sizes the logo and loading images from the screen's pixel size. It also saves the application
 * and base contexts in static fields that other screens read, and starts PurchaseService. A
 * background thread then waits about two seconds and replaces this screen with UserGuideActivity
 * on the first launch, or with HomeActivity afterwards, based on the first_time preference.
 * Background music follows the same onResume and onPause flag pattern as LeaderBoardActivity.
 */
package com.mellevel.quiz;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.crashlytics.android.Crashlytics;
import com.facebook.AppEventsLogger;
import com.quiz.commons.Utils;
import com.tapstream.sdk.Config;
import com.tapstream.sdk.Tapstream;

import io.fabric.sdk.android.Fabric;

public class PrelaunchActivity extends Activity {

    Thread splashThread;
    String TAG = "SplashActivity";
    ImageView imagelogo, img_load;
    boolean continueBGMusic;
    /**
     * Read by LeaderBoardActivity's fetches when they build the user id; assigned in onCreate
     * before the splash thread starts.
     */
    public static Context QuizContext;
    public static Context QuizBaseContext;
    Boolean first_time;
    SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        continueBGMusic = true;
        setContentView(R.layout.activity_prelaunch);

        AppEventsLogger.activateApp(getApplicationContext(), "YOUR_FACEBOOK_APP_ID");
        imagelogo = (ImageView) findViewById(R.id.imagelogo);
        img_load = (ImageView) findViewById(R.id.img_load);

        Config config = new Config();
        Tapstream.create(getApplication(), "YOUR_TAPSTREAM_ACCOUNT", "YOUR_TAPSTREAM_SECRET", config);

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int height = displaymetrics.heightPixels;
        int width = displaymetrics.widthPixels;

        // For a 1080 by 1920 screen: top_margin is 192 and logo_height is 230. The logo's width is
        // 230 * 784 / 223 = 808 in integer math, so lr_margin is (1080 - 808) / 2 = 136.
        int top_margin = (int) (height * .10);
        int logo_height = (int) (height * .12);
        int lr_margin = (width - (logo_height * 784 / 223)) / 2;

        RelativeLayout.LayoutParams rl_logo = (RelativeLayout.LayoutParams) imagelogo.getLayoutParams();

        rl_logo.setMargins(lr_margin, top_margin, lr_margin, 0);
        rl_logo.height = logo_height;
        imagelogo.setLayoutParams(rl_logo);


        // The side margins treat the loading image as being as wide as it is high. On the same
        // screen it is 345 high, with margins of (1080 - 345) / 2 = 367 and a top margin of 1920 /
        // 5 = 384.
        logo_height = (int) (height * .18);
        lr_margin = (width - logo_height) / 2;

        RelativeLayout.LayoutParams linear = (RelativeLayout.LayoutParams) img_load.getLayoutParams();

        linear.setMargins(lr_margin, height / 5, lr_margin, 0);
        linear.height = logo_height;
        img_load.setLayoutParams(linear);

        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // The key is missing on a fresh install, so the default of true sends the first run to the
        // user guide; the thread stores false before leaving.
        first_time = prefs.getBoolean("first_time", true);
        QuizContext = getApplicationContext();
        QuizBaseContext = getBaseContext();
        Intent mServiceIntent = new Intent(PrelaunchActivity.this, PurchaseService.class);
        startService(mServiceIntent);
        if (Utils.isConnected(this)) {
            try {
                new Utils.addMetrics().execute("Splash");
            } catch (Exception e) {
            }
        }
        splashThread = new Thread() {
            @Override
            public void run() {
                try {
                    // Two one-second sleeps: waited goes 0, 1000, 2000, and then the loop ends.
                    int waited = 0;
                    // Splash screen pause time
                    while (waited < 2000) {
                        sleep(1000);
                        waited += 1000;
                    }
                } catch (InterruptedException e) {
                    // An interrupt still falls through to the finally block, so navigation always
                    // happens while this screen is alive.
                    Log.i(TAG, e.getCause().toString());
                } finally {
                    // Keeps a splash screen that was destroyed during the wait from launching the
                    // next screen.
                    if (isDestroyed()) return;

                    if (first_time) {
                    // Called for its effect with the application context; the returned id is not
                    // used here.
                    Utils.getUserID(QuizContext);

                        SharedPreferences.Editor prefsEditor = prefs.edit();
                        prefsEditor.putBoolean("first_time", false);
                        // commit writes synchronously, so the flag is stored before the next
                        // screen starts.
                        prefsEditor.commit();

                        Intent intent = new Intent(PrelaunchActivity.this, UserGuideActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        finish();
                        startActivity(intent);
                    }
                    else {
                        Intent intent = new Intent(PrelaunchActivity.this, HomeActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        finish();
                        startActivity(intent);
                    }

                }
            }
        };
        splashThread.start();

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Disabling the back button in this screen.
        return false;

    }

    @Override
    protected void onPause() {
        super.onPause();
        try{
            // continueBGMusic is true only between onCreate and the first onResume, so once the
            // screen has resumed, every pause stops the music.
            if(!continueBGMusic) {
                MusicManager.pause();
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        try{
            continueBGMusic = false;
            MusicManager.start(this, R.raw.music3);

        } catch (Exception e) {
        }

    }
}
