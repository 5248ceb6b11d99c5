/*
 * Shows the match's current letter large with the following letter smaller beside it, and animates
 * the switch between them. The constructor builds the views, keeps a reference to the match
 * manager's letter list, loads six animations and draws index 0. nextLetter chains the animations.
 * When the outgoing animation ends, the index is advanced, the views are redrawn and the incoming
 * animations run. When those end, the container and the big letter play a final scale pair.
 * hasNextLetter reads the same index, which changes only inside that chain.
 */
package com.calrolin.ncc2.gamemodules;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrolin.ncc2.CustomLayout;
import com.calrolin.ncc2.MainActivity;
import com.calrolin.ncc2lite.R;

import java.util.ArrayList;

public class LetterContainer extends CustomLayout {

	private ImageView letterBackground = null;
	private TextView actualLetter = null;
	private View circle_under_letter;
	private TextView otherLetter = null;
	
	private Animation actLetterAnimation;
	private Animation nextLetterAnimation;
	private Animation backLetterAnimation;
	private Animation newLetterAnimation;
	private Animation changeOtherLetterAnimation;
	private Animation newOtherLetterAnimation;
	
	private ArrayList<String> gameLetters;
	/**
	 * Index into gameLetters of the letter shown large. It starts at 0 and is only ever
	 * incremented, inside nextLetter's animation callback.
	 */
	private int act_letter_index = 0;
	
	/**
	 * Held so the nested animation listener can animate the whole container rather than a child
	 * view.
	 */
	private LetterContainer thisView = this;
	
	public LetterContainer(Context context) {
		super(context, true);

		letterBackground = new ImageView(context);
		letterBackground.setBackgroundResource(R.drawable.lett_back);
		
		addView(letterBackground, new CustomLayoutParams(new Point(0, 0), 121, 80));
		
		// Same list object as the match manager's matchLetters, not a copy. The context must be a
		// MainActivity, and the list must already hold at least one letter, because showGameLetter
		// reads index 0 at the end of this constructor.
		gameLetters = ((MainActivity)context).matchManager.matchLetters;

		circle_under_letter = new View(context);
		addView(circle_under_letter, new CustomLayoutParams(81, 40, 69, 69));
		
		Typeface typeFont = ((MainActivity)context).getApplicationFont();
		
		actualLetter = new TextView(context);
		
		actualLetter.setTypeface(typeFont);
		actualLetter.setTextSize(40);
		actualLetter.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		actualLetter.setSingleLine();
		actualLetter.setPadding(0, 0, 0, 0);
		actualLetter.setTextColor(getResources().getColor(R.color.white));
		
		otherLetter = new TextView(context);
		
		otherLetter.setTypeface(typeFont);
		otherLetter.setTextSize(25);
		otherLetter.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		otherLetter.setPadding(0, 0, 0, 0);
		otherLetter.setSingleLine();
		otherLetter.setTextColor(getResources().getColor(R.color.dark_gray));
		
		addView(actualLetter, new CustomLayoutParams(82, 40, 50, 50));
		addView(otherLetter, new CustomLayoutParams(30, 18, 30, 30));
		
		actLetterAnimation = AnimationUtils.loadAnimation(context, R.anim.change_letter);
		nextLetterAnimation = AnimationUtils.loadAnimation(context, R.anim.new_letter);
		backLetterAnimation = AnimationUtils.loadAnimation(context, R.anim.back_letter_scale);
		newLetterAnimation = AnimationUtils.loadAnimation(context, R.anim.new_letter_scale);
		changeOtherLetterAnimation = AnimationUtils.loadAnimation(context, R.anim.change_other_letter);
		newOtherLetterAnimation = AnimationUtils.loadAnimation(context, R.anim.new_other_letter);
		
		showGameLetter();
	}
	
	private void showGameLetter() {
		
		actualLetter.setText(gameLetters.get(act_letter_index));
		
		// The small view previews the following letter and is blanked at the last index. With
		// letters A, B, C: index 0 shows A and B, while index 2 shows C and an empty preview.
		if(act_letter_index<gameLetters.size()-1) {
			otherLetter.setText(gameLetters.get(act_letter_index+1));
		} else
			otherLetter.setText("");
	}
	
	public boolean nextLetter() {
		
		boolean res = false;
		// Made visible even when there is no next letter; in that case nothing animates and false
		// is returned.
		setVisibility(View.VISIBLE);
		
		if(hasNextLetter())
		{
				actualLetter.startAnimation(actLetterAnimation);
				otherLetter.startAnimation(changeOtherLetterAnimation);
				
				// setAnimationListener replaces any earlier listener, so each call leaves only one
				// chain attached. The index changes only when this outgoing animation ends.
				actLetterAnimation.setAnimationListener(new Animation.AnimationListener() {
	
					@Override
					public void onAnimationStart(Animation animation) { }
	
					@Override
					public void onAnimationRepeat(Animation animation) { }
	
					@Override
					public void onAnimationEnd(Animation animation) {
						
						// Advanced before redrawing so the incoming animation already shows the
						// new pair.
						act_letter_index++;
						showGameLetter();
						actualLetter.startAnimation(nextLetterAnimation);
						otherLetter.startAnimation(newOtherLetterAnimation);
						
						nextLetterAnimation.setAnimationListener(new Animation.AnimationListener() {
							
							@Override
							public void onAnimationStart(Animation animation) {}
							
							@Override
							public void onAnimationRepeat(Animation animation) {}
							
							@Override
							public void onAnimationEnd(Animation animation) {

								thisView.startAnimation(backLetterAnimation);
								actualLetter.startAnimation(newLetterAnimation);
							}
						});
					}
				});
				
				// True means a switch was started, not finished: the index has not changed yet at
				// this point.
				res = true;
			}
		
		return res;
	}
	
	public boolean hasNextLetter() {
		// True until the index reaches the last element. With three letters, indices 0 and 1 give
		// true and index 2 gives false.
		return(act_letter_index!=gameLetters.size()-1);
	}
}
