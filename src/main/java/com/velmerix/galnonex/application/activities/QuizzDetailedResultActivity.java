/*
 * Shows a quiz score, its percentage and every question of HomeActivity.quizz with its three
 * answers. The counts come from the "questions" and "answers" extras. The inner adapter reads the
 * shared quiz list directly: the given answer is painted red, then the right one green.
 */
package com.velmerix.galnonex.application.activities;

import android.app.Activity;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.velmerix.galnonex.R;

public class QuizzDetailedResultActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_quizz_detailed_result);
		
		int goodAnswers, totalQuestions;
		totalQuestions = getIntent().getIntExtra("questions", 0);
		goodAnswers = getIntent().getIntExtra("answers", 0);
		((TextView)findViewById(R.id.quizz_score)).setText(goodAnswers + " / " + totalQuestions);
		// E.g. 7 right of 10 gives 70.0, displayed as "70.00 %"; String.format uses the default
		// locale, so the decimal separator can be a comma.
		float f = (((float)goodAnswers/(float)totalQuestions)*100);
		((TextView)findViewById(R.id.quizz_percent)).setText(String.format("%.2f", f) + " %");
		
		((ListView)findViewById(R.id.list_quizz_result)).setAdapter(new QuizzAnswerAdapter());
	}

	/**
	 * Adapter over the shared quiz list; it keeps no copy, so the list must stay unchanged while
	 * the screen is shown.
	 */
	private class QuizzAnswerAdapter implements ListAdapter{

		@Override
		public boolean areAllItemsEnabled() {
			// No row is selectable, so rows react to no taps.
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			return false;
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {

		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
		}

		@Override
		public int getCount() {
			return HomeActivity.quizz.size();
		}

		@Override
		public Object getItem(int position) {
			return HomeActivity.quizz.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0, and ids are declared unstable.
			return 0;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each call inflates a new row; convertView is not reused.
			View v = getLayoutInflater().inflate(R.layout.quizz_question_result, null);
			int correctId = HomeActivity.quizz.get(position).getGood();
			int given = HomeActivity.quizz.get(position).getGivenAnswer();
			((TextView)v.findViewById(R.id.quizz_r_question)).setText(HomeActivity.quizz.get(position).getQuestion());

			TextView answer1 = ((TextView)v.findViewById(R.id.quizz_r_answer1));
			answer1.setText(HomeActivity.quizz.get(position).getFirst());
			TextView answer2 = ((TextView)v.findViewById(R.id.quizz_r_answer2));
			answer2.setText(HomeActivity.quizz.get(position).getSecond());
			TextView answer3 = ((TextView)v.findViewById(R.id.quizz_r_answer3));
			answer3.setText(HomeActivity.quizz.get(position).getThird());
			// Red for the given answer is painted first so green can overwrite it: given 2 with
			// good 3 gives red on answer 2 and green on 3; given 3 with good 3 shows green only;
			// given 0 leaves only green.
			switch (given) {
			case 1:
				answer1.setBackgroundColor(Color.parseColor("#FF0000"));
				break;
			case 2:
				answer2.setBackgroundColor(Color.parseColor("#FF0000"));
				break;
			case 3:
				answer3.setBackgroundColor(Color.parseColor("#FF0000"));
				break;
			default:
				break;
			}
			switch (correctId) {
			case 1:
				answer1.setBackgroundColor(Color.parseColor("#00FF00"));
				break;
			case 2:
				answer2.setBackgroundColor(Color.parseColor("#00FF00"));
				break;
			case 3:
				answer3.setBackgroundColor(Color.parseColor("#00FF00"));
				break;
			default:
				break;
			}
			return v;
		}

		@Override
		public int getViewTypeCount() {
			return 1;
		}

		@Override
		public int getItemViewType(int position) {
			return 0;
		}

		@Override
		public boolean isEmpty() {
			// Always false, even when the quiz list has no questions.
			return false;
		}

	}
}
