package com.calrolin.ncc2.utils;

import android.view.View;

/**
 * One listener per alert button. index is that button's position in the titles array.
 */
public class AlertClickListener implements View.OnClickListener {
	
	private int index;															//Current index
	private AlertViewCustom alert;												//Alert view
	private AlertViewButtonInterface alertInterface;							//Interface to notify the action (touched button)
	
	public AlertClickListener(AlertViewCustom alertView, int buttonIndex, AlertViewButtonInterface callback){
		index = buttonIndex;
		alert = alertView;
		alertInterface = callback;
	}
	
	@Override
	public void onClick(View v) {
		
		// The first accepted click clears the flag, so further taps on any button of the same
		// alert are ignored.
		if(alert.canHandleTouch){
			
			alert.canHandleTouch = false;								//Block any other input
			if(alertInterface != null){
				//Notify to the caller the index of the touched button
				alertInterface.onAlertButtonClick(alert, index);		
			}else{
				// With no button interface, every button just hides the alert.
				alert.hide();
			}
		}
	}
}
