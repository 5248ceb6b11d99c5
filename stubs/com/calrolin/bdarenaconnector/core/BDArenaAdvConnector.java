/*
 * Stand-in for the arena SDK: the ad service. Each format has one banner view, a plain
 * placeholder, handed out on every call.
 */
package com.calrolin.bdarenaconnector.core;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrolin.bdarenaconnector.data.BDArenaAdClipConfigData;

import java.util.HashMap;

public class BDArenaAdvConnector {
	private final Context context;
	private final HashMap<Integer, LinearLayout> banners = new HashMap<Integer, LinearLayout>();
	public int rotationFormat;
	public boolean rotating;
	public BDArenaAdClipConfigData clipConfig;

	public BDArenaAdvConnector(Context context) {
		this.context = context;
	}

	public LinearLayout bannerForFormat(int format) {
		LinearLayout banner = banners.get(format);
		if (banner == null) {
			banner = new LinearLayout(context);
			banner.setGravity(Gravity.CENTER);
			banner.setBackgroundColor(Color.rgb(0x30, 0x60, 0xC0));
			TextView text = new TextView(context);
			text.setText("banner");
			text.setTextColor(Color.WHITE);
			banner.addView(text);
			banners.put(format, banner);
		}
		return banner;
	}
}
