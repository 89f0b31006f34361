/*
 * Runs one of two quiz modes chosen by the "regular" extra. In chase mode a single question from
 * HomeActivity is shown: a right answer moves the chase on, a wrong one shows a toast. In regular
 * mode the activity walks HomeActivity.quizz in order, counting questions and right answers, and
 * then hands both counts to QuizzResultActivity.
 */
package com.velmerix.galnonex.application.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.velmerix.galnonex.R;
import com.velmerix.galnonex.data.objects.QuizzQuestion;

public class QuizzActivity extends Activity {
	/**
	 * currentQuestion is the next index into HomeActivity.quizz; totalQuestions counts questions
	 * loaded; currentGoodAnswers counts right answers.
	 */
	int currentGoodAnswers,currentQuestion, totalQuestions;
	QuizzQuestion question;
	
	boolean regularQuizz;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_quizz);
		regularQuizz = getIntent().getBooleanExtra("regular", false);
		if(!regularQuizz){
			question = HomeActivity.getCurrentChaseQuestion();
			initQuestion();
		} else {
			// A null or empty quiz list shows the empty-state view instead of questions.
			if(HomeActivity.quizz == null || HomeActivity.quizz.size() == 0){
				findViewById(R.id.quizz_list).setVisibility(View.GONE);
				findViewById(R.id.quizz_empty).setVisibility(View.VISIBLE);
			} else {
				currentQuestion = 0;
				loadQuestion(currentQuestion);
			}
		}
	}

	public void loadQuestion(int question){
		// An index equal to the list size means every question was answered. With 3 questions, the
		// third answer makes the index 3, so results show 3 questions.
		if(question == HomeActivity.quizz.size()){
			displayResults();
		} else {
			totalQuestions++;
			this.question = HomeActivity.quizz.get(question);
			initQuestion();
		}
	}
	
	protected void displayResults(){
		Intent quizz = new Intent(this, QuizzResultActivity.class);
		quizz.putExtra("questions", totalQuestions); 
		quizz.putExtra("answers", currentGoodAnswers);
		startActivity(quizz);
		finish();
	}

	private void initQuestion() {
		((TextView)findViewById(R.id.quizz_question)).setText(question.getQuestion());
		((Button)findViewById(R.id.quizz_r1)).setText(question.getFirst());
		((Button)findViewById(R.id.quizz_r2)).setText(question.getSecond());
		((Button)findViewById(R.id.quizz_r3)).setText(question.getThird());
	}

	//CLICK BUTTONS
	public void onButtonClicked(View v){
		// currentQuestion is raised first so a later loadQuestion gets the next index; answerId
		// stays 0 for any view other than the three buttons.
		int answerId = 0;
		currentQuestion++;
		//checking the answer
		if(v.getId() == R.id.quizz_r1)
			answerId = 1;
		if(v.getId() == R.id.quizz_r2)
			answerId = 2;
		if(v.getId() == R.id.quizz_r3)
			answerId = 3;
		// The given answer is stored on the question so the detailed results can colour it.
		question.setGivenAnswer(answerId);
		if(question.isGoodAnswer(answerId)){
			validAnswer();
		} else {
			invalidAnswer();
		}
	}

	private void validAnswer() {
		if(!regularQuizz){
			HomeActivity.nextChaseMonument(this);
		} else {
			currentGoodAnswers++;
			loadQuestion(currentQuestion);
		}
	}

	private void invalidAnswer() {
		if(!regularQuizz){
			Toast.makeText(this, "R\ufffdponse invalide", Toast.LENGTH_SHORT).show();
		} else {
			loadQuestion(currentQuestion);
		}
	}
	
	public boolean onKeyDown(int keycode, KeyEvent event) {
		boolean res = true;
		// Back returns to HomeActivity, setting its fromOtherActivity flag, and finishes this
		// activity.
		if(keycode == KeyEvent.KEYCODE_BACK) {
			HomeActivity.fromOtherActivity=true;
			startActivity(new Intent(this, HomeActivity.class));
			finish();
		} else {
			res = super.onKeyDown(keycode, event);
		}
		return res;
	}
}
