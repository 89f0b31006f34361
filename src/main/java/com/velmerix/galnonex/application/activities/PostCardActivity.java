/*
 * Shows the postcard layout and nothing more; its content comes entirely from that layout
 * resource.
 */
package com.velmerix.galnonex.application.activities;

import android.app.Activity;
import android.os.Bundle;

import com.velmerix.galnonex.R;

public class PostCardActivity extends Activity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.postcard_activity);
	}
}
