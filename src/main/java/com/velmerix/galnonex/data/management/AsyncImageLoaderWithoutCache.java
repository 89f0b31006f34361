/*
 * Loads full-size photos without caching and hands each one to an ImageLoadingListener. Offline,
 * both loadPhoto methods decode <external storage>/MT/<city>/<url>.big.png on the calling thread
 * and call the listener before returning. Online, the two-argument form downloads on a plain
 * thread and posts the result through the handler, while the four-argument form runs Task, which
 * also drives a ProgressBar. The listener, address, progress bar and image view sit in instance
 * fields, and the callbacks read some of them when they fire. A second call on the same instance
 * before an earlier one finishes therefore changes what that earlier callback is given.
 */
package com.velmerix.galnonex.data.management;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.velmerix.galnonex.R;
import com.velmerix.galnonex.application.activities.TrackerActivity;
import com.velmerix.galnonex.ui.ImageLoadingListener;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public final class AsyncImageLoaderWithoutCache {

	private Context 							context 		= null;
	private static final int 					IO_BUFFER_SIZE 	=	1024 	;
	/**
	 * Static, so every new instance decodes it again and replaces it for all instances.
	 */
	private static Bitmap 						defaultImage		;
	private ImageLoadingListener 				imageLoadingListener;
	private String	 							imageUrl			;
	private ProgressBar							progressBar			;
	private ImageView 							imageView			;

		/**
		 * Created with the instance, so it delivers on the thread that constructed the loader. It
		 * reads imageUrl, imageView and progressBar at delivery time; the last two are whatever
		 * the four-argument loadPhoto last stored, or null if it never ran.
		 */
		final Handler handler = new Handler() {
        @Override
       	public void handleMessage(Message message) {
       		imageLoadingListener.onImageLoaded((Bitmap) message.obj, imageUrl, imageView, progressBar);
       	}
    	};
    	
		public AsyncImageLoaderWithoutCache(Context ctx){
			this.context		= 	ctx;
			defaultImage		=	BitmapFactory.decodeResource(ctx.getResources(), android.R.drawable.ic_dialog_alert);
    	}

		
	
		/**
		 * Online, the listener receives the url_photos string followed by url, while the offline
		 * branch passes an empty string instead.
		 */
		public void loadPhoto(final String url, final ImageLoadingListener imageLoadingListener) {
		final String imageUrl = context.getString(R.string.url_photos) + url;
		Log.i(getClass().getSimpleName(), "loadPhoto("+url+");");
		this.imageLoadingListener = imageLoadingListener;
		this.imageUrl = imageUrl;
		Bitmap bm = null;
		String path = "";
		if (TrackerActivity.isOffline){
			Log.w("BMP","Offline");
			try{
				path	=	Environment.getExternalStorageDirectory().toString();
				path		=	path + "/MT/";
				path 		=	path + context.getString(R.string.city) + "/";
				bm =	BitmapFactory.decodeFile(path + url + ".big" + ".png");
				} 
			catch (Exception e){
				bm = defaultImage;
			}
			// decodeFile gives null for a missing or undecodable file rather than throwing, so
			// this check covers that case.
			if (bm == null) bm = defaultImage;
			imageLoadingListener.onImageLoaded(bm, "",imageView, progressBar);
		}

		// on charge l'image via une tache aynschrone
		else{
			Log.w("BMP","!Offline");
	        new Thread() {
	            @Override
	             public void run() {
	            	Bitmap image;
	    			image = loadImageFromUrl(imageUrl);
	    			if (image == null) image = defaultImage;
	        		Message message = handler.obtainMessage(0, image);
	        		handler.sendMessage(message);
	            }
	        }.start();
		}
    }
		
	/**
	 * Follows the same steps as the static loader in the cached variant: the whole response is
	 * buffered, then decoded. It returns null on any read or decode failure, and running out of
	 * memory is only logged.
	 */
	private Bitmap loadImageFromUrl(String urlStr) {
        InputStream in;
        ByteArrayOutputStream dataStream;
        BufferedOutputStream out;
        byte[] data;
        Bitmap bmp = null;
        
        Log.i(getClass().getSimpleName(),"chargement de l'image à l'url: " + urlStr);
        
        try {
            in = new BufferedInputStream(new URL(urlStr).openStream(), IO_BUFFER_SIZE);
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
        		Log.e(getClass().getSimpleName(), "OUT OF MEMORY");
        } 
        catch (Exception e) {
            System.err.println("Problème de récupération de l'image à l'url: " + urlStr);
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
    
    /**
     * Stores the bar and image view in fields and leaves url unprefixed; Task adds the url_photos
     * string itself. The listener goes to the task rather than to the field, so the handler path
     * is not affected by it.
     */
    public void loadPhoto(final String url, final ImageLoadingListener imageLoadingListener, ProgressBar pb, ImageView iv) {
    			
				Log.e("PROGRESS",url+pb);
				this.progressBar	= pb;
				this.imageView		= iv;
				Bitmap bm = null;
				String path = "";
				if (TrackerActivity.isOffline){
					Log.w("BMP","Offline");
					try{
						path	=	Environment.getExternalStorageDirectory().toString();
						path		=	path + "/MT/";
						path 		=	path + context.getString(R.string.city) + "/";
						bm =	BitmapFactory.decodeFile(path + url + ".big" + ".png");
						} 
					catch (Exception e){
						bm = defaultImage;
					}
					if (bm == null) bm = defaultImage;
					imageLoadingListener.onImageLoaded(bm, "",this.imageView, this.progressBar);
				}

				// on charge l'image via une tache aynschrone
				else{
					Task task = new Task(progressBar,imageLoadingListener,url);
					task.execute(url);
				}
               
    }
    
    /**
     * doInBackground runs off the main thread, while onProgressUpdate and onPostExecute run on it,
     * which is where the ProgressBar can be touched.
     */
    private class Task extends AsyncTask<String, Double, Bitmap>{

    	String 			url;
    	ImageLoadingListener imageLoadingListener;
    	private ProgressBar progressBar;
    	
    	public Task(ProgressBar pb,ImageLoadingListener imageLoadingListener, String url){
    		Log.e("TASK",url+pb);
    		this.progressBar = pb;
    		this.imageLoadingListener = imageLoadingListener; 
    	    this.url = context.getString(R.string.url_photos) + url ;
    	    
    	}
    	@Override
    	protected Bitmap doInBackground(String... url) {
    		Bitmap bmp;
    		// The constructor and this line build the same prefixed address from the same url, one
    		// for the callback and one for the request.
    		String path = context.getString(R.string.url_photos)+url[0];
	        InputStream in;
	        ByteArrayOutputStream dataStream;
	        BufferedOutputStream out;
	        byte[] data;
	        bmp = null;
	        Log.i(getClass().getSimpleName(),"chargement de l'image à l'url: " + path);
	        
	        try {
	            URLConnection connection = new URL(path).openConnection();
	            // Gives -1 when the server sends no length; no progress is reported then.
	            int contentLength= connection.getContentLength();
	            in = new BufferedInputStream(connection.getInputStream(), IO_BUFFER_SIZE);
	            dataStream = new ByteArrayOutputStream();
	            out = new BufferedOutputStream(dataStream, IO_BUFFER_SIZE);
	            byte[] b = new byte[IO_BUFFER_SIZE];
	            int read = 0;
	            int readed = 0;
	            try {
	            while ((read = in.read(b)) != -1) {
					out.write(b, 0, read);
					// The counter grows by the bytes read, so the last report is 1.0.
					readed = readed + read ; 
					// With a length of 4096 and full 1024-byte reads, reports go 0.25, 0.5, 0.75,
					// 1.0; a read may return fewer bytes, giving uneven steps.
					if (contentLength > 0) publishProgress((double) readed / contentLength);
					Log.i(getClass().getSimpleName(),"contentRead="+readed);
					Log.i(getClass().getSimpleName(),"contentLength="+contentLength);
				}
	            } finally {
	            	in.close();
	            }
	            out.flush();
	            data = dataStream.toByteArray();
	            bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
	            } 
	        catch (OutOfMemoryError e) {
	        		Log.e(getClass().getSimpleName(), "OUT OF MEMORY");
	        } 
	        catch (Exception e) {
	            System.err.println("Problème de récupération de l'image à l'url: " + path);
	            e.printStackTrace();
	        }
			return bmp;
    		
    	}
    	
    	@Override
    	protected void onProgressUpdate(Double... progress) {
    		super.onProgressUpdate(progress);
    		Log.i(getClass().getSimpleName(),"progress="+progress[0]*100);
    		// The fraction becomes a whole number by truncation, 0.255 giving 25, which matches
    		// the bar's default maximum of 100. Primary and secondary progress move together.
    		this.progressBar.setProgress((int)(progress[0] * 100));
    		this.progressBar.setSecondaryProgress((int)(progress[0] * 100));
    	}
    	
    	@Override
    	protected void onPostExecute(Bitmap result) {
    		// A failed download gives null, which is replaced by the default image. The listener
    		// gets the prefixed address, this task's bar and the image view currently in the outer
    		// field.
    		if (result == null) result = defaultImage;
    		this.imageLoadingListener.onImageLoaded(result, url , imageView, progressBar);
    	}
    }
}
