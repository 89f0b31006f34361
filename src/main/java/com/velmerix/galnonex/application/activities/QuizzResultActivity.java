/*
 * Shows the score of a finished quiz from the "questions" and "answers" extras. It offers detailed
 * results and, at 80 percent or more, a share dialog. Setup runs inside a try, and any failure
 * sends the user back to HomeActivity. The Back key also returns there, finishing this screen. The
 * share dialog offers Facebook, Twitter or e-mail by index.
 */
package com.velmerix.galnonex.application.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.velmerix.galnonex.R;

public class QuizzResultActivity extends Activity {

	private static final int SHARE_DIALOG = 0;
	/**
	 * Positions in the share_actions_quizz array, matched against the tapped option.
	 */
	protected static final int FACEBOOK = 0;
	protected static final int TWITTER = 1;
	protected static final int EMAIL = 2;
	private Button shareButton;
	int totalQuestions, goodAnswers;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Any exception during setup starts HomeActivity; this activity itself is not finished
		// here.
		try{
			totalQuestions = getIntent().getIntExtra("questions", 0);
			goodAnswers = getIntent().getIntExtra("answers", 0);
			setContentView(R.layout.activity_quizzresult);
			((TextView)findViewById(R.id.quizz_score)).setText(goodAnswers + " / " + totalQuestions);
			// E.g. 7 of 10 gives 70.0, shown as "70.00 %" in the default locale.
			float f = (((float)goodAnswers/(float)totalQuestions)*100);
			((TextView)findViewById(R.id.quizz_percent)).setText(String.format("%.2f", f) + " %");
			shareButton = ((Button)findViewById(R.id.share_button));
			// Below 80 percent the share button is hidden: 7 of 10 hides it, 8 of 10 keeps it.
			if(f<80)
				shareButton.setVisibility(View.GONE);
			shareButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showDialog(SHARE_DIALOG);				
				}
			});
			// The detailed screen gets the same two counts; its question list comes from
			// HomeActivity.
			findViewById(R.id.detailed_results_button).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent quizz = new Intent(QuizzResultActivity.this, QuizzDetailedResultActivity.class);
					quizz.putExtra("questions", totalQuestions); 
					quizz.putExtra("answers", goodAnswers);
					startActivity(quizz);
				}
			});
		}catch (Exception e) {
			startActivity(new Intent(this, HomeActivity.class));
		}
	}

	public boolean onKeyDown(int keycode, KeyEvent event) {
		boolean res = true;
		// Back returns to HomeActivity with its fromOtherActivity flag set, finishing this screen.
		if(keycode == KeyEvent.KEYCODE_BACK) {
			HomeActivity.fromOtherActivity=true;
			startActivity(new Intent(this, HomeActivity.class));
			finish();
		} else {
			res = super.onKeyDown(keycode, event);
		}
		return res;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Managed dialogs are built once per id and reused afterwards.
		Log.i(getClass().getSimpleName(), "onCreateDialog("+id+")");
		Dialog dialog;
		switch(id) {
		case SHARE_DIALOG : 
			dialog = new AlertDialog.Builder(QuizzResultActivity.this)
			.setTitle(getString(R.string.share_the_informations_of_this_monument))
			.setItems(R.array.share_actions_quizz, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int option) {
					switch(option){
					case FACEBOOK :
						// The share activities are started without extras.
						Intent intent = new Intent(QuizzResultActivity.this, FacebookShareActivity.class);
						startActivity(intent);
						break;
					case TWITTER :
						Intent twitterSendIntent = new Intent(QuizzResultActivity.this, TwitterShareActivity.class);
						startActivity(twitterSendIntent);
						break;
					case EMAIL :
						// empty e-mail intent
						Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
						// Only the MIME type is set, so the intent reaches mail apps with no
						// recipient, subject or body.
						emailIntent.setType("message/rfc822");
						startActivity(emailIntent);
						break;
					default :
						break;
					}
				}
			})
			.create();
			break;
		// Unknown ids yield no dialog.
		default : dialog = null;
		}
		return dialog;
	}
}
