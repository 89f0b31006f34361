/*
 * Supplies bitmaps for circuits and monuments. A circuit thumbnail is a static map image marking
 * the circuit's monuments, saved as PNG under external storage MT/circuit and read back by circuit
 * name. Small photos come from the memory cache; on a miss they come from a local PNG when the
 * tracker is offline, or from a background download handed to the caller's listener through a
 * Handler. The cache and default image are set only when getInstance first builds the object, so
 * getInstance has to run before anything relies on them.
 */
package com.velmerix.galnonex.data.management;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.velmerix.galnonex.R;
import com.velmerix.galnonex.application.activities.HomeActivity;
import com.velmerix.galnonex.application.activities.TrackerActivity;
import com.velmerix.galnonex.data.objects.Circuit;
import com.velmerix.galnonex.data.objects.Monument;
import com.velmerix.galnonex.ui.ImageLoadingListener;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * One shared instance. The bitmap cache and the default image are static, and the cache grows
 * without limit until a download runs out of memory. Download threads write the cache while the
 * UI thread reads it, so it is synchronized.
 */
public class AsyncImageLoaderWithCache {

	private Context 							context = null;
	private static final int 					IO_BUFFER_SIZE 	=	1024;
	private static Map<String, Bitmap> 			imageCache;
	private static Bitmap 						defaultImage;
	private static AsyncImageLoaderWithCache 	instance = null;
	/**
	 * Sent as the key parameter of the static map request in generateCircuitThumbnail.
	 */
	static String 	KEY= "YOUR_API_KEY";
	private AsyncImageLoaderWithCache(Context ctx){
		this.context = ctx;
		imageCache = Collections.synchronizedMap(new HashMap<String, Bitmap>());
		defaultImage = BitmapFactory.decodeResource(ctx.getResources(), android.R.drawable.ic_dialog_alert);
	}
	
	/**
	 * Reads <external storage>/MT/circuit/<name>.thumb.png, so a circuit named Port gives
	 * .../MT/circuit/Port.thumb.png. The result is null when that file is missing or cannot be
	 * decoded.
	 */
	public static Bitmap getCircuitThumbnail(String name){
		Bitmap background = null;
		String path	=	Environment.getExternalStorageDirectory().toString();
		path		=	path + "/MT/circuit/";
		
		background = BitmapFactory.decodeFile(path + name + ".thumb" + ".png");
		return background;
	}
	
