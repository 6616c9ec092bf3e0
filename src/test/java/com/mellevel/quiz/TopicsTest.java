/*
 * Tests the topic lists: subscribed and locked topics on the topics page, the view-all screens,
 * unlocking with coins, the buy dialog when coins fall short, the offline alert, and an unlock
 * whose server answer is held back. Coins are set both on the server's user and in preferences so
 * the two agree before any dialog reads them. tapYesWhileTheServerWaits holds the server's lock
 * from another thread, so the stub server's replies wait while Yes is tapped.
 */
package com.mellevel.quiz;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.mellevel.quiz.database.QuizDatabaseController;
import com.mellevel.quiz.server.QuizServer;
import com.quiz.bean.Subscription;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TopicsTest extends QuizHost {

    @Test
    public void topicsListsViewAllUnlockAndBuyDialog() throws Exception {
        HomeActivity home = home();
        // The lists are checked only once all seven topics are in the local database.
        waitFor(() -> new QuizDatabaseController(app).getAllSubscriptions(null).size() == 7);
        String userId = prefs.getString("user_id", null);
        // With 60 coins, unlocking Anagrams leaves 10, so the unlock costs 50.
        server.users.get(userId).coins = 60;
        prefs.edit().putInt("coins_count", 60).commit();
        home.findViewById(R.id.topics_text).performClick();

        ListPageActivity topics = next(ListPageActivity.class);
        assertEquals(Arrays.asList("Confuse Me!", "Texting Lingo", "Love Bites"), titles(topics, R.id.list_sub));
        assertEquals(Arrays.asList("Anagrams", "Shape Names", "Colour Names"), titles(topics, R.id.list_unsub));
        // View all must show the same three subscribed topics; back returns to a new topics page,
        // taken with next.
        topics.findViewById(R.id.viewAll).performClick();
        ListExpansionActivity all = next(ListExpansionActivity.class);
        assertEquals(Arrays.asList("Confuse Me!", "Texting Lingo", "Love Bites"), titles(all, R.id.list_expansion));
        all.findViewById(R.id.back).performClick();

        topics = next(ListPageActivity.class);
        // The first locked topic, Anagrams, with enough coins: Yes unlocks it on the server and
        // opens the expanded list with it added.
        tap(topics, R.id.list_unsub, 0);
        Dialog unlock = ShadowDialog.getLatestDialog();
        assertEquals("You have enough coins!", ((TextView) unlock.findViewById(R.id.textView1)).getText().toString());
        unlock.findViewById(R.id.button1).performClick();
        all = next(ListExpansionActivity.class);
        assertEquals(Arrays.asList("Confuse Me!", "Texting Lingo", "Love Bites", "Anagrams"), titles(all, R.id.list_expansion));
        assertTrue(server.users.get(userId).unlocked.contains(4));
        assertEquals(10, server.users.get(userId).coins);
        assertEquals(10, prefs.getInt("coins_count", 0));
        all.findViewById(R.id.back).performClick();

        // The locked view-all lists topics that are still locked, including Count the Corners,
        // which the topics page's locked list does not show.
        next(ListPageActivity.class).findViewById(R.id.lockedviewAll).performClick();
        all = next(ListExpansionActivity.class);
        assertEquals(Arrays.asList("Shape Names", "Colour Names", "Count the Corners"), titles(all, R.id.list_expansion));
        // Row 1, Colour Names, with only 10 coins left opens the buy dialog, whose button leads to
        // the premium screen.
        tap(all, R.id.list_expansion, 1);
        Dialog buy = ShadowDialog.getLatestDialog();
        assertEquals("You need more coins for this!", ((TextView) buy.findViewById(R.id.textView1)).getText().toString());
        buy.findViewById(R.id.button1).performClick();
        next(PremiumActivity.class);
    }

    @Test
    public void aTopicTappedOfflineCanBeTappedAgainOnceOnline() throws Exception {
        home().findViewById(R.id.topics_text).performClick();
        next(ListPageActivity.class).findViewById(R.id.viewAll).performClick();
        ListExpansionActivity all = next(ListExpansionActivity.class);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        ShadowConnectivityManager network = shadowOf(connectivity);
        // The online NetworkInfo is kept so it can be restored; with null the app sees no network.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        network.setActiveNetworkInfo(null);
        tap(all, R.id.list_expansion, 0);
        assertEquals("Network not available. Please connect and try again.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        network.setActiveNetworkInfo(online);
        // A second tap once online must open the quiz page, so the failed offline tap leaves
        // nothing in the way.
        tap(all, R.id.list_expansion, 0);
        next(QuizPageActivity.class);
    }

    @Test
    public void yesOnAnUnlockReturnsBeforeTheServerAnswers() throws Exception {
        HomeActivity home = home();
        waitFor(() -> new QuizDatabaseController(app).getAllSubscriptions(null).size() == 7);
        QuizServer.User user = server.users.get(prefs.getString("user_id", null));
        user.coins = 60;
        prefs.edit().putInt("coins_count", 60).commit();
        home.findViewById(R.id.topics_text).performClick();
        tap(next(ListPageActivity.class), R.id.list_unsub, 0);
        // Yes must return while the server is still held, so the unlock of topic 4 is not yet on
        // the server.
        tapYesWhileTheServerWaits();
        assertFalse(user.unlocked.contains(4));
        next(ListExpansionActivity.class).findViewById(R.id.back).performClick();

        next(ListPageActivity.class).findViewById(R.id.lockedviewAll).performClick();
        tap(next(ListExpansionActivity.class), R.id.list_expansion, 0);
        tapYesWhileTheServerWaits();
        assertFalse(user.unlocked.contains(5));
        // next waits until the expanded list starts, by which time the server has recorded topic
        // 5.
        next(ListExpansionActivity.class);
        assertTrue(user.unlocked.contains(5));
    }

    /** Taps Yes on the unlock dialog while the server holds every answer back for 3 s. */
    private void tapYesWhileTheServerWaits() throws InterruptedException {
        // The latch makes sure the holding thread owns the lock before Yes is tapped; without it
        // the tap could reach the server first.
        CountDownLatch held = new CountDownLatch(1);
        new Thread(() -> {
            synchronized (server) {
                held.countDown();
                try {
                    // The lock is held for 3 s; an interrupt only ends the hold early.
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                }
            }
        }).start();
        held.await();
        ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
    }

    /**
     * Reads the titles of a list's Subscription items in adapter order.
     */
    static List<String> titles(android.app.Activity screen, int listId) {
        ListView list = (ListView) screen.findViewById(listId);
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            titles.add(((Subscription) list.getAdapter().getItem(i)).getTitle());
        return titles;
    }

    /**
     * Clicks a list row, passing the view the adapter builds for it.
     */
    static void tap(android.app.Activity screen, int listId, int position) {
        ListView list = (ListView) screen.findViewById(listId);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }
}
