/*
 * Shows an image fetched from a URL. setImageUrl starts a new thread running a loadImageRunnable,
 * with this view as its ImageViewLoadListener. OnLoadDone keeps the bitmap and posts an ImageSet
 * to a Handler, so the image is set on the thread that created the view.
 */
package com.dorredex.androidapp.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.solrelor.ImageUtil.ImageViewLoadListener;
import com.solrelor.ImageUtil.loadImageRunnable;

public class AutoLoadImageView extends ImageView implements
		ImageViewLoadListener {
	private final static int MaxThreadCount = 5;
	private Handler mHandler = new Handler();
	private Bitmap bitmap;

	public AutoLoadImageView(Context context) {
		super(context);
	}

	public AutoLoadImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AutoLoadImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * A null URL is ignored. Each non-null call starts its own thread, and nothing orders repeated
	 * calls against each other.
	 */
	public void setImageUrl(String url) {
		if (url != null) {
			new Thread(new loadImageRunnable(url, this)).start();
		}
	}

	public Bitmap getThumbBitmap() {
		return bitmap;
	}

	@Override
	public void OnLoadError(String e) {

	}

	@Override
	public void OnLoadDone(Bitmap bitmap) {
		this.bitmap = bitmap;
		// The field is set on the calling thread, and only setImageBitmap is deferred to the
		// handler; a null bitmap is stored but not shown.
		mHandler.post(new ImageSet(bitmap));
	}

	private class ImageSet implements Runnable {
		private Bitmap bitmap;

		public ImageSet(Bitmap bitmap) {
			this.bitmap = bitmap;
		}

		public void run() {
			if (this.bitmap != null) {
				AutoLoadImageView.this.setImageBitmap(bitmap);
			}
		}

	}

	@Override
	protected void onDraw(Canvas canvas) {
		try {
			super.onDraw(canvas);
		} catch (Exception  ex) {

		}

	}

}
