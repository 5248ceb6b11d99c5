/*
 * Drives instream ads around the host's own content player through one shared OISmodel. The
 * constructor builds the sub-controllers over that model, the host reports content start, end and
 * progress, and linear-ad playback calls are forwarded to the model. onBeforeContent and
 * skipAllAds both clear every ad view through resetDisplay before control moves on. After a skip
 * or stop, rListener.proceedStart tells the host to continue. Listener references live in model
 * fields, not in this class.
 */
package com.peltevel.android.controller;

import android.widget.RelativeLayout;

import com.peltevel.android.OIS;
import com.peltevel.android.model.OISmodel;
import com.peltevel.android.utils.OISlog;

public class OISinstreamController {
	
	private OISmodel model;

	private OISmainController mainController;
	private OISInstreamConfigController configController;
	private OISlinearController linearController;
	private OISnonLinearController nonLinearController;
	private OIScountdownController countdownController;
	private OIScloseButtonController closeButtonController;
	private OISsponsorController sponsorController;
	private OISvpaidController vpaidController;
	private OISdisplayController displayController;
	private OISlinearMenuController linearMenuController;
	private OISlinearMenuPlusController linearMenuPlusController;
	
	/**
	 * Extends the display-ad callbacks with content-playback ones and is stored in
	 * model.rListener. This class itself calls only proceedStart, and only after the views are
	 * cleared.
	 */
	public interface ResponseListener {
		public void willShowAd();
		public void didFailLoad();
		public boolean handleClickThru(String url);
		public int[] updateDimensions(int height, int width);
		public void pauseContent(boolean isPaused);
		public void updateProgress(int duration, int position, int remaining);
		public void showControls();
		public void hideControls();
		public void midrollIsActive(boolean active);
		public void proceedStart();
		public void proceedEnd();
		public void linearPreparedToPlay();
	}

	/**
	 * Uses the same shared-model setup as the display-ad controller, plus the menu-plus controller
	 * that resetDisplay also skips.
	 */
	public OISinstreamController(OISmodel model) {
		this.model=model;
		
		mainController = new OISmainController(model);
		configController = new OISInstreamConfigController(model.getConfig());
		linearController = new OISlinearController(model);
		nonLinearController = new OISnonLinearController(model);
		countdownController = new OIScountdownController(model);
		closeButtonController = new OIScloseButtonController(model);
		sponsorController = new OISsponsorController(model);
		vpaidController = new OISvpaidController(model);
		displayController = new OISdisplayController(model);
		linearMenuController = new OISlinearMenuController(model);
		linearMenuPlusController = new OISlinearMenuPlusController(model); 
		
		OISlog.i("Init OIS Android v2.1.0");
	}
	
	public void resize() {
		OISlog.d("resize");
		model.updateDimensions();
	}

	
	/**
	 * Get the config manager
	 * @return OISInstreamConfigController
	 */
	public OISInstreamConfigController config() {
		return configController;
	}
		
	/**
	 * This registers an event handler to listen for responses.
	 * @param  listener
	 */
	public void setResponseListener(ResponseListener listener) {
		model.rListener=listener;
	}
	
	
	
	/**
	 * Set the tracking listener in order to receive the message when a tracker fires
	 */
	public void setTrackingListener(OIS.TrackingListener listener){
		model.tListener = listener;
	}
	
	
	
	/**
	 * on content start
	 */
	public void onBeforeContent() {
		OISlog.d("onBeforeContent");
		// Clearing first closes any views left from an earlier ad before the main controller
		// begins a new cycle.
		resetDisplay();
		mainController.onBeforeContent();
	}
	
	/**
	 * on content end
	 */
	public void onAfterContent() {
		OISlog.d("onAfterContent");
		mainController.onAfterContent();
	}
	
	/**
	 * get is Ad Playing.
	 */
	public boolean adIsPlaying() {
		// Only the exact state string linear_play counts as playing, and a null state would throw
		// here.
		return model.getState().equals("linear_play");
	}
	
	
	/**
	 * Fire clickThru tracking
	 * this is used to fire click tracking without clicking
	 */
	public void fireClickThruTracker()
	{
		model.getCurrentAd().callTracker("click");
	}
	
	/**
	 * Skip all ads
	 */
	public void skipAllAds() {
		// In any other state the call does nothing: no skip tracker, no reset and no proceedStart.
		if(adIsPlaying()) {
			OISlog.d("skipAllAds");
			
			if(model != null && model.getCurrentAd() != null)
				model.getCurrentAd().callTracker("skip");
			
			// The views are cleared before proceedStart, so the host resumes with no ad views left
			// open.
			resetDisplay();
			if(model.rListener != null)
				model.rListener.proceedStart();
		}
	}
	
	/**
	 * Performs the same teardown as the display-ad skip but fires no tracker. Each sub-controller
	 * is skipped, and each model view is closed only when it is non-null.
	 */
	private void resetDisplay() {
		OISlog.d("resetDisplay");
		
		linearController.skip();
		nonLinearController.skip();
		countdownController.skip();
		closeButtonController.skip();
		sponsorController.skip();
		if(model.getVpaidView() != null)
			model.getVpaidView().close();
		if(model.getDisplayAdView() != null)
			model.getDisplayAdView().close();
		if(model.getWebView() != null)
			model.getWebView().close();
		linearMenuController.skip();
		linearMenuPlusController.skip();
	}
	
	/**
	 * Content Status Update Listener  
	 * @param duration
	 * @param position
	 * @param isPaused
	 */
	public void updateContentStatus(int duration, int position, boolean isPaused) {
		// A duration of 0 or less and a negative position are ignored, and the stored values are
		// kept. For example, updateContentStatus(0, 12000, false) sets only the position and the
		// paused flag.
		if(duration > 0) model.setContentDuration(duration);
		if(position >= 0) model.setContentPosition(position);
		model.setContentPaused(isPaused);
		// Runs on every update, after the lines above have updated the model.
		mainController.checkForMidroll();
	}
	
	/**
	 * Start linear Ad
	 */
	public void startLinearAd() {
		OISlog.d("startLinearAd");
		model.startLinear();
	}
	
	/**
	 * Pause linear Ad
	 */
	public void pauseLinearAd() {
		OISlog.d("pauseLinearAd");
		model.pauseLinear();
	}
	
	/**
	 * Resume linear Ad
	 */
	public void resumeLinearAd() {
		OISlog.d("resumeLinearAd");
		model.resumeLinear();
	}
	
	/**
	 * Stop linear Ad
	 */
	public void stopLinearAd() {
		OISlog.d("stopLinearAd");
		// Unlike skipAllAds, this runs in any state and fires no skip tracker before clearing the
		// display and calling proceedStart.
		resetDisplay();
		if(model.rListener != null)
			model.rListener.proceedStart();
	}
	
	
	public RelativeLayout getAdHolder() {
		return model.getAdHolder();
	}
}
