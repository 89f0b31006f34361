/*
 * Shows the kids' chase entry screen with a tutorial dialog and two buttons that launch MixView
 * with the "kids" extra. Start rewinds HomeActivity.nextChasePosition to zero, while resume keeps
 * it. Both need a non-empty HomeActivity.chasse and set HomeActivity.chase before launching. The
 * back key sets the static shouldQuit, so this screen finishes, and any instance of it finishes
 * when it next resumes.
 */
package com.velmerix.galnonex.application.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.velmerix.galnonex.R;

import org.mixare.MixView;

/**
 * Entry screen of the kids' chase. The resume button is shown only when
 * HomeActivity.nextChasePosition is not zero.
 */
public class KidzActivity extends Activity {

	/**
	 * Static, so it outlives this instance: once back is pressed, every later onResume of this
	 * class finishes at once; this class only sets it to true.
	 */
	protected static boolean shouldQuit = false;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_kids);
		TextView description = (TextView) findViewById(R.id.kidz_text);
		description.setMovementMethod(ScrollingMovementMethod.getInstance());
		if (HomeActivity.nextChasePosition != 0) {
			findViewById(R.id.kidz_resume_button).setVisibility(View.VISIBLE);
		}

		// The tutorial shows on each creation; the OK listener is empty because the dialog button
		// dismisses the dialog by itself.
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setTitle(getString(R.string.information));
		alertDialog.setMessage(getString(R.string.kidz_tuto));
		alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		alertDialog.show();

		findViewById(R.id.kidz_start_button).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Guards against a missing or empty chase list; the toast takes the place of the
				// launch.
				if (HomeActivity.chasse == null || HomeActivity.chasse.size() == 0) {
					Toast.makeText(KidzActivity.this, R.string.postcard_unavailable, Toast.LENGTH_SHORT)
					.show();
				} else {
					// Starting fresh rewinds the chase to its first position.
					HomeActivity.nextChasePosition = 0;
					HomeActivity.chase = true;
					Intent intentAR = new Intent(KidzActivity.this, MixView.class);
					intentAR.putExtra("kids", true);
					KidzActivity.this.startActivity(intentAR);
				}
			}
		});

		// The resume button keeps HomeActivity.nextChasePosition, so the chase resumes where it
		// stopped.
		findViewById(R.id.kidz_resume_button).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (HomeActivity.chasse == null || HomeActivity.chasse.size() == 0) {
					Toast.makeText(KidzActivity.this, R.string.postcard_unavailable, Toast.LENGTH_SHORT)
					.show();
				} else {
					HomeActivity.chase = true;
					Intent intentAR = new Intent(KidzActivity.this, MixView.class);
					intentAR.putExtra("kids", true);
					KidzActivity.this.startActivity(intentAR);
				}
			}
		});
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Tells the home screen it is being returned to from another screen before this one
			// closes.
			HomeActivity.fromOtherActivity = true;
			shouldQuit = true;
			finish();
		} else {
			return super.onKeyDown(keyCode, event);
		}
		// Back is consumed here; other keys get the default handling.
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (shouldQuit) {
			finish();
		}
	}
}
