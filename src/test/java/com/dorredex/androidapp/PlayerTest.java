/*
 * Drives PlayActivity against the site rule for songs 101 and 102 and checks what it shows and
 * what its buttons do: song details and cover, play and pause, seeking, moving through the play
 * list, the cover and play-list buttons, sharing, lyrics, the home screen's hand-off to the
 * player, and exiting. The ShowApplication singleton holds the play state that several tests query
 * and change alongside the activity.
 */
package com.dorredex.androidapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dorredex.androidapp.lyric.LrcInfo;
import com.dorredex.androidapp.lyric.LrcView;
import com.dorredex.androidapp.music.MusicPlay;
import com.dorredex.androidapp.view.AutoLoadImageView;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
	/**
	 * JUnit requires a rule field to be public; SiteTest reaches its site through the same rule to
	 * change what it serves.
	 */
	@Rule
	public final Fixtures.Site site = new Fixtures.Site();
	private final ShowApplication app = ShowApplication.getInstance();

	@Test
	public void playByIdShowsTheSongFromTheSite() {
		PlayActivity player = Fixtures.player("101");
		assertEquals("歌曲：夜空", text(player, R.id.music_info_name));
		assertEquals("歌手：林小北", text(player, R.id.music_info_singer));
		assertEquals("一首关于夜空的歌", text(player, R.id.music_info_intro));
		assertEquals("3", text(player, R.id.music_info_flower));
		AutoLoadImageView face = (AutoLoadImageView) player.findViewById(R.id.player_face);
		// The cover is fetched in the background, so the test polls for the drawable instead of
		// asserting at once.
		Fixtures.until(() -> face.getDrawable() != null);
	}

	@Test
	public void playPauseSeekAndTimes() {
		PlayActivity player = Fixtures.player("101");
		View play = player.findViewById(R.id.player_play);
		// The player is already playing when it opens, so the first click pauses and the second
		// resumes.
		play.performClick();
		assertTrue(!app.isPlaying());
		assertEquals("s", play.getTag());
		play.performClick();
		assertTrue(app.isPlaying());
		SeekBar seek = (SeekBar) player.findViewById(R.id.seekBar1);
		player.onProgressChanged(seek, 500, true);
		// The 40 ms idle lets the update posted by the seek run before the labels are read; the
		// two times sum to 05:00 and split the song at the seek point.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
		assertEquals("01:40", text(player, R.id.music_left_time));
		assertEquals("03:20", text(player, R.id.music_right_time));
		assertEquals(500, seek.getProgress());
	}

	@Test
	public void previousAndNextWalkThePlayListAndSayWhenAtAnEnd() {
		PlayActivity player = Fixtures.player("101");
		// Song 102 is made current, so next is already at the list's end and only shows a toast;
		// each 600 ms idle lets the delayed switch or toast happen before checking.
		app.play(102, true);
		Fixtures.until(() -> app.getPlayMusic().getId() == 102);
		player.findViewById(R.id.player_next).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertEquals("已是最后一首", ShadowToast.getTextOfLatestToast());
		player.findViewById(R.id.player_pre).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		// Going back from 102 lands on 101 and plays it, and a further previous click is then at
		// the start of the list.
		Fixtures.until(() -> app.getPlayMusic().getId() == 101 && app.isPlaying());
		player.findViewById(R.id.player_pre).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertEquals("已是第一首", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void playListAndCoverButtons() {
		// The tab activity is built first so the play-list button has tabs to switch; the player
		// closes itself either way, even after the app's tab activity is cleared.
		ShowTabActivity tab = Robolectric.buildActivity(ShowTabActivity.class).setup().get();
		PlayActivity player = Fixtures.player("101");
		// Song 101 has a user page, opened through ShowWebActivity; song 102 has none, so its
		// cover click only shows a toast.
		player.findViewById(R.id.player_face).performClick();
		Intent page = shadowOf(player).getNextStartedActivity();
		assertEquals("http://m.tunes-portal.example/user/linxiaobei", page.getStringExtra(ShowWebActivity.URL));
		player.findViewById(R.id.player_playlist).performClick();
		assertEquals(ShowTabActivity.PLAYLIST, tab.getTabHost().getCurrentTabTag());
		assertTrue(player.isFinishing());

		PlayActivity other = Fixtures.player("102");
		other.findViewById(R.id.player_face).performClick();
		assertEquals("地址不存在！", ShadowToast.getTextOfLatestToast());
		app.setTabActivity(null);
		other.findViewById(R.id.player_playlist).performClick();
		assertTrue(other.isFinishing());
	}

	@Test
	public void weChatShareSendsTheSongToTimelineOrChat() {
		// Installing the package lets the share popup find the target app; the sent intent carries
		// the song's title, singer, page and file, with scene 1 for the circle button and 0 for
		// the friend button.
		PackageInfo weChat = new PackageInfo();
		weChat.packageName = "com.tencent.mm";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
		PlayActivity player = Fixtures.player("101");
		SiteTest.menuItem(player, R.id.pop_player_share_wx);
		PopupWindow wx = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		wx.getContentView().findViewById(R.id.weixin_player_Circle).performClick();
		Intent sent = shadowOf(app).getNextStartedActivity();
		assertEquals("com.tencent.mm", sent.getComponent().getPackageName());
		assertEquals("夜空", sent.getStringExtra("_wxobject_title"));
		assertEquals("林小北", sent.getStringExtra("_wxobject_description"));
		assertEquals("http://m.tunes-portal.example/music/weixin.aspx?id=101",
				sent.getStringExtra("_wxmusicobject_musicUrl"));
		assertEquals("http://m.tunes-portal.example/files/101.mp3",
				sent.getStringExtra("_wxmusicobject_musicDataUrl"));
		assertEquals(1, sent.getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));

		wx.getContentView().findViewById(R.id.weixin_player_friend).performClick();
		assertEquals(0, shadowOf(app).getNextStartedActivity()
				.getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));
	}

	@Test
	public void lyricsFollowThePlayPositionAndPlainTextShowsAsIs() {
		PlayActivity player = Fixtures.player("101");
		LrcView lrc = (LrcView) player.findViewById(R.id.lrcView);
		assertEquals(View.VISIBLE, lrc.getVisibility());
		// Idling 3.6 s moves the play position past the 3.5 s line, so the view's private lrcInfo,
		// read by reflection, has moved to that line.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3600));
		LrcInfo info = ReflectionHelpers.getField(lrc, "lrcInfo");
		assertEquals("第二句", info.getLrc(0));

		// Song 102's lyrics carry no times, so the timed view is hidden and the raw text is shown
		// unchanged.
		PlayActivity other = Fixtures.player("102");
		assertEquals(View.GONE, other.findViewById(R.id.lrcView).getVisibility());
		assertEquals("海风吹过\n没有时间的歌词", text(other, R.id.lrc_info));
	}

	@Test
	public void homeOpensThePlayerWhileMusicPlays() {
		// Opening the player first leaves music playing, which makes HomeActivity start
		// PlayActivity as soon as it is created.
		Fixtures.player("101");
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		assertEquals(PlayActivity.class.getName(),
				shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void exitStopsTheMusicServiceAndClosesTheApp() {
		ShowTabActivity tab = Robolectric.buildActivity(ShowTabActivity.class).setup().get();
		// Menu item 2 asks for confirmation; accepting it finishes the tabs and sends MusicPlay an
		// ACTION_STOP intent, which, delivered to a newly built service, makes it stop itself.
		shadowOf(tab).clickMenuItem(2);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(tab.isFinishing());
		Intent stop = shadowOf(app).getNextStartedService();
		assertEquals(MusicPlay.ACTION_STOP, stop.getAction());
		ServiceController<MusicPlay> service = Robolectric.buildService(MusicPlay.class, stop).create();
		service.startCommand(0, 1);
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
	}

	private static String text(PlayActivity player, int id) {
		return ((TextView) player.findViewById(id)).getText().toString();
	}
}
