/*
 * Provides one answer sheet: a category title image, a description and a single-line text field
 * with the keyboard's suggestions turned off. showAnimated slides the sheet up into place with a
 * small random tilt, plays a sound and requests focus. The focus listener then forces the soft
 * keyboard open. hideAnimated fades the sheet out, and onAnimationEnd reports the result to the
 * parent game view. The version of showAnimated that takes a game view also reports the end of the
 * show animation to that view.
 */
package com.calrolin.ncc2.gamemodules;

import android.content.Context;
import android.graphics.Typeface;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrolin.ncc2.CustomLayout;
import com.calrolin.ncc2.MainActivity;
import com.calrolin.ncc2.SinglePlayer.LocalGameView;
import com.calrolin.ncc2.online.MultiplayerGameView;
import com.calrolin.ncc2lite.R;

import java.util.Random;

/**
 * The class listens to its own animations, but only hideAnimated registers it as the listener.
 */
public class GameSheet extends CustomLayout implements AnimationListener{

	private EditText textField;
	private CustomLayout gameView;
	/**
	 * The angle is static, so it is shared by every sheet. It starts at -360, which no draw can
	 * match, so the first sheet is never adjusted.
	 */
	private static int previousRotationAngle = -360;
	
	public GameSheet(Context context, int categoryNameRes, String categoryDesc, boolean isLast, TextView.OnEditorActionListener actionListener) {

		super(context, true);

		this.setBackgroundResource(R.drawable.game_sheet_bg);
		
		Typeface customFont = ((MainActivity) context).getApplicationFont();
		
		ImageView categoryName = new ImageView(context);
		categoryName.setImageResource(categoryNameRes);
		
		this.addView(categoryName, new CustomLayoutParams(140, 55, 265, 30));
		
		TextView categoryDescription = new TextView(context);
		categoryDescription.setText(categoryDesc);
		categoryDescription.setTypeface(customFont);
		categoryDescription.setTextSize(16);
		categoryDescription.setTextColor(context.getResources().getColor(R.color.light_brown));
		
		this.addView(categoryDescription, new CustomLayoutParams(140, 80, 265, 30));
		
		textField = new EditText(context);
		textField.setTypeface(customFont);
		textField.setTextSize(25);
		textField.setTextColor(context.getResources().getColor(R.color.dark_brown));
		// The no-suggestions flag is added with OR, so the EditText's existing input type bits are
		// kept.
		textField.setInputType(textField.getInputType()|InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

		// The last sheet offers DONE and the others offer NEXT; the supplied listener receives
		// that action from the keyboard.
		if (!isLast) {
			
			textField.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI|EditorInfo.IME_ACTION_NEXT);
			
		} else {
			
			textField.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI|EditorInfo.IME_ACTION_DONE);
			
		}
		textField.setGravity(Gravity.TOP);
		textField.setSingleLine();
		textField.setCursorVisible(true);
		
		// Removing the background and padding places the typed text directly on the sheet artwork.
		textField.setBackgroundDrawable(null);
		textField.setPadding(0, 0, 0, 0);
		
		textField.setOnEditorActionListener(actionListener);
		
		setScrollContainer(false);
		
		this.addView(textField, new CustomLayoutParams(140, 115, 265, 30));
		
