/*
 * An ImageView whose setters first ask the shared SpecialCampaignManager for a campaign image
 * under a given name, and fall back to a bundled resource when none comes back.
 * SpecialCampaignManager.initialize must have run, since every method reads getInstance. The two
 * Alfie methods build one-shot frame animations from stored images.
 */
package com.calrolin.ncc2.specialcampaign;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.calrolin.ncc2lite.R;

public class SpecialImageView extends ImageView
{
    public SpecialImageView(Context context)
    {
        super(context);
    }

    /**
     * The special image wins over resId only while the manager is ready, customization is active
     * and a matching file loads.
     */
    public void setImageResource(int resId, String specialFilename)
    {
        Drawable specialDrawable;

        specialDrawable = SpecialCampaignManager.getInstance().getSpecialDrawableForFilename(specialFilename);
        if (specialDrawable != null)
            this.setImageDrawable(specialDrawable);
        else
            this.setImageResource(resId);
    }

    public void setBackgroundResource(int resId, String specialFilename)
    {
        Drawable specialDrawable;

        specialDrawable = SpecialCampaignManager.getInstance().getSpecialDrawableForFilename(specialFilename);
        if (specialDrawable != null)
            this.setBackgroundDrawable(specialDrawable);
        else
            this.setBackgroundResource(resId);
    }

    /**
     * Plays feed_0, then feed_y_1 through feed_y_7, then feed_0 again, 70 ms each. With every
     * frame present that is 9 frames and 630 ms. Whether feed_0 is present decides if the campaign
     * animation is used at all.
     */
    public void setAlfieGoodBackground()
    {
        Drawable specialDrawable;

        specialDrawable = SpecialCampaignManager.getInstance().getSpecialDrawableForFilename("feed_0");
        if (specialDrawable != null)
        {
            AnimationDrawable animDrawable;
            Drawable f0;

            animDrawable = new AnimationDrawable();
            // Because the animation is one-shot, it stops on its last frame, feed_0, instead of
            // looping.
            animDrawable.setOneShot(true);
            animDrawable.addFrame(specialDrawable, 70);
            for (int i = 1; i < 8; i++)
            {
                specialDrawable = SpecialCampaignManager.getInstance().getSpecialDrawableForFilename("feed_y_" + i);
                // A frame the campaign does not hold is left out of the animation
                if (specialDrawable != null)
                    animDrawable.addFrame(specialDrawable, 70);
            }
            f0 = SpecialCampaignManager.getInstance().getSpecialDrawableForFilename("feed_0");
            animDrawable.addFrame(f0, 70);
            this.setBackgroundDrawable(animDrawable);
        }
        else
        {
            this.setBackgroundResource(R.drawable.alphie_good);
        }
    }

    /**
     * Works like setAlfieGoodBackground but uses feed_n_1 through feed_n_6: at most 8 frames, 560
     * ms in total, falling back to alphie_wrong.
     */
    public void setAlfieWrongBackground()
    {
        Drawable specialDrawable;

        specialDrawable = SpecialCampaignManager.getInstance().getSpecialDrawableForFilename("feed_0");
        if (specialDrawable != null)
        {
            AnimationDrawable animDrawable;
            Drawable f0;

            animDrawable = new AnimationDrawable();
            animDrawable.setOneShot(true);
            animDrawable.addFrame(specialDrawable, 70);
            for (int i = 1; i < 7; i++)
            {
                specialDrawable = SpecialCampaignManager.getInstance().getSpecialDrawableForFilename("feed_n_" + i);
                // A frame the campaign does not hold is left out of the animation
                if (specialDrawable != null)
                    animDrawable.addFrame(specialDrawable, 70);
            }
            f0 = SpecialCampaignManager.getInstance().getSpecialDrawableForFilename("feed_0");
            animDrawable.addFrame(f0, 70);
            this.setBackgroundDrawable(animDrawable);
        }
        else
        {
            this.setBackgroundResource(R.drawable.alphie_wrong);
        }
    }
}
