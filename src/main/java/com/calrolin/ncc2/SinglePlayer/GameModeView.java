/*
 * Shows the game mode screen, where four buttons pick one of four letter settings for the match
 * and then lead on to the difficulty screen. Each button stores its choice in the match manager's
 * letters field through one shared click handler, and back returns to the home screen.
 * canHandleTouch is cleared on the first accepted tap, so this view acts on a single choice.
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
import com.calrolin.ncc2.HomeView;
import com.calrolin.ncc2.MainActivity;
import com.calrolin.ncc2.matchmanager.MatchManager;
import com.calrolin.ncc2.specialcampaign.SpecialImageView;
import com.calrolin.ncc2lite.R;

public class GameModeView extends CustomLayout implements OnClickListener {
    /**
     * Kept as fields so onClick can identify the pressed button by reference.
     */
    private CustomButton oneLetterButton;
    private CustomButton threeLetterButton;
    private CustomButton fiveLetterButton;
    private CustomButton tenLetterButton;

    public GameModeView(Context context) {
        super(context);

        //TITLE
        ImageView title = new ImageView(context);
        title.setImageResource(R.drawable.mod_gioco_titolo);
        title.setScaleType(ScaleType.FIT_XY);
        // Same title swing as the other screens: -5 to +5 degrees about its centre, 800 ms per
        // sweep, reversing forever.
        RotateAnimation anim = new RotateAnimation(-5.0f, +5.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setRepeatCount(Animation.INFINITE);
        anim.setRepeatMode(Animation.REVERSE);
        anim.setDuration(800);
        title.startAnimation(anim);
        this.addView(title, new CustomLayoutParams(112, 40, 170, 51));

        // PANDA
        SpecialImageView alphie = new SpecialImageView(context);
        alphie.setImageResource(R.drawable.panda, "panda");
        alphie.setScaleType(ScaleType.FIT_XY);
        this.addView(alphie, new CustomLayoutParams(361, 173, 201, 263));

        //ONE LETTER BUTTON
        oneLetterButton = new CustomButton(context);
        oneLetterButton.setBackgroundResource(R.drawable.lett1);
        oneLetterButton.setOnClickListener(this);
        this.addView(oneLetterButton, new CustomLayoutParams(155, 93, 193, 60));

        //THREE LETTER BUTTON
        threeLetterButton = new CustomButton(context);
        threeLetterButton.setBackgroundResource(R.drawable.lett3);
        threeLetterButton.setOnClickListener(this);
        this.addView(threeLetterButton, new CustomLayoutParams(155, 147, 193, 60));

        //FIVE LETTER BUTTON
        fiveLetterButton = new CustomButton(context);
        fiveLetterButton.setBackgroundResource(R.drawable.lett5);
        fiveLetterButton.setOnClickListener(this);
        this.addView(fiveLetterButton, new CustomLayoutParams(155, 201, 193, 60));

        //TEN LETTER BUTTON
        tenLetterButton = new CustomButton(context);
        tenLetterButton.setBackgroundResource(R.drawable.lett10);
        tenLetterButton.setOnClickListener(this);
        this.addView(tenLetterButton, new CustomLayoutParams(155, 254, 193, 60));

    }

    @Override
    public void performBack() {
        // Back creates a fresh home screen and passes true to presentViewGroup, as the other back
        // paths do.
        HomeView home = new HomeView(this.getContext());
        getViewGroupManager().presentViewGroup(home, true);
    }

    @Override
    public void onClick(View v) {
        // The flag gates the whole handler, so after one accepted tap, further taps on any of the
        // four buttons do nothing.
        if (canHandleTouch) {
            playButtonSound();
            canHandleTouch = false;
            // The final else catches any view not matched above, so the ten-letter button needs no
            // explicit check; with only these four buttons listening, that branch is reached by it
            // alone.
            if (v == this.oneLetterButton) {
                ((MainActivity) getContext()).matchManager.letters = MatchManager.GameLetters.letter_1;
            } else if (v == this.threeLetterButton) {
                ((MainActivity) getContext()).matchManager.letters = MatchManager.GameLetters.letter_3;
            } else if (v == this.fiveLetterButton) {
                ((MainActivity) getContext()).matchManager.letters = MatchManager.GameLetters.letter_5;
            } else {
                ((MainActivity) getContext()).matchManager.letters = MatchManager.GameLetters.letter_10;
            }
            // The difficulty screen is built new on each choice and presented without the true
            // flag that the back paths pass.
            DifficultyView difficulty = new DifficultyView(this.getContext());
            getViewGroupManager().presentViewGroup(difficulty);
        }
    }

}
