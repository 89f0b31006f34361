/*
 * Callback for a finished image load, given the bitmap, its URL and the target views.
 */
package com.velmerix.galnonex.ui;

import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.ProgressBar;

public interface ImageLoadingListener {
    public void onImageLoaded(Bitmap bitmap, String imageURL, ImageView img, ProgressBar progress);
}
