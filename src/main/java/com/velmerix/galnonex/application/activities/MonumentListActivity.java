/*
 * Lists either the monuments found by TrackerControlActivity or, in agenda mode, events fetched as
 * JSON, in one ListView. Monument mode copies the tracker's detected list, or the saved one, and a
 * tap opens DetailMonumentActivity. Agenda mode, chosen by the "agenda" extra or the agenda
 * button, fetches AgendaConnector on a background thread and posts 0 on success or 1 on error to
 * handler h. On 0, h turns the items into Monument objects, builds a new adapter and makes taps
 * open each item's URL. MonumentListAdapter fills rows through ViewCache and loads thumbnails
 * asynchronously.
 */
package com.velmerix.galnonex.application.activities;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.velmerix.galnonex.R;
import com.velmerix.galnonex.application.GalnoNexApplication;
import com.velmerix.galnonex.data.management.AsyncImageLoaderWithCache;
import com.velmerix.galnonex.data.management.JsonAdapter;
import com.velmerix.galnonex.data.objects.AgendaItem;
import com.velmerix.galnonex.data.objects.Monument;
import com.velmerix.galnonex.ui.ImageLoadingListener;
import com.velmerix.galnonex.ui.MyLayoutInflater;

import java.util.ArrayList;

public class MonumentListActivity extends ListActivity implements TrackerControlActivity.MonumentDetectedListener {

	private MonumentListAdapter	monumentListAdapter;
	private static final String MONUMENTS = "monuments";
	/**
	 * Backing data for both modes; in agenda mode it holds the converted agenda items, so list
	 * positions map straight into it.
	 */
	private ArrayList<Monument> monuments;
	private ArrayList<AgendaItem> agendaItems;
	boolean moreNews;
	/**
	 * Set only from the "agenda" extra; it decides whether rows show a distance and which flag
	 * goes to the image loader.
	 */
	boolean agenda;



