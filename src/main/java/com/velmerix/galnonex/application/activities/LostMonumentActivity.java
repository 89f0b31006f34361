/*
 * Overlays an old picture of a monument on the live camera preview, with a seek bar setting how
 * strongly the picture shows. onCreate opens the camera and places a CameraPreview in the
 * camera_preview frame. It then takes the Monument from the intent or saved state and starts
 * loading its old image without a cache. Only the progress bar shows until the image arrives, then
 * enableView reveals the image and the seek bar. onDestroy detaches the preview from its surface
 * and releases the camera.
 */
package com.velmerix.galnonex.application.activities;

import android.app.Activity;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;

import com.velmerix.galnonex.R;
import com.velmerix.galnonex.data.management.AsyncImageLoaderWithoutCache;
import com.velmerix.galnonex.data.objects.Monument;
import com.velmerix.galnonex.ui.CameraPreview;
import com.velmerix.galnonex.ui.ImageLoadingListener;

public class LostMonumentActivity extends Activity {
	private String url = "3D_8950.jpg";
	/**
	 * Key for the Monument in the intent extras, also read from the saved-state bundle when the
	 * intent carries none.
	 */
	private static String MONUMENT = "monument";
	
	private Monument monument;
	private Camera mCamera;
	private CameraPreview mPreview;
	private ImageView mOldMonument;
	private SeekBar mSeekBar;
	private ProgressBar mProgressBar;

	
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lostmonument);

		// Create an instance of Camera
		mCamera = getCameraInstance();
		mSeekBar = (SeekBar) findViewById(R.id.seek_bar);
		mProgressBar = (ProgressBar) findViewById(R.id.progress);
		
		if(getIntent().hasExtra(MONUMENT)) {
			monument = (Monument) getIntent().getExtras().get(MONUMENT);
		}else {
			monument = (Monument) savedInstanceState.getSerializable(MONUMENT);
		}
		// Create our Preview view and set it as the content of our activity.
		mPreview = new CameraPreview(this, mCamera);
		mOldMonument = (ImageView) findViewById(R.id.old_monument);
		// ImageView alpha runs from 0, fully transparent, to 255, opaque, so the preview starts
		// unobscured.
		mOldMonument.setAlpha(0);
		FrameLayout preview = (FrameLayout) findViewById(R.id.camera_preview);
		preview.addView(mPreview);
		
		mSeekBar.setOnSeekBarChangeListener(
				new SeekBar.OnSeekBarChangeListener() {

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
						Log.d("ALPHA", String.valueOf(progress));
						// Progress is used directly as alpha; for example, progress 128 shows the
						// old picture about half transparent.
						mOldMonument.setAlpha(progress);
					}
				}
				);
		AsyncImageLoaderWithoutCache imageLoader =  new AsyncImageLoaderWithoutCache(this);
		imageLoader.loadPhoto(monument.getOldMonument(), new ImageLoadingListener() {
			
			@Override
			public void onImageLoaded(Bitmap imageBitmap, String imageUrl, ImageView image, ProgressBar progress) {
				mOldMonument.setImageBitmap(imageBitmap);
				// Reveals the image and slider now that the bitmap is in place.
				enableView();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The camera is held for the screen's whole life; the preview stops using it first.
		mPreview.getHolder().removeCallback(mPreview);
		// getCameraInstance can return null, hence the check before release.
		if (mCamera != null) mCamera.release();
	}

	private void enableView() {
		mProgressBar.setVisibility(View.INVISIBLE);
		mSeekBar.setVisibility(View.VISIBLE);
		mOldMonument.setVisibility(View.VISIBLE);
	}
	
	public static Camera getCameraInstance(){
		Camera c = null;
		try {
			c = Camera.open(); // attempt to get a Camera instance
		}
		catch (Exception e){
			// Camera is not available (in use or does not exist)
		}
		return c; // returns null if camera is unavailable
	}


}
