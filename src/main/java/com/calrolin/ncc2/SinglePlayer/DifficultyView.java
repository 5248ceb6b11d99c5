/*
 * Shows the difficulty screen, where three buttons each set the match manager's difficulty and
 * then open the category choice screen, while back returns to the game mode screen. All three
 * buttons share one click handler, which tells them apart by comparing the clicked view with the
 * stored fields. The handler clears canHandleTouch on the first accepted tap, so this view acts on
 * a single choice.
 */
package com.calrolin.ncc2.SinglePlayer;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.calrolin.ncc2.CustomButton;
import com.calrolin.ncc2.CustomLayout;
import com.calrolin.ncc2.MainActivity;
import com.calrolin.ncc2.matchmanager.MatchManager;
import com.calrolin.ncc2.specialcampaign.SpecialImageView;
import com.calrolin.ncc2lite.R;

public class DifficultyView extends CustomLayout implements OnClickListener {
    /**
     * Kept as fields so onClick can identify the pressed button by reference.
     */
    private CustomButton normalButton;
    private CustomButton hardButton;
    private CustomButton impossibleButton;

    public DifficultyView(Context context) {
        super(context);

        //TITLE
        ImageView title = new ImageView(context);
        title.setImageResource(R.drawable.diff_titolo);
        title.setScaleType(ScaleType.FIT_XY);
        // Same title swing as the other screens: -5 to +5 degrees about its centre, 800 ms per
        // sweep, reversing forever.
        RotateAnimation anim = new RotateAnimation(-5.0f, +5.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setRepeatCount(Animation.INFINITE);
        anim.setRepeatMode(Animation.REVERSE);
        anim.setDuration(800);
        title.startAnimation(anim);
        this.addView(title, new CustomLayoutParams(112, 60, 145, 42));

        // MOCCIO
        SpecialImageView alphie = new SpecialImageView(context);
        alphie.setImageResource(R.drawable.moccio, "moccio");
        alphie.setScaleType(ScaleType.FIT_XY);
        this.addView(alphie, new CustomLayoutParams(361, 163, 191, 263));

        //NORMAL BUTTON
        normalButton = new CustomButton(context);
        normalButton.setBackgroundResource(R.drawable.normale);
        normalButton.setOnClickListener(this);
        this.addView(normalButton, new CustomLayoutParams(155, 113, 193, 60));

        //HARD BUTTON
        hardButton = new CustomButton(context);
        hardButton.setBackgroundResource(R.drawable.difficile);
        hardButton.setOnClickListener(this);
        this.addView(hardButton, new CustomLayoutParams(155, 167, 193, 60));

        //IMPOSSIBLE BUTTON
        impossibleButton = new CustomButton(context);
        impossibleButton.setBackgroundResource(R.drawable.impossibile);
        impossibleButton.setOnClickListener(this);
        this.addView(impossibleButton, new CustomLayoutParams(155, 221, 193, 60));
    }

    @Override
    public void performBack() {
        // Back creates a fresh game mode screen and passes true to presentViewGroup, unlike the
        // forward move in onClick.
        GameModeView gameMode = new GameModeView(this.getContext());
        getViewGroupManager().presentViewGroup(gameMode, true);
    }

    @Override
    public void onClick(View v) {
        // The flag is cleared before anything else, so a quick second tap, even on another button,
        // cannot set a different difficulty or open a second category screen.
        if (canHandleTouch) {
            canHandleTouch = false;
            playButtonSound();
            // Only these three buttons have this view as their click listener, so exactly one
            // branch matches for each accepted tap.
            if (v == this.normalButton) {
                ((MainActivity) getContext()).matchManager.difficulty = MatchManager.GameDifficulty.normal;
            } else if (v == this.hardButton) {
                ((MainActivity) getContext()).matchManager.difficulty = MatchManager.GameDifficulty.hard;
            } else if (v == this.impossibleButton) {
                ((MainActivity) getContext()).matchManager.difficulty = MatchManager.GameDifficulty.impossible;
            }

            // A new category screen is built on each choice, so its ticks are read again from
            // preferences at that moment.
            CategoryChoiceView categoryView = new CategoryChoiceView(this.getContext());
            getViewGroupManager().presentViewGroup(categoryView);
        }
    }

}
