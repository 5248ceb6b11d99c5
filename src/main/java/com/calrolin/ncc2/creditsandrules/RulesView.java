/*
 * Builds the rules screen from a fixed background image and a scroll view layered on top of it.
 * The scroll view wraps a frame layout that holds a single TextView with the rules string in the
 * asset font. Going back replaces this screen with a new home screen.
 */
package com.calrolin.ncc2.creditsandrules;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.calrolin.ncc2.CustomLayout;
import com.calrolin.ncc2.HomeView;
import com.calrolin.ncc2lite.R;

public class RulesView extends CustomLayout{

	private ImageView rulesBackground;
	private TextView rules;
	private ScrollView scrollView;
	
	public RulesView(Context context) {
		super(context);
		
		//handling the touch event
		canHandleTouch = true;

		//--> FrameLayout
		FrameLayout child = new FrameLayout(context);
		// The font is created from the assets once per construction and is applied only to the
		// rules text.
		Typeface myTypeface = Typeface.createFromAsset(context.getAssets(), "elgrande.ttf");
		
		//--> ScrollView
		scrollView = new ScrollView(context);
		scrollView.setVerticalScrollBarEnabled(false);
		scrollView.setBackgroundColor(Color.TRANSPARENT);

		//--> Background
		rulesBackground = new ImageView(context);
		rulesBackground.setImageResource(R.drawable.regolamento_back);
		// The background sits outside the scroll view, so it stays still while the text scrolls
		// over it.
		this.addView(rulesBackground, new CustomLayoutParams(240,163 ,277, 312));
		
		//--> TextView for rules
		rules = new TextView(context);
		rules.setText(R.string.rules);
		rules.setTypeface(myTypeface);
		rules.setTextColor(Color.rgb(157, 118, 107));
		rules.setTextSize(12);
		
		// The width is fixed at 218 and the height wraps the content, so the length of the rules
		// string sets how far the view can scroll.
		child.addView(rules, new FrameLayout.LayoutParams(218, FrameLayout.LayoutParams.WRAP_CONTENT));
		// The frame layout is the scroll view's one allowed child; its wrapped height is what the
		// 125-tall scroll window moves across.
		scrollView.addView(child, new FrameLayout.LayoutParams(218, FrameLayout.LayoutParams.WRAP_CONTENT));
		this.addView(scrollView, new CustomLayoutParams(new Point(123,170), 235, 125));
	}

	@Override
	public void performBack() {
		
		HomeView home = new HomeView(this.getContext());
		
		getViewGroupManager().presentViewGroup(home, true);
	}

}
