package com.dorredex.androidapp;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.dorredex.androidapp.music.MusicPlay;

import java.util.function.BooleanSupplier;

import musicsite.MusicSite;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

final class Fixtures {
	/** Lets background threads run while the paused main looper is idled, until condition holds. */
	static void until(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("condition not met in 10 s");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Runs the music site's stand-in around each test. */
	static final class Site extends ExternalResource {
		MusicSite site;

		@Override
		protected void before() throws Exception {
			site = MusicSite.start();
		}

		@Override
		protected void after() {
			site.stop();
		}
	}

	/** Runs the music service, with the catalogue's song files known to the media player. */
	static void musicService() {
		for (String song : new String[] {"101", "102", "103"}) {
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://m.tunes-portal.example/files/"
					+ song + ".mp3"), new ShadowMediaPlayer.MediaInfo(200000, 0));
		}
		Robolectric.buildService(MusicPlay.class).create();
	}

	/** The player, opened on the site's song id with the music service running, once it plays. */
	static PlayActivity player(String id) {
		musicService();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayActivity.class)
				.putExtra(PlayActivity.MUSIC_ID_SHOW160_KEY, id);
		PlayActivity player = Robolectric.buildActivity(PlayActivity.class, intent).setup().get();
		ShowApplication app = ShowApplication.getInstance();
		until(() -> app.isPlaying() && String.valueOf(app.getPlayMusic().getId()).equals(id));
		return player;
	}
}
