/*
 * Lets the user write a text and, through SocialNetwork, sign in or out, post the text, or delete
 * the last post. Every button ends with one short toast. When the monument extra is present, it
 * pre-fills the text, and postId carries the id of a post over to the delete that follows it.
 */
package com.velmerix.galnonex.application.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.velmerix.galnonex.R;
import com.velmerix.galnonex.data.objects.Monument;

import social.SocialNetwork;

/**
 * Shares a text on the social network's wall: sign in or out, post the text, delete that post.
 * With a "monument" extra the text names the monument.
 */
public class FacebookShareActivity extends Activity implements View.OnClickListener {

	public static final String MONUMENT = "monument";
	private EditText txt;
	private String postId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.facebook_share_view);
		txt = (EditText) findViewById(R.id.txt);
		// Without this extra the text box is left as the layout inflates it.
		Monument monument = (Monument) getIntent().getSerializableExtra(MONUMENT);
		if (monument != null) {
			txt.setText(getString(R.string.with_monument_traker_i_found) + " " + monument.getName() + " !");
		}
		findViewById(R.id.login).setOnClickListener(this);
		findViewById(R.id.postButton).setOnClickListener(this);
		findViewById(R.id.deletePostButton).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Each branch sets exactly one string id, so the single toast below covers all three
		// buttons; any view that is neither login nor post is handled as delete.
		int message;
		if (v.getId() == R.id.login) {
			if (SocialNetwork.isSignedIn()) {
				SocialNetwork.logout();
				message = R.string.logout_successful;
			} else {
				message = SocialNetwork.login() ? R.string.login_successful : R.string.login_failed;
			}
		} else if (v.getId() == R.id.postButton) {
			// Each post overwrites the id, so delete targets only the most recent post; a null id
			// from the post counts as a failure.
			postId = SocialNetwork.post(txt.getText().toString());
			message = postId != null ? R.string.wall_post : R.string.login_failed;
		} else {
			message = SocialNetwork.delete(postId) ? R.string.deleted_wall_post : R.string.login_failed;
		}
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}
}
