/*
 * Shows one monument photo full screen in an ImageSwitcher. The photo is taken from
 * DetailMonumentActivity's static holder, or from saved state when that holder is empty. The
 * activity also serves as the switcher's view factory.
 */
package com.velmerix.galnonex.application.activities;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import com.velmerix.galnonex.R;
import com.velmerix.galnonex.ui.MyLayoutInflater;

public class PhotoGalleryActivity extends Activity implements ViewSwitcher.ViewFactory{
	/**
	 * Key under which the photo is read back from saved state.
	 */
	private static final String PHOTO_BITMAP = "photo_bitmap";
	private ImageSwitcher imageSwitcher;
	private Drawable photo;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_gallery_view);
				
		if(DetailMonumentActivity.getPhotoBitmap() != null){
			photo = DetailMonumentActivity.getPhotoBitmap();
		}else{
			photo = (Drawable) savedInstanceState.getParcelable(PHOTO_BITMAP);
		}
		
		imageSwitcher = (ImageSwitcher) findViewById(R.id.image_switcher);
		// The factory must be set before setImageDrawable, because the switcher shows the image in
		// views that makeView builds.
		imageSwitcher.setFactory(this);
				
		imageSwitcher.setImageDrawable(photo);

		LayoutInflater inflater = getLayoutInflater();
	    // LayoutInflater.setFactory throws if a factory is already set, so it is installed only
	    // once.
	    if (inflater.getFactory() == null) {
	        LayoutInflater.Factory factory = new MyLayoutInflater(getLayoutInflater());
	        inflater.setFactory(factory);
	    }
	}
	/**
	 * Each image view fills the switcher and scales the photo to fit without cropping, with black
	 * around it.
	 */
	@Override
	public View makeView() {
	    ImageView i = new ImageView(this);
	    i.setBackgroundColor(Color.BLACK);
	    i.setScaleType(ImageView.ScaleType.FIT_CENTER);
	    i.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
	    return i;
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu, menu);
		return true;
	}
}
