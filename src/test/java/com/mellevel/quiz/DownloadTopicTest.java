/*
 * Tests topic downloads and file fetching. Tapping a newly unlocked topic runs the fetch service,
 * which stores five questions with four answers each and marks the topic downloaded. Lists stay
 * tappable while a download runs. A closed full list stops reacting to the download. The star file
 * is saved by both download helpers when sent without a length, left absent when the connection
 * drops, and a blocked folder makes the download fail without a crash.
 */
package com.mellevel.quiz;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.ListAdapter;

import com.mellevel.quiz.database.QuizDatabaseController;
import com.quiz.bean.Answers;
import com.quiz.commons.DownloadInBackground;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DownloadTopicTest extends QuizHost {

    @Test
    public void tappingATopicNotYetDownloadedStoresItsQuestions() throws Exception {
        ListExpansionActivity all = unlockShapeNames();
        // After unlock, topic 5 is marked 1 and has no questions stored yet.
        assertEquals(1, new QuizDatabaseController(app).getsubscriptionDetails(5).getDownloaded());
        assertEquals(0, new QuizDatabaseController(app).show_totalQuestions(5));
        // Services recorded so far are cleared so the request from the tap below is the one
        // examined.
        shadowOf(app).clearStartedServices();

        TopicsTest.tap(all, R.id.list_expansion, 3);
        runService(fetchQuizDataService.class);
        // The downloaded mark moving to 2 shows the questions are stored. Then 5 questions, and
        // for question 501 four answers with only Circle flagged 1.
        waitFor(() -> new QuizDatabaseController(app).getsubscriptionDetails(5).getDownloaded() == 2);
        assertEquals(5, new QuizDatabaseController(app).show_totalQuestions(5));
        assertEquals("Which shape is this?", new QuizDatabaseController(app).getAllQuestionMaster(501).getQuestionDesc());
        List<Answers> answers = new QuizDatabaseController(app).getAnswers(5, 501, 0);
        assertEquals(4, answers.size());
        for (Answers a : answers)
            assertEquals(a.getAns_desc().equals("Circle") ? 1 : 0, a.getAns_is_answ());
    }

    @Test
    public void aTopicWhoseDownloadStartedLeavesTheListsTappable() throws Exception {
        ListExpansionActivity all = unlockShapeNames();
        TopicsTest.tap(all, R.id.list_expansion, 3);
        // Tapping row 0 while topic 5 is still downloading must still open a quiz.
        TopicsTest.tap(all, R.id.list_expansion, 0);
        next(QuizPageActivity.class);

        ListPageActivity topics = Robolectric.buildActivity(ListPageActivity.class).setup().get();
        // The row is found by its title because its position in the topics list is not fixed.
        TopicsTest.tap(topics, R.id.list_sub, TopicsTest.titles(topics, R.id.list_sub).indexOf("Shape Names"));
        topics.findViewById(R.id.viewAll).performClick();
        next(ListExpansionActivity.class);
    }

    @Test
    public void theFullListStopsWatchingTheDownloadOnceClosed() throws Exception {
        firstStart();
        ShadowActivityManager services = shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE));
        ActivityManager.RunningServiceInfo download = new ActivityManager.RunningServiceInfo();
        download.service = new ComponentName(app, fetchQuizDataService.class);
        // A fake running download service makes the full list watch it. After the list is
        // destroyed the service is removed and 2 s pass. An unchanged adapter shows the closed
        // list no longer updates.
        services.setServices(Arrays.asList(download));
        ActivityController<ListExpansionActivity> all = Robolectric.buildActivity(ListExpansionActivity.class,
                new Intent(app, ListExpansionActivity.class).putExtra("Subscribed", "true")).setup();
        ListAdapter shown = ListExpansionActivity.list_expand.getAdapter();
        all.pause().stop().destroy();
        services.setServices(new ArrayList<ActivityManager.RunningServiceInfo>());
        clock(2000);
        assertSame(shown, ListExpansionActivity.list_expand.getAdapter());
    }

    /**
     * Path under external storage where DownloadService is expected to save the star file.
     */
    private static final String SAVED_STAR = ".com.mellevel.quiz/quiz/star";

    private static File stored(String path) {
        return new File(Environment.getExternalStorageDirectory(), path);
    }

    /** Both download helpers fetch the star picture (219 bytes): DownloadInBackground to path, DownloadService to SAVED_STAR. */
    private boolean fetchStar(String path) {
        // DownloadService is driven straight through onHandleIntent with a data string of the
        // prefix star. followed by the file URL, without a service lifecycle.
        Robolectric.buildService(DownloadService.class).get()
                .onHandleIntent(new Intent().setData(Uri.parse("star." + server.url() + "files/star.png")));
        // Only the DownloadInBackground result is returned; the DownloadService outcome is checked
        // through its file.
        return new DownloadInBackground().downloadFileSync(server.url() + "files/star.png", path, false, "");
    }

    @Test
    public void aFileAlreadyOnStorageCountsAsDownloaded() throws Exception {
        // An existing empty file is enough for a true result, though it is not the 219-byte
        // picture.
        assertTrue(stored("star.png").createNewFile());
        assertTrue(new DownloadInBackground().downloadFileSync(server.url() + "files/star.png", "star.png", false, ""));
    }

    @Test
    public void filesSentWithoutALengthAreWritten() {
        // The largest cut-off lets the server send the whole file chunked with no length; both
        // copies must hold all 219 bytes.
        server.chunkedFileBytes = Integer.MAX_VALUE;
        assertTrue(fetchStar("star.png"));
        assertEquals(219, stored("star.png").length());
        assertEquals(219, stored(SAVED_STAR).length());
    }

    @Test
    public void aDroppedConnectionLeavesNoPartFileBehind() {
        // Cutting the chunked body at 100 of 219 bytes drops the connection; neither helper may
        // leave a partial file.
        server.chunkedFileBytes = 100;
        assertFalse(fetchStar("star.png"));
        assertFalse(stored("star.png").exists());
        assertFalse(stored(SAVED_STAR).exists());
    }

    @Test
    public void aFolderThatCannotBeMadeFailsTheDownloadWithoutACrash() throws Exception {
        // A plain file where the folder should be makes creating the folder impossible; the fetch
        // must return false instead of throwing.
        assertTrue(stored(".com.mellevel.quiz").createNewFile());
        assertFalse(fetchStar(SAVED_STAR));
    }

    /** Home, Topics, Shape Names unlocked for its 10 coins: the full list it opens. */
    private ListExpansionActivity unlockShapeNames() throws InterruptedException {
        HomeActivity home = home();
        // Waits for seven topics, then sets 10 coins on the server and locally so the unlock can
        // be paid. It taps the second locked row and confirms with button1.
        waitFor(() -> new QuizDatabaseController(app).getAllSubscriptions(null).size() == 7);
        server.users.get(prefs.getString("user_id", null)).coins = 10;
        prefs.edit().putInt("coins_count", 10).commit();
        home.findViewById(R.id.topics_text).performClick();
        TopicsTest.tap(next(ListPageActivity.class), R.id.list_unsub, 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
        return next(ListExpansionActivity.class);
    }
}
