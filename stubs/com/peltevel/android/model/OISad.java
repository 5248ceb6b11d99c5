/*
 * Stand-in for the OIS ad SDK: an ad, recording the trackers it fires and telling the model's
 * tracking listener.
 */
package com.peltevel.android.model;

import java.util.ArrayList;

public class OISad {
	private final OISmodel model;
	public final ArrayList<String> firedTrackers = new ArrayList<String>();

	public OISad(OISmodel model) {
		this.model = model;
	}

	public void callTracker(String name) {
		firedTrackers.add(name);
		if (model.tListener != null) {
			model.tListener.onTracking(name);
		}
	}
}