	public static void generateCircuitThumbnail(Circuit circuit){
		String path	=	Environment.getExternalStorageDirectory().toString();
		path		=	path + "/MT/circuit/";
		File file = new File(path + circuit.getNom() + ".thumb" + ".png");
		String url = "http://maps.googleapis.com/maps/api/staticmap?size=768x1280&sensor=false&markers=size:mid%7Ccolor:blue%7C";
		Monument mt;
		// Appends each monument's latitude,longitude after the marker style, joined by '|': two
		// monuments at 48.1,-1.6 and 48.2,-1.7 give ...%7C48.1,-1.6|48.2,-1.7. A monument the
		// lookup cannot find adds no coordinates, but its separator still goes in.
		for (int i = 0 ; i < circuit.getMonuments().size() ; i++){
			mt = HomeActivity.findMonumentById(circuit.getMonuments().get(i).id);
			if (mt != null)	url += mt.getLatitude() + "," + mt.getLongitude();
			if (i != circuit.getMonuments().size() - 1)
				url += "|";
			}
		Bitmap bmp = loadImageFromUrl(url + "&key=" + KEY);

		File v;
		String state = Environment.getExternalStorageState();
		boolean mExternalStorageWriteable = false;
		// Only MEDIA_MOUNTED lets the PNG be written; read-only and every other state skip the
		// write, though mkdirs is still attempted. Any exception here, including one from a null
		// bitmap after a failed download, ends in the empty catch, so the caller gets no signal.
		try{
			if (Environment.MEDIA_MOUNTED.equals(state)) {
			    // We can read and write the media
			    mExternalStorageWriteable = true;
			} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			    // We can only read the media
			    mExternalStorageWriteable = false;
			} else {
			    // Something else is wrong. It may be one of many other states, but all we need
			    //  to know is we can neither read nor write
			    mExternalStorageWriteable = false;
			}
			v = new File(path);
			v.mkdirs();
			if (mExternalStorageWriteable){
				file = new File(path + circuit.getNom() + ".thumb" + ".png");
				file.createNewFile();
				FileOutputStream out = new FileOutputStream(file);
				bmp.compress(Bitmap.CompressFormat.PNG, 90, out);
				out.close();
			}
			

		}
		catch(Exception e){}
	}
	
	/**
	 * Returns a bitmap right away only on a cache hit or in offline mode. When it starts a
	 * download it returns null, and the bitmap arrives later through the listener. With toCompl
	 * the url_photos_mini string is prefixed to url, and that full address is the cache key.
	 */
	public Bitmap loadMiniPhoto(boolean toCompl,final String url, final ImageLoadingListener imageLoadingListener) {
		Log.i(getClass().getSimpleName(), "loadMiniPhoto("+url+");");
		Bitmap bm = null;
		
		final String picUrl = toCompl ? context.getString(R.string.url_photos_mini) + url : url;
		
		bm = imageCache.get(picUrl);

		if (bm != null){
			Log.i(getClass().getSimpleName(), "image trouvée dans le cache");
		} else {
			// The offline file is named from the bare url, <external
			// storage>/MT/<city>/<url>.mini.png. decodeFile gives null for a missing file and that
			// null is returned; the default image is used only when an exception is thrown.
			if (TrackerActivity.isOffline){
				try{
					String path	=	Environment.getExternalStorageDirectory().toString();
					path		=	path + "/MT/";
					path		=	path + context.getString(R.string.city) + "/";
					bm = BitmapFactory.decodeFile(path + url + ".mini" + ".png");
				} catch (Exception e){
			    	  bm = defaultImage;
			    }
			}
			else{
		        // A Handler built with no looper argument binds to the calling thread, so the
		        // listener runs on the thread that called loadMiniPhoto, not on the download
		        // thread.
		        final Handler handler = new Handler() {
		            @Override
		           	public void handleMessage(Message message) {
		           		imageLoadingListener.onImageLoaded((Bitmap) message.obj, picUrl, null ,null);
		           	}
		        };
		        // image introuvable dans la carte -> tache aynschrone
		        new Thread() {
		            @Override
		             public void run() {
		            	Bitmap image;
        			   image = loadImageFromUrl(picUrl);
        			   // Failures yield the default image but are not cached, so a later request
        			   // for the same address tries the network again.
        			   if (image == null) image = defaultImage;
        			   else imageCache.put(picUrl, image);
	            		Message message = handler.obtainMessage(0, image);
	            		handler.sendMessage(message);
	            	}
	            }.start();
			}
		}
		return bm;
		
	}
	
	/**
	 * Buffers the whole response in memory before decoding it. Returns null when the address
	 * cannot be read, the bytes are not an image, or memory runs out; in the last case the shared
	 * cache is emptied to free bitmaps.
	 */
	private static Bitmap loadImageFromUrl(String url) {
        InputStream in;
         ByteArrayOutputStream dataStream;
         BufferedOutputStream out;
         byte[] data;
         Bitmap bmp = null;
         
         try {
             in = new BufferedInputStream(new URL(url).openStream(), IO_BUFFER_SIZE);
             dataStream = new ByteArrayOutputStream();
             out = new BufferedOutputStream(dataStream, IO_BUFFER_SIZE);
             try {
                 copy(in, out);
             } finally {
                 in.close();
             }
             out.flush();
             data = dataStream.toByteArray();
             bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
             } 
         catch (OutOfMemoryError e) {
        	 imageCache.clear();
         } catch (Exception e) {
             System.err.println("Problème de récupération de l'image à l'url: " + url);
             e.printStackTrace();
         }
         return bmp;
     }

     private static void copy(InputStream in, OutputStream out) throws IOException {
      byte[] b = new byte[IO_BUFFER_SIZE];
      int read = 0;
      while ((read = in.read(b)) != -1) {
           out.write(b, 0, read);
      }
     }

     //------------------------SINGLETON : instancier une seule fois la classe------------------------
     
     public static AsyncImageLoaderWithCache getInstance(Context ctx){
    	 if(instance == null)
    		 instance = new AsyncImageLoaderWithCache(ctx);
    	 return instance;
     }
     //----------------------------------------------------------------------------------------------
}
