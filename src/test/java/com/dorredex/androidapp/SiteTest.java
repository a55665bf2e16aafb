/*
 * Exercises the app against the music site rule: the options-menu update check, downloads queued
 * through ShowApplication and carried out by DownLoadServer, the player's popup menu for flowers,
 * comments, sharing and download, and cover loading with its cached file. Site requests finish in
 * the background, so tests poll with Fixtures.until before asserting.
 */
package com.dorredex.androidapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorredex.androidapp.down.DownLoadInfo;
import com.dorredex.androidapp.down.DownLoadServer;
import com.dorredex.androidapp.music.Music;
import com.dorredex.androidapp.view.AutoLoadImageView;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SiteTest {
	@Rule
	public final Fixtures.Site site = new Fixtures.Site();
	private final ShowApplication app = ShowApplication.getInstance();

	@Test
	public void checkUpdateOffersNewerVersionForDownload() {
		ShowTabActivity tab = Robolectric.buildActivity(ShowTabActivity.class).setup().get();
		// Menu item 0 checks for updates; the dialog appears only after the site answers, and
		// accepting it opens the offered apk through a view intent.
		shadowOf(tab).clickMenuItem(0);
		Fixtures.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("检测到新版本是否更新？", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent view = shadowOf(tab).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://m.tunes-portal.example/files/app-1.1.apk", view.getDataString());
	}

	@Test
	public void checkUpdateSaysLatestOrFailed() {
		ShowTabActivity tab = Robolectric.buildActivity(ShowTabActivity.class).setup().get();
		// Version code 1 makes the site offer nothing newer; null makes it answer an HTML page
		// instead of version XML, which the app reports as a failed check.
		site.site.setVersionCode(1);
		shadowOf(tab).clickMenuItem(0);
		Fixtures.until(() -> "已经是最新版本！".equals(ShadowToast.getTextOfLatestToast()));
		site.site.setVersionCode(null);
		shadowOf(tab).clickMenuItem(0);
		Fixtures.until(() -> "检查更新失败！".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void downloadByIdStoresFileAndMarksSongCached() {
		Robolectric.buildService(DownLoadServer.class).create();
		app.startLoader("101");
		Fixtures.until(() -> app.getDownLoadList().size() == 1
				&& app.getDownLoadList().get(0).getStatus() == DownLoadInfo.STATUS_DONE);
		File file = new File(Environment.getExternalStorageDirectory(), "Show160/music/夜空.mp3");
		// The site answers an mp3 request with as many bytes as the song's Size entry, so 20480 is
		// song 101's size; the file is named after the song title under Show160/music.
		assertEquals(20480, file.length());
		assertEquals(file.getPath(), app.getDownLoadList().get(0).getFile());
		assertTrue(app.getDataBase().getSong("101").isCached());
	}

	@Test
	public void downloadRefusesCachedSongAndReportsUnknownId() {
		Robolectric.buildService(DownLoadServer.class).create();
		app.startLoader("101");
		// Waiting for the database row makes the second request see a finished song and be
		// refused; the unknown id 999 gets a 404 from the site, reported in a toast, and adds
		// nothing to the list.
		Fixtures.until(() -> app.getDataBase().getSong("101") != null);
		app.startLoader("101");
		assertEquals("已下载!", ShadowToast.getTextOfLatestToast());
		app.startLoader("999");
		Fixtures.until(() -> ShadowToast.getTextOfLatestToast().startsWith("HTTP 404"));
		assertEquals(1, app.getDownLoadList().size());
	}

	@Test
	public void playerMenuVotesCommentsSharesAndDownloadsOnlyWhenAllowed() {
		Robolectric.buildService(DownLoadServer.class).create();
		PlayActivity player = Fixtures.player("101");
		TextView flower = (TextView) player.findViewById(R.id.music_info_flower);
		assertEquals("3", flower.getText().toString());
		// Each vote adds one flower on the site, which returns the new count, so the label goes
		// from 3 to 4.
		menuItem(player, R.id.pop_player_support);
		Fixtures.until(() -> "4".equals(flower.getText().toString()));
		assertEquals("献花成功！", ShadowToast.getTextOfLatestToast());
		menuItem(player, R.id.pop_player_comment);
		Intent comment = shadowOf(player).getNextStartedActivity();
		assertEquals(CommentActivity.class.getName(), comment.getComponent().getClassName());
		assertEquals("http://m.tunehub.example/music/Comment.aspx?id=101", comment.getStringExtra(ShowWebActivity.URL));
		menuItem(player, R.id.pop_player_share);
		assertEquals("http://m.tunehub.example/music/Share.aspx?id=101",
				shadowOf(player).getNextStartedActivity().getStringExtra(ShowWebActivity.URL));

		// Download from the player closes it and brings up ShowTabActivity while the song is
		// queued; song 102 is marked not downloadable, so only a toast follows and the list stays
		// at one.
		menuItem(player, R.id.pop_player_down);
		assertTrue(player.isFinishing());
		assertEquals(ShowTabActivity.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		Fixtures.until(() -> app.getDownLoadList().size() == 1);

		PlayActivity other = Fixtures.player("102");
		menuItem(other, R.id.pop_player_down);
		assertEquals("对不起，此歌曲被作者设为了不可下载！", ShadowToast.getTextOfLatestToast());
		assertEquals(1, app.getDownLoadList().size());
	}

	@Test
	public void coverIsLoadedShownAndKeptAsTheSongsCoverFile() {
		String url = "http://m.tunes-portal.example/files/101.png";
		AutoLoadImageView view = new AutoLoadImageView(RuntimeEnvironment.getApplication());
		// The view and the song's face file use the same cover address; once the image has loaded,
		// the face file for that address is non-empty.
		view.setImageUrl(url);
		Fixtures.until(() -> view.getDrawable() != null);
		assertNotNull(view.getThumbBitmap());
		Music song = new Music();
		song.setFace(url);
		assertTrue(song.getFaceFile().length() > 0);
	}

	/**
	 * Opens the player's more popup and clicks the given item in it; PlayerTest uses this helper
	 * too.
	 */
	static void menuItem(PlayActivity player, int id) {
		player.findViewById(R.id.player_more).performClick();
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		menu.getContentView().findViewById(id).performClick();
	}
}
