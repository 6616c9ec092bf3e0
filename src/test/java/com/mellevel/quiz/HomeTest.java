/*
 * Tests what HomeActivity shows: coins and title straight from preferences, then the featured
 * topic and the score fetched from the stub server, and the thumbnails and topic rows that three
 * DownloadService runs store. The second test rebuilds Home for each total score to check the
 * title boundaries.
 */
package com.mellevel.quiz;

import android.os.Environment;
import android.widget.TextView;

import com.mellevel.quiz.database.QuizDatabaseController;
import com.mellevel.quiz.server.QuizServer;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;

public class HomeTest extends QuizHost {

    static String text(HomeActivity home, int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    @Test
    public void homeShowsLocalDataThenServerTopicsAndScore() throws Exception {
        UserGuideActivity guide = firstStart();
        // A 777-point performance on topic 1 is added for this user before Home opens, so Home's
        // score field should read 777; Totalscore 12000 in preferences gives the title "Word
        // Intern".
        QuizServer.Performance played = new QuizServer.Performance();
        played.user = prefs.getString("user_id", null);
        played.topic = 1;
        played.points = 777;
        server.performances.add(played);
        prefs.edit().putInt("coins_count", 40).putInt("Totalscore", 12000).commit();
        guide.findViewById(R.id.text_cancel).performClick();
        HomeActivity home = next(HomeActivity.class);
        assertEquals("40", text(home, R.id.coins_count));
        assertEquals("Word Intern", text(home, R.id.ImageViewText));
        waitFor(() -> "Count the Corners".equals(text(home, R.id.text_featured)));
        waitFor(() -> "777".equals(text(home, R.id.user_score)));
        // Each runService call waits for the next service request and runs it; Home is expected to
        // make three.
        for (int i = 0; i < 3; i++)
            runService(DownloadService.class);
        File dir = new File(Environment.getExternalStorageDirectory(), ".com.mellevel.quiz/quiz");
        File thumb = new File("stubs/server/files/orange.png");
        // The featured thumbnail is checked by byte length against the stub file it is served
        // from; the other two only need to exist.
        waitFor(() -> new File(dir, "Count the Corners").length() == thumb.length()
                && new File(dir, "Shape Names").exists() && new File(dir, "Colour Names").exists());
        // Subscription ids 1 to 6 and 8 are expected, in that order.
        assertEquals(Arrays.asList(1, 2, 3, 4, 5, 6, 8), new QuizDatabaseController(app).getAllSubscriptions(null));
        assertEquals("Count the Corners", new QuizDatabaseController(app).getsubscriptionDetails(8).getTitle());
    }

    @Test
    public void titleFollowsTheTotalScore() {
        // Scores pair by index with titles and test each boundary from both sides, e.g. 9999 gives
        // Newbie and 10000 Word Intern, 149999 Expert and 150001 Professor.
        int[] scores = {9999, 10000, 29999, 30000, 74999, 75000, 149999, 150001};
        String[] titles = {"Newbie", "Word Intern", "Word Intern", "Word Master", "Word Master", "Expert", "Expert", "Professor"};
        for (int i = 0; i < scores.length; i++) {
            // commit() writes synchronously, so the new values are in place before the activity
            // below reads them.
            prefs.edit().putInt("coins_count", 1).putInt("Totalscore", scores[i]).commit();
            HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
            assertEquals(titles[i], text(home, R.id.ImageViewText));
        }
    }
}
