/*
 * Opens a Twitter share page in a WebView with a prefilled message naming a monument, and covers
 * the page with a progress dialog until loading finishes. The monument comes from the intent or
 * the saved state. The text is URL-encoded and appended to the R.string.url_twitter address.
 * MyWebChromeClient dismisses the dialog when progress reaches 100.
 */
package com.velmerix.galnonex.application.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.velmerix.galnonex.R;
import com.velmerix.galnonex.data.objects.Monument;
import com.velmerix.galnonex.ui.MyLayoutInflater;

import java.net.URLEncoder;

/**The activity for sharing a monument found on Twitter
 */
public class TwitterShareActivity extends Activity
{
	public static final String MONUMENT = "monument";	
	
	private AlertDialog progressDialog;
	private final static int PROGRESS_DIALOG = 0;
	private WebView webview;
	/* Selected monument */
	private Monument monument;
	
	@Override
    public void onCreate(Bundle savedInstanceState)
	{
        super.onCreate(savedInstanceState);
        
        
        // The intent extra takes precedence; otherwise the monument comes from the state saved in
        // onSaveInstanceState, when there is one. The quiz's share gives none.
        if(getIntent().hasExtra(MONUMENT))
        	monument = (Monument)getIntent().getExtras().get(MONUMENT);
        else if(savedInstanceState != null)
        	monument = (Monument) savedInstanceState.getSerializable(MONUMENT);


		setContentView(R.layout.twitter_share_view);
		webview = (WebView) findViewById(R.id.webview);
		webview.setWebChromeClient(new MyWebChromeClient());
		webview.setWebViewClient(new MyWebClient());
		
		// The first showDialog call runs onCreateDialog at once, which sets progressDialog before
		// the page load that later dismisses it starts.
		showDialog(PROGRESS_DIALOG);
		
		// Without a monument the text is empty and nothing follows the base URL; otherwise the
		// found text, the name and " !" are encoded, with spaces becoming "+".
		String twitText = monument == null ? "" : getString(R.string.with_monument_traker_i_found)+" "+monument.getName()+" !";
		webview.loadUrl(getString(R.string.url_twitter)+URLEncoder.encode(twitText));
		
		// Set the layout factory to the layout inflater
        LayoutInflater inflater = getLayoutInflater();
        if (inflater.getFactory() == null)
        {
            LayoutInflater.Factory factory =  new MyLayoutInflater(getLayoutInflater());
            inflater.setFactory(factory);
        }
	}
	
    
    @Override
    protected Dialog onCreateDialog(int id)
    {
    	 // initialize dialog
    	AlertDialog dialog = null;
    	
        switch (id)
        {
	        case PROGRESS_DIALOG:
	        	dialog = new AlertDialog.Builder(this)
												.setView(getLayoutInflater().inflate(R.layout.progress_dialog, null, false))
												.create();
        		progressDialog = dialog;
	            break;
	        default:
	            dialog = null;
        }
        return dialog;
    }
    
 
    @Override
	public void onSaveInstanceState(Bundle outState)
	{
		// Saving the monument lets onCreate restore it from the state when the intent carries no
		// monument extra.
		outState.putSerializable(MONUMENT, monument);
	}
	
    
    public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.menu, menu);
		return true;
	}
    
	private class MyWebClient extends WebViewClient
	{
		/**
		 * Every link followed loads in this same WebView and is reported as handled.
		 */
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			view.loadUrl(url);
			return true;
		}
	}
    
    //To be able to interact with javascript alert
	private class MyWebChromeClient extends WebChromeClient
    {
    	/**
    	 * Confirming at once closes each JavaScript alert without showing it, so the page's script
    	 * goes on.
    	 */
    	@Override
    	public boolean onJsAlert(WebView view, String url, String message,
    	        JsResult result) {result.confirm(); return true;}
    	
    	public void onProgressChanged(WebView view, int newProgress) {
    		// Only full progress (100) dismisses the dialog.
    		if(newProgress == 100)
    		{
	    		progressDialog.dismiss();
    		}
    	}
    }
}
