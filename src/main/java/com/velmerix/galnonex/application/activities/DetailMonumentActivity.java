/*
 * Shows one monument's photos, date, name and HTML description, with buttons to open its map, its
 * lost-monument screen and a share dialog, plus optional text-to-speech reading. onCreate builds a
 * list of page views, one per available image, and each page loads its picture asynchronously. A
 * Gallery shows these pages through ViewAdapter. Tapping a page stores that page's drawable in a
 * static weak reference, which getPhotoBitmap exposes, and then starts PhotoGalleryActivity. The
 * monument comes from the intent extra or, after recreation, from the state that
 * onSaveInstanceState writes under the same key.
 */
package com.velmerix.galnonex.application.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.velmerix.galnonex.R;
import com.velmerix.galnonex.application.GalnoNexApplication;
import com.velmerix.galnonex.application.tools.Tools;
import com.velmerix.galnonex.data.management.AsyncImageLoaderWithoutCache;
import com.velmerix.galnonex.data.objects.Monument;
import com.velmerix.galnonex.ui.ImageLoadingListener;
import com.velmerix.galnonex.ui.MyLayoutInflater;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Locale;

public class DetailMonumentActivity extends Activity 
				implements TextToSpeech.OnInitListener {
	private static final int SHARE_DIALOG = 0;
	private Button geolocateButton;
	private Button shareButton;
	private WebView description;
	private TextView date;
	private TextView name;
	private Button lostButton;
	private Monument monument;
	private ArrayList<View> pageViews;
	protected static final int FACEBOOK = 0;
	protected static final int TWITTER = 1;
	protected static final int EMAIL = 2;
	protected boolean circuit;
	/**
	 * Static so another activity can read the tapped photo through getPhotoBitmap. Because it is
	 * weak, it does not keep the drawable alive.
	 */
	private static WeakReference<Drawable> photoBitmap;
	public final static String MONUMENT = "monument";
	private AsyncImageLoaderWithoutCache asyncImageLoader;

	private TextToSpeech tts;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.detail_monument_view);

		// A fresh launch must carry the MONUMENT extra, because savedInstanceState is null then;
		// the saved copy serves only recreation.
		if(getIntent().hasExtra(MONUMENT))
			monument = (Monument) getIntent().getExtras().get(MONUMENT);
		else
			monument = (Monument) savedInstanceState.getSerializable(MONUMENT);
		
		circuit = getIntent().getBooleanExtra("circuit", false);
		
		name = (TextView) findViewById(R.id.name);
		date = (TextView) findViewById(R.id.date);

		Log.e("MONUMENT", monument.toString());

		pageViews = new ArrayList<View>();

		// The main photo is always the first page. The old-monument and toon images are added only
		// when their strings are non-empty. Example: a photo and a toon give two pages, which
		// makes the gallery hint visible.
		pageViews.add(getImageView(monument.getPhoto()));
		if(monument.getOldMonument() != null && monument.getOldMonument().length() != 0)
			pageViews.add(getImageView(monument.getOldMonument()));
		if(monument.getToon() != null && monument.getToon().length() != 0)
			pageViews.add(getImageView(monument.getToon()));

		if(pageViews.size()>1)
			findViewById(R.id.gallerie_help).setVisibility(View.VISIBLE);		
		
		
		((Gallery) findViewById(R.id.viewPager)).setAdapter(new ViewAdapter());
		
		((Gallery) findViewById(R.id.viewPager))
		.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				photoBitmap = new WeakReference<Drawable>(((ImageView)view.findViewById(R.id.photo)).getDrawable());
				Intent intent = new Intent(DetailMonumentActivity.this, PhotoGalleryActivity.class);
				startActivity(intent);
			}
		});
		
		geolocateButton = (Button) findViewById(R.id.geolocate_button);
		shareButton = (Button) findViewById(R.id.share_button);
		lostButton = (Button) findViewById(R.id.lost_button);
		description = (WebView) findViewById(R.id.description);
		description.setVerticalScrollbarOverlay(true);
		description.setBackgroundColor(Color.TRANSPARENT);
		
        date.setText(monument.getDate());
        name.setText(monument.getName());
        description.loadDataWithBaseURL(null, webViewStringBuilder(monument.getDescription()), "text/html", "utf-8", null);
        
		geolocateButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(DetailMonumentActivity.this, MonumentMapActivity.class);
				intent.putExtra(MONUMENT, monument);
				startActivity(intent);
			}
		});
		
		// The lost-monument button stays hidden and gets no listener unless an old-monument image
		// exists, the same test that adds its gallery page.
		if(monument.getOldMonument() != null && monument.getOldMonument().length() != 0){
			lostButton.setVisibility(View.VISIBLE);
			lostButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(DetailMonumentActivity.this, LostMonumentActivity.class);
					intent.putExtra(MONUMENT, monument);
					startActivity(intent);
				}
			});
		}

		
		shareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog(SHARE_DIALOG);
			}
		});	
		
		LayoutInflater inflater = this.getLayoutInflater();
		
		// An inflater's factory can be set only once, so the custom factory is installed only when
		// none is present. It affects inflations after this point, not the views already inflated
		// above.
		if(inflater.getFactory() == null){
			LayoutInflater.Factory f = new MyLayoutInflater(getLayoutInflater());
			
			inflater.setFactory(f);
		}
		
		// Text-to-speech is set up only for monuments opened from a circuit and only when
		// isOldTemplate is true. Reading starts from onInit once the engine is ready.
		if(circuit && GalnoNexApplication.isOldTemplate(this)){
			tts = new TextToSpeech(this, this);
			findViewById(R.id.tts_control).setVisibility(View.VISIBLE);
			
			findViewById(R.id.tts_pause).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					tts.stop();
				}
			});
			
			findViewById(R.id.tts_play).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(tts != null){
						if(tts.isSpeaking())
							tts.stop();
						else
							speakOut();
					}
				}
			});
			
		}
	}	
	
	@Override
    public void onDestroy() {
        // Don't forget to shutdown tts!
        if (tts != null) {
			// Stopping and shutting down releases the speech engine tied to this activity. tts is
			// null whenever the circuit branch in onCreate was skipped.
			tts.stop();
            tts.shutdown();
        }
        super.onDestroy();
    }
	
	 public void onInit(int status) {
 
        if (status == TextToSpeech.SUCCESS) {
 
            // Tries the device locale first. When its data is missing or the language is
            // unsupported, it falls back to English and says so in a toast. Reading begins right
            // after the language is chosen.
            int result = tts.setLanguage(java.util.Locale.getDefault());
 
            if (result == TextToSpeech.LANG_MISSING_DATA ||
                    result == TextToSpeech.LANG_NOT_SUPPORTED) {
                tts.setLanguage(Locale.ENGLISH);
                Toast.makeText(this, "Language not supported - reading in English", Toast.LENGTH_LONG).show();
            }
 
            speakOut();
 
        } else {
            Log.e("TTS", "Initilization Failed");
        }
 
    }
	 
	private void speakOut() {
		 
        String text = monument.getDescription();
        
        // Pitch 0.7 and rate 0.95 are below the engine's 1.0 defaults. QUEUE_FLUSH discards
        // anything already queued, so repeated plays restart rather than stack.
        tts.setPitch(0.7f);
        tts.setSpeechRate(.95f);
        
        tts.speak(text, TextToSpeech.QUEUE_FLUSH, null);
    }
	
	protected String webViewStringBuilder(String description) {
		String p = "";
		// The id_ville string resource selects the text colour: black when it equals "94" ignoring
		// case, and white otherwise.
		if(getString(R.string.id_ville).equalsIgnoreCase("94"))
			p = "<html> <head></head> <body style=\"text-align:justify;color:black;font-family:Arial, sans-serif;\">";
		else
			p = "<html> <head></head> <body style=\"text-align:justify;color:white;font-family:Arial, sans-serif;\">";
		p += Tools.toHTML(description);
		p += "</body></html>";
		return p;
	}
	
	/**
	 * Returns null once the drawable has been collected. photoBitmap stays null until a gallery
	 * page has been tapped, so this must not be called before that.
	 */
	public static Drawable getPhotoBitmap(){
		return photoBitmap.get();
	}

	private class ViewAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return pageViews.size();
		}

		@Override
		public Object getItem(int position) {
			return pageViews.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Pages are the prebuilt views from pageViews. A newly used page gets Gallery layout
		 * params so it fills the gallery, and a supplied convertView is returned as it is.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if (view == null) {
			
				view = pageViews.get(position);
				view.setLayoutParams(new Gallery.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			}
			return view;
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Log.i(getClass().getSimpleName(), "onCreateDialog(" + id +  ")");

		Dialog dialog = null;
		switch (id) {
			case SHARE_DIALOG:
		            AlertDialog.Builder builder = new AlertDialog.Builder(this);
		            builder.setTitle(
		            		getString(R.string.share_the_informations_of_this_monument))
		                   .setItems(R.array.share_actions, 
		                		   new DialogInterface.OnClickListener() {
		                               public void onClick(DialogInterface dialog, int which) {
		                            	   // The item index from R.array.share_actions is matched
		                            	   // to FACEBOOK 0, TWITTER 1 and EMAIL 2, so the array
		                            	   // order must follow those constants.
		                            	   switch (which) {
												case TWITTER:
														Intent intent =
																new Intent(DetailMonumentActivity.this,
																		TwitterShareActivity.class);
														intent.putExtra(MONUMENT, monument);
														startActivity(intent);
													break;
												case FACEBOOK:
														Intent intentFB =
																new Intent(DetailMonumentActivity.this,
																		FacebookShareActivity.class);
														intentFB.putExtra(MONUMENT, monument);
														startActivity(intentFB);
													break;
												case EMAIL:
														String desc = monument.getDescription();
														
														// The mail text is the localized prefix, the
														// monument name, " !", a blank line and then the
														// description. The message/rfc822 type steers the
														// chooser toward mail apps.
														Intent i = new Intent(Intent.ACTION_SEND);
														i.putExtra(Intent.EXTRA_TEXT, getString(R.string.with_monument_traker_i_found) +
																" " +
																monument.getName() +
																" !\n\n" +
																desc);
														i.setType("message/rfc822");
														startActivity(i);
												}
		                            	   	}
		                            }
		           );
		           
		           
		           dialog = builder.create();
			break;

		default:
			break;
		}
		
		return dialog;
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putSerializable(MONUMENT,monument);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu, menu);
		return false;
	}
	
	private View getImageView(String url) {
		View view = getLayoutInflater().inflate(R.layout.asynimage, null);
		ImageLoadingListener listener = new ImageLoadingListener() {

			@Override
			public void onImageLoaded(Bitmap imageBitmap, String imageUrl, ImageView imageView, ProgressBar progressBar) {
				WeakReference<Bitmap> photoBitmap = new WeakReference<Bitmap>(imageBitmap);
				imageView.setImageBitmap(photoBitmap.get());
				progressBar.setVisibility(View.GONE);
				imageView.setVisibility(View.VISIBLE);	
			}
		}; 
		view.setTag(url);
		
		// A new loader is made for each page, and the field keeps only the last one. Each loader
		// fills its own page's progress bar and image view.
		asyncImageLoader = new AsyncImageLoaderWithoutCache(this);
		asyncImageLoader.loadPhoto(url, listener, (ProgressBar) view.findViewById(R.id.progress),(ImageView)view.findViewById(R.id.photo));
		
		return view;
	}
}
