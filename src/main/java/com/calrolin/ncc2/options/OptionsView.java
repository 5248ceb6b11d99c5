/*
 * Builds the options screen: a title image that rocks back and forth, a character image, and three
 * buttons for music, sound effects and credits, each placed with CustomLayoutParams. The music and
 * effects buttons mirror on/off flags kept in the activity's prefManager. A click flips the flag
 * and then redraws the button from the stored value. Clicks do nothing unless canHandleTouch is
 * set, and the context must be a MainActivity because every preference and audio lookup casts to
 * it.
 */
package com.calrolin.ncc2.options;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.calrolin.ncc2.CustomButton;
import com.calrolin.ncc2.CustomLayout;
import com.calrolin.ncc2.HomeView;
import com.calrolin.ncc2.MainActivity;
import com.calrolin.ncc2.creditsandrules.CreditsView;
import com.calrolin.ncc2.specialcampaign.SpecialImageView;
import com.calrolin.ncc2.utils.AchievementsManager;
import com.calrolin.ncc2lite.R;

public class OptionsView extends CustomLayout implements OnClickListener 
{
	
	private CustomButton musicButton, effectsButton;
	private CustomButton creditsButton;
	
	public OptionsView(final Context context)
	{
		super(context);
		
		// Without this flag, onClick ignores every button press on this screen.
		canHandleTouch = true;
		
		ImageView logo = new ImageView(context);
		logo.setImageResource(R.drawable.opz_titolo);
		logo.setScaleType(ScaleType.FIT_XY);
		// Swings between -5 and +5 degrees around the image centre, since both pivots are at 0.5
		// relative to the view.
		RotateAnimation anim = new RotateAnimation(-5f, 5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		anim.setRepeatCount(Animation.INFINITE);
		anim.setRepeatMode(Animation.REVERSE);
		// With REVERSE and INFINITE, each sweep takes 800 ms, so a full left-right-left swing
		// takes 1600 ms and never stops.
		anim.setDuration(800);
		logo.startAnimation(anim);
		
		addView(logo, new CustomLayoutParams(70, 54, 110, 36));
		
		SpecialImageView alphie = new SpecialImageView(context);
		alphie.setImageResource(R.drawable.opz_moccio, "opz_moccio");
		alphie.setScaleType(ScaleType.FIT_XY);
		
		addView(alphie, new CustomLayoutParams(350, 155, 241, 259));
		
		musicButton = new CustomButton(context);
		// Must come after the field is assigned, because refreshMusicButton dereferences
		// musicButton.
		refreshMusicButton();
		musicButton.setOnClickListener(this);
		
		addView(musicButton, new CustomLayoutParams(145, 123, 193, 60));
		
		effectsButton = new CustomButton(context);
		refreshEffectsButton();
		effectsButton.setOnClickListener(this);
		
		addView(effectsButton, new CustomLayoutParams(145, 177, 193, 60));
		
		creditsButton = new CustomButton(context);
		creditsButton.setBackgroundResource(R.drawable.crediti);
		creditsButton.setOnClickListener(this);
		
		addView(creditsButton, new CustomLayoutParams(145, 231, 193, 60));
	}
	
	
	public void refreshMusicButton()
	{
		if(((MainActivity)getContext()).prefManager.isMusicOn())
			musicButton.setBackgroundResource(R.drawable.opz_butt_music_on);
		else
			musicButton.setBackgroundResource(R.drawable.opz_butt_music_off);
	}
	
	
	public void refreshEffectsButton()
	{
		if(((MainActivity)getContext()).prefManager.isEffectsOn())
			effectsButton.setBackgroundResource(R.drawable.opz_butt_effect_on);
		else
			effectsButton.setBackgroundResource(R.drawable.opz_butt_effect_off);
	}

	
	public void onClick(View v)
	{
		if(canHandleTouch)
		{
			playButtonSound();
			
			if(v == musicButton)
			{
				((MainActivity)getContext()).prefManager.setMusicOn(!((MainActivity)getContext()).prefManager.isMusicOn());
				
				// Re-reads the stored flag rather than reusing the negated value, so the audio and
				// the button follow whatever the preference manager actually holds.
				if(((MainActivity)getContext()).prefManager.isMusicOn())
					((MainActivity)getContext()).audioManager.startMainTheme();
				else
					((MainActivity)getContext()).audioManager.pauseMainTheme();
				
				refreshMusicButton();
			}
			
			else if(v == effectsButton)
			{
				((MainActivity)getContext()).prefManager.setEffectsOn(!((MainActivity)getContext()).prefManager.isEffectsOn());
				refreshEffectsButton();
			}
			
			else if(v == creditsButton)
			{
				// Records the credits press for achievements before the credits view is shown.
				AchievementsManager.getInstance().creditsPressed();
				CreditsView credits = new CreditsView(getContext());
				getViewGroupManager().presentViewGroup(credits);
			}
		}
	}
	
	public void performBack()
	{
		// Back always presents a fresh HomeView rather than returning to an earlier instance, and
		// passes true to presentViewGroup.
		HomeView home = new HomeView(getContext());
		getViewGroupManager().presentViewGroup(home, true);
	}
	

}
