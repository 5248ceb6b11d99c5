/*
 * Wraps one shared OISmodel for a host that shows display ads. The constructor builds a full set
 * of sub-controllers around that model, and every later call forwards either to the model or to
 * those sub-controllers. Listeners are not kept here; they are written into fields of the model.
 * startAd enters through the main controller's onBeforeContent, and skipAllAds fires the skip
 * tracker before closing each ad view the model holds.
 */
package com.peltevel.android.controller;

import android.widget.RelativeLayout;

import com.peltevel.android.OIS;
import com.peltevel.android.model.OISmodel;
import com.peltevel.android.utils.OISlog;

public class OISdisplayAdController {

	private OISmodel model;

	private OISmainController mainController;
	private OISdisplayAdConfigController configController;
	private OISlinearController linearController;
	private OISnonLinearController nonLinearController;
	private OIScountdownController countdownController;
	private OIScloseButtonController closeButtonController;
	private OISsponsorController sponsorController;
	private OISvpaidController vpaidController;
	private OISdisplayController displayController;
	private OISlinearMenuController linearMenuController;
	
	
	/**
	 * These are the host's callbacks, which setResponseListener stores in model.darListener.
	 * handleClickThru and updateDimensions return values, so the host answers back instead of only
	 * being notified.
	 */
	public interface ResponseListener {
		public void willShowAd();
		public void didFailLoad();
		public boolean handleClickThru(String url);
		public int[] updateDimensions(int height, int width);
	}
	

	/**
	 * Every sub-controller receives the same model and so shares its state. The config controller
	 * is the one exception: it is given model.getConfig() instead of the model.
	 */
	public OISdisplayAdController(OISmodel model) {
		this.model=model;
		
		mainController = new OISmainController(model);
		configController = new OISdisplayAdConfigController(model.getConfig());
		linearController = new OISlinearController(model);
		nonLinearController = new OISnonLinearController(model);
		countdownController = new OIScountdownController(model);
		closeButtonController = new OIScloseButtonController(model);
		sponsorController = new OISsponsorController(model);
		vpaidController = new OISvpaidController(model);
		displayController = new OISdisplayController(model);
		linearMenuController = new OISlinearMenuController(model);
		
		OISlog.i("Init OIS Android v2.1.0");
	}
	
	public void resize() {
		OISlog.d("resize");
		model.updateDimensions();
	}
	
	public void startAd() {
		OISlog.d("onBeforeContent");
		// Uses the same onBeforeContent entry point that the instream controller calls when
		// content starts.
		mainController.onBeforeContent();
	}
	
	/**
	 * Get the config manager
	 * @return OISdisplayAdConfigController
	 */
	public OISdisplayAdConfigController config() {
		return configController;
	}
	
	/**
	 * Set the tracking listener in order to receive the message when a tracker fires
	 */
	public void setTrackingListener(OIS.TrackingListener listener){
		model.tListener = listener;
	}
	
	/**
	 * This registers an event handler to listen for responses.
	 * @param  listener
	 */
	public void setResponseListener(ResponseListener listener) {
		// Stored in darListener, which is a separate field from the rListener that the instream
		// controller sets.
		model.darListener=listener;
	}
	
	/**
	 * Skip all ads
	 */
	public void skipAllAds() {
		OISlog.d("skipAllAds");
		
		// Fires before the teardown below, and only when the model has a current ad.
		if(model != null && model.getCurrentAd() != null)
			model.getCurrentAd().callTracker("skip");

		linearController.skip();
		nonLinearController.skip();
		countdownController.skip();
		closeButtonController.skip();
		sponsorController.skip();
		// The model's views may be null, so each one is closed only when it is present.
		if(model.getVpaidView() != null)
			model.getVpaidView().close();
		if(model.getDisplayAdView() != null)
			model.getDisplayAdView().close();
		if(model.getWebView() != null)
			model.getWebView().close();
		linearMenuController.skip();
	}
	
	
	/**
	 * Fire clickThru tracking
	 * this is used to fire click tracking without clicking
	 */
	public void fireClickThruTracker()
	{
		model.getCurrentAd().callTracker("click");
	}
		
	
	public RelativeLayout getAdHolder() {
		return model.getAdHolder();
	}
}
