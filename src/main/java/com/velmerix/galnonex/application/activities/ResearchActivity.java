/*
 * Shows the city's monuments as a list grouped by category, with an autocomplete search box and a
 * button that opens them on a map. On creation, initMaps fills the fields from the shared list in
 * HomeActivity or from the saved state. initSearch then builds the name suggestions, and
 * initListByCategory draws the grouped list. Confirming a search fills searchResultMonuments from
 * the suggestions the box is showing and runs the same three steps again, leaving the name index
 * built for the full list. The map button and the detail screens receive only Monument objects
 * through Intent extras.
 */
package com.velmerix.galnonex.application.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velmerix.galnonex.R;
import com.velmerix.galnonex.data.objects.Monument;
import com.velmerix.galnonex.ui.MyLayoutInflater;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Classe gérant la recherche
 *
 */
public class ResearchActivity extends Activity {

	/**
	 * Bundle key under which the full, unfiltered list is saved and read back.
	 */
	private static final String MONUMENTS = "monuments";

	/**
	 * A TreeMap keeps category keys sorted, so headings always appear in alphabetical order.
	 */
	private TreeMap<String, ArrayList<Monument>> monumentsByCategory;
	/**
	 * Built only on the non-search path, so it stays an index of every monument and can resolve
	 * any suggestion; with duplicate names, the last monument put wins.
	 */
	private HashMap<String, Monument> monumentsByName;
	private ArrayList<Monument> monuments;
	/**
	 * Monuments currently displayed. It starts as a copy of monuments, so a search, which clears
	 * it, leaves the city's list whole.
	 */
	private ArrayList<Monument> searchResultMonuments;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.research_view);

		// Must run before initSearch and initListByCategory, which read the maps it fills.
		initMaps(savedInstanceState,false);

		initSearch();

		initListByCategory();
		Button geoButton = (Button)findViewById(R.id.geo_button);
		geoButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(ResearchActivity.this, TrackerMapActivity.class);
				intent.putExtra("RESEARCH", true);
				// A size check decides whether a search is active: with 40 monuments in all and 3
				// found, the 3 are sent; a search matching all 40 is treated as no search.
				if(searchResultMonuments.size()!=HomeActivity.getAllMonuments().size()){
					intent.putExtra("MONUMENTS", searchResultMonuments);
					intent.putExtra("fromSearch",true);
				}
				else{
					intent.putExtra("fromSearch",false);					
				}
				Log.e("RESEARCHMAP", "AcitivyLunch "+ searchResultMonuments.size());
				System.gc();
				startActivity(intent);
			}
		});
		LayoutInflater inflater = getLayoutInflater();

		// An inflater accepts a factory only once, so it is installed only when none is set.
		if (inflater.getFactory() == null) {
			LayoutInflater.Factory factory = new MyLayoutInflater(
					getLayoutInflater());
			inflater.setFactory(factory);
		}
	}

	/**
	 * Creation des maps par categorie et par nom
	 * 
	 */
	private void initMaps(Bundle savedInstanceState,boolean fromSearch)
	{
		monumentsByCategory = new TreeMap<String, ArrayList<Monument>>();
		if(!fromSearch)
		{
			monumentsByName = new HashMap<String, Monument>();
			if(HomeActivity.allMonuments != null){
				monuments = HomeActivity.getAllMonuments();
				searchResultMonuments = new ArrayList<Monument>(monuments);
				System.gc();
				Log.w("initMaps", String.valueOf(HomeActivity.allMonuments.size()));
			}
			else {
				monuments = (ArrayList<Monument>) savedInstanceState.getSerializable(MONUMENTS);
				searchResultMonuments = new ArrayList<Monument>(monuments);
			}
		}
		for(Monument m : searchResultMonuments){
			String category = m.getCategory();
			if(!fromSearch) monumentsByName.put(m.getName(), m);
			System.out.println("categorie="+category);
			// This local list shadows the monuments field and holds one category's entries.
			ArrayList<Monument> monuments = monumentsByCategory.get(category);
			if(monuments == null){
				monuments = new ArrayList<Monument>();
				monuments.add(m);
				monumentsByCategory.put(category, monuments);
			}else {
				monuments.add(m);
			}
		}
	}

	/**
	 * Intialisation et creation de la barre de recherche
	 * 
	 */
	private void initSearch()
	{
		// Suggestions come from the full name index, so a search always starts over from every
		// monument, not the last result.
		String[] names = new String[monumentsByName.size()];
		monumentsByName.keySet().toArray(names);
		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_dropdown_item_1line, names);

		AutoCompleteTextView search = (AutoCompleteTextView) findViewById(R.id.search);
		search.setAdapter(adapter);
		search.setMaxLines(1);

		search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean handled = false;
				// Events with a null KeyEvent are left unhandled, and both key down and key up are
				// consumed, but only key up runs the search.
				if (event != null) {
					if (event.getAction() == KeyEvent.ACTION_UP) {
						Log.w("KeySearch", "Handled");
						searchResultMonuments.clear();
						// After filtering, the adapter holds only the matching names, so the
						// result is exactly what the dropdown shows.
						for(int i = 0 ; i<adapter.getCount() ; i++)
							searchResultMonuments.add(monumentsByName.get(adapter.getItem(i)));
						// The null bundle is never read, because fromSearch true skips the loading
						// branch.
						initMaps(null,true);
						// Rebuilds the adapter, so the next search filters the full name list
						// again.
						initSearch();
						initListByCategory();
						LinearLayout rl = (LinearLayout) findViewById(R.id.results);
						rl.invalidate();
						((AutoCompleteTextView)v).dismissDropDown();
						InputMethodManager imm = (InputMethodManager)getSystemService(
								Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					}
					handled = true;
				}
				return handled;
			}
		});

		search.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int pos, long id){
				// pos indexes the adapter's filtered list, so the name is looked up through the
				// adapter, not the full array.
				Monument monument = monumentsByName.get(adapter.getItem(pos));

				Intent intent = new Intent(ResearchActivity.this,DetailMonumentActivity.class);
				intent.putExtra("monument",monument);
				startActivity(intent);
			}
		});
	}

	/**
	 * Initialisation du resultat de recherche
	 * 
	 */
	private void initListByCategory()
	{
		final LinearLayout l = (LinearLayout) findViewById(R.id.results);
		// Clearing first keeps a rerun after a search from adding a second copy of every row.
		l.removeAllViews();

		for (Map.Entry<String, ArrayList<Monument>> entry : monumentsByCategory
				.entrySet()) {
			TextView catView = (TextView) getLayoutInflater().inflate(
					R.layout.view_search_cat, null);
			catView.setText(entry.getKey());
			l.addView(catView, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));

			// Each row keeps its own final Monument, so a click opens the monument that row shows.
			for (final Monument m : entry.getValue()) {
				final TextView b = (TextView) getLayoutInflater().inflate(
						R.layout.view_search_item, null);

				b.setText(m.getName());
				b.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(ResearchActivity.this,
								DetailMonumentActivity.class);
						intent.putExtra("monument", m);
						startActivity(intent);
					}
				});

				l.addView(b, new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
			}

		}

	}

	/** On save **/
	@Override
	public void onSaveInstanceState(Bundle save) {
		super.onSaveInstanceState(save);
		// Saves the full list rather than the search result, so a restore always starts
		// unfiltered.
		save.putSerializable(MONUMENTS, monuments);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu, menu);
		return true;
	}

}
