/*
 * Shows a 125 by 41 button image that can switch to a "selected" image. The two-resource
 * constructor stacks a hidden selected image over the default one. setSelected flips a flag on
 * each call and swaps which image is visible. With the one-resource constructor the flag still
 * flips, but the shown image never changes.
 */
package com.calrolin.ncc2.resultsmodules;

import android.content.Context;
import android.graphics.Point;
import android.view.View;
import android.widget.ImageView;

import com.calrolin.ncc2.CustomLayout;

public class ResultsButtonView extends CustomLayout 
{
	
	private ImageView buttDefault;
	private ImageView buttSelected;
	
	private boolean isSelected = false;
	
	public ResultsButtonView(Context context, int resource_default)
	{
		super(context, true);
		
		this.buttDefault = new ImageView(context);
		buttDefault.setImageResource(resource_default);
		
		addView(buttDefault, new CustomLayoutParams(new Point(0, 0), 125, 41));
	}

    public ResultsButtonView(Context context, int resource_default, int resource_selected)
    {
        super(context, true);

        this.buttDefault = new ImageView(context);
        buttDefault.setImageResource(resource_default);
        addView(buttDefault, new CustomLayoutParams(new Point(0, 0), 125, 41));

        this.buttSelected = new ImageView(context);
        buttSelected.setImageResource(resource_selected);
        buttSelected.setVisibility(View.INVISIBLE);
        addView(buttSelected, new CustomLayoutParams(new Point(0, 0), 125, 41));

    }
	
	/**
	 * Toggles rather than sets: two calls in a row return the button to unselected.
	 */
	public void setSelected()
	{
		isSelected = !isSelected;
		
		if(this.buttSelected != null)
		{
			if(isSelected)
			{
				buttDefault.setVisibility(View.INVISIBLE);
				buttSelected.setVisibility(View.VISIBLE);
			}
			else
			{
				buttSelected.setVisibility(View.INVISIBLE);
				buttDefault.setVisibility(View.VISIBLE);
			}
		}
	}

    /**
     * Reports this class's own toggle flag in place of View's built-in selected state.
     */
    @Override
    public boolean isSelected()
    {
        return isSelected;
    }
}
