/*
 * Offers two static helpers with no shared state: a check of whether the device has an active
 * network, and an escaper that rewrites a string for HTML by swapping '&' first and then a fixed
 * set of punctuation and Latin accented characters for their entity forms, one replace pass per
 * character.
 */
package com.velmerix.galnonex.application.tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Tools {

	/**
	 * Asks the system ConnectivityManager for the active network. When there is none, the info is
	 * null and the result is false; otherwise the result is true while that network is connected
	 * or still connecting.
	 */
	public static boolean isOnline(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			return true;
		}
		return false;
	}
	
	/**
	 * Returns an empty string, not null, for null input. Each replace scans the whole output of
	 * the previous one, so order matters: "café & thé" becomes "café &amp; thé" and then
	 * "caf&eacute; &amp; th&eacute;".
	 */
	public static String toHTML(String s){
		String t = "";
		if (s != null){
			// This must run first. Every later replacement inserts an '&', so running it
			// afterwards would turn "&eacute;" into "&amp;eacute;". replaceAll reads its pattern
			// as a regex, but '&' has no special meaning there.
			t = s.replaceAll(String.valueOf('&'), "&amp;");// Must be de first !
			t = t.replace(String.valueOf('%'), "&#37;");
			// The Unicode replacement character maps to the same entity as the middle dot on the
			// next line.
			t = t.replace(String.valueOf('\ufffd'), "&middot;");
			t = t.replace(String.valueOf('·'), "&middot;");
			t = t.replace(String.valueOf('¡'), "&iexcl");
			t = t.replace(String.valueOf('¿'), "&iquest");
			t = t.replace(String.valueOf('À'), "&Agrave;");
			t = t.replace(String.valueOf('Á'), "&Aacute;");
			t = t.replace(String.valueOf('Ä'), "&Auml;");
			t = t.replace(String.valueOf('\u00a0'), "&nbsp;");
			t = t.replace(String.valueOf('ô'), "&ocirc;");
			t = t.replace(String.valueOf('ö'), "&ouml;");
			t = t.replace(String.valueOf('ë'), "&euml;");
			t = t.replace(String.valueOf('ê'), "&ecirc;");
			t = t.replace(String.valueOf('é'), "&eacute;");
			t = t.replace(String.valueOf('è'), "&egrave;");
			t = t.replace(String.valueOf('û'), "&ucirc;");
			t = t.replace(String.valueOf('ç'), "&ccedil;");
			t = t.replace(String.valueOf('à'), "&agrave;");
			t = t.replace(String.valueOf('á'), "&aacute;");
			t = t.replace(String.valueOf('â'), "&acirc;");
			t = t.replace(String.valueOf('ã'), "&atilde;");
			t = t.replace(String.valueOf('ä'), "&auml;");
			t = t.replace(String.valueOf('\"'), "&quot;");
			t = t.replace(String.valueOf('È'), "&Egrave;");
			t = t.replace(String.valueOf('ù'), "&ugrave;");
			t = t.replace(String.valueOf('ú'), "&uacute;");
			t = t.replace(String.valueOf('ü'), "&uuml;");
			t = t.replace(String.valueOf('Ü'), "&Uuml;");
			t = t.replace(String.valueOf('ì'), "&igrave;");
			t = t.replace(String.valueOf('í'), "&iacute;");
			t = t.replace(String.valueOf('î'), "&icirc;");
			t = t.replace(String.valueOf('ï'), "&iuml;");
			t = t.replace(String.valueOf('ò'), "&ograve;");
			t = t.replace(String.valueOf('ó'), "&oacute;");
			t = t.replace(String.valueOf('È'), "&Egrave;");
			t = t.replace(String.valueOf('É'), "&Eacute;");
			t = t.replace(String.valueOf('ß'), "&szlig;");
			t = t.replace(String.valueOf('ñ'), "&ntilde;");
		}
		return t ;
	}



}
