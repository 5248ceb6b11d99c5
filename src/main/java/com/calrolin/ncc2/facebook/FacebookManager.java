/*
 * Keeps one process-wide instance and opens a web share page through an ACTION_VIEW intent. The
 * URL carries the score in its quote parameter. Call createInstance before getInstance, because
 * getInstance never creates the instance.
 */
package com.calrolin.ncc2.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class FacebookManager {

	private Context context;
	
	private static FacebookManager instance; 
	
	private	FacebookManager(Context c) {
		this.context = c;
	}
	
	/**
	 * Only the first call builds the instance; later calls return it unchanged and ignore their
	 * context argument.
	 */
	public static FacebookManager createInstance(Context context) {
		
		if (FacebookManager.instance == null) {
			FacebookManager.instance = new FacebookManager(context);
		}
		
		return FacebookManager.instance;
		
	}
	
	public static FacebookManager getInstance() {
		
		// This returns null until createInstance has run once.
		return FacebookManager.instance;
		
	}
	
	/**
	 * Opens Facebook's web share page for the studio page, with the points in the shared text.
	 */
	public void shareWithFacebook(Activity fromActivity, int points) {
		
		// appendQueryParameter percent-encodes each value, so the score text can contain spaces
		// and punctuation.
		Uri shareUri = Uri.parse("https://www.facebook.com/sharer/sharer.php").buildUpon()
				.appendQueryParameter("u", "http://www.facebook.com/examplestudio")
				.appendQueryParameter("quote", "Ho fatto " + points + " punti a NCC2 Lite!")
				.build();
		// startActivity throws ActivityNotFoundException if no installed app can handle the VIEW
		// intent.
		fromActivity.startActivity(new Intent(Intent.ACTION_VIEW, shareUri));
	}
	
}
