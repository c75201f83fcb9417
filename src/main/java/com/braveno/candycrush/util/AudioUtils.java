/*
 * Plays sounds and music from the shared asset manager, at the platform's volume as a fraction of
 * its maximum. Playback is skipped when the stored "sound" or "music" setting is off; both default
 * to on. Any error is logged rather than thrown.
 */
package com.braveno.candycrush.util;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.braveno.app.App;

public class AudioUtils {
	public static void playSound(String name) {
		if (!App.store.getBoolean("sound", true)) {
			return;
		}
		try {
			Sound sound = App.assets.get(name, Sound.class);
			if (sound != null) {
				// Volume is a 0..1 ratio: a platform volume of 6 out of a maximum of 15 plays at
				// 0.4.
				sound.play(App.platform.getVolume() / App.platform.getMaxVolume());
			}
		} catch (Exception e) {
			Gdx.app.error("AudioUtils", e.getMessage(), e);
		}
	}

	public static void playMusic(String filename, boolean looping) {
		if (!App.store.getBoolean("music", true)) {
			return;
		}
		try {
			Music music = App.assets.get(filename, Music.class);
			// A track that is already playing is left as it is, so calling this again does not
			// restart it.
			if (!music.isPlaying()) {
				music.setVolume(App.platform.getVolume() / App.platform.getMaxVolume());
				music.setLooping(looping);
				music.play();
			}
		} catch (Exception e) {
			Gdx.app.error("AudioUtils", e.getMessage(), e);
		}
	}

	/**
	 * Stops the track even when music is turned off in the settings.
	 */
	public static void stopMusic(String filename) {
		try {
			Music music = App.assets.get(filename, Music.class);
			if (music.isPlaying()) {
				music.stop();
			}
		} catch (Exception e) {
			Gdx.app.error("AudioUtils", e.getMessage(), e);
		}
	}
}
