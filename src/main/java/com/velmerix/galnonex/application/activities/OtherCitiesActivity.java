/*
 * Shows a single web view that loads the address held in the othercities string resource, so
 * resources, not code, decide the page.
 */
package com.velmerix.galnonex.application.activities;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.velmerix.galnonex.R;

public class OtherCitiesActivity extends Activity {
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.othercities);
		WebView mcWV = (WebView) findViewById(R.id.MoreCitiesWB);
		mcWV.loadUrl(getString(R.string.othercities));
	}
}
