/*
 * Stand-in for the OIS ad SDK: a vpaid, display or web ad view; close() hides it and records it.
 */
package com.peltevel.android.model;

import android.content.Context;
import android.widget.RelativeLayout;

public class OISadView extends RelativeLayout {
	public boolean closed;

	public OISadView(Context context) {
		super(context);
	}

	public void close() {
		closed = true;
		setVisibility(GONE);
	}
}
