/*
 * Stand-in for the arena SDK: the avatar view, an ImageView drawn with a border colour.
 */
package com.calrolin.bdarenaconnector.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class BDRoundedImageView extends ImageView {
	public BDRoundedImageView(Context context) {
		super(context);
	}

	public BDRoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setBorderColorId(int colorId) {
		setBackgroundColor(getResources().getColor(colorId));
		setPadding(2, 2, 2, 2);
	}
}
