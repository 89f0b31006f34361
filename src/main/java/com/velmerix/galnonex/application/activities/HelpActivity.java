/*
 * Only inflates the help layout; it reads no extras and handles no input, so all it shows comes
 * from that layout.
 */
package com.velmerix.galnonex.application.activities;

import android.app.Activity;
import android.os.Bundle;

import com.velmerix.galnonex.R;

/**
 * Shows the free walk's help text.
 */
public class HelpActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help_view);
	}
}
