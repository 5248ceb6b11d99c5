/*
 * Shows an animated character whose frame animation switches between a good and a wrong reaction.
 * Each switch plays a matching sound and records the result. The layout parameters change with
 * each reaction: good uses x 3 and width 105, wrong uses x 0 and width 113, and both use height
 * 144. isGood reports the last reaction that was played.
 */
package com.calrolin.ncc2.gamemodules;

import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;

import com.calrolin.ncc2.CustomLayout;
import com.calrolin.ncc2.MainActivity;
import com.calrolin.ncc2.specialcampaign.SpecialImageView;
import com.calrolin.ncc2lite.R;

public class AlphieGame extends CustomLayout{

	private boolean isGood = false;
	private SpecialImageView default_alphie;
	
	public AlphieGame(Context context) {
		super(context, true);
		
		// The view starts on a static good-state background with height 145, slightly taller than
		// either reaction layout.
		default_alphie = new SpecialImageView(context);
		
		default_alphie.setBackgroundResource(R.drawable.alphie_good_0, "feed_0");
		
		this.addView(default_alphie, new CustomLayoutParams(new Point(3, 0), 105, 145));
		
	}
	
	public void goGood() {
		
		((MainActivity) this.getContext()).audioManager.startGoodWordSound();
		isGood = true;

		default_alphie.setLayoutParams(new CustomLayoutParams(new Point(3, 0), 105, 144));
		default_alphie.setAlfieGoodBackground();
		// The background set just before this line must be an AnimationDrawable, or the cast
		// throws ClassCastException.
		AnimationDrawable alphieAnimation = (AnimationDrawable) default_alphie.getBackground();
		// Hiding with restart set unschedules any playback still running, so start() on the next
		// line begins again from the first frame.
		alphieAnimation.setVisible(false, true);
		alphieAnimation.start();
		
	}
	
	public void goWrong() {
		
		((MainActivity) this.getContext()).audioManager.startWrongWordSound();
		
		isGood = false;
				
		// The wrong pose uses a wider frame placed at the left edge, unlike the good pose.
		default_alphie.setLayoutParams(new CustomLayoutParams(new Point(0, 0), 113, 144));
		default_alphie.setAlfieWrongBackground();
		AnimationDrawable alphieAnimation = (AnimationDrawable) default_alphie.getBackground();
		alphieAnimation.setVisible(false, true);
		alphieAnimation.start();
		
	}
	
	public boolean isGood() {
		
		return isGood;
		
	}
	
}
