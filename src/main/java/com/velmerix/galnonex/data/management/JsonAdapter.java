/*
 * Posts a request to a URL, reads the gzip-compressed response as UTF-8 text and decodes it with
 * Gson into the requested class. jsonPostLoader chains retrieveStream and convertStreamToString;
 * the network call blocks, and the loaders above call it from background threads.
 */
package com.velmerix.galnonex.data.management;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

public class JsonAdapter
{
	 public static <T> T jsonPostLoader(Class<T> classOf, String url, ArrayList<NameValuePair> params) throws IllegalStateException, IOException
	 {
	  Log.w("JSON", url);
	  HttpPost post = new HttpPost(url);
	  Log.e("JSON","postloader");
	  // With no params the POST has no body; otherwise they are sent form-encoded in UTF-8.
	  if (params != null)
	  {
	   post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
	   Log.w("JSON", params.toString());
	  }
	  final String retour = convertStreamToString(retrieveStream(post));
	  Log.e("JSON","retour: " + retour);
	  Gson gson = new GsonBuilder().disableHtmlEscaping().create();
	  return gson.fromJson(new StringReader(retour), classOf);
	 }


	 public static GZIPInputStream retrieveStream(HttpPost post)throws IllegalStateException, IOException
	 {
	  Log.e("JSON","retrievestream");
	  DefaultHttpClient client = new DefaultHttpClient();
	  HttpResponse response = client.execute(post);
	  // A non-200 status returns null instead of throwing, and convertStreamToString then yields
	  // an empty string for Gson.
	  if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) return null;
	  HttpEntity responseEntity = response.getEntity();
	  // The body must be gzip data; GZIPInputStream reads the header at once and throws an
	  // IOException if it is not.
	  return new GZIPInputStream(responseEntity.getContent());
	 }
	 public static String convertStreamToString(InputStream is)
	 {
	  String ret = "";
	  if (is != null)
	  {
	   StringBuilder sb = new StringBuilder();
	   String line;
	   try {
	    BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
	    while ((line = reader.readLine()) != null) {
	     // Lines are rejoined with "\n", so original line endings become "\n" and a trailing
	     // newline follows the last line.
	     sb.append(line).append("\n");
	    }
	   } catch (UnsupportedEncodingException e) {
	    e.printStackTrace();
	   } catch (IOException e) {
	    e.printStackTrace();
	   } finally {
	    try {
	     is.close();
	    } catch (IOException e) {
	     e.printStackTrace();
	    }
	   }
	   // Even after a read error, which is only logged, the text read so far is returned.
	   ret = sb.toString();
	  }
	  return ret;
	 } //public static String convertStreamToString(InputStream is)
}