	AdapterView.OnItemClickListener agendaListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
			// Agenda items keep their link in the Monument url field, filled by agendaToMonument.
			Intent launchBrowser = new Intent(Intent.ACTION_VIEW, Uri.parse(monuments.get(position).getUrl()));
			startActivity(launchBrowser);
		}
	};



	AdapterView.OnItemClickListener monumentListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
			startMonumentDetailActivity(position);

		}
	};

	protected void startMonumentDetailActivity(int position) {
		Intent intent = new Intent(this, DetailMonumentActivity.class);
		// The Monument object itself travels in the intent under the "monument" key.
		intent.putExtra("monument", monuments.get(position));
		startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.monument_list_view);

		if(getIntent().getBooleanExtra("agenda",false)){
			agenda = true;
			findViewById(R.id.agenda).setVisibility(View.VISIBLE);
			moreNews = true;
			findViewById(R.id.agenda_progress).setVisibility(View.VISIBLE);
			// The network call runs off the main thread; its result reaches the views only through
			// h.
			new Thread(new Runnable() {
				public void run() {
					try {
						AgendaConnector bean = JsonAdapter.jsonPostLoader( AgendaConnector.class,
								getString(R.string.url_agenda)+ getString(R.string.id_ville),
								null);
						Log.w("salut",bean.agenda.toString());
						agendaItems = bean.agenda;
						// agendaItems is written before the message is sent, so the handler reads
						// the finished list.
						h.sendEmptyMessage(0);
					} catch (Exception e) {
						e.printStackTrace();
						h.sendEmptyMessage(1);
					}
				}
			}).start();
		}
		//Get the list of monuments
		if(!agenda){
			// A live detection list takes priority over saved state; copying it keeps this
			// screen's list apart from the tracker's.
			if(TrackerControlActivity.getMonumentsdetected() != null) {
				monuments = new ArrayList<Monument>(TrackerControlActivity.getMonumentsdetected());
			} else {
				monuments = (ArrayList<Monument>) savedInstanceState.getSerializable(MONUMENTS);
			}
			// getView is overridden, so the resource id passed here plays no part in the row
			// layout.
			monumentListAdapter = new MonumentListAdapter(this, 0);
			setListAdapter(monumentListAdapter);
		}
		// The agenda button is wired only for the newer template.
		if(!GalnoNexApplication.isOldTemplate(this)) {
			findViewById(R.id.agenda_button).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Log.e("agendabttn", "clickperformed");
					moreNews = true;
					findViewById(R.id.agenda_progress).setVisibility(View.VISIBLE);
					new Thread(new Runnable() {

						@Override
						public void run() {
							try{
								AgendaConnector bean = JsonAdapter
										.jsonPostLoader(
												AgendaConnector.class, getString(R.string.url_agenda)
														+ getString(R.string.id_ville),
												null);
								agendaItems = bean.agenda;
								h.sendEmptyMessage(0);
							} catch(Exception e) {
								e.printStackTrace();
								h.sendEmptyMessage(1);
							}
						}
					}).start();
				}
			});
		}

		ListView list = (ListView) findViewById(android.R.id.list);
		// Monument taps apply until an agenda load succeeds, after which h swaps in
		// agendaListener.
		list.setOnItemClickListener(monumentListener);

		LayoutInflater inflater = getLayoutInflater();
		// A LayoutInflater accepts only one factory and throws if a second is set, hence the
		// check.
		if (inflater.getFactory() == null) {
			
			MyLayoutInflater factory = new MyLayoutInflater(getLayoutInflater());
			inflater.setFactory(factory);
		}
	}

	@Override
	public void onMonumentsDetected(ArrayList<Monument> monuments, int radius) {
		this.monuments = monuments;
		monumentListAdapter.notifyDataSetChanged();

	}

	/*
	 * Save the current monument list
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The list saved here is what onCreate falls back on when the tracker has no detections.
		outState.putSerializable(MONUMENTS, monuments);
	}

	/***********************************************************************************************
	 ***************************************HELPER METHODS******************************************
	 ***********************************************************************************************/

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu, menu);
		// Returning false keeps the inflated menu from being shown.
		return false;
	}








	/***********************************************************************************************/
	/**************************************** HANDLER **********************************************/
	/***********************************************************************************************/
	public Handler h = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// Runs on the thread that created the activity; the spinner hides on success and error
			// alike.
			findViewById(R.id.agenda_progress).setVisibility(View.GONE);
			if (msg.what == 0) {
				// Message 0 means the loader thread has filled agendaItems.
				monuments = agendaToMonument(agendaItems);
				findViewById(R.id.agenda_button).setVisibility(View.GONE);
				// A fresh adapter is built because the list object was replaced; the agenda button
				// hides once data is in.
				monumentListAdapter = new MonumentListAdapter(
								MonumentListActivity.this, 0);
				setListAdapter(monumentListAdapter);
				ListView list = (ListView) findViewById(android.R.id.list);
				list.setOnItemClickListener(agendaListener);
				monumentListAdapter.notifyDataSetChanged();
			} else {
				// error
				Toast.makeText(MonumentListActivity.this, "Connexion error",
						Toast.LENGTH_SHORT).show();
			}
			return true;
		}
	});

	/**
	 * Shape of the JSON reply that JsonAdapter fills; only the agenda array is read.
	 */
	private class AgendaConnector{
		ArrayList<AgendaItem> agenda;
	}


	/**
	 * Copies each item's id, picture, title, url and description into a Monument, keeping the
	 * order; an empty list yields an empty list.
	 */
	private ArrayList<Monument> agendaToMonument(ArrayList<AgendaItem> agendaItems) {
		ArrayList<Monument> retour = new ArrayList<>();
		for (int i = 0; i < agendaItems.size(); i++) {
			Monument monument = new Monument();
			monument.setId(agendaItems.get(i).id);
			monument.setPhoto(agendaItems.get(i).picture);
			monument.setName(agendaItems.get(i).title);
			monument.setUrl(agendaItems.get(i).url);
			monument.setDescriptionBold(agendaItems.get(i).description);
			retour.add(monument);
		}
		return retour;
	}

	/***********************************************************************************************/
	/************************ AsyncListener for images ASynch LIST ADAPTER *************************/
	/***********************************************************************************************/

	private class MonumentListAdapter extends ArrayAdapter<Monument> {

		private AsyncImageLoaderWithCache asyncImageLoader;

		public MonumentListAdapter(Context context, int textViewResourceId) {
			// Rows are drawn from the monuments list the field holds at construction.
			super(context, textViewResourceId, monuments);
			asyncImageLoader = AsyncImageLoaderWithCache.getInstance(MonumentListActivity.this);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row keeps its ViewCache in the view tag, so child lookups happen once per
			// row view.
			View v = convertView;
			ViewCache viewCache;
			if (v == null) {
				LayoutInflater vi = getLayoutInflater();
				v = vi.inflate(R.layout.monument_list_row, null);
				viewCache = new ViewCache(v);
				v.setTag(viewCache);
				 
			} else {
				viewCache = (ViewCache) v.getTag();
			}
			final Monument monument = getItem(position);
			final ImageView imageView = viewCache.getImageView();
			final ProgressBar progressBar = viewCache.getProgressBarView();
			// A non-null return is shown at once; otherwise the listener shows the image when
			// loading ends, unless the row has been reused for another monument by then.
			imageView.setTag(monument);
			// The first argument is true for monuments and false for agenda items.
			Bitmap image = asyncImageLoader.loadMiniPhoto(!agenda, monument.getPhoto(),
					new ImageLoadingListener() {
						@Override
						public void onImageLoaded(Bitmap imageBitmap, String imageUrl,
												  ImageView image, ProgressBar progress) {
							if (imageView.getTag() != monument) return;
							imageView.setImageBitmap(imageBitmap);
							progressBar.setVisibility(View.GONE);
							imageView.setVisibility(View.VISIBLE);
						}
					});
			if (image != null) {
				imageView.setImageBitmap(image);
				progressBar.setVisibility(View.GONE);
				imageView.setVisibility(View.VISIBLE);
			} else {
				progressBar.setVisibility(View.VISIBLE);
				imageView.setVisibility(View.GONE);
			}
			// Names may contain HTML markup, which Html.fromHtml renders.
			viewCache.getNameTextView().setText(Html.fromHtml(monument.getName()));
			String description = monument.getDescriptionBold();
			if (description != null) {
				// A trailing ellipsis marks the description as a preview; a null description
				// clears text left over from a recycled row.
				viewCache.getDescriptionTextView().setText(description + "...");
			} else {
				viewCache.getDescriptionTextView().setText("");
			}
			if(!agenda){
				// Agenda rows get no distance; for a monument with distance 250, the text reads
				// "250 m".
				viewCache.getDistanceTextView().setText(monument.getDistance() + " m");
			}

			return v;
		}
	}
	/**
	 * Holds one row's child views, each found on first request and kept for later reuse of the
	 * row.
	 */
	private class ViewCache {
		private View baseView;
		private TextView nameTextView;
		private TextView distanceTextView;
		private TextView descriptionTextView;

		private ImageView imageView;
		private ProgressBar progressBar;

		public ViewCache(View baseView) {
			this.baseView = baseView;
		}

		public ImageView getImageView() {
			if (imageView == null) {
				imageView = (ImageView) baseView.findViewById(R.id.monument_image);
			}
			return imageView;
		}

		public ProgressBar getProgressBarView() {
			if(progressBar == null) {
				progressBar = (ProgressBar) baseView.findViewById(R.id.progress);
			}
			return progressBar;
		}

		public TextView getNameTextView() {
			if (nameTextView == null) {
				nameTextView = (TextView) baseView.findViewById(R.id.monument_name);
			}
			return nameTextView;
		}

		public TextView getDescriptionTextView() {
			if (descriptionTextView == null) {
				descriptionTextView = (TextView) baseView.findViewById(R.id.monument_description);
			}
			return descriptionTextView;
		}



		public TextView getDistanceTextView() {
			if (distanceTextView == null) {
				distanceTextView = (TextView) baseView.findViewById(R.id.monument_distance);
			}
			return distanceTextView;
		}
	}

}
