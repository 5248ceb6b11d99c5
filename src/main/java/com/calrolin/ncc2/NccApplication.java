/*
 * Application subclass whose onCreate only calls the superclass.
 */
package com.calrolin.ncc2;

import android.app.Application;

public class NccApplication extends Application {

	@Override
	public void onCreate() {
		
		super.onCreate();
	}
}
