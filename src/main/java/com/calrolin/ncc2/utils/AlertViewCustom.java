/*
 * A modal alert made of two parts: a full-area backdrop (baseBg) and a centered card (container).
 * The card holds a title, then either a message or a small spinner, and an optional row of
 * buttons. show() adds the alert to the CustomLayout parent and animates the card in. hide()
 * animates it out and, through AlertAnimationListener, notifies the callback and removes the view,
 * while the overload lets the caller supply its own listener. Button presses go through
 * AlertClickListener, which clears canHandleTouch so only the first press counts until show() runs
 * again. The Context must be a MainActivity, because the font comes from it.
 */
package com.calrolin.ncc2.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calrolin.ncc2.CustomLayout;
import com.calrolin.ncc2.MainActivity;
import com.calrolin.ncc2lite.R;

public class AlertViewCustom extends RelativeLayout {

	//GENERIC VARS
	private boolean isAlertShown;
	/**
	 * baseBg fills the alert and fades in and out behind the card; container is the card that
	 * slides.
	 */
	private RelativeLayout container, baseBg;
	private TextView title, message;
	private ProgressBar progress;
	private Context context;
	/**
	 * Card width; it caps the message width and sets the side margins.
	 */
	private int _width;
	/**
	 * Layout that show() adds this view into; the default hide listener removes it from here.
	 */
	private CustomLayout parent;
	/**
	 * AlertClickListener clears this on the first button press; show() sets it back to true.
	 */
	public boolean canHandleTouch = true;
		
	//BUTTON VARS
	private LinearLayout buttonsArea;
	/**
	 * When null, no button row is built.
	 */
	private String[] buttonTitles;
	/**
	 * When null, a button press just hides the alert.
	 */
	private AlertViewButtonInterface clickInterface = null;
	
	//IN/OUT VARS
	private AlertCallbackInterface alertCallback;
	
	
	
	/**
	 * Construct a new Alert View
	 * @param _context @type Context
	 * @param _parent @type CustomLayout
	 * @param _title @type String
	 * @param _message @type String
	 * @param buttonTitles @type [String]
	 * @param width
	 * @param clickInterface
	 * @param isLoader
	 */
	public AlertViewCustom(final Context _context, CustomLayout _parent, String _title, String _message, String[] buttonTitles, int width, AlertViewButtonInterface clickInterface, boolean isLoader) {
		super(_context);
		
		this.context = _context;
		this.parent = _parent;
		this.buttonTitles = buttonTitles;
		this.clickInterface = clickInterface;
		// A width of 0 falls back to 300.
		this._width = width == 0 ? 300 : width; 
		this.isAlertShown = false;
		
		
		this.container = new RelativeLayout(_context);
		this.baseBg = new RelativeLayout(_context);
		this.baseBg.setBackgroundResource(R.drawable.alertviewcustom_base_bg);
		// Added before the card so the backdrop draws beneath it.
		this.addView(this.baseBg, new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));
		this.container.setBackgroundResource(R.drawable.alert_custom_back);
		
		//Title
		this.title = new TextView(_context);
		title.setText(_title);
		// The cast needs the Context to be a MainActivity; any other Context throws
		// ClassCastException.
		title.setTypeface(((MainActivity)context).getApplicationFont());
		this.title.setTextColor(_context.getResources().getColor(R.color.dark_brown));
		this.title.setTextSize(25);
		this.title.setGravity(Gravity.CENTER);
		this.title.setSingleLine();
		// The id lets the message be placed BELOW the title.
		this.title.setId(R.id.ad_title_tv);
		this.title.setPadding(15, 10, 15, 10);
		RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		titleParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		titleParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		container.addView(title, titleParams);
		
		//Description
		if (!isLoader){
			this.message = new TextView(_context);
			message.setText(_message);
			message.setTypeface(((MainActivity)context).getApplicationFont());
			this.message.setTextColor(_context.getResources().getColor(R.color.light_brown));
			this.message.setTextSize(18);
			this.message.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
			this.message.setPadding(15, 0, 15, 0);
			this.message.setId(R.id.ad_description_tv);
			this.message.setMaxWidth(this._width);
			RelativeLayout.LayoutParams msgParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			msgParams.addRule(RelativeLayout.BELOW, this.title.getId());
			msgParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
			container.addView(message, msgParams);
		}else{
			this.progress = new  ProgressBar(_context, null, android.R.attr.progressBarStyleSmallInverse);
			progress.setId(R.id.ad_description1_tv);
			RelativeLayout.LayoutParams msgParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			msgParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			container.addView(progress, msgParams);
		}
		
		if(buttonTitles != null)
			this.createButtons();
		
