/*
 * Keeps one shared looping background player: start creates it on first use and resumes it if
 * stopped, and pause halts it only while it plays.
 */
package com.mellevel.quiz;

import android.content.Context;
import android.media.MediaPlayer;

public class MusicManager {
	static MediaPlayer player;

	public static void start(Context context, int rawId) {
		if (player == null) {
			// The application context is passed so the long-lived static player does not hold on
			// to the calling screen.
			player = MediaPlayer.create(context.getApplicationContext(), rawId);
			player.setLooping(true);
		}
		if (!player.isPlaying())
			player.start();
	}

	public static void pause() {
		if (player != null && player.isPlaying())
			player.pause();
	}
}
