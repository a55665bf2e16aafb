/*
 * When run, loads the bitmap for the URL through ImageManger and hands the result to OnLoadDone;
 * OnLoadError is never called here.
 */
package com.solrelor.ImageUtil;

import android.graphics.Bitmap;

public class loadImageRunnable implements Runnable {
	private final String tag = "loadImageRunnable";
	private String mUrl;
	private ImageViewLoadListener mListener;

	public loadImageRunnable(String url, ImageViewLoadListener listener) {
		mUrl = url;
		mListener=listener;
	}

	@Override
	public void run() {
		Bitmap bm = ImageManger.LoadImage(mUrl);
		mListener.OnLoadDone(bm);
	}

}
