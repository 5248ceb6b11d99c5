/*
 * Stand-in for the OIS ad SDK: the part its sub-controllers share. skip() hides what the
 * sub-controller shows (nothing, with no ad server) and records that it was called.
 */
package com.peltevel.android.controller;

import com.peltevel.android.model.OISmodel;

public class OISsubController {
	protected final OISmodel model;
	public int skipped;

	public OISsubController(OISmodel model) {
		this.model = model;
	}

	public void skip() {
		skipped++;
	}
}
