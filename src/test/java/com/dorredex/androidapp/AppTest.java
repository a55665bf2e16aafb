/*
 * Robolectric tests of app-wide behaviour: the tab screen's start state, stored data surviving a
 * second application instance, play and download requests reaching their services by intent,
 * SortComparator's three orders, and RoundLinearLayout's corner attributes. The site rule starts
 * the music site before each test and stops it after. The music helper also builds songs for
 * ListsTest.
 */
package com.dorredex.androidapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.widget.RadioGroup;

import com.dorredex.androidapp.down.DownLoadInfo;
import com.dorredex.androidapp.down.DownLoadServer;
import com.dorredex.androidapp.music.Music;
import com.dorredex.androidapp.music.MusicFolder;
import com.dorredex.androidapp.music.MusicPlay;
import com.dorredex.androidapp.view.RoundLinearLayout;
import com.example.file.FileShowManager;
import com.example.util.SortComparator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
	@Rule
	public final Fixtures.Site site = new Fixtures.Site();

	@Test
	public void appStartsOnHomeTabWithBottomBar() {
		ShowTabActivity tab = Robolectric.buildActivity(ShowTabActivity.class).setup().get();
		assertTrue(RuntimeEnvironment.getApplication() instanceof ShowApplication);
		assertEquals(ShowTabActivity.HOME, tab.getTabHost().getCurrentTabTag());
		RadioGroup bar = (RadioGroup) tab.findViewById(R.id.menubar_RG);
		assertTrue(bar.isShown());
		assertEquals(R.id.tab_home, bar.getCheckedRadioButtonId());
		// getTabActivity returns this very activity, and the scanner uses the same call to reach
		// the tab host.
		assertSame(tab, ShowApplication.getInstance().getTabActivity(tab));
	}

	@Test
	public void databaseKeepsSongsFolderAndDownloadsAcrossRestart() {
		ShowApplication app = ShowApplication.getInstance();
		Music song = music(7, "歌");
		app.getPlayListManage().add(song);
		DownLoadInfo down = new DownLoadInfo(music(8, "下载的歌"));
		app.getDataBase().addDownInfo(down);
		down.setStatus(DownLoadInfo.STATUS_DONE);
		app.getDataBase().updateDownInfo(down);

		// A second ShowApplication is attached to the same base context and created again, so it
		// reopens the same database and can only read back what the first instance stored.
		ShowApplication again = new ShowApplication();
		ReflectionHelpers.callInstanceMethod(Application.class, again, "attach",
				ReflectionHelpers.ClassParameter.from(Context.class, app.getBaseContext()));
		again.onCreate();
		assertEquals(1, again.getPlayList().size());
		assertEquals("歌", again.getPlayList().get(0).getName());
		// The test never added this first folder, so it must come from the database's own setup;
		// its name is checked against that fixed text.
		assertEquals("默认播放列表", again.getDataBase().getFolders().get(0).getName());
		List<DownLoadInfo> downs = again.getDownLoadList();
		assertEquals(1, downs.size());
		assertEquals(DownLoadInfo.STATUS_DONE, downs.get(0).getStatus());
		// Marking the download done must also mark song 8 as cached in the song table.
		assertTrue(again.getDataBase().getSong("8").isCached());

		MusicFolder folder = new MusicFolder();
		folder.setId(5);
		app.getDataBase().addFolder(folder);
		folder.setId(3);
		assertEquals(3, app.getDataBase().addFolder(folder));
	}

	@Test
	public void requestsBeforeServicesAttachReachThemByIntent() {
		ShowApplication app = ShowApplication.getInstance();
		Music song = music(101, "夜空");
		// The shadow media player only plays sources it has been told about, here a 200000 ms
		// song, so the URL is registered before play.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getDownUrl()),
				new ShadowMediaPlayer.MediaInfo(200000, 0));
		app.play(song, true);
		// No service is running yet, so the request must go out as a started-service intent, and
		// the test then runs that intent through MusicPlay by hand.
		Intent play = shadowOf(app).getNextStartedService();
		assertEquals(MusicPlay.ACTION_PLAY, play.getAction());
		Robolectric.buildService(MusicPlay.class, play).create().startCommand(0, 1);
		assertEquals("夜空", app.getPlayMusic().getName());

		app.startLoader("101");
		Intent load = shadowOf(app).getNextStartedService();
		assertEquals(DownLoadServer.ACTION_ADD_WITH_ID, load.getAction());
		Robolectric.buildService(DownLoadServer.class, load).create().startCommand(0, 1);
		// The download runs off the main thread, and until keeps idling the main looper until the
		// task reports done.
		Fixtures.until(() -> app.getDownLoadList().size() == 1
				&& app.getDownLoadList().get(0).getStatus() == DownLoadInfo.STATUS_DONE);
	}

	@Test
	public void sortComparatorOrdersByEachKey() {
		List<HashMap<String, Object>> files = new ArrayList<>(Arrays.asList(
				entry("b", "2024", 10), entry("c", "2022", 2), entry("a", "2023", 9)));
		files.sort(new SortComparator(FileShowManager.SORTTYPE.LETTER));
		assertEquals("abc", names(files));
		// Dates 2022, 2023 and 2024 belong to c, a and b, giving "cab".
		files.sort(new SortComparator(FileShowManager.SORTTYPE.DATE));
		assertEquals("cab", names(files));
		// Child counts 2, 9 and 10 also give "cab"; comparing the counts as strings would put "10"
		// first and give "bca".
		files.sort(new SortComparator(FileShowManager.SORTTYPE.CHILDNUMS));
		assertEquals("cab", names(files));
	}

	@Test
	public void roundLayoutTakesRoundSizeForAnUnsetAxis() {
		// roundSize sets both axes and roundSizeY overrides only y, so x keeps 8 and y gets 3.
		RoundLinearLayout layout = new RoundLinearLayout(RuntimeEnvironment.getApplication(),
				Robolectric.buildAttributeSet().addAttribute(R.attr.roundSize, "8px")
						.addAttribute(R.attr.roundSizeY, "3px").build());
		assertEquals(8, (int) ReflectionHelpers.getField(layout, "roundX"));
		assertEquals(3, (int) ReflectionHelpers.getField(layout, "roundY"));
	}

	/**
	 * The download URL is built from the id, so songs with different ids get different files.
	 */
	static Music music(int id, String name) {
		Music m = new Music();
		m.setId(id);
		m.setName(name);
		m.setDownUrl("http://m.tunes-portal.example/files/" + id + ".mp3");
		return m;
	}

	private static HashMap<String, Object> entry(String name, String date, int children) {
		HashMap<String, Object> m = new HashMap<>();
		m.put("name", name);
		m.put("date", date);
		m.put("childnums", children);
		return m;
	}

	private static String names(List<HashMap<String, Object>> files) {
		StringBuilder sb = new StringBuilder();
		for (HashMap<String, Object> f : files) {
			sb.append(f.get("name"));
		}
		return sb.toString();
	}
}
