/*
 * Shows one circuit's monuments in a list and opens either a monument's detail screen or the
 * MixView screen at a chosen starting position. onCreate resolves each circuit entry id to a
 * Monument through HomeActivity. The resulting array backs the list adapter, the item clicks and
 * the nearest-start search. The nearest button asks the application's LocationService for the last
 * fix, writes a distance onto every monument and starts from the closest one. startCircuit passes
 * the circuit and the start index to MixView through static fields on HomeActivity, not through
 * intent extras.
 */
package com.velmerix.galnonex.application.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velmerix.galnonex.R;
import com.velmerix.galnonex.application.GalnoNexApplication;
import com.velmerix.galnonex.data.management.AsyncImageLoaderWithCache;
import com.velmerix.galnonex.data.objects.Circuit;
import com.velmerix.galnonex.data.objects.Monument;
import com.velmerix.galnonex.locationservices.LocationService;
import com.velmerix.galnonex.ui.ImageLoadingListener;

import java.util.ArrayList;

import org.mixare.MixView;

public class CircuitDetailActivity extends Activity {

	Circuit circuit;
	Monument[] monuments;
	Monument first;
	private LocationService locationService;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_circuit_details);

		// The launching intent must carry a serializable "circuit" extra, because
		// circuit.toString() on the next line needs a non-null circuit.
		circuit = (Circuit) getIntent().getSerializableExtra("circuit");
		Log.e("circuitdetailactivity", circuit.toString());

		ArrayList<Circuit.circuitMonument> monumentIds = circuit.getMonuments();
		monuments = new Monument[monumentIds.size()];

		// The bind may still be pending here; the nearest-button handler asks again.
		locationService = ((GalnoNexApplication) getApplication())
				.getLocationService();

		for (int i = 0; i < monumentIds.size(); i++) 
		{	
			// The array keeps the circuit's own order, so index i here is the same position later
			// passed to startCircuit.
			monuments[i] = HomeActivity.findMonumentById(monumentIds.get(i).id);
		}

		((TextView) findViewById(R.id.circuit_detail_title))
				.setText(circuit.getNom());
		((ListView) findViewById(R.id.list)).setAdapter(new MonumentListCircuitAdapter(this, 0));

		findViewById(R.id.beginning_button).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startCircuit(0);
						Log.w("CircuitPosition", "Begin 0");
					}
				});
		findViewById(R.id.nearest_button).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						locationService = ((GalnoNexApplication) getApplication()).getLocationService();
						// A null service (bind not yet finished) and a null last fix both fall
						// through to starting at position 0.
						Location loc = locationService == null ? null : locationService.getLastKnownLocation();
						int closest = 0;
						if (loc != null) {
							// Linear scan for the smallest distance; the strict less-than keeps
							// the earliest monument on ties. Example: distances 300, 120, 120 m
							// give closest = 1.
							for (int i = 0; i < monuments.length; i++) {
								// The distance is stored on the Monument itself, and that is the
								// value the list rows print as "N m".
								monuments[i].setDistance(calculateDistance(loc
										.getLatitude(), loc.getLongitude(),
										monuments[i].getLatitude(),
										monuments[i].getLongitude()));
								if (monuments[i].getDistance() < monuments[closest]
										.getDistance())
									closest = i;
							}
							startCircuit(closest);
						} else
							startCircuit(0);

					}
				});
		((ListView) findViewById(R.id.list))
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The row position indexes monuments directly because the
						// adapter is backed by the same array.
						startMonumentDetailActivity(position);
					}
				});
	}

	/**
	 * The index must be a valid position in monuments. The "circuit" flag tells
	 * DetailMonumentActivity it was opened from a circuit, which that activity reads when deciding
	 * whether to set up text-to-speech.
	 */
	protected void startMonumentDetailActivity(int index) {
		Intent intent = new Intent(CircuitDetailActivity.this,
				DetailMonumentActivity.class);
		intent.putExtra(DetailMonumentActivity.MONUMENT, monuments[index]);
		intent.putExtra("circuit", true);
		startActivity(intent);
	}

	private class MonumentListCircuitAdapter extends ArrayAdapter<Monument> {

		private AsyncImageLoaderWithCache asyncImageLoader;

		/**
		 * Constructor , It call is mother constructor
		 * 
		 * @param context
		 * @param textViewResourceId
		 */
		public MonumentListCircuitAdapter(Context context, int textViewResourceId) {
			// Passing the monuments array makes the adapter's items and positions match it
			// exactly. The circuit must hold at least one monument, since monuments[0] is read
			// here for the map row.
			super(context, textViewResourceId, monuments);
			
			first =  monuments[0];
			asyncImageLoader = AsyncImageLoaderWithCache.getInstance(CircuitDetailActivity.this);
		}
		
		/**
		 * Reuses recycled rows through the ViewCache stored in each row's tag, so the child
		 * lookups run once per inflated row rather than on every bind.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View rowView = convertView;
			ViewCache viewCache;

			if (rowView == null) {
				LayoutInflater inflater = getLayoutInflater();
				rowView = inflater.inflate(R.layout.view_circuit_detail, null);

				viewCache = new ViewCache(rowView);
				rowView.setTag(viewCache);
			} else {
				viewCache = (ViewCache) rowView.getTag();
			}

			final Monument monument = getItem(position);

			final ImageView imageView = viewCache.getImageView();
			final ProgressBar progressBar = viewCache.getProgressBarView();
			// A non-null return is shown at once. Otherwise the listener fills this row's image
			// and hides the progress bar when loading finishes, unless the row has been reused
			// for another monument by then.
			imageView.setTag(monument);
			Bitmap bitmap = asyncImageLoader.loadMiniPhoto(true,
					monument.getPhoto(), new ImageLoadingListener() {

						@Override
						public void onImageLoaded(Bitmap imageBitmap,
								String imageUrl, ImageView image,
								ProgressBar progress) {
							if (imageView.getTag() != monument) return;
							imageView.setImageBitmap(imageBitmap);
							progressBar.setVisibility(View.GONE);
							imageView.setVisibility(View.VISIBLE);
						}
					});
			if (bitmap != null) {
				imageView.setImageBitmap(bitmap);
				progressBar.setVisibility(View.GONE);
				imageView.setVisibility(View.VISIBLE);
			} else {
				progressBar.setVisibility(View.VISIBLE);
				imageView.setVisibility(View.GONE);
			}

			viewCache.getNameTextView().setText(
					Html.fromHtml(monument.getName()));
			// The description is shown followed by an ellipsis. A null description clears the
			// field so that a recycled row does not keep the previous monument's text.
			String description = monument.getDescriptionBold();
			if (description != null)
				viewCache.getDescriptionTextView().setText(description + "...");
			else
				viewCache.getDescriptionTextView().setText("");

			// Distance is in whole metres from calculateDistance; for example, 152 shows as "152
			// m".
			viewCache.getDistanceTextView().setText((monument.getDistance()) + " m");
			
			//Pour l'instant seul le 1er monument a une map du parcours
			if(monument.getId().equalsIgnoreCase(first.getId())){
				// The map thumbnail is handled only when isOldTemplate is true. It is looked up by
				// circuit name, and tapping it opens it full screen under the "circuit" extra.
				if (GalnoNexApplication.isOldTemplate(CircuitDetailActivity.this)){
					Bitmap bmp = AsyncImageLoaderWithCache.getCircuitThumbnail(circuit.getNom());
					if(bmp != null){
						ImageView map = viewCache.getMapView();
						map.setVisibility(View.VISIBLE);
						map.setImageBitmap(bmp);
						map.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(CircuitDetailActivity.this,FullScreenPhotoActivity.class);
								intent.putExtra("circuit", circuit.getNom());
								startActivity(intent);
							}
						});
					}
					else{
						viewCache.getMapView().setVisibility(View.GONE);
					}
				}
			}
			else{
				// Other rows hide the map view, since a recycled row may have shown it for the
				// first monument.
				if (GalnoNexApplication.isOldTemplate(CircuitDetailActivity.this)){
					viewCache.getMapView().setVisibility(View.GONE);
				}
			}
			
			return rowView;
		}
		
	}

	/**
	 * Per-row holder that finds each child view on first request and caches it, so later binds of
	 * the same row skip findViewById.
	 */
	private class ViewCache {

		private View baseView;

		private TextView nameTextView;
		private TextView descriptionTextView;
		private TextView distanceTextView;
		private ImageView imageView;
		private ProgressBar progressBar;
		private ImageView viewMap;
		public ViewCache(View baseView) {
			this.baseView = baseView;
		}

		public ImageView getMapView() {
			if (viewMap == null) {
				viewMap = (ImageView) baseView.findViewById(R.id.circuit_map);
			}
			System.out.println(viewMap.toString());
			return viewMap;
		}
		
		public ImageView getImageView() {
			if (imageView == null) {
				imageView = (ImageView) baseView
						.findViewById(R.id.monument_image);
			}
			return imageView;
		}
		
		public ProgressBar getProgressBarView() {
			if (progressBar == null) {
				progressBar = (ProgressBar) baseView
						.findViewById(R.id.progress);
			}
			return progressBar;
		}

		public TextView getNameTextView() {
			if (nameTextView == null) {
				nameTextView = (TextView) baseView
						.findViewById(R.id.monument_name);
			}
			return nameTextView;
		}

		public TextView getDescriptionTextView() {
			if (descriptionTextView == null) {
				descriptionTextView = (TextView) baseView
						.findViewById(R.id.monument_description);
			}
			return descriptionTextView;
		}

		public TextView getDistanceTextView() {
			if (distanceTextView == null) {
				distanceTextView = (TextView) baseView
						.findViewById(R.id.monument_distance);
			}
			return distanceTextView;
		}

	}

	/**
	 * Calculate the distance between two points on the map
	 * @param startLatitude Starting latitude
	 * @param startLongitude Starting longitude
	 * @param endLatitude Ending latitude
	 * @param endLongitude Ending longitude
	 * @return Distance between the two points
	 */
	private int calculateDistance(double startLatitude, double startLongitude, double endLatitude, double endLongitude) {
		// Location.distanceBetween writes the distance in metres into the first array slot. The
		// cast truncates, so 152.8 m becomes 152.
		float distance[] = new float[1];
		Location.distanceBetween(startLatitude, startLongitude, endLatitude, endLongitude, distance);
		return (int)distance[0];
	}

	/**
	 * Start the circuit in MixView at the given circuit position
	 * 
	 * @param i Position of the circuit to start
	 */
	private void startCircuit(int i) {
		// These static fields must be set before MixView starts, because the intent carries only
		// the boolean "circuit" flag.
		HomeActivity.currentCircuit = circuit;
		Log.w("CircuitPosition", "start " + i);
		HomeActivity.nextCircuitMonumentPosition = i;

		Intent j = new Intent(CircuitDetailActivity.this, MixView.class);
		j.putExtra("circuit", true);

		startActivity(j);
	}

}
