/*
 * Shows an interstitial web page, taken from the "inter" extra, for a few seconds and then hands
 * over to the intro video. Each onResume rebuilds the layout and WebView and loads inter.image.
 * When the page finishes, a STOPSPLASH message is queued on splashHandler for SPLASHTIME ms, and a
 * load error sends it at once. The handler opens VideoPlayerActivity with the intro clip and the
 * tracker as the next screen, then finishes, while onPause drops any queued message. When
 * inter.url is non-empty, releasing a touch on the page opens that URL in a viewer.
 */
package com.velmerix.galnonex.application.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.velmerix.galnonex.R;

public class InterstitielActivity extends Activity {

	private static final int STOPSPLASH = 0;
	/**
	 * Delay in milliseconds, here four seconds, counted from when the page finishes loading rather
	 * than from when the screen opens.
	 */
	private static final long SPLASHTIME = 4000;

	SplashScreenActivity.InterObject inter;
	@Override
	public void onCreate(Bundle icicle) {
		// No layout is set here; onResume builds it.
		super.onCreate(icicle);
	}

	/**
	 *  Handler that managed the different messages
	 *  */
	private Handler splashHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case STOPSPLASH:
					// A failed page reports its error and then finishes too; the intro opens once.
					if (!isFinishing())
						startHome();	
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Launch the program after the splash screen
	 * In this case, the first intent is the intro by default 
	 * */
	protected void startHome() {
		// The intro clip goes as a raw resource id and the following screen as a class name
		// string; finish removes this page so it does not sit behind the video.
		Intent intent = new Intent(this, VideoPlayerActivity.class);
		intent.putExtra("videoId", R.raw.intro);
		intent.putExtra("next", TrackerActivity.class.getName());
		startActivity(intent);		
		finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Leaving the page cancels the move to the intro; onResume reloads the page, which starts
		// the delay again.
		splashHandler.removeMessages(STOPSPLASH);
	}

	@Override
	protected void onResume() {
		super.onResume();

		setContentView(R.layout.activity_interstitiel);
		WebView view = (WebView) findViewById(R.id.interstitiel);
		WebSettings webSettings = view.getSettings();
		view.setInitialScale(100);
		webSettings.setBuiltInZoomControls(false);
		webSettings.setUseWideViewPort(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setLoadsImagesAutomatically(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setLoadWithOverviewMode(true);
		
		view.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				findViewById(R.id.inter_progress).setVisibility(View.GONE);

				Message msg = new Message();
				msg.what = STOPSPLASH;
				splashHandler.sendMessageDelayed(msg,SPLASHTIME);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				Message msg = new Message();
				msg.what = STOPSPLASH;
				// An error skips the delay and moves on at once.
				splashHandler.sendMessage(msg);
			}
		});

		inter = (SplashScreenActivity.InterObject) getIntent().getSerializableExtra("inter");
		view.loadUrl(inter.image);
		Log.w("TAG", "image : " + inter.image);
		// Without a target URL the page gets no touch handling of its own.
		if (inter.url != null && inter.url.length() != 0) {
			view.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Only the release is consumed; returning false for down and move events
					// leaves them to the WebView's own handling.
					if (event.getAction() == MotionEvent.ACTION_UP) {
						Log.w("TAG", "onclick : " + inter.url);
						Uri uri = Uri.parse(inter.url);
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(intent);
						return true;
					}
					return false;
				}
			});
		}
	}
}
