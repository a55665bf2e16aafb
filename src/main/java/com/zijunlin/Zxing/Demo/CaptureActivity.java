/*
 * Scans QR codes from the camera preview inside a tab. The camera is opened in onResume and
 * released in onPause, and the surface callbacks track whether the preview surface exists. The
 * preview starts only once both the camera and the surface are ready, whichever comes last. Each
 * frame is decoded; a found code is stored on the application and the tab host moves to the result
 * tab, while a missing camera moves it to the tip tab.
 */
package com.zijunlin.Zxing.Demo;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.dorredex.androidapp.R;
import com.dorredex.androidapp.ShowApplication;
import com.dorredex.androidapp.ShowTabActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;

/**
 * The scanner tab: shows the camera preview and reads QR codes from its frames. A read text goes
 * to the result tab; with no camera to open, the tip tab shows instead.
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback,
		Camera.PreviewCallback {
	private final QRCodeReader reader = new QRCodeReader();
	private SurfaceHolder holder;
	/**
	 * surfaceCreated sets this and surfaceDestroyed clears it; onResume reads it to start the
	 * preview when the surface was ready first.
	 */
	private boolean hasSurface;
	private Camera camera;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zxingqrmain);
		holder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
		holder.addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Camera.open throws when the camera can't be had, and that case, like a device with
			// no camera, leaves camera null.
			camera = Camera.getNumberOfCameras() > 0 ? Camera.open() : null;
		} catch (RuntimeException e) {
			camera = null;
		}
		if (camera == null) {
			switchTab(ShowTabActivity.SCAN_TIP);
			return;
		}
		camera.setPreviewCallback(this);
		if (hasSurface) {
			startPreview();
		}
	}

	@Override
	protected void onPause() {
		// The frame callback is cleared before stopping and releasing, so no further frames are
		// handed to onPreviewFrame for this camera.
		if (camera != null) {
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		super.onPause();
	}

	private void startPreview() {
		try {
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		hasSurface = true;
		if (camera != null) {
			startPreview();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// Preview frames are NV21: the first width * height bytes are the luminance plane.
		Camera.Size size = camera.getParameters().getPreviewSize();
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width,
				size.height, 0, 0, size.width, size.height, false);
		try {
			Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
			ShowApplication.getInstance().setQRresult(result.getText());
			switchTab(ShowTabActivity.RESULT);
		} catch (ReaderException e) {
			// No code in this frame; the next one is tried.
		} finally {
			// reset clears the reader's state after every frame, found or not, before the next
			// decode.
			reader.reset();
		}
	}

	private void switchTab(String tag) {
		ShowTabActivity tab = ShowApplication.getInstance().getTabActivity(this);
		// When no tab host is registered, nothing switches and the scanner stays on screen.
		if (tab != null) {
			tab.setCurrentTabByTag(tag);
		}
	}
}
