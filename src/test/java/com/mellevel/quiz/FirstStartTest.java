/*
 * Tests the first start: the splash, the purchase service, the user guide, and what the guide
 * sends to the stub server. The guide's next button must store the name and email on the server
 * under the user id kept in preferences. An invalid email must show an alert and start nothing
 * until the alert's button is pressed.
 */
package com.mellevel.quiz;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.mellevel.quiz.server.QuizServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class FirstStartTest extends QuizHost {

    @Test
    public void guideSavesNameAndEmailOnTheServerThenGoesHome() throws Exception {
        UserGuideActivity guide;
        // Holding the server object's lock keeps the stub server's answers back until the block
        // ends, so user_id is awaited only once the guide exists.
        synchronized (server) { // the server answers once the guide is open: the user id arrives a moment later
            Robolectric.buildActivity(PrelaunchActivity.class).setup();
            runService(PurchaseService.class);
            guide = next(UserGuideActivity.class);
        }
        waitFor(() -> prefs.getString("user_id", null) != null);
        String userId = prefs.getString("user_id", null);
        ((EditText) guide.findViewById(R.id.user_name)).setText("Ann");
        ((EditText) guide.findViewById(R.id.user_email)).setText("ann@example.com");
        guide.findViewById(R.id.textviewnext).performClick();
        // The user entry is fetched once; its name is then polled because the save goes through a
        // request answered on another thread.
        QuizServer.User user = server.users.get(userId);
        waitFor(() -> "Ann".equals(user.name));
        assertEquals("ann@example.com", user.email);
        next(HomeActivity.class);
    }

    @Test
    public void invalidEmailShowsTheAlertAndSkipGoesHome() throws Exception {
        UserGuideActivity guide = firstStart();
        ((EditText) guide.findViewById(R.id.user_email)).setText("not-an-email");
        guide.findViewById(R.id.textviewnext).performClick();
        // After an invalid email, the latest alert must read "Invalid email" and no activity may
        // have been started yet; only the alert's positive button leads on to Home.
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Invalid email", shadowOf(alert).getMessage().toString());
        assertNull(shadowOf(app).peekNextStartedActivity());
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        next(HomeActivity.class);
    }

    @Test
    public void anEmailWithASubdomainDigitsAndCapitalsIsSaved() throws Exception {
        UserGuideActivity guide = firstStart();
        ((EditText) guide.findViewById(R.id.user_email)).setText("ann@Mail.example-2.com");
        guide.findViewById(R.id.textviewnext).performClick();
        QuizServer.User user = server.users.get(prefs.getString("user_id", null));
        waitFor(() -> "ann@Mail.example-2.com".equals(user.email));
    }

    @Test
    public void cancelGoesHome() throws Exception {
        // home() taps the guide's cancel view and expects HomeActivity next, so calling it is the
        // whole check.
        home();
    }
}
