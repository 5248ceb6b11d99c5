package com.calrolin.ncc2.facebook;

import android.app.Activity;
import android.content.Context;

public class FacebookManager {

	private Context context;
	
	private static FacebookManager instance; 
	
	private	FacebookManager(Context c) {
		this.context = c;
	}
	
	/**
	 * Only the first call stores a context. Later calls return the same instance and ignore their
	 * argument.
	 */
	public static FacebookManager createInstance(Context context) {
		
		if (FacebookManager.instance == null) {
			FacebookManager.instance = new FacebookManager(context);
		}
		
		return FacebookManager.instance;
		
	}
	
	public static FacebookManager getInstance() {
		
		// Returns null until createInstance has been called.
		return FacebookManager.instance;
		
	}
	
	public void shareWithFacebook(Activity fromActivity, int points) {
		
		
	}
	
}
