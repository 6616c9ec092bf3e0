package com.mellevel.quiz;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ListView;

import com.mellevel.quiz.server.QuizServer;
import com.quiz.bean.Subscription;
import com.quiz.commons.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part for the tests: the quiz server replacement on 127.0.0.1, the app pointed at it, and
 * the system's starting of the activities and services that the app asks for.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class QuizHost {

    /**
     * A fresh server, application and preferences for each test, set in startServer.
     */
    protected QuizServer server;
    protected Application app;
    protected SharedPreferences prefs;

    @Before
    public void startServer() throws Exception {
        server = QuizServer.start(0);
        // A static field, so it is set for every test, before any activity starts, to point at
        // this test's server.
        Utils.SERVER_URL = server.url();
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Lets the main looper and the real background threads run until done holds (30 s at most). */
    protected void waitFor(BooleanSupplier done) throws InterruptedException {
        // A 30 s real-time limit. Past it, the test fails with "timed out".
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Sleeping gives the real background threads time. Idling runs main-looper tasks due
            // within the next 20 ms, so both posted work and delays move on.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** Lets the app run for the given time. */
    protected void idle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        // Unlike clock(), real time passes here, so background threads keep working too.
        waitFor(() -> System.currentTimeMillis() >= end);
    }

    /** Moves the main looper's clock on at once, without waiting for real time. */
    protected void clock(long millis) {
        // No real time passes, so only main-thread timers move on. Background requests get no time
        // to finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Starts the activity the app asked for, as the system does, and checks that it is the expected one. */
    protected <T extends Activity> T next(Class<T> expected) throws InterruptedException {
        // The start may be asked for from a background callback, so this waits for it.
        // getNextStartedActivity then takes the intent off the queue, so each call sees the next
        // start in order.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        // setup() runs create, start and resume, as the system does before a screen shows.
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** Runs the service the app asked for, as the system does. */
    protected <T extends Service> T runService(Class<T> expected) throws InterruptedException {
        waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        // Start flags 0 and start id 1, as for a first start.
        return Robolectric.buildService(expected, intent).create().startCommand(0, 1).get();
    }

    /** A first start: the splash, then the user guide once the server has given this install its user id. */
    protected UserGuideActivity firstStart() throws InterruptedException {
        Robolectric.buildActivity(PrelaunchActivity.class).setup();
        runService(PurchaseService.class);
        UserGuideActivity guide = next(UserGuideActivity.class);
        waitFor(() -> prefs.getString("user_id", null) != null);
        return guide;
    }

    /** A first start, past the guide to Home. */
    protected HomeActivity home() throws InterruptedException {
        firstStart().findViewById(R.id.text_cancel).performClick();
        return next(HomeActivity.class);
    }

    /** Home, Topics, Love Bites. */
    protected QuizPageActivity loveBites(HomeActivity home) throws InterruptedException {
        home.findViewById(R.id.topics_text).performClick();
        ListView topics = next(ListPageActivity.class).findViewById(R.id.list_sub);
        // The row is looked up by title, so a change in the list's order doesn't matter.
        int row = 0;
        while (!"Love Bites".equals(((Subscription) topics.getItemAtPosition(row)).getTitle())) row++;
        // The row's view is passed, as a real tap would pass it.
        topics.performItemClick(topics.getAdapter().getView(row, null, topics), row, row);
        return next(QuizPageActivity.class);
    }
}
