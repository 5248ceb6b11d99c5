/*
 * Stand-in for the OIS ad SDK: one of its sub-controllers (see OISsubController).
 */
package com.peltevel.android.controller;

import com.peltevel.android.model.OISmodel;

public class OISvpaidController extends OISsubController {
	public OISvpaidController(OISmodel model) {
		super(model);
	}
}