		// showKeyboard only requests focus; this listener is what actually forces the keyboard
		// open when focus arrives.
		textField.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
				   InputMethodManager inputMngr = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				   inputMngr.showSoftInput(textField, InputMethodManager.SHOW_FORCED);
				}
				
			}
		});
		
	}
	
	public void showAnimated() {
		
		Random random = new Random();
		AnimationSet animationSet = new AnimationSet(true);
		
		
		// sign times angle falls in -2 to 2. When it equals the previous sheet's tilt, angle goes
		// up by 1. For example, with previous 0 and a draw of 0, the tilt becomes sign times 1, so
		// two sheets in a row never share a tilt.
		int angle = random.nextInt(3);
		int sign  = 1;
		
		if (random.nextInt(2) == 0) {
			sign = 1;
		} else {
			sign = -1;
		}
		
		if (sign * angle == previousRotationAngle) {
			angle += 1;
		}
		
		// The rotation pivots on the sheet's own centre and goes from 0 to the chosen number of
		// degrees.
		animationSet.addAnimation(new RotateAnimation(0, sign * angle, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f));
		
		previousRotationAngle = sign * angle;
		
		int initialX = 40;
		int initialY = 400;
		
		int xDisp = random.nextInt(5);
		int yDisp = random.nextInt(5);
		
		// The sheet moves from an offset of 40 and 400 pixels to a random resting offset of 0 to 4
		// on each axis, so it slides up from below.
		animationSet.addAnimation(new TranslateAnimation(initialX, xDisp, initialY, yDisp));

		animationSet.setDuration(600);

		animationSet.setInterpolator(new AccelerateDecelerateInterpolator());

		// fillAfter keeps the final tilt and offset once the animation ends; without it the sheet
		// would jump back to its untransformed position.
		animationSet.setFillAfter(true);

		startAnimation(animationSet);
		
		((MainActivity) getContext()).audioManager.startNewSheetSound();
		
		showKeyboard();
		
	}
	
	/**
	 * This repeats the no-argument version but also stores gameView, which the end callback here
	 * and onAnimationEnd later both use.
	 */
	public void showAnimated(CustomLayout gameView) {
		
		this.gameView = gameView;
		
		Random random = new Random();
		AnimationSet animationSet = new AnimationSet(true);
		
		
		int angle = random.nextInt(3);
		int sign  = 1;
		
		if (random.nextInt(2) == 0) {
			sign = 1;
		} else {
			sign = -1;
		}
		
		if (sign * angle == previousRotationAngle) {
			angle += 1;
		}
		
		animationSet.addAnimation(new RotateAnimation(0, sign * angle, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f));
		
		previousRotationAngle = sign * angle;
		
		int initialX = 40;
		int initialY = 400;
		
		int xDisp = random.nextInt(5);
		int yDisp = random.nextInt(5);
		
		animationSet.addAnimation(new TranslateAnimation(initialX, xDisp, initialY, yDisp));

		animationSet.setDuration(600);

		animationSet.setInterpolator(new AccelerateDecelerateInterpolator());

		animationSet.setFillAfter(true);
		
		animationSet.setAnimationListener(new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				
				// Only a MultiplayerGameView or a LocalGameView receives endShowSheet; any other
				// view type gets no notification.
				if (GameSheet.this.gameView instanceof MultiplayerGameView) {
					
					((MultiplayerGameView) GameSheet.this.gameView).endShowSheet(GameSheet.this);
					
				} else if (GameSheet.this.gameView instanceof LocalGameView) {
					
					((LocalGameView) GameSheet.this.gameView).endShowSheet(GameSheet.this);
					
				}
				
			}
		});

		startAnimation(animationSet);
		
		((MainActivity) getContext()).audioManager.startNewSheetSound();
		
		showKeyboard();
		
	}
	
	public void hideAnimated() {
		
		// The alpha goes from 1 to 0 over 300 ms, and this object is the listener, so
		// onAnimationEnd runs after the fade.
		AlphaAnimation animation = new AlphaAnimation(1, 0);
		
		animation.setDuration(300);
		animation.setAnimationListener(this);
		startAnimation(animation);		
		
	}

	public void showKeyboard() {
		
		textField.requestFocus();
		
	}

	public void forceShowKeyboard() {
		
		InputMethodManager inputMngr =
				(InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		
		// This forces the keyboard open directly, without going through focus or the focus
		// listener.
		inputMngr.showSoftInput(textField, InputMethodManager.SHOW_FORCED);			
		
	}
	
	public void hideKeyboard() {
		
		
		InputMethodManager inputMngr =
				(InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

		// The window token belongs to this sheet, so the call closes whichever keyboard is open in
		// that window.
		inputMngr.hideSoftInputFromWindow(getWindowToken(), 0);
		
	}


	@Override
	public void onAnimationEnd(Animation animation) {
		
		// The cast needs the sheet's direct parent to be a MultiplayerGameView when gameView is
		// one, and a LocalGameView otherwise, or it throws ClassCastException. A null gameView,
		// left by the no-argument showAnimated, takes the LocalGameView branch.
		if (gameView instanceof MultiplayerGameView) {
			
			MultiplayerGameView parent = (MultiplayerGameView)this.getParent();
			parent.sheetHidingDidFinish(this);
			
			
		} else {
		
			LocalGameView parent = (LocalGameView)this.getParent();
			parent.sheetHidingDidFinish(this);
		
		}
		
	}

	@Override
	public void onAnimationRepeat(Animation animation) {}

	@Override
	public void onAnimationStart(Animation animation) {}
	
}
