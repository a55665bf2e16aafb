/*
 * Callback for an image load: the bitmap on success, or an error text.
 */
package com.solrelor.ImageUtil;

import android.graphics.Bitmap;

public interface ImageViewLoadListener {
	public void OnLoadDone(Bitmap bitmap);
	public void OnLoadError(String info);
}
