/*
 * Stand-in for the OIS ad SDK: the state its controllers share (config, state, content status,
 * listeners, ad holder, current ad and ad views). No ad server is reached.
 */
package com.peltevel.android.model;

import android.widget.RelativeLayout;

import com.peltevel.android.OIS;
import com.peltevel.android.controller.OISdisplayAdController;
import com.peltevel.android.controller.OISinstreamController;

import java.util.HashMap;

public class OISmodel {
	public OIS.TrackingListener tListener;
	public OISdisplayAdController.ResponseListener darListener;
	public OISinstreamController.ResponseListener rListener;

	private final HashMap<String, Object> config = new HashMap<String, Object>();
	private final RelativeLayout adHolder;
	private String state = "idle";
	private int contentDuration, contentPosition;
	private boolean contentPaused;
	private int[] dimensions;
	private OISad currentAd;
	private OISadView vpaidView, displayAdView, webView;

	public OISmodel(RelativeLayout adHolder) {
		this.adHolder = adHolder;
	}

	public HashMap<String, Object> getConfig() { return config; }
	public RelativeLayout getAdHolder() { return adHolder; }
	public String getState() { return state; }
	public int getContentDuration() { return contentDuration; }
	public void setContentDuration(int duration) { contentDuration = duration; }
	public int getContentPosition() { return contentPosition; }
	public void setContentPosition(int position) { contentPosition = position; }
	public boolean isContentPaused() { return contentPaused; }
	public void setContentPaused(boolean paused) { contentPaused = paused; }
	public OISad getCurrentAd() { return currentAd; }
	public void setCurrentAd(OISad ad) { currentAd = ad; }
	public OISadView getVpaidView() { return vpaidView; }
	public void setVpaidView(OISadView view) { vpaidView = view; }
	public OISadView getDisplayAdView() { return displayAdView; }
	public void setDisplayAdView(OISadView view) { displayAdView = view; }
	public OISadView getWebView() { return webView; }
	public void setWebView(OISadView view) { webView = view; }
	public int[] getDimensions() { return dimensions; }

	/** Asks the listener for the ad's size in the holder's current size. */
	public void updateDimensions() {
		int height = adHolder.getHeight(), width = adHolder.getWidth();
		if (rListener != null) {
			dimensions = rListener.updateDimensions(height, width);
		} else if (darListener != null) {
			dimensions = darListener.updateDimensions(height, width);
		}
	}

	public void startLinear() {
		if (currentAd != null) {
			state = "linear_play";
		}
	}

	public void pauseLinear() {
		if (state.equals("linear_play")) {
			state = "linear_pause";
		}
	}

	public void resumeLinear() {
		if (state.equals("linear_pause")) {
			state = "linear_play";
		}
	}
}
