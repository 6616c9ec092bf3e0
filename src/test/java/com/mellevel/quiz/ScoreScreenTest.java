/*
 * Tests ScoreActivity opened directly with the extras the quiz page passes, after pickLoveBites
 * has gone Home, Topics and tapped the Love Bites row, so the screen reports on that topic.
 * scoreScreen builds a new screen per call while the total score accumulates across calls within a
 * test, which the level and title checks rely on. Dialogs are read through ShadowDialog, and the
 * level through ProgressWheel's private text field.
 */
package com.mellevel.quiz;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.mellevel.quiz.server.QuizServer;
import com.quiz.custom.ProgressWheel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ScoreScreenTest extends QuizHost {

    @Before
    @After
    public void noRatingPrompt() {
        // Reset both before and after each test, so no test inherits a count from another.
        ScoreActivity.countoflove = 0; // static: after five score screens in one JVM the rating prompt shows
    }

    @Test
    public void scoreScreenShowsTheGameSendsItAndGoesOn() throws Exception {
        pickLoveBites();
        // 5400 points with 3 of 5 right: the screen shows 3 right and 5 - 3 = 2 wrong, and, as the
        // first game, a total equal to the score.
        ScoreActivity score = scoreScreen(5400, 3);
        assertEquals("Love Bites", text(score, R.id.title));
        assertEquals("5400", text(score, R.id.txt_score_played));
        assertEquals("5400", text(score, R.id.txt_totalscore));
        assertEquals("3", text(score, R.id.text_correct));
        assertEquals("2", text(score, R.id.text_false));
        // The title banner reflects the total before this game, 0, hence Newbie.
        assertEquals("Newbie", banner());
        waitFor(() -> "Top 100% in Love Bites".equals(text(score, R.id.text_leader)));
        score.findViewById(R.id.image_share).performClick();
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString().endsWith("now in the Top 100% in Love Bites"));
        String me = prefs.getString("user_id", null);
        QuizServer.Performance played = server.performances.get(0);
        // The server's first performance must hold this user, topic 3, 3 right, 2 wrong and 5400
        // points.
        assertEquals(me + " 3 3 2 5400", played.user + " " + played.topic + " " + played.right + " " + played.wrong + " " + played.points);
        // The game earns 5 coins, kept on the server and shown on screen.
        assertEquals(5, server.users.get(me).coins);
        assertEquals("5", text(score, R.id.text_total_dollar));
        score.findViewById(R.id.btn_play).performClick();
        // Play again must restart the same topic, passing quizID 3.
        assertEquals(3, next(QuizPageActivity.class).getIntent().getIntExtra("quizID", 0));
        score.findViewById(R.id.btn_topics).performClick();
        next(ListPageActivity.class);
    }

    @Test
    public void aNewLevelEvery12000PointsAndItsShareKeepsTheLevelShown() throws Exception {
        pickLoveBites();
        // the share prompt last came two days ago, so a level-up offers it again
        prefs.edit().putLong("date_first_launch1", System.currentTimeMillis() - 2 * 86400000L).commit();
        // Totals run 11000, then 11500 (level 1), then 12500, past 12000, so level 2; another
        // 11500 makes 24000, level 3.
        scoreScreen(11000, 1);
        assertEquals("1", level(scoreScreen(500, 1)));
        int dialogs = ShadowDialog.getShownDialogs().size();
        ScoreActivity score = scoreScreen(1000, 1);
        assertEquals("12500", text(score, R.id.txt_totalscore));
        // The level-up adds two dialogs: the first holds the new level, the latest is the share
        // alert.
        assertEquals(dialogs + 2, ShadowDialog.getShownDialogs().size());
        assertEquals("  Level 2  ", text(ShadowDialog.getShownDialogs().get(dialogs), R.id.textView3));
        assertEquals("Yeee !! I cleared level 1  in quiz app. :) :)",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertEquals("2", level(score));
        assertEquals("3", level(scoreScreen(11500, 1)));
        assertEquals("  Level 3  ", text(ShadowDialog.getLatestDialog(), R.id.textView3));
    }

    @Test
    public void theTitleFollowsTheTotalScoreBeforeTheGame() throws Exception {
        pickLoveBites();
        // Each banner reflects the total before that game: 10000 gives Word Intern, 30000 Word
        // Master, 75000 Expert, 150002 Professor.
        scoreScreen(10000, 1);
        assertEquals("Newbie", banner());
        scoreScreen(20000, 1);
        assertEquals("Word Intern", banner());
        scoreScreen(45000, 1);
        assertEquals("Word Master", banner());
        scoreScreen(75002, 1);
        assertEquals("Expert", banner());
        scoreScreen(1, 1);
        assertEquals("Professor", banner());
    }

    /** Home, Topics, Love Bites: the list keeps the played topic as the app does (the game itself is played in ScoringTest). */
    private void pickLoveBites() throws Exception {
        home().findViewById(R.id.topics_text).performClick();
        ListView topics = next(ListPageActivity.class).findViewById(R.id.list_sub);
        // Row 2 of the subscribed list is Love Bites; the quiz page's intent is only consumed, not
        // built, so no game runs.
        topics.performItemClick(null, 2, 2);
        assertEquals(QuizPageActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /** The score screen as QuizPageActivity opens it after a game of questions 301..305. */
    private ScoreActivity scoreScreen(int points, int right) {
        HashMap<String, Boolean> answers = new HashMap<>();
        // Keys "301" to "305"; the first right ones map to true, e.g. right = 3 gives 301 to 303
        // true and 304, 305 false.
        for (int q = 1; q <= 5; q++) answers.put("30" + q, q <= right);
        Intent intent = new Intent(app, ScoreActivity.class).putExtra("Score", points).putExtra("hash", answers);
        return Robolectric.buildActivity(ScoreActivity.class, intent).setup().get();
    }

    /** The level on the score wheel, after its timer has written it. */
    private String level(ScoreActivity score) throws Exception {
        // idle(100) lets the wheel's timer write its text before the private field is read by
        // reflection.
        idle(100);
        Field text = ProgressWheel.class.getDeclaredField("text");
        text.setAccessible(true);
        return (String) text.get(score.findViewById(R.id.pw_spin_score));
    }

    private static String banner() {
        return text(ShadowDialog.getLatestDialog(), R.id.banner_text);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
