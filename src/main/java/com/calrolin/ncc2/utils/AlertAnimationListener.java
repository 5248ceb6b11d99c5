package com.calrolin.ncc2.utils;

import android.os.Handler;
import android.view.animation.Animation;

import com.calrolin.ncc2.CustomLayout;

/**
 * Listens to the hide animation of an AlertViewCustom. When it ends, it notifies the callback and
 * detaches the alert.
 */
public class AlertAnimationListener implements Animation.AnimationListener {
	
	private AlertCallbackInterface alertCallback = null;				//Interface to notify alert's actions
	private AlertViewCustom alert;										//Alert View
	private CustomLayout alertParent;									//Layout containing the alert
	private final Handler mHandler = new Handler();						//Handler
	
	public AlertAnimationListener(CustomLayout view, AlertCallbackInterface callback, AlertViewCustom alertView){
		alertCallback = callback;
		alert = alertView;
		alertParent = view;
	}
	
	@Override
	public void onAnimationEnd(Animation arg0) {
		
		if (alertCallback != null){
			//Notify the callback that hide animation is ended
			alertCallback.hideAlertEnd(alert);
		}
		// Posted, so the removal runs after this animation callback has returned, not from inside
		// it.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				//Remove the Alert View from super layout
				alertParent.removeView(alert);
			}
		});	
	}
	
	@Override
	public void onAnimationRepeat(Animation arg0) {
		
	}

	@Override
	public void onAnimationStart(Animation arg0) {
		
	}
}
