/*
 * Shows one tourism office's name, address, logo and HTML description, with buttons to call,
 * email, open a map screen or open a store page. On creation it first reads a Java-serialized copy
 * from private storage. If that throws for any reason, it shows a progress dialog and downloads an
 * XML record on a background thread, whose result returns through a Handler on the UI thread. A
 * successful download fills the screen through init and is then cached. A failure shows an error
 * dialog, and cancelling that dialog closes the activity.
 */
package com.velmerix.galnonex.application.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velmerix.galnonex.R;
import com.velmerix.galnonex.application.GalnoNexApplication;
import com.velmerix.galnonex.application.tools.Tools;
import com.velmerix.galnonex.data.management.AsyncImageLoaderWithoutCache;
import com.velmerix.galnonex.data.objects.TourismOffice;
import com.velmerix.galnonex.ui.ImageLoadingListener;
import com.velmerix.galnonex.ui.MyLayoutInflater;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.net.URL;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class TourismActivity extends Activity implements View.OnClickListener, DialogInterface.OnCancelListener, ImageLoadingListener {
	/**
	 * Private file that holds the serialized TourismOffice between launches; it is written by
	 * saveTourismOfficeDataFile and read by loadTourismOfficeDataFile.
	 */
	private static final String TOURISM_OFFICE_FILE = "tourism_office_data.bin";
	/**
	 * Ids passed to showDialog and switched on in onCreateDialog.
	 */
	private static final int PROGRESS_DIALOG = 0;
	private static final int ERROR_DIALOG = 1;
	private static final int MORE_CITIES_DIALOG = 2;
	protected WebView description;
	private ImageView photo;
	private TextView name;
	private TextView address;
	private Button phone;
	private Button mail;
	private Button geolocate;
	private Button moreCities;
	private ProgressBar progressBar;
	
	/**
	 * Assigned in onCreateDialog when showDialog(PROGRESS_DIALOG) first runs; the download
	 * callbacks dismiss it, so it must be built before they fire.
	 */
	private AlertDialog progressDialog;
	/**
	 * Read only when the error dialog is first built, so it must be set before
	 * showDialog(ERROR_DIALOG).
	 */
	private String errorMessage;
	
	/**
	 * Set either from the cache file or from the download callback; init and the click handlers
	 * read it and assume it is non-null.
	 */
	protected TourismOffice tourismOffice;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.tourism_view);
		
		this.progressBar = (ProgressBar)findViewById(R.id.progress);
		
		this.photo = (ImageView)this.findViewById(R.id.photo);
		this.name = (TextView)this.findViewById(R.id.name);
		this.address = (TextView)this.findViewById(R.id.address);
		this.phone = (Button)this.findViewById(R.id.phone_button);
		this.mail = (Button)this.findViewById(R.id.mail_button);
		this.geolocate = (Button)this.findViewById(R.id.geolocate_button);
		this.moreCities = (Button)this.findViewById(R.id.more_cities_button);
		this.description = (WebView)this.findViewById(R.id.tourismWebView);

		LayoutInflater inflater = this.getLayoutInflater();
		
		// A LayoutInflater accepts only one factory and throws if a second is set, hence the
		// check. The factory affects only views inflated after this point, such as the progress
		// dialog layout, not the already-inflated content view.
		if (inflater.getFactory() == null) {
			LayoutInflater.Factory factory = new MyLayoutInflater(this.getLayoutInflater());
			inflater.setFactory(factory);
		}
		
		// Any exception here, whether from a missing or unreadable cache file or from init itself,
		// falls through to a fresh download.
		try {
			this.loadTourismOfficeDataFile();
			this.init();
		} catch (Exception e) {
			// Shown before the loader starts so that progressDialog is already assigned when
			// either callback dismisses it.
			this.showDialog(PROGRESS_DIALOG);
			Log.e("TOURISM","FILENOTFOUND");
			// Both callbacks run on the UI thread, because the loader's Handler is created here on
			// the main thread. On success, init runs before the save, so the screen fills even if
			// caching fails.
			new AsyncTourismOfficeDataLoader(this).load(new TourismOfficeLoadingListener() {
				public void tourismOfficeDataLoaded(TourismOffice tourismOffice) {
					TourismActivity.this.tourismOffice = tourismOffice;
					TourismActivity.this.progressDialog.dismiss();
					TourismActivity.this.init();
					TourismActivity.this.saveTourismOfficeDataFile();					
				}
				public void tourismOfficeDataNotLoaded(Exception exception) {
					TourismActivity.this.progressDialog.dismiss();
					TourismActivity.this.errorMessage = exception.getMessage();
					TourismActivity.this.showDialog(ERROR_DIALOG);
				}
			});			
		}
	}
	
	private void init() {
		
		
		// The loaded logo comes back through onImageLoaded, which swaps the progress bar for the
		// photo.
		new AsyncImageLoaderWithoutCache(this).loadPhoto(this.tourismOffice.getOfficeLogo(), this);
		// Replaces every U+00C3 character with U+FFFD and removes every U+00B4 from the name
		// before showing it.
		this.name.setText(this.tourismOffice.getName().replace('\u00c3','\ufffd').replace(String.valueOf('\u00b4'),""));
		this.address.setText(this.tourismOffice.getOfficeAddress());

		this.description.setBackgroundColor(Color.TRANSPARENT);
		this.description.setVerticalScrollbarOverlay(true);
		this.initWebView();
		
		this.phone.setOnClickListener(this);
		this.mail.setOnClickListener(this);
		this.geolocate.setOnClickListener(this);
		this.moreCities.setOnClickListener(this);
	}
	
	protected void initWebView() {
		// The old template gets white text with no background rule; the newer one gets #fbc560
		// text on a #392c0d background.
		String color=GalnoNexApplication.isOldTemplate(this)?"#FFFFFF":"#fbc560";
		String background=GalnoNexApplication.isOldTemplate(this)?"":";background-color:#392c0d";
		// The description goes through Tools.toHTML and is appended after the opening body tag. It
		// is loaded as UTF-8 with a null base URL, so relative links in it do not resolve.
		this.description.loadDataWithBaseURL(null, "<html> <head></head> <body style=\"text-align:justify;color:"+color+background+";font-family:Arial, sans-serif;\">"+Tools.toHTML(this.tourismOffice.getDescription()), "text/html", "utf-8", null);
	}
	
	/**
	 * Dispatches on the clicked view's id. Listeners are attached only in init, so these branches
	 * run only once tourismOffice is set.
	 */
	public void onClick(View v) {
		if (v.getId() == R.id.phone_button) {
			// ACTION_VIEW on a tel: URI opens the dialer with the number filled in rather than
			// placing the call.
			Uri uri = Uri.parse("tel:"+this.tourismOffice.getContactPhone());
			Intent myActivity = new Intent(Intent.ACTION_VIEW, uri);
			this.startActivity(myActivity);
		} 		
		else if (v.getId() == R.id.mail_button) {
			// ACTION_SENDTO with a mailto: URI limits the chooser to email apps, with the address
			// pre-filled.
			Uri uri = Uri.parse("mailto:"+this.tourismOffice.getContactMail());
			Intent myActivity = new Intent(Intent.ACTION_SENDTO, uri);
			this.startActivity(myActivity);			
		} 
		else if (v.getId() == R.id.geolocate_button) {
			Intent myActivity = new Intent(this, TourismOfficeMapActivity.class);
			// TourismOffice goes into the extras as a whole object, which works because it is
			// serializable; the cache file also relies on this.
			myActivity.putExtra("tourism_office", this.tourismOffice);
			this.startActivity(myActivity);			
		}		
		else if (v.getId() == R.id.more_cities_button) {
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=Monument+Tracker"));
			this.startActivity(i);
		}
	}
	
	/**
	 * Chargement des données sur l'Office de Tourisme déjà téléchargées.
	 * @throws StreamCorruptedException
	 * @throws IOException
	 * @throws ClassNotFoundException
	 */
	private void loadTourismOfficeDataFile() throws StreamCorruptedException, IOException, ClassNotFoundException {
		Log.i(this.getClass().getSimpleName(), "Chargement des données locales sur l'Office de Tourisme...");
		// Throws FileNotFoundException on first launch or when the file is gone, which sends
		// onCreate to the download path.
		FileInputStream fis = this.openFileInput(TOURISM_OFFICE_FILE);
		try {
			ObjectInputStream ois = new ObjectInputStream(fis);
			this.tourismOffice = (TourismOffice) ois.readObject();
			ois.close();
		} finally {
			fis.close();
		}
	}
	
	/**
	 * Sauvegarde des données téléchargées sur l'Office de Tourisme.
	 */
	public void saveTourismOfficeDataFile() {
		try {
			Log.i(this.getClass().getSimpleName(), "Sauvegarde des données de l'Office de Tourisme...");
			// MODE_PRIVATE replaces any earlier cache file.
			FileOutputStream fos = this.openFileOutput(TOURISM_OFFICE_FILE, Context.MODE_PRIVATE);
			ObjectOutputStream oos = new ObjectOutputStream(fos);
			oos.writeObject(this.tourismOffice);
			oos.flush();
			oos.close();
			fos.close();
		} catch (Exception e) {
			// A failed save is only logged, so the next launch downloads the data again.
			Log.e(this.getClass().getSimpleName(), e.getMessage());
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog dialog = null;
		
		switch(id) {
		case PROGRESS_DIALOG:
			// showDialog caches each built dialog per id, so this builder runs once per activity
			// instance and later calls reuse the same progressDialog.
			this.progressDialog = 
				new AlertDialog.Builder(this)
					.setView(this.getLayoutInflater().inflate(R.layout.progress_dialog, null, false))
					.create();
			dialog = this.progressDialog;
			break;

		case ERROR_DIALOG:
			// The message captures errorMessage at build time, so a second failure in the same
			// activity would show the first message again.
			String message = this.getString(R.string.impossible_to_download_data)+"\n\nDétail de l'erreur: "+this.errorMessage;
			dialog = new AlertDialog.Builder(this)
						.setTitle(R.string.error_message)
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setMessage(message)
						.create();
			// Only the error dialog gets this listener, so dismissing it with back finishes the
			// activity instead of leaving an empty screen.
			dialog.setOnCancelListener(this);
			break;
			
		case MORE_CITIES_DIALOG:
			dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.information)
				.setIcon(android.R.drawable.ic_dialog_info)
				.setMessage(R.string.no_application_for_the_moment)
				.create();
		}
		
		return dialog;
	}

	public void onCancel(DialogInterface dialog) {
		this.finish();
	}
	
	public interface TourismOfficeLoadingListener {
		public void tourismOfficeDataLoaded(TourismOffice tourismOffice);
		public void tourismOfficeDataNotLoaded(Exception exception);
	}
	
	/**
	 * Fetches the XML record on a worker thread and reports back through a
	 * TourismOfficeLoadingListener.
	 */
	private class AsyncTourismOfficeDataLoader {
		
		private Context context;
		
		public AsyncTourismOfficeDataLoader(Context context) {
			this.context = context;
		}
		
		public void load(final TourismOfficeLoadingListener tourismOfficeLoadingListener) {
			// Bound to the thread that calls load, here the main thread. what 0 carries the
			// TourismOffice and what 1 carries the Exception.
			final Handler handler = new Handler(){
				@Override
				public void handleMessage(Message message) {
					if (message.what == 0) {
						tourismOfficeLoadingListener.tourismOfficeDataLoaded((TourismOffice)message.obj);
					} else {
						tourismOfficeLoadingListener.tourismOfficeDataNotLoaded((Exception)message.obj);
					}
				}
			};
			
			new Thread() {
				@Override
				public void run() {
					try {
						TourismOffice tourismOffice = new TourismOffice();
						
						DocumentBuilder docBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
						
						URL url = new URL(AsyncTourismOfficeDataLoader.this.context.getString(R.string.url_tourism_office));
						InputStream is = url.openConnection().getInputStream();
						// The response is decoded as ISO-8859-1 no matter what encoding the server
						// declares.
						InputStreamReader inputStreamReader = new InputStreamReader(is,"ISO-8859-1");

						NodeList items;
						try {
							items = docBuilder.parse(new InputSource(inputStreamReader))
								.getDocumentElement().getChildNodes();
						} finally {
							is.close();
						}
						
						// Record fields are taken from the children of the root element's first
						// child node.
						NodeList listItems = items.item(0).getChildNodes();
						
						for (int j = 0; j < listItems.getLength(); j++) {
							Node eltNode = listItems.item(j);

							// Skips whitespace text nodes between elements. An element with no
							// child, such as an empty <nom/>, is skipped by the null check below.
							if (!eltNode.getNodeName().equals("#text")) {
								// Only the first child's value is used; for example,
								// <nom>Ville</nom> calls setName with "Ville". Unrecognised
								// element names are ignored, and a repeated name overwrites the
								// earlier value.
								Node valueNode = eltNode.getChildNodes().item(0);
								if (valueNode != null) {
									String value = valueNode.getNodeValue();

									System.out.println(eltNode.getNodeName()+j+" : "+value);
									if (eltNode.getNodeName().equals("id")) {
										tourismOffice.setId(value);
									} else if (eltNode.getNodeName().equals("nom")) {
										tourismOffice.setName(value);
									} else if (eltNode.getNodeName().equals("nom_office")) {
										tourismOffice.setOfficeName(value);
									} else if (eltNode.getNodeName().equals("logo_office")) {
										tourismOffice.setOfficeLogo(value);
									} else if (eltNode.getNodeName().equals("adresse_office")) {
										tourismOffice.setOfficeAddress(value);
									} else if (eltNode.getNodeName().equals("nom_contact")) {
										tourismOffice.setContactName(value);
									} else if (eltNode.getNodeName().equals("prenom_contact")) {
										tourismOffice.setContactFirstname(value);
									} else if (eltNode.getNodeName().equals("num_contact")) {
										tourismOffice.setContactPhone(value);
									} else if (eltNode.getNodeName().equals("mail_contact")) {
										tourismOffice.setContactMail(value);
									} else if (eltNode.getNodeName().equals("mail_contact")) {
										tourismOffice.setContactMail(value);
									} else if (eltNode.getNodeName().equalsIgnoreCase("Descriptif_office")) {
										tourismOffice.setDescription(value);
									} 
								}
							}
						}

						// The parse completes before the message is sent, so the listener receives
						// either a filled object or the failure, never both.
						Message message = handler.obtainMessage(0, tourismOffice);
						handler.sendMessage(message);
					} catch (Exception e) {
						Log.e(this.getClass().getSimpleName(), String.valueOf(e.getMessage()));
						// Any failure, whether network, parse or URL, reaches
						// tourismOfficeDataNotLoaded with the exception itself.
						handler.sendMessage(handler.obtainMessage(1,e));
					}
				}
			}.start();
		}
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = this.getMenuInflater();
	    inflater.inflate(R.menu.menu, menu);
	    // Returning false tells Android not to display the menu, so the inflated items stay
	    // hidden.
	    return false;
	}

	/**
	 * The image and progress arguments are ignored; the activity's own photo view and progress bar
	 * are updated instead.
	 */
	public void onImageLoaded(Bitmap imageBitmap, String imageUrl, ImageView image, ProgressBar progress) {
		this.photo.setImageBitmap(imageBitmap);
		this.progressBar.setVisibility(View.GONE);
		this.photo.setVisibility(View.VISIBLE);
	}
}
