/*
 * Stand-in for the OIS ad SDK: one of its sub-controllers (see OISsubController).
 */
package com.peltevel.android.controller;

import com.peltevel.android.model.OISmodel;

public class OISlinearMenuPlusController extends OISsubController {
	public OISlinearMenuPlusController(OISmodel model) {
		super(model);
	}
}
