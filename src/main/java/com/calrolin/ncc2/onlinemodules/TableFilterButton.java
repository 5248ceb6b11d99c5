/*
 * A filter toggle drawn as two images stacked in the same 58 by 25 frame, with only one visible at
 * a time.
 */
package com.calrolin.ncc2.onlinemodules;

import android.content.Context;
import android.graphics.Point;
import android.view.View;
import android.widget.ImageView;

import com.calrolin.ncc2.CustomLayout;

public class TableFilterButton extends CustomLayout {
	
	private ImageView defaultBackground, selectedBackground;
	private boolean isSelected;
	
	public TableFilterButton(Context c, int background_id, int background_id_selected){
		super(c, true);
		defaultBackground = new ImageView(c);
		defaultBackground.setImageResource(background_id);
		addView(defaultBackground, new CustomLayoutParams(new Point(0,0),58,25,true));
		selectedBackground = new ImageView(c);
		selectedBackground.setImageResource(background_id_selected);
		selectedBackground.setVisibility(View.INVISIBLE);
		addView(selectedBackground, new CustomLayoutParams(new Point(0,0),58,25,true));
	}

	/**
	 * Keeps its own flag instead of calling the View versions, so isSelected reports only what
	 * this method last set, and false before the first call.
	 */
	@Override
	public void setSelected(boolean select){
		isSelected = select;
		if(isSelected){
			defaultBackground.setVisibility(View.INVISIBLE);
			selectedBackground.setVisibility(View.VISIBLE);
		}
		else{
			selectedBackground.setVisibility(View.INVISIBLE);
			defaultBackground.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Adds this view to parent at (x, y) with the button's fixed 58 by 25 size.
	 */
	public void draw(CustomLayout parent, int x, int y){
		parent.addView(this, new CustomLayoutParams(new Point(x, y), 58, 25));
	}

	@Override
	public boolean isSelected(){
		return isSelected;
	}
}
