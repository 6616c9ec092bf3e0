/*
 * Robolectric tests of the About screen, reached from the home menu. They check the version label,
 * the feedback mail chooser, opening the store page to rate, and the share dialog. They also check
 * the toasts shown when no app handles the rate link and when the network is down, and that
 * nothing starts in those cases.
 */
package com.mellevel.quiz;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AboutTest extends QuizHost {

    static final String STORE = "http://play.google.com/store/apps/details?id=com.mellevel.quiz";

    /**
     * Position 4 is zero-based, so this taps the fifth menu row; a null view is enough for the
     * click listener.
     */
    private AboutQuizActivity about() throws InterruptedException {
        ((ListView) home().findViewById(R.id.menu_items_list)).performItemClick(null, 4, 4);
        return next(AboutQuizActivity.class);
    }

    @Test
    public void showsVersionAndStartsFeedbackRateAndShare() throws Exception {
        AboutQuizActivity about = about();
        assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.version)).getText().toString());

        about.findViewById(R.id.btn_feedback).performClick();
        // Feedback wraps an ACTION_SEND mail in a chooser, so the mail itself is read from the
        // chooser's EXTRA_INTENT.
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertArrayEquals(new String[] {"feedback@quizapp.example"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("illustrate - WordQuiz : Feedback", email.getStringExtra(Intent.EXTRA_SUBJECT));

        // Registers an app that resolves the store view intent; without it the rate button shows a
        // toast instead of opening the page, as the second test checks.
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "com.android.vending";
        store.activityInfo.name = "Store";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(STORE)), store);
        about.findViewById(R.id.btn_rate).performClick();
        Intent rate = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(STORE, rate.getDataString());

        about.findViewById(R.id.btn_share).performClick();
        // Share opens a dialog rather than starting an activity, so it is read from the latest
        // dialog.
        AlertDialog share = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(share.isShowing());
        assertEquals("illustrate - WordQuiz", shadowOf(share).getTitle().toString());
        assertEquals("Have a look at this great new Quiz App", shadowOf(share).getMessage().toString());
    }

    @Test
    public void rateWithoutAStoreAndOfflineButtonsOnlyToast() throws Exception {
        AboutQuizActivity about = about();
        // No app is registered for the store link in this test, so rating falls back to a toast.
        about.findViewById(R.id.btn_rate).performClick();
        assertEquals("You already rated this app", ShadowToast.getTextOfLatestToast());

        // A null active network makes the device look offline; both buttons then toast before
        // doing anything else.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        for (int button : new int[] {R.id.btn_feedback, R.id.btn_rate}) {
            // Resetting before each click ensures the toast checked comes from this button and not
            // an earlier one.
            ShadowToast.reset();
            about.findViewById(button).performClick();
            assertEquals("Network not available. Please connect and try again.", ShadowToast.getTextOfLatestToast());
        }
        // Neither offline click, nor the rate click without a store, started an activity.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
