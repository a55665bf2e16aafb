/*
 * Tests the QR scanning flow: CaptureActivity reads camera preview frames, a decoded text is
 * stored on ShowApplication and shown in ResultActivity, and the scan tip, scan and result screens
 * switch tabs of the ShowTabActivity that each test builds first.
 */
package com.dorredex.androidapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.widget.TextView;

import com.dorredex.androidapp.down.DownLoadServer;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zijunlin.Zxing.Demo.CaptureActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ScanTest {
	/**
	 * Points at song 101 by its file name; ResultActivity's play and download actions pass the id
	 * 101 taken from this address.
	 */
	private static final String SONG = "http://m.dorredex.com/music/101.mp3";
	private ShowTabActivity tab;

	@Before
	public void startTabs() {
		tab = Robolectric.buildActivity(ShowTabActivity.class).setup().get();
	}

	@Test
	public void cameraFrameWithQrCodeShowsTheResultTab() throws Exception {
		// Registering camera 0 lets CaptureActivity open a camera; without it, as in the next
		// test, the app falls back to the tip tab.
		ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
		CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class).setup().get();
		Camera camera = ReflectionHelpers.getField(capture, "camera");
		Camera.Parameters parameters = camera.getParameters();
		parameters.setPreviewSize(240, 240);
		camera.setParameters(parameters);
		// A 240 by 240 NV21 frame is 86400 bytes, 57600 of luminance plus half that again of
		// colour; an all-zero frame holds no code, so no result is stored.
		shadowOf(camera).invokePreviewCallback(new byte[240 * 240 * 3 / 2]);
		assertNull(ShowApplication.getInstance().getQRresult());

		// A frame holding the QR code is decoded, stored as the result, and the tabs move to
		// RESULT.
		shadowOf(camera).invokePreviewCallback(frame(SONG, 240));
		assertEquals(SONG, ShowApplication.getInstance().getQRresult());
		assertEquals(ShowTabActivity.RESULT, tab.getTabHost().getCurrentTabTag());
	}

	@Test
	public void withoutCameraTheTipShowsAndItsImageLeadsBackToTheScanner() {
		Robolectric.buildActivity(CaptureActivity.class).setup();
		assertEquals(ShowTabActivity.SCAN_TIP, tab.getTabHost().getCurrentTabTag());
		ScanTipActivity tip = Robolectric.buildActivity(ScanTipActivity.class).setup().get();
		tip.findViewById(R.id.imageview).performClick();
		assertEquals(ShowTabActivity.SCAN, tab.getTabHost().getCurrentTabTag());
	}

	@Test
	public void resultPlaysDownloadsRescansAndGoesBack() {
		// The result is set before the activity is built, since the activity shows the result from
		// creation.
		ShowApplication.getInstance().setQRresult(SONG);
		ResultActivity result = Robolectric.buildActivity(ResultActivity.class).setup().get();
		assertEquals(SONG, ((TextView) result.findViewById(R.id.scan_r_music_url)).getText().toString());

		result.findViewById(R.id.scan_r_option_play).performClick();
		Intent play = shadowOf(result).getNextStartedActivity();
		assertEquals("101", play.getStringExtra(PlayActivity.MUSIC_ID_SHOW160_KEY));

		result.findViewById(R.id.scan_r_option_down).performClick();
		assertEquals(ShowTabActivity.DOWN, tab.getTabHost().getCurrentTabTag());
		Intent down = shadowOf(ShowApplication.getInstance()).getNextStartedService();
		assertEquals(DownLoadServer.ACTION_ADD_WITH_ID, down.getAction());
		assertEquals("101", down.getStringExtra("data"));

		// Rescan returns to SCAN; the tab is then put back on RESULT so the back press can be seen
		// returning to SCAN too.
		result.findViewById(R.id.scan_r_option_re).performClick();
		assertEquals(ShowTabActivity.SCAN, tab.getTabHost().getCurrentTabTag());
		tab.setCurrentTabByTag(ShowTabActivity.RESULT);
		result.onBackPressed();
		assertEquals(ShowTabActivity.SCAN, tab.getTabHost().getCurrentTabTag());
	}

	@Test
	public void resultActsOnlyOnAddressesItCanUse() {
		// An ftp address is not opened; an https address that is not in the song's form is neither
		// played nor downloaded, yet it can be opened in an outside audio player.
		ShowApplication.getInstance().setQRresult("ftp://m.dorredex.com/music/101.mp3");
		ResultActivity result = Robolectric.buildActivity(ResultActivity.class).setup().get();
		result.findViewById(R.id.scan_r_option_open).performClick();
		assertNull(shadowOf(result).getNextStartedActivity());

		ShowApplication.getInstance().setQRresult("https://example.org/song.mp3");
		result = Robolectric.buildActivity(ResultActivity.class).setup().get();
		result.findViewById(R.id.scan_r_option_play).performClick();
		result.findViewById(R.id.scan_r_option_down).performClick();
		assertNull(shadowOf(result).getNextStartedActivity());
		assertNull(shadowOf(ShowApplication.getInstance()).getNextStartedService());

		// With activity checking on, no installed app handles the view intent, so the toast
		// appears; turning checking off lets the intent start.
		shadowOf(ShowApplication.getInstance()).checkActivities(true);
		result.findViewById(R.id.scan_r_option_open).performClick();
		assertEquals("未找到播放器", ShadowToast.getTextOfLatestToast());
		shadowOf(ShowApplication.getInstance()).checkActivities(false);
		result.findViewById(R.id.scan_r_option_open).performClick();
		Intent open = shadowOf(result).getNextStartedActivity();
		assertEquals("https://example.org/song.mp3", open.getDataString());
		assertEquals("audio/mp3", open.getType());
	}

	/** An NV21 preview frame whose luminance plane holds a QR code of text. */
	private static byte[] frame(String text, int size) throws Exception {
		// The code is rendered at the frame size, one matrix cell per pixel, with dark cells 0 and
		// light cells 255 in the luminance plane; the colour half stays zero.
		BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
		byte[] data = new byte[size * size * 3 / 2];
		for (int y = 0; y < size; y++) {
			for (int x = 0; x < size; x++) {
				data[y * size + x] = (byte) (code.get(x, y) ? 0 : 255);
			}
		}
		return data;
	}
}
