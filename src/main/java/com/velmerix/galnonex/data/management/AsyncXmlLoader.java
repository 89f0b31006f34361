/*
 * Fetches the city's monument data as JSON on a background thread, stores it in HomeActivity's
 * static fields, and reports the result to a listener on the thread that called loadMonuments. The
 * worker builds a URL that depends on the device language, decodes the response through
 * JsonAdapter into MonumentDataAdapter and initialises each monument. It then starts a separate
 * thread for circuit thumbnails, writes the first tourism office to a private file and posts a
 * message to the handler. The handler turns what 0 into onMonumentsLoaded and what 1 into
 * onMonumentsNotLoaded.
 */
package com.velmerix.galnonex.data.management;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.gson.annotations.SerializedName;
import com.velmerix.galnonex.R;
import com.velmerix.galnonex.application.activities.HomeActivity;
import com.velmerix.galnonex.data.objects.Circuit;
import com.velmerix.galnonex.data.objects.Monument;
import com.velmerix.galnonex.data.objects.QuizzQuestion;
import com.velmerix.galnonex.data.objects.TourismOffice;

import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Locale;

public class AsyncXmlLoader
{ 
	private static final String TOURISM_OFFICE_FILE = "tourism_office_data.bin";

	private Context context;
	public AsyncXmlLoader(Context context)
	{
		this.context = context;
	}
		
	public void loadMonuments(final DatabaseMonumentsLoadingListener databaseMonumentsLoadingListener)
	{
		// Built with no Looper argument, the handler binds to the calling thread's Looper, so
		// loadMonuments must be called from a thread that has one, and both listener callbacks run
		// on that thread.
		final Handler handler = new Handler()
		{
			@Override
			public void handleMessage(Message message)
			{
				System.gc();
				if(message.what == 0) //ok 
				{
					databaseMonumentsLoadingListener.onMonumentsLoaded((ArrayList<Monument>) message.obj);
				}
				else //error, sent as what 1
					databaseMonumentsLoadingListener.onMonumentsNotLoaded((Exception) message.obj);
			}
		};
		
		final Thread t = new Thread()
		{ 
			public void run()
			{
				try
				{
					// The default locale's language picks the language parameter; for example a
					// Galician device ("gl") appends "&language=gl_ES", and any language not
					// listed falls back to "&language=en".
					String url = context.getString(R.string.url_database) + context.getString(R.string.id_ville);
					if (Locale.getDefault().getLanguage().equals(Locale.FRENCH.getLanguage()))
						url += "&language=fr";
					else if ( Locale.getDefault().getLanguage().equals(Locale.GERMAN.getLanguage())){
						url += "&language=de";
					}else if ( Locale.getDefault().getLanguage().equals(Locale.ITALIAN.getLanguage())){
						url += "&language=it";
					}else if ( Locale.getDefault().getLanguage().equalsIgnoreCase("pt")){
						url += "&language=pt";
					}else if ( Locale.getDefault().getLanguage().equalsIgnoreCase("es")){
						url += "&language=es";
					}else if ( Locale.getDefault().getLanguage().equalsIgnoreCase("gl")){
						url += "&language=gl_ES";
					}	
					else
						url += "&language=en";
					
					final MonumentDataAdapter mda = JsonAdapter.jsonPostLoader(MonumentDataAdapter.class, url, null);
					ArrayList<Monument> monuments = mda.monuments;
					Log.w("JSONMONUMENT", monuments.size()+"");
									
				
					// Monuments are initialised here, before the list is assigned to
					// HomeActivity.allMonuments below.
					for (int i = 0; i < monuments.size(); i++) {
						monuments.get(i).init();
																	
					}
					HomeActivity.allMonuments = monuments;
					HomeActivity.setCircuits(mda.circuits);
					HomeActivity.agenda = mda.agenda;
					HomeActivity.chasse = mda.chasse;
					HomeActivity.quizz = mda.quizz;
					
					// Thumbnails are generated on their own thread and nothing waits for it, so
					// the success message below can arrive before the thumbnails exist.
					new Thread(new Runnable() {
						@Override
						public void run() {
							for (int i = 0; i < mda.circuits.size(); i++) {
								AsyncImageLoaderWithCache.generateCircuitThumbnail(mda.circuits.get(i));
							}
						}
					}).start();
					
					
				     // Only the first tourism office is saved; an empty office list makes get(0)
				     // throw, which reaches the catch below and reports failure although the
				     // HomeActivity fields are already assigned.
				     FileOutputStream fos = context.openFileOutput(TOURISM_OFFICE_FILE, Context.MODE_PRIVATE);
					 try {
					 ObjectOutputStream oos = new ObjectOutputStream(fos);
					 oos.writeObject(mda.office.get(0));
					 oos.flush();
					 oos.close();
					 } finally {
					 fos.close();
					 }
					Message message = handler.obtainMessage(0,monuments); //le 0 signifie OK
					handler.sendMessage(message);
				}
			    catch (Exception e)
				{ 
			    	e.printStackTrace();
			    	handler.sendMessage(handler.obtainMessage(1, e));
				}
			}
		};
		t.start();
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
	
	public interface DatabaseMonumentsLoadingListener
	{
		public void onMonumentsLoaded(ArrayList<Monument> monuments);		
		public void onMonumentsNotLoaded(Exception e);	
	}
}
