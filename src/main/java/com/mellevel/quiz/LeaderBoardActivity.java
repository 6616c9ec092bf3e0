/*
 * Shows the player's leaderboard standing. onCreate builds a topic list from the subscriptions in
 * the local database, with "All Topics" first, and starts scorefetch to fill in the overall score,
 * percentile and last-updated text. Tapping a row opens Ranking_dialog, which starts
 * dialog_scorefetch for that topic's id and fills the dialog's list with one Ranking per returned
 * entry. Both tasks send the same query to the server and differ only in quiz_id. Each does its
 * network work off the UI thread and touches views only in onPostExecute. Background music is
 * started in onResume and paused in onPause through the continueBGMusic flag.
 */
package com.mellevel.quiz;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.mellevel.quiz.database.QuizDatabaseController;
import com.quiz.adapter.LeaderBoard_Adapter;
import com.quiz.adapter.SubscribedAdapter;
import com.quiz.bean.Ranking;
import com.quiz.bean.Subscription;
import com.quiz.commons.Utils;
import com.quiz.custom.QuizTracker;

import java.util.ArrayList;
import java.util.List;

import net.simonvt.menudrawer.MenuDrawer;
import net.simonvt.menudrawer.Position;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class LeaderBoardActivity extends Activity {
    private MenuDrawer mMenuDrawer;
    TextView topic_name, score, top_users, last_updated, list_item, dialog_score;
    ListView quiz_list;
    QuizDatabaseController dbHelper;
    /**
     * Set true in onCreate but false in every onResume, so onPause pauses the music whenever it
     * follows a resume.
     */
    boolean continueBGMusic;

    RelativeLayout rl_leader;
    List<Subscription> unlocked;
    /**
     * Row titles for quiz_list: index 0 is "All Topics" and index i holds the title for
     * lockedItems.get(i - 1).
     */
    ArrayList<String> list;
    ArrayList<Ranking> Ranklist;
    ArrayAdapter<String> adp, dialog_adp;
    /**
     * Ids from the database, in the same order as the titles in list after its first row; the tap
     * handler maps rows back to them by position.
     */
    ArrayList<Integer> lockedItems = null;
    List<Subscription> newDbList;
    SubscribedAdapter adap_sub;
    /**
     * The last quiz id string written by a dialog_scorefetch in its background step, then read
     * back when that task builds its query.
     */
    String pos;
    /**
     * Views of the most recently opened dialog; each dialog_scorefetch copies them, with Ranklist,
     * when it is constructed.
     */
    ListView dialog_quiz_list = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        continueBGMusic = true;

        // The drawer wraps the activity content, so the layout is set through mMenuDrawer rather
        // than setContentView, and the lookups below depend on it having been set.
        mMenuDrawer = MenuDrawer.attach(this,
                MenuDrawer.Type.BEHIND, Position.LEFT, MenuDrawer.MENU_DRAG_CONTENT);
        mMenuDrawer.setContentView(R.layout.activity_leaderboard);
        Utils.addMenuView(this, mMenuDrawer);
        score = (TextView) findViewById(R.id.textView1);
        rl_leader = (RelativeLayout) findViewById(R.id.rl_leader);
        top_users = (TextView) findViewById(R.id.textView2);
        topic_name = (TextView) findViewById(R.id.textView4);
        topic_name.setText("Tap topic name to see leaderboard standings");
        ImageView menuButton = (ImageView) findViewById(R.id.menu);

        quiz_list = (ListView) findViewById(R.id.quiz_list);

        list_item = (TextView) findViewById(R.id.quiz_name);
        last_updated = (TextView) findViewById(R.id.lastupdated);

        // Any exception from the analytics hit is swallowed, so tracking problems do not stop the
        // screen from being built.
        try {
            Tracker t = ((QuizTracker) getApplication()).getTracker(QuizTracker.TrackerName.APP_TRACKER);
            t.setScreenName("RankingScreen");
            t.setAppVersion(Utils.appVersion());
            t.send(new HitBuilders.AppViewBuilder().build());
        } catch (Exception e) {

        }
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                mMenuDrawer.toggleMenu();
            }
        });
        lockedItems = new ArrayList<Integer>();
        newDbList = new ArrayList<Subscription>();

        dbHelper = new QuizDatabaseController(getBaseContext());
        // Replaces the empty list made above with the list from getAllSubscriptions; its entries
        // are the ids whose details are looked up next.
        lockedItems = dbHelper.getAllSubscriptions(null);

        list = new ArrayList<String>();
        list.add(0, "All Topics");

        // If a lookup throws, the loop stops and list keeps only the titles added so far, still in
        // lockedItems order, so the position-to-id mapping used on tap still holds for every row
        // shown.
        try {
            for (int i = 0; i < lockedItems.size(); i++) {
                dbHelper = new QuizDatabaseController(getBaseContext());
                Subscription t = dbHelper.getsubscriptionDetails(lockedItems
                        .get(i));
                newDbList.add(t);
                list.add(t.getTitle());
            }
        } catch (Exception e) {
        }

        // Without a connection the overall score is not requested and no spinner is added, but the
        // topic list adapter below is still set.
        if (Utils.isConnected(LeaderBoardActivity.this)) {

            // execute runs onPreExecute on the UI thread before returning, so the spinner is added
            // to rl_leader while onCreate is still running.
            new scorefetch().execute();

        } else {
            Toast.makeText(
                    getBaseContext(),
                    "Network not available. Please connect and try again.",
                    3000).show();

        }

        adp = new ArrayAdapter<String>(this, R.layout.leader_board_quizlist,
                R.id.quiz_name, list);

        // The adapter is set on the UI thread during onCreate, so it is in place before
        // scorefetch's onPostExecute can run and make the list visible.
        quiz_list.setAdapter(adp);
        // Position 0 requests quiz_id=0, the same value the overall fetch sends for "All Topics";
        // position i (i >= 1) requests the topic lockedItems.get(i - 1).
        quiz_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // Connectivity is checked again on each tap, because it may have changed since the
                // screen opened.
                if (Utils.isConnected(LeaderBoardActivity.this)) {

                    if (position == 0) {
                        Ranking_dialog(list.get(position), 0);
                    } else {
                        Ranking_dialog(list.get(position), lockedItems.get(position - 1));
                    }

                } else {
                    Toast.makeText(
                            getBaseContext(),
                            "Network not available. Please connect and try again.",
                            3000).show();

                }


            }
        });
    }

    /**
     * Builds a new dialog on every tap. dialog_quiz_list, dialog_score and Ranklist are fields
     * that get overwritten each time; the fetch started here keeps those of its own dialog.
     */
    @SuppressWarnings("deprecation")
    void Ranking_dialog(String topicName, int quizId) {
        final Dialog dialog = new Dialog(this);
        // requestWindowFeature must come before setContentView; Android throws if the feature is
        // requested after content is added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_dialog_leaderboard);
        // Replaces the default dialog background with a transparent one, so only what the layout
        // itself draws is visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        ImageView cancel = (ImageView) dialog.findViewById(R.id.dialog_cancel);
        dialog_quiz_list = (ListView) dialog.findViewById(R.id.dialog_quiz_list);
        TextView dialog_quiz_name = (TextView) dialog.findViewById(R.id.dialog_quizname);
        dialog_quiz_name.setText(topicName);
        dialog_score = (TextView) dialog.findViewById(R.id.dialog_score);

        // A fresh list for each dialog. It and the two views above must be assigned before the
        // task is constructed on the next line, because the task copies these fields at that
        // moment.
        Ranklist = new ArrayList<Ranking>();
        // The topic's id (0 for All Topics) is sent as the quiz_id query value.
        new dialog_scorefetch().execute(Integer.toString(quizId));

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
        // Lets the back key dismiss the dialog as well as the cancel image.
        dialog.setCancelable(true);

    }

    /**
     * Back finishes this screen and starts HomeActivity, returning true to consume the key. Every
     * other key returns false without reaching the superclass handler.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {


        if (keyCode == KeyEvent.KEYCODE_BACK) {

            Intent HomeScreen = new Intent(this, HomeActivity.class);

            finish();
            startActivity(HomeScreen);
            return true;
        }

        return false;
    }

    @Override
    public void onResume() {
        super.onResume();

        try {
            continueBGMusic = false;
            // Any exception from starting the music is ignored, so sound problems do not affect
            // the screen.
            MusicManager.start(this, R.raw.music3);

        } catch (Exception e) {
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {

            if (!continueBGMusic) {

                MusicManager.pause();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Fetches the overall score and percentile (quiz_id=0). The spinner it adds is hidden when the
     * response parses and has status 1, or with a message when it does not parse.
     */
    public class scorefetch extends AsyncTask<String, Void, String> {
        /**
         * Each task makes its own client and spinner in the constructor; jsonString starts empty
         * and keeps that value if the request throws.
         */
        DefaultHttpClient httpclient;
        String jsonString;
        ProgressBar pd;

        public scorefetch() {
            httpclient = new DefaultHttpClient();
            jsonString = "";
            pd = new ProgressBar(LeaderBoardActivity.this, null, android.R.attr.progressBarStyleLarge);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd.setIndeterminate(true);
            pd.setVisibility(View.VISIBLE);

            // A 50 by 50 pixel spinner centered in rl_leader. It is added on each execute and
            // afterwards only hidden, never removed.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(50, 50);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);

            rl_leader.addView(pd, params);
        }

        @Override
        protected String doInBackground(String... params) {

            try {

                // The query travels in the URL, and the same string is also attached as the POST
                // body under a JSON content type. quiz_id=0 asks for the overall standings.
                String Post_str = Utils.SERVER_URL + "Query.jsp?action=get_leaderboard_and_percentile_score&user_id=" + Utils.getUserID(PrelaunchActivity.QuizContext)
                        + "&quiz_id=0&appVersion="
                        + Utils.appVersion() + "&os=android" + Utils.androidOS;

                StringEntity se = new StringEntity(Post_str);
                HttpPost httpost = new HttpPost(Post_str);
                httpost.setEntity(se);
                httpost.setHeader("Accept", "application/json");
                httpost.setHeader("Content-type", "application/json");
                HttpResponse httpResponse = httpclient.execute(httpost);
                jsonString = EntityUtils.toString(httpResponse.getEntity());

            } catch (Exception e) {
            }

            // Any failure above leaves jsonString unchanged, and onPostExecute parses that field,
            // which holds the same string as its result argument.
            return jsonString;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            if (jsonString != null) {

                try {
                    // A body that is not a JSON object throws here and lands in the catch below,
                    // which hides the spinner and shows the network message.
                    JSONObject jsonObject = new JSONObject(jsonString);

                    if (jsonObject != null) {
                        // A reply without status, or with a status other than 1, leaves every view
                        // as it was, including the visible spinner.
                        if (jsonObject.has("status")) {
                            if (jsonObject.getInt("status") == 1) {
                                if (jsonObject.has("score"))
                                    score.setText(jsonObject
                                            .getString("score"));

                                // getString throws when show_percentile_score is absent, which
                                // sends a status-1 reply into the catch: the score text already
                                // set stays, but the visibility changes below are skipped. With a
                                // percentile of "12" the text reads "You are in the top 12% among
                                // all users".
                                if (jsonObject
                                        .getString("show_percentile_score")
                                        .equalsIgnoreCase("true")
                                        && jsonObject.has("percentile"))
                                    top_users.setText("You are in the top "
                                            + jsonObject
                                            .getString("percentile")
                                            + "% among all users");
                                if (jsonObject.has("last_updated_time")) {
                                    last_updated.setText("Last Updated : "
                                            + jsonObject
                                            .getString("last_updated_time"));
                                }
                                Log.i("Leader_board_api",
                                        "quiz unlock added successfully");

                                // The score views are revealed only on a status-1 reply; top_users
                                // is made visible only when a percentile was sent.
                                pd.setVisibility(View.GONE);
                                score.setVisibility(View.VISIBLE);
                                if (jsonObject.has("percentile"))
                                    top_users.setVisibility(View.VISIBLE);
                                topic_name.setVisibility(View.VISIBLE);
                                quiz_list.setVisibility(View.VISIBLE);
                                last_updated.setVisibility(View.VISIBLE);

                            }
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    pd.setVisibility(View.GONE);
                    Toast.makeText(
                            getBaseContext(),
                            "Network not available. Please connect and try again.",
                            Toast.LENGTH_LONG).show();
                }
            }

        }

    }

    /**
     * Fetches the rankings for one topic into the current dialog. Nothing in it is shown or changed
     * unless the status is 1.
     */
    public class dialog_scorefetch extends AsyncTask<String, Void, String> {
        DefaultHttpClient httpclient;
        String jsonString;
        // Taken when the fetch starts, so that a dialog opened later does not get these rankings
        ListView dialog_quiz_list = LeaderBoardActivity.this.dialog_quiz_list;
        TextView dialog_score = LeaderBoardActivity.this.dialog_score;
        ArrayList<Ranking> Ranklist = LeaderBoardActivity.this.Ranklist;

        public dialog_scorefetch() {
            httpclient = new DefaultHttpClient();
            jsonString = "";
        }

        @Override
        protected String doInBackground(String... params) {

            try {
                // Stores the requested id in the activity's pos field, and the query below reads
                // it from there, so an id of 0 requests the same overall standings as scorefetch.
                pos = params[0];

                String Post_str = Utils.SERVER_URL + "Query.jsp?action=get_leaderboard_and_percentile_score&user_id=" + Utils.getUserID(PrelaunchActivity.QuizContext)
                        + "&quiz_id=" + pos + "&appVersion="
                        + Utils.appVersion() + "&os=android" + Utils.androidOS;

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

            JSONObject jsonObject;
            try {
                if (jsonString != null) {
                    // A body that does not parse throws here; the catch then shows the network
                    // message and the dialog keeps its empty list.
                    jsonObject = new JSONObject(jsonString);

                    JSONObject jsonobject1;
                    if (jsonObject != null) {
                        if (jsonObject.has("status")) {
                            // Nothing in the dialog is filled unless status is 1.
                            if (jsonObject.getInt("status") == 1) {

                                if (jsonObject.has("score"))
                                    dialog_score.setText(jsonObject
                                            .getString("score"));

                                // p stays 0 when scores is missing, which leaves Ranklist empty
                                // and sets an adapter with no rows.
                                int p = 0;
                                if (jsonObject.has("scores"))
                                    p = jsonObject.getJSONArray("scores")
                                            .length();

                                for (int r = 0; r < p; r++) {
                                    jsonobject1 = (JSONObject) jsonObject
                                            .getJSONArray("scores").get(r);
                                    Ranking rankscore = new Ranking();
                                    // optString also gives an empty string for a missing name, so
                                    // such entries are named from user_id: a user_id of 42 becomes
                                    // "User42", and a missing user_id gives "User0" because optInt
                                    // returns 0.
                                    if (jsonobject1.optString("user_name")
                                            .equals("")) {
                                        rankscore.setName("User"
                                                + jsonobject1
                                                .optInt("user_id"));
                                    } else {
                                        rankscore.setName(jsonobject1
                                                .optString("user_name"));
                                    }

                                    // Rank and score are stored as text; a rank of 3 becomes "3",
                                    // and a missing one becomes "0".
                                    rankscore.setRank(""
                                            + jsonobject1.optInt("rank"));
                                    rankscore.setScore(""
                                            + jsonobject1.optInt("score"));
                                    // Ranklist is the list captured for this task's dialog, so the
                                    // rows go to the dialog that started this fetch.
                                    Ranklist.add(rankscore);
                                }

                                LeaderBoard_Adapter adapter = new LeaderBoard_Adapter(
                                        LeaderBoardActivity.this,
                                        R.layout.dialog_leaderboard_quizlist,
                                        Ranklist);
                                // The adapter is set once, after every entry has been added, so
                                // the list appears in a single step, in the order the server sent
                                // the scores.
                                dialog_quiz_list.setAdapter(adapter);

                            }
                        }
                    }

                }
            } catch (JSONException e) {
                // Reached when the body does not parse or a value read with a throwing getter is
                // missing or of the wrong kind.
                e.printStackTrace();
                Toast.makeText(
                        getBaseContext(),
                        "Network not available. Please connect and try again.",
                        Toast.LENGTH_LONG).show();
            }

        }

    }


}
