/*
 * Downloads the tourism office logo and two images per monument to external storage, sending a
 * Handler message after each step so a caller can follow progress. Run as a thread, loadAll saves
 * the logo, then for each monument saves a full and a mini image as PNGs under MT/<city>, stopping
 * early once shouldCancel is set. The nested SyncDataBaseUpdater fetches the JSON feed, filters
 * some categories out, serialises the data to database.bin and the first office to its own file,
 * and sets this loader's tf as it goes.
 */
package com.velmerix.galnonex.data.management;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import com.google.gson.annotations.SerializedName;
import com.velmerix.galnonex.R;
import com.velmerix.galnonex.application.activities.HomeActivity;
import com.velmerix.galnonex.data.objects.Circuit;
import com.velmerix.galnonex.data.objects.Monument;
import com.velmerix.galnonex.data.objects.QuizzQuestion;
import com.velmerix.galnonex.data.objects.TourismOffice;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;

public class DataLoader extends Thread {
	ArrayList<Monument> monuments;
	Handler prog;
	String feed;
	String city;
	private static final String TOURISM_OFFICE_FILE = "tourism_office_data.bin";
	Context c;
	TourismOffice tf;
	/**
	 * Volatile so a cancel set from another thread is seen by the download loop, which checks it
	 * before each monument.
	 */
	volatile boolean shouldCancel;
	
	public DataLoader(Handler h, String feed, String city, ArrayList<Monument> monuments, Context c) {
		this.prog = h;
		this.feed = feed;
		this.monuments = monuments;
		this.city = city;
		this.c = c;
		shouldCancel = false;
	}
	
	@Override
	public void run() {
		loadAll(prog);
	}
	
	public int getSize() {
		return monuments.size()+2;
	}
	
