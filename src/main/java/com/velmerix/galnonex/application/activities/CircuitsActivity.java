/*
 * Reads the circuit list that HomeActivity holds and shows each circuit's name in a plain list. A
 * tapped row opens CircuitDetailActivity with that Circuit as the "circuit" extra. When the list
 * is null or empty, the screen reveals the not-available view and returns before any adapter is
 * set.
 */
package com.velmerix.galnonex.application.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.velmerix.galnonex.R;
import com.velmerix.galnonex.data.objects.Circuit;

import java.util.ArrayList;

/**
 * Lists the city's circuits by name; a row opens the circuit's detail.
 */
public class CircuitsActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_circuits);

		// The list is final so the click handler below can capture it, and the names are built
		// from it in the same order, so row n always maps to circuits.get(n).
		final ArrayList<Circuit> circuits = HomeActivity.getCircuits();
		if (circuits == null || circuits.size() == 0) {
			findViewById(R.id.circuits_notavailable).setVisibility(View.VISIBLE);
			return;
		}
		ArrayList<String> names = new ArrayList<String>();
		for (Circuit circuit : circuits) {
			names.add(circuit.getNom());
		}
		ListView list = (ListView) findViewById(R.id.list);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(CircuitsActivity.this, CircuitDetailActivity.class);
				// Circuit is Serializable, so the whole object, with its list of monument ids,
				// travels in the intent.
				intent.putExtra("circuit", circuits.get(position));
				startActivity(intent);
			}
		});
	}
}