		RelativeLayout.LayoutParams baseParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
		baseParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		// The side margins center the card in a 480-wide area: width 300 gives (480-300)/2 = 90 on
		// each side, and a width above 480 makes them negative.
		int diff = 480 - this._width;
		diff /= 2;
		int left = diff;
		int right = diff;
		baseParams.setMargins(left, 50, right, 50);
		this.addView(container, baseParams);
		
	}
	
	
	
	/**
	 * Create the button views array, with corresponding task associated
	 */
	private void createButtons(){
		
		this.buttonsArea = new LinearLayout(this.getContext());
		buttonsArea.setOrientation(LinearLayout.HORIZONTAL);
		buttonsArea.setPadding(20, 5, 20, 20);
		
		// Each button gets its array index, from 0, which is the value reported to the click
		// interface.
		for(int i=0; i<buttonTitles.length; i++){
			RelativeLayout button = new RelativeLayout(context);
			button.setBackgroundResource(R.drawable.alert_custom_button_back);
			TextView textView = new TextView(context);
			textView.setText(buttonTitles[i]);
			textView.setTypeface(((MainActivity)context).getApplicationFont());
			textView.setTextColor(context.getResources().getColor(R.color.white));
			textView.setTextSize(18);
			textView.setGravity(Gravity.CENTER);
			textView.setPadding(3, 0, 3, 0);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			button.addView(textView, params);
			button.setOnClickListener(new AlertClickListener(this, i, this.clickInterface));
			// Fixed height 45; weight 1 on every button shares the row's spare width among them.
			LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,45);
			buttonParams.weight = 1;
			if (i > 0){
				// A 10-pixel gap goes before every button but the first.
				buttonParams.leftMargin = 10;
			}
			this.buttonsArea.addView(button, buttonParams);
		}
		
		RelativeLayout.LayoutParams bAreaParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		bAreaParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		bAreaParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		this.container.addView(buttonsArea, bAreaParams);
	}

	
	
	
	public boolean isAlertShown() {
		return isAlertShown;
	}
	
	public void show(){
		
		// Re-arms touch handling, which the first button press cleared.
		isAlertShown = true;
		canHandleTouch = true;
		// The backdrop fades to 0.6 opacity and stays there because of fillAfter.
		AlphaAnimation fadein = new AlphaAnimation(0.0f, 0.6f);
		fadein.setFillAfter(true);
		fadein.setDuration(400);
		this.baseBg.startAnimation(fadein);
		
		// Each translation keeps its own interpolator.
		AnimationSet show = new AnimationSet(false);
		show.setStartOffset(200);
		show.setFillAfter(true);
		// The card drops from 250 above to 20 below its place in 200 ms, then a2 lifts it 20 over
		// 400 ms, so the two end at a net offset of 0.
		Animation a1 = new TranslateAnimation(0, 0, -250, 20);
		a1.setInterpolator(new AccelerateDecelerateInterpolator());
		a1.setDuration(200);
		show.addAnimation(a1);
		Animation a2 = new TranslateAnimation(0, 0, 0, -20);
		a2.setInterpolator(new DecelerateInterpolator(1.0f));
		a2.setStartOffset(200);
		a2.setDuration(400);
		show.addAnimation(a2);
		
		CustomLayout.CustomLayoutParams params = new CustomLayout.CustomLayoutParams(240, 160, 480, 320, true);
		this.parent.addView(this, params);
		this.container.startAnimation(show);
	}
	
	public void hide(){
		
		// The backdrop waits 200 ms, while the card dips, then fades from 0.6 to 0.
		AlphaAnimation fadeout = new AlphaAnimation(0.6f, 0.0f);
		fadeout.setFillAfter(true);
		fadeout.setStartOffset(200);
		fadeout.setDuration(400);
		this.baseBg.startAnimation(fadeout);
		
		// Each translation keeps its own interpolator.
		AnimationSet hideSet = new AnimationSet(false);
		hideSet.setFillAfter(true);
		// The card dips 20 in 200 ms, then rises 290, ending 270 above its start.
		Animation a1 = new TranslateAnimation(0, 0, 0, 20);
		a1.setInterpolator(new AccelerateDecelerateInterpolator());
		a1.setDuration(200);
		hideSet.addAnimation(a1);
		Animation a2 = new TranslateAnimation(0, 0, 0, -290);
		a2.setInterpolator(new AccelerateInterpolator(1.0f));
		a2.setStartOffset(200);
		a2.setDuration(400);
		hideSet.addAnimation(a2);
		
		this.container.startAnimation(hideSet);
		// The default listener calls alertCallback.hideAlertEnd and then removes this view from
		// the parent.
		hideSet.setAnimationListener(new AlertAnimationListener(this.parent, this.alertCallback, this));
		// Cleared as soon as the hide animation starts, not when it ends.
		this.isAlertShown = false;
	}
	
	/**
	 * The caller's listener replaces AlertAnimationListener, so removing the view and notifying
	 * the callback are left to it.
	 */
	public void hide(Animation.AnimationListener newListener){
		
		AlphaAnimation fadeout = new AlphaAnimation(0.6f, 0.0f);
		fadeout.setFillAfter(true);
		fadeout.setStartOffset(200);
		fadeout.setDuration(400);
		this.baseBg.startAnimation(fadeout);
		
		// Each translation keeps its own interpolator.
		AnimationSet hideSet = new AnimationSet(false);
		hideSet.setFillAfter(true);
		Animation a1 = new TranslateAnimation(0, 0, 0, 20);
		a1.setInterpolator(new AccelerateDecelerateInterpolator());
		a1.setDuration(200);
		hideSet.addAnimation(a1);
		Animation a2 = new TranslateAnimation(0, 0, 0, -290);
		a2.setInterpolator(new AccelerateInterpolator(1.0f));
		a2.setStartOffset(200);
		a2.setDuration(400);
		hideSet.addAnimation(a2);
		
		this.container.startAnimation(hideSet);
		hideSet.setAnimationListener(newListener);
		this.isAlertShown = false;
	}

	
	/**
	 * hide() reads this field when it builds its listener, so it must be set before hide() for the
	 * callback to fire.
	 */
	public void setAlertCallback(AlertCallbackInterface alertCallback) {
		this.alertCallback = alertCallback;
	}
}