	/**
	 * tf must be set before the thread starts, because the logo URL is built from it first.
	 */
	private void loadAll(Handler h) {
		Log.w ("Load - load all", "Debut");
		String path = Environment.getExternalStorageDirectory().toString();
		boolean mExternalStorageWriteable = false;
		String state = Environment.getExternalStorageState();
		// Only a mounted read-write card counts as writable; a read-only or any other state skips
		// every download.
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			mExternalStorageWriteable = true;
		}
		else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			mExternalStorageWriteable = false;
		}
		else {
			mExternalStorageWriteable = false;
		}
		Log.w("Path", path);
		
		try {
			File dir = new File(path + "/MT/" + city + "/");
			dir.mkdirs(); //cree le dir s'il existe pas
			Log.w ("Load - load all", "Dir ok");
			if (mExternalStorageWriteable) {
				Bitmap toSave = null;
				
				try {
					URL url = new URL(feed + "/" + tf.getOfficeLogo());
					try {
							// The response is read fully into memory and the network stream closed
							// before decoding.
							InputStream is = (InputStream) url.getContent();
						    CopyInputStream cis = new CopyInputStream(is);
						    is.close();
						    toSave = BitmapFactory.decodeStream(cis.getCopy());
					} catch (FileNotFoundException e) {
						toSave = BitmapFactory.decodeResource(c.getResources(), android.R.drawable.ic_dialog_alert); //met un error par defaut
					}
					// A body that is no image decodes to null and gets the alert icon too.
					if (toSave == null) toSave = BitmapFactory.decodeResource(c.getResources(), android.R.drawable.ic_dialog_alert);
					Log.w("Load", "BMP OK");
					File file = new File(path + "/MT/" + city + "/", tf.getOfficeLogo() + ".big.png");
					FileOutputStream ostream;
					// The canonical-path check keeps names from the feed from writing outside the
					// city folder; such a file is not written, but the progress message is still
					// sent.
					if (isInside(dir, file)) {
						file.createNewFile();
						ostream = new FileOutputStream(file);
						toSave.compress(Bitmap.CompressFormat.PNG, 90, ostream);
						ostream.close();
					}
					h.sendMessage(h.obtainMessage());
					
					for (int i = 0; i < monuments.size() && !shouldCancel; i++) {
						Log.w ("Load - load all", "Picture #" + String.valueOf(i));
						// j == 0 fetches the full image into <photo>.big.png and j == 1 the one
						// under /mini/ into <photo>.mini.png, so each monument yields two files.
						for (int j = 0; j < 2; j++) {
							if (j == 0) {
								url = new URL(feed + monuments.get(i).getPhoto());
							}
							else {
								url = new URL(feed + "/mini/" + monuments.get(i).getPhoto());
							}
							// Any failure while fetching, and below any body that does not decode,
							// is replaced by the alert icon, so one bad image does not stop the
							// loop.
							try {
								InputStream is = (InputStream) url.getContent();
							    CopyInputStream cis = new CopyInputStream(is);
							    is.close();
							    toSave = BitmapFactory.decodeStream(cis.getCopy());
							} catch (Exception e) {
								toSave = BitmapFactory.decodeResource(c.getResources(), android.R.drawable.ic_dialog_alert); //met un error par defaut
							}
							if (toSave == null) toSave = BitmapFactory.decodeResource(c.getResources(), android.R.drawable.ic_dialog_alert);
							Log.w("Load", "BMP OK");
							if (j == 0)
								file = new File(path + "/MT/" + city + "/", monuments.get(i).getPhoto() + ".big.png");
							else
								file = new File(path + "/MT/" + city + "/", monuments.get(i).getPhoto() + ".mini.png");
							if (isInside(dir, file)) {
								file.createNewFile();
								ostream = new FileOutputStream(file);
								
								toSave.compress(Bitmap.CompressFormat.PNG, 90, ostream);
								ostream.close();
							}
							Log.w ("Load - load all", "Picture #" + String.valueOf(i) + " loaded");
							Log.d("Handler", "Message sent");
						}
						// One message per monument, sent after both of its images.
						h.sendMessage(h.obtainMessage()); //le 0 signifie OK
					}
					
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}
			else {
				Log.e("Load", "SD card non writable");
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Cleared at the end so a cancel request does not outlive this run.
		shouldCancel= false;
	}

	/**
	 * Appending the separator stops a sibling like /sdcard/MT/Paris2 from matching
	 * /sdcard/MT/Paris; for example /sdcard/MT/Paris/../x.png resolves to /sdcard/MT/x.png, which
	 * does not start with /sdcard/MT/Paris/, so the result is false.
	 */
	private static boolean isInside(File dir, File file) throws IOException {
		String base = dir.getCanonicalPath() + File.separator;
		return file.getCanonicalPath().startsWith(base);
	}

	public TourismOffice getTourismOffice() {
		return tf;
	}

	public void setTourismOffice(TourismOffice tf) {
		this.tf = tf;
	}

	public boolean isShouldCancel() {
		return shouldCancel;
	}

	public synchronized void setShouldCancel(boolean shouldCancel) {
		this.shouldCancel = shouldCancel;
	}
	
	private class MonumentDataAdapter
	{
		@SerializedName("tourisme")
		public ArrayList<TourismOffice> office;
		
		@SerializedName("monument")
		public ArrayList<Monument> monuments;
		
		@SerializedName("circuit")
		public ArrayList<Circuit> circuits;
		
		@SerializedName("agenda")
		public ArrayList<Monument> agenda;
		
		@SerializedName("chasseTresor")
		public ArrayList<QuizzQuestion> chasse;
		
		@SerializedName("quizz")
		public ArrayList<QuizzQuestion> quizz;
		
	}
	
	/**
	 * A non-static inner class, so it can assign the enclosing loader's tf; it posts what 0 on
	 * success and what 1 on failure to h.
	 */
	public class SyncDataBaseUpdater extends Thread
	{
		private Context c;
		private Handler h;
		
		public SyncDataBaseUpdater(Context context, Handler h)
		{
			c = context;
			this.h = h;
		}
		
		@Override
		public void run() {
			refreshDataBase(h);
		}
		
		private void refreshDataBase(final Handler h)
		{
			try
			{
				String url = c.getString(R.string.url_database) + c.getString(R.string.id_ville);
				// Only French, German, Italian and Spanish get their own parameter here; every
				// other language, Portuguese and Galician included, gets English.
				if (Locale.getDefault().getLanguage().equals(Locale.FRENCH.getLanguage()))
					url += "&language=fr";
				else if ( Locale.getDefault().getLanguage().equals(Locale.GERMAN.getLanguage())){
					url += "&language=de";
				}else if ( Locale.getDefault().getLanguage().equals(Locale.ITALIAN.getLanguage())){
					url += "&language=it";
				}else if ( Locale.getDefault().getLanguage().equalsIgnoreCase("es")){
					url += "&language=es";
				}else
					url += "&language=en";
				
				Log.e("JSON", "before");
				MonumentDataAdapter mda = JsonAdapter.jsonPostLoader(MonumentDataAdapter.class, url, null);
				
				Log.e("JSON", "after");
				
				ArrayList<Monument> monuments = mda.monuments;
				// An empty office list throws here and ends in the failure message.
				tf = mda.office.get(0);
				Log.w("JSONMONUMENT", monuments.size()+"");
				
				//on tej celui qui est pas bon
				for (int i = 0; i < monuments.size(); i++) {
					Log.e("Monument", monuments.get(i).getCategory());
					monuments.get(i).init();
					// Entries whose category contains "Circui" or "Tour" are removed, and i--
					// keeps the element that shifts into slot i from being skipped: in [A, Tour1,
					// Tour2, B], removing Tour1 at i=1 moves Tour2 to index 1, which is checked
					// next.
					if (monuments.get(i).getCategory().contains("Circui") || monuments.get(i).getCategory().contains("Tour")) {
						monuments.remove(i);
						i --;
					}						
				}
								
				HomeActivity.allMonuments = monuments;
				FileOutputStream fos = c.openFileOutput("database.bin", Context.MODE_PRIVATE);
				// Objects are written in a fixed order, with the month as an int between circuits
				// and agenda; whatever reads database.bin must read them back in this order.
				ObjectOutputStream oos = new ObjectOutputStream(fos);
				oos.writeObject(monuments);
				oos.writeObject(mda.circuits);
				oos.writeInt(HomeActivity.currentMonth);
				oos.writeObject(mda.agenda);
				oos.writeObject(mda.chasse);
				oos.writeObject(mda.quizz);
				oos.flush();
				oos.close();
				fos.close();
				
				// Success is signalled before the office file is written; a failure there sends
				// a second message.
				h.sendEmptyMessage(0);
				
			    FileOutputStream fos2 = c.openFileOutput(TOURISM_OFFICE_FILE, Context.MODE_PRIVATE);
				ObjectOutputStream oos2 = new ObjectOutputStream(fos2);
				oos2.writeObject(mda.office.get(0));
				oos2.flush();
				oos2.close();
				fos2.close();
			}
		    catch (Exception e)
			{ 
		    	e.printStackTrace();
		    	// Failure ends the update too, so the caller's dialog closes.
		    	h.sendEmptyMessage(1);
			}
		}
	}
}
