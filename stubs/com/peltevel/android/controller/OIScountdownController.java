/*
 * Stand-in for the OIS ad SDK: one of its sub-controllers (see OISsubController).
 */
package com.peltevel.android.controller;

import com.peltevel.android.model.OISmodel;

public class OIScountdownController extends OISsubController {
	public OIScountdownController(OISmodel model) {
		super(model);
	}
}
