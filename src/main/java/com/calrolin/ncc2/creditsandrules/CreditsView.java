/*
 * Builds the credits screen from a fixed background image and a scroll view layered on top of it.
 * The scroll view's single content layout holds a tall credits image with a small version label
 * drawn over its upper right. The content is 555 tall and the visible window is 115 tall, so the
 * credits image scrolls vertically inside the frame of the background. Going back replaces this
 * screen with a new options screen.
 */
package com.calrolin.ncc2.creditsandrules;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.calrolin.ncc2.CustomLayout;
import com.calrolin.ncc2.options.OptionsView;
import com.calrolin.ncc2lite.R;

public class CreditsView extends CustomLayout{

	private ImageView creditsBackground;
	private ImageView imageView;
	private ScrollView scrollView;
	
	public CreditsView(Context context) {
		super(context);
		
		//handling the touch event
		canHandleTouch = true;
		
		//--> ScrollView
		CustomLayout child = new CustomLayout(context);
		// The scrollbar is hidden and the background is transparent, so only the drawable behind
		// the scroll view shows through.
		scrollView = new ScrollView(context);
		scrollView.setVerticalScrollBarEnabled(false);
		scrollView.setBackgroundColor(Color.TRANSPARENT);
		
		//--> Background
		creditsBackground = new ImageView(context);
		creditsBackground.setImageResource(R.drawable.credits_back);
		// The background is added to this layout directly, not to the scroll view, so it stays
		// still while the credits scroll.
		this.addView(creditsBackground, new CustomLayoutParams(240,163 ,277, 312));
		
		//--> Image
		imageView = new ImageView(context);
		imageView.setImageResource(R.drawable.credits_text);
		imageView.setPadding(0, 0, 0, 0);
		
		child.addView(imageView, new CustomLayoutParams(new Point(0,0), 218,316));
		//--> Text for Version
		
		TextView version = new TextView(context);
		version.setText("2.0");
		// The font is loaded from the assets again each time this view is built.
		Typeface myTypeface = Typeface.createFromAsset(context.getAssets(), "elgrande.ttf");
		version.setTypeface(myTypeface);
		version.setTextColor(Color.rgb(90,89,193));
		version.setTextSize(15);
		
		child.addView(version, new CustomLayoutParams(new Point(195,23), 30, 20));
		// A ScrollView accepts only one direct child, so the image and the version label are
		// grouped in one layout first.
		scrollView.addView(child, new CustomLayoutParams(new Point(0 , 0), 225, 555));
		this.addView(scrollView, new CustomLayoutParams(new Point(123, 170), 235, 115) );
	}

	@Override
	public void performBack() {
		
		OptionsView option = new OptionsView(this.getContext());
		
		getViewGroupManager().presentViewGroup(option, true);
	}

}
