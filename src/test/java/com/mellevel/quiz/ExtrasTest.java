/*
 * Tests the home screen's extras. One side-menu item stores a login access token without starting
 * an activity, and logout removes it. Home broadcasts a push registration that a receiver handles.
 * The static background player keeps one instance across screens, pausing with the screen and
 * playing again on the next.
 */
package com.mellevel.quiz;

import android.content.Intent;
import android.media.MediaPlayer;

import androidx.test.platform.app.InstrumentationRegistry;

import com.quiz.commons.Utils;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ExtrasTest extends QuizHost {

    @Test
    public void facebookLoginFromTheMenuThenLogout() throws Exception {
        HomeActivity home = home();
        SideMenuTest.choose(home, 5);
        // Logging in stores an access token and starts no activity; logout clears it again.
        assertNotNull(prefs.getString("access_token", null));
        assertNull(shadowOf(app).peekNextStartedActivity());
        Utils.logoutFromFacebook(home);
        assertNull(prefs.getString("access_token", null));
    }

    @Test
    public void homeRegistersForPush() throws Exception {
        home();
        // The first broadcast carrying REGISTER_EVENT is the registration; its action suffix and a
        // matching receiver are checked.
        Intent registered = shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> i.hasExtra("REGISTER_EVENT")).findFirst().get();
        assertTrue(registered.getAction().endsWith(".com.arellomobile.android.push.REGISTER_BROAD_CAST_ACTION"));
        assertTrue(shadowOf(app).hasReceiverForIntent(registered));
    }

    @Test
    public void backgroundMusicPlaysAcrossScreens() throws Exception {
        // Robolectric's MediaPlayer can prepare only sources given media info, so the music
        // resource is registered before the home screen starts it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + R.raw.music3),
                new ShadowMediaPlayer.MediaInfo());
        HomeActivity home = home();
        MediaPlayer player = MusicManager.player;
        assertTrue(player.isPlaying());
        SideMenuTest.choose(home, 4);
        // Pausing home pauses the player; the About screen then plays the same static instance
        // rather than creating a new one.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(home);
        assertFalse(player.isPlaying());
        next(AboutQuizActivity.class);
        assertSame(player, MusicManager.player);
        assertTrue(player.isPlaying());
    }
}
