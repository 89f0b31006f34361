package com.velmerix.galnonex.application.activities;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.VideoView;

import com.velmerix.galnonex.R;

public class VideoPlayerActivity extends Activity {

	int video;
	Class<? extends Activity> next;
	boolean kids;
	boolean skipable = true;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {

			// Defaults to 0 when the extra is missing.
			video = getIntent().getIntExtra("videoId", 0);
			// "next" must be a fully qualified Activity class name; any failure here or during
			// playback setup goes straight to jumpMain.
			next = (Class<? extends Activity>) Class.forName(getIntent().getStringExtra("next"));
			kids = getIntent().getBooleanExtra("kids",false);
			setContentView(R.layout.activity_video);
			splashPlayer(video);

		} catch (Exception ex) {
			ex.printStackTrace();
			jumpMain();
		}
	}


	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		// Touches on the activity itself are ignored; skipping is handled by the VideoView
		// listener.
		return false;
	}





	/* *********************	Helper Methods ******************************** */

	/**
	 * Play the given video resource
	 * @param videoId the id of the video resource
	 */
	public void splashPlayer(int videoId)
	{
		VideoView videoHolder = (VideoView) findViewById(R.id.videoholder);
		// An android.resource URI addresses a raw resource of this package by its id.
		Uri video = Uri.parse("android.resource://" + getPackageName() + "/" + videoId);
		videoHolder.setVideoURI(video);

		videoHolder.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				jumpMain();
			}
		});
		
		if (skipable)
		{
			videoHolder.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) 
				{
					// One touch sends down, move and up; the first one skips.
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						((VideoView)v).stopPlayback();
						jumpMain();
					}
					return true;
				}
			});
		}
		
		videoHolder.start();
	}

	
	/**
	 * Launch the next Activity once the video has stopped playing
	 */
	private synchronized void jumpMain()
	{
		Intent i = new Intent(this, next);
		if (kids)
		{
			// The flag is forwarded only when true.
			i.putExtra("kids", kids);
		}
		startActivity(i);
		finish();
	}

	
	/**
	 * Exit the process if the application has been asked to quit
	 */
	@Override
	protected void onResume(){	
		// When HomeActivity.shouldExit is set, the process ends here instead of resuming.
		if(HomeActivity.shouldExit)
			System.exit(0);
		else
		{
			super.onResume();
		}
	}
}
