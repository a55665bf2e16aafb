/*
 * Asserts nothing: its output is the printed tab list and the PNG, and the site server runs only
 * for the length of the single test method.
 */
package com.dorredex.androidapp;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TabHost;

import java.io.FileOutputStream;

import musicsite.MusicSite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowTabHost;

/**
 * Starts the app as Android does, ShowApplication and then the launcher ShowTabActivity, with the
 * music site's stand-in serving the site's addresses; prints the tabs and saves target/start.png.
 * Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		// The site is started before the activity so its proxy properties are set for requests
		// made during setup, and it is stopped in finally even if drawing fails.
		MusicSite site = MusicSite.start();
		try {
			ShowTabActivity activity = Robolectric.buildActivity(ShowTabActivity.class).setup().get();
			TabHost host = activity.getTabHost();
			ShadowTabHost shadow = shadowOf(host);
			System.out.println("current tab: " + host.getCurrentTabTag());
			for (String tag : new String[] {ShowTabActivity.HOME, ShowTabActivity.MANAGE,
					ShowTabActivity.SEARCH, ShowTabActivity.PLAYLIST, ShowTabActivity.SCAN,
					ShowTabActivity.DOWN, ShowTabActivity.RESULT, ShowTabActivity.SCAN_TIP}) {
				// Only tags with a spec are printed, since getSpecByTag gives null for a tag that
				// was never added.
				if (shadow.getSpecByTag(tag) != null) {
					System.out.println("tab " + tag + ": "
							+ shadowOf(shadow.getSpecByTag(tag)).getContentAsIntent().getComponent().getShortClassName());
				}
			}
			View decor = activity.getWindow().getDecorView();
			// The decor view has its laid-out size after setup, and native graphics mode makes
			// drawing produce real pixels; the PNG is written relative to the working directory,
			// whose target folder must exist.
			Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
			decor.draw(new Canvas(bitmap));
			try (FileOutputStream out = new FileOutputStream("target/start.png")) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("screenshot: target/start.png");
		} finally {
			site.stop();
		}
	}
}
