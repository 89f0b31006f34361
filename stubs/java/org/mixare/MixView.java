package org.mixare;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.velmerix.galnonex.application.activities.DetailMonumentActivity;
import com.velmerix.galnonex.application.activities.HomeActivity;
import com.velmerix.galnonex.application.activities.QuizzActivity;
import com.velmerix.galnonex.application.activities.TrackerControlActivity;
import com.velmerix.galnonex.data.objects.Monument;

import java.util.ArrayList;

/**
 * Stand-in for the augmented-reality camera view, a renderer that can't be had here: a plain list
 * of the points it would draw. "foundMonuments" shows the free walk's detected monuments,
 * "circuit" the current circuit from its next monument on, "kids" the chase's current question,
 * and no extra every monument. A monument opens its detail; the chase question opens the quiz.
 */
public class MixView extends Activity {

	private final ArrayList<Monument> monuments = new ArrayList<Monument>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final boolean kids = getIntent().getBooleanExtra("kids", false);
		final boolean circuit = getIntent().getBooleanExtra("circuit", false);
		ArrayList<String> points = new ArrayList<String>();
		if (kids) {
			points.add(HomeActivity.getCurrentChaseQuestion().getQuestion());
		} else {
			if (getIntent().getBooleanExtra("foundMonuments", false)) {
				monuments.addAll(TrackerControlActivity.getMonumentsdetected());
			} else if (circuit) {
				for (int i = HomeActivity.nextCircuitMonumentPosition; i < HomeActivity.currentCircuit.getMonuments().size(); i++) {
					Monument monument = HomeActivity.findMonumentById(HomeActivity.currentCircuit.getMonuments().get(i).id);
					if (monument != null) monuments.add(monument);
				}
			} else {
				monuments.addAll(HomeActivity.getAllMonuments());
			}
			for (Monument monument : monuments) {
				points.add(monument.getName());
			}
		}

		ListView list = new ListView(this);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, points));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent;
				if (kids) {
					intent = new Intent(MixView.this, QuizzActivity.class);
				} else {
					intent = new Intent(MixView.this, DetailMonumentActivity.class);
					intent.putExtra(DetailMonumentActivity.MONUMENT, monuments.get(position));
					intent.putExtra("circuit", circuit);
				}
				startActivity(intent);
			}
		});
		setContentView(list);
	}
}
