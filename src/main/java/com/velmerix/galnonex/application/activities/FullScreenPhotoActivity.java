/*
 * Fills the full-screen image view with the bitmap that
 * AsyncImageLoaderWithCache.getCircuitThumbnail returns for the "circuit" string extra, calling it
 * on the main thread while the screen is created.
 */
package com.velmerix.galnonex.application.activities;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;

import com.velmerix.galnonex.R;
import com.velmerix.galnonex.data.management.AsyncImageLoaderWithCache;

/**
 * Shows the saved map of the circuit named by the "circuit" extra.
 */
public class FullScreenPhotoActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_map_static);
		((ImageView) findViewById(R.id.imgview)).setImageBitmap(
				AsyncImageLoaderWithCache.getCircuitThumbnail(getIntent().getStringExtra("circuit")));
	}
}
