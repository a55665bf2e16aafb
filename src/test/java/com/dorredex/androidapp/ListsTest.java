/*
 * Robolectric tests of the list screens and the list classes behind them: the play list screen's
 * play, pause, delete and title buttons; the picker adding ticked downloads; the download screen's
 * status, retry, playback and delete; and the duplicate and end rules of the play list and
 * download list. Rows are tapped through performItemClick, and dialogs are confirmed through the
 * latest AlertDialog.
 */
package com.dorredex.androidapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorredex.androidapp.adapter.LoaderListAdapter;
import com.dorredex.androidapp.down.DownLoadInfo;
import com.dorredex.androidapp.down.DownLoadServer;
import com.dorredex.androidapp.music.Music;
import com.dorredex.androidapp.music.PlayListManager;
import com.solrelor.ImageUtil.ImageManger;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import musicsite.MusicSite;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class ListsTest {
	@Rule
	public final Fixtures.Site site = new Fixtures.Site();
	private final ShowApplication app = ShowApplication.getInstance();

	@Test
	public void playListPlaysPausesDeletesAndOpensPickerAndPlayer() {
		Fixtures.musicService();
		app.getPlayListManage().add(AppTest.music(101, "夜空"));
		app.getPlayListManage().add(AppTest.music(103, "远方"));
		PlayListActivity list = Robolectric.buildActivity(PlayListActivity.class).setup().get();
		ListView rows = (ListView) list.findViewById(R.id.playlist_lv);
		assertEquals(2, rows.getAdapter().getCount());
		assertEquals(View.GONE, list.findViewById(R.id.playlist_info).getVisibility());

		// The first tap opens the player and starts song 101; tapping the row of the playing song
		// then pauses it, and a third tap resumes it.
		tap(rows, 0);
		assertEquals(PlayActivity.class.getName(), next(list));
		Fixtures.until(() -> app.isPlaying() && app.getPlayMusic().getId() == 101);
		tap(rows, 0);
		assertFalse(app.isPlaying());
		tap(rows, 0);
		assertTrue(app.isPlaying());

		// A long press on row 1 asks for confirmation, and once confirmed the song leaves both the
		// screen and folder 1 in the database.
		assertTrue(rows.getOnItemLongClickListener().onItemLongClick(rows, null, 1, 1));
		confirm();
		assertEquals(1, rows.getAdapter().getCount());
		assertEquals(1, app.getDataBase().getMusicList(1).size());
		rows.getOnItemLongClickListener().onItemLongClick(rows, null, 0, 0);
		confirm();
		// Removing the last song shows the empty-list notice with its fixed text and clears the
		// playing song.
		assertEquals(View.VISIBLE, list.findViewById(R.id.playlist_info).getVisibility());
		assertEquals("你还未听过任何歌曲", ((TextView) list.findViewById(R.id.playlist_info)).getText());
		assertNull(app.getPlayMusic());

		title(list, R.id.title_bar_left).performClick();
		assertEquals(MusicPickerActivity.class.getName(), next(list));
		title(list, R.id.title_bar_right).performClick();
		assertEquals(PlayActivity.class.getName(), next(list));
	}

	@Test
	public void pickerAddsTickedDownloadsToThePlayList() {
		Robolectric.buildService(DownLoadServer.class).create();
		app.startLoader("103");
		app.startLoader("101");
		// Both downloads run in the background, so the picker opens only after both are listed and
		// shows two rows.
		Fixtures.until(() -> app.getDownLoadList().size() == 2);
		MusicPickerActivity picker = Robolectric.buildActivity(MusicPickerActivity.class).setup().get();
		ListView rows = (ListView) picker.findViewById(R.id.playlist_lv);
		assertEquals(2, rows.getAdapter().getCount());
		tap(rows, 1);
		title(picker, R.id.title_bar_right).performClick();
		assertTrue(picker.isFinishing());
		assertEquals(1, app.getPlayList().size());
		// Only the ticked row 1 is added, so the single play list song has the id of download list
		// entry 1.
		assertEquals(app.getDownLoadList().get(1).getId(), app.getPlayList().get(0).getId());
	}

	@Test
	public void downloadsShowStatusPlayRetryAndDelete() throws Exception {
		// With the site stopped the download fails, which produces the error text in the row.
		site.site.stop();
		Robolectric.buildService(DownLoadServer.class).create();
		app.startLoader(new DownLoadInfo(AppTest.music(103, "远方")));
		Fixtures.until(() -> app.getDownLoadList().get(0).getStatus() == DownLoadInfo.STATUS_ERROR);
		DownActivity downs = Robolectric.buildActivity(DownActivity.class).setup().get();
		ListView rows = (ListView) downs.findViewById(R.id.playlist_lv);
		assertEquals("下载失败,请重试", rowText(rows, 0, R.id.loader_item_proscess));

		// Once the site is back, tapping a failed row retries the download instead of playing it.
		site.site = MusicSite.start();
		tap(rows, 0);
		DownLoadInfo task = app.getDownLoadList().get(0);
		Fixtures.until(() -> task.getStatus() == DownLoadInfo.STATUS_DONE);
		assertEquals("下载完成", rowText(rows, 0, R.id.loader_item_proscess));
		Fixtures.musicService();
		// A finished row plays from the downloaded file, so the shadow player must know that file
		// as a source.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(task.getFile()), new ShadowMediaPlayer.MediaInfo(1000, 0));
		tap(rows, 0);
		assertEquals(PlayActivity.class.getName(), next(downs));
		Fixtures.until(() -> app.isPlaying() && app.getPlayMusic().isCached());

		// Fetching a cover for the task gives the delete a second file to remove besides the song.
		task.setFace("http://m.tunes-portal.example/files/101.png");
		ImageManger.LoadImage(task.getFace());
		assertTrue(task.getFaceFile().exists() && new File(task.getFile()).exists());
		// Deleting a download removes its list entry, its song file, its cover file and the song's
		// cached mark.
		rows.getOnItemLongClickListener().onItemLongClick(rows, null, 0, 0);
		confirm();
		assertTrue(app.getDownLoadList().isEmpty());
		assertFalse(new File(task.getFile()).exists());
		assertFalse(task.getFaceFile().exists());
		assertFalse(app.getDataBase().getSong("103").isCached());
	}

	@Test
	public void playListRefusesASongAlreadyThereAndStopsAtItsEnds() {
		PlayListManager list = app.getPlayListManage();
		Music first = AppTest.music(1, "一");
		Music last = AppTest.music(2, "二");
		assertTrue(list.add(first));
		assertTrue(list.add(last));
		// A song is refused when its id is already listed and also when its download URL is
		// already listed.
		assertFalse(list.add(AppTest.music(1, "同一首")));
		Music sameFile = AppTest.music(3, "同一个文件");
		sameFile.setDownUrl(first.getDownUrl());
		assertFalse(list.add(sameFile));
		assertEquals(2, app.getDataBase().getMusicList(1).size());
		// nextMusic(null) starts at the head, and neither direction wraps around at an end.
		assertSame(first, list.nextMusic(null));
		assertSame(last, list.nextMusic(first));
		assertNull(list.nextMusic(last));
		assertNull(list.previousMusic(first));
	}

	@Test
	public void downloadListRefusesATaskAlreadyThereAndShowsProgress() {
		List<DownLoadInfo> downs = app.getDownLoadList();
		DownLoadInfo task = new DownLoadInfo(AppTest.music(5, "五"));
		assertTrue(downs.add(task));
		// Tasks for the same song count as equal, so the second add is refused and a new task for
		// song 5 later removes the first.
		assertFalse(downs.add(new DownLoadInfo(AppTest.music(5, "又是五"))));
		task.setStatus(DownLoadInfo.STATUS_LOADING);
		task.setSize(2048);
		task.setComplete(1024);
		LoaderListAdapter adapter = new LoaderListAdapter(RuntimeEnvironment.getApplication(),
				Arrays.asList(task));
		View row = adapter.getView(0, null, null);
		// 1024 of 2048 bytes done shows as "50%" and fills the bar to 50.
		assertEquals("50%", ((TextView) row.findViewById(R.id.loader_item_proscess)).getText());
		assertEquals(50, ((ProgressBar) row.findViewById(R.id.progressBar1)).getProgress());
		assertEquals(View.VISIBLE, row.findViewById(R.id.progressBar1).getVisibility());
		DownLoadInfo same = new DownLoadInfo(AppTest.music(6, "六"));
		task.setCreattime(1000L);
		same.setCreattime(1000L);
		// Equal creation times compare as 0 even for different songs, and a new task with its own
		// creation time compares as 1 against task.
		assertEquals(0, task.compareTo(same));
		assertEquals(1, new DownLoadInfo(AppTest.music(7, "七")).compareTo(task));
		assertTrue(downs.remove(new DownLoadInfo(AppTest.music(5, "五"))));
		assertTrue(downs.isEmpty());
	}

	private static void tap(ListView rows, int position) {
		// The row view comes straight from the adapter rather than from the list's children.
		rows.performItemClick(rows.getAdapter().getView(position, null, rows), position, position);
	}

	private static String rowText(ListView rows, int position, int id) {
		return ((TextView) rows.getAdapter().getView(position, null, rows).findViewById(id)).getText().toString();
	}

	private static View title(Activity activity, int id) {
		return activity.findViewById(R.id.playlist_titlebar).findViewById(id);
	}

	private static String next(Activity activity) {
		// Each call takes the next started activity off the shadow's queue, so successive calls
		// see successive starts.
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	private static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs whatever the confirm click posted before the test checks
		// results.
		Fixtures.until(() -> true);
	}
}
