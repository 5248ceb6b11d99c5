/*
 * Stand-in for the OIS ad SDK: the main controller. With no ad server it loads no ad, so the
 * model's state stays as it is.
 */
package com.peltevel.android.controller;

import com.peltevel.android.model.OISmodel;
import com.peltevel.android.utils.OISlog;

public class OISmainController extends OISsubController {
	public OISmainController(OISmodel model) {
		super(model);
	}

	public void onBeforeContent() { OISlog.d("no preroll: state " + model.getState()); }
	public void onAfterContent() { OISlog.d("no postroll: state " + model.getState()); }
	public void checkForMidroll() { OISlog.d("no midroll at " + model.getContentPosition()); }
}
