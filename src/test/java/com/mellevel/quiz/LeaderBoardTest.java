/*
 * Tests the leaderboard opened from Home's side menu: this user's total over all topics, the topic
 * list, and each topic's ranking dialog, all built from performances added to the stub server.
 * rankings() taps a row, waits until the dialog's list gets its adapter from the server's answer,
 * and flattens the dialog into one string, so a single assertEquals checks order, names and
 * scores.
 */
package com.mellevel.quiz;

import android.app.Dialog;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mellevel.quiz.database.QuizDatabaseController;
import com.mellevel.quiz.server.QuizServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;

public class LeaderBoardTest extends QuizHost {

    @Test
    public void leaderboardShowsTheScoreTheTopicsAndEachTopicsRankings() throws Exception {
        HomeActivity home = home();
        String me = prefs.getString("user_id", null);
        // A second user "2000" named Bob is added; computeIfAbsent reuses the entry if the server
        // already holds one.
        server.users.computeIfAbsent("2000", k -> new QuizServer.User()).name = "Bob";
        // Totals: this user has 3000 on topic 1 and 500 on topic 2, 3500 in all; Bob has 2000 +
        // 700 = 2700, so this user leads All Topics and Bob leads Texting Lingo.
        played(me, 1, 3000);
        played(me, 2, 500);
        played("2000", 2, 2000);
        played("2000", 8, 700);
        // The menu is used only once all seven topic rows are in the local database.
        waitFor(() -> new QuizDatabaseController(app).getAllSubscriptions(null).size() == 7);
        ListView menu = home.findViewById(R.id.menu_items_list);
        menu.performItemClick(null, 2, 2);
        LeaderBoardActivity board = next(LeaderBoardActivity.class);
        TextView score = board.findViewById(R.id.textView1);
        waitFor(() -> "3500".equals(score.getText().toString()));
        assertEquals("You are in the top 50% among all users", ((TextView) board.findViewById(R.id.textView2)).getText().toString());
        ListView topics = board.findViewById(R.id.quiz_list);
        assertEquals("All Topics Confuse Me! Texting Lingo Love Bites Anagrams",
                topics.getAdapter().getItem(0) + " " + topics.getAdapter().getItem(1) + " " + topics.getAdapter().getItem(2)
                        + " " + topics.getAdapter().getItem(3) + " " + topics.getAdapter().getItem(4));
        // A user with no name is expected to show as "User" followed by the id.
        assertEquals("Texting Lingo: 500; 1 Bob 2000, 2 User" + me + " 500", rankings(topics, 2));
        assertEquals("Confuse Me!: 3000; 1 User" + me + " 3000", rankings(topics, 1));
        assertEquals("All Topics: 3500; 1 User" + me + " 3500, 2 Bob 2700", rankings(topics, 0));
        // Row 7 is Count the Corners, where this user has no points: the score reads 0 and only
        // Bob is ranked.
        assertEquals("Count the Corners: 0; 1 Bob 700", rankings(topics, 7));
    }

    private void played(String user, int topic, int points) {
        QuizServer.Performance p = new QuizServer.Performance();
        p.user = user;
        p.topic = topic;
        p.points = points;
        server.performances.add(p);
    }

    /** Taps a topic and reads its dialog: name, the user's score, then each row's rank, name and score. */
    private String rankings(ListView topics, int row) throws Exception {
        // The latest dialog is read right after the click, so the click must have shown it
        // already.
        topics.performItemClick(null, row, row);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = dialog.findViewById(R.id.dialog_quiz_list);
        waitFor(() -> list.getAdapter() != null);
        StringBuilder b = new StringBuilder(text(dialog.findViewById(R.id.dialog_quizname)) + ": "
                + text(dialog.findViewById(R.id.dialog_score)) + ";");
        ListAdapter rows = list.getAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            View v = rows.getView(i, null, list);
            b.append(i == 0 ? " " : ", ").append(text(v.findViewById(R.id.rank))).append(' ')
                    .append(text(v.findViewById(R.id.name))).append(' ').append(text(v.findViewById(R.id.score)));
        }
        dialog.dismiss();
        return b.toString();
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }
}
