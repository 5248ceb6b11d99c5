/*
 * Frames a banner view supplied by the caller in a 300x250 box, with a close button overhanging
 * the box's top-right corner. Tapping the close button asks the view group manager to remove this
 * view. removeInnerViews releases the banner from the box. hide and show play slide animations and
 * record the requested state.
 */
package com.calrolin.ncc2.admob;

import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.calrolin.ncc2.CustomLayout;
import com.calrolin.ncc2lite.R;

public class AdvView300x250 extends CustomLayout implements View.OnClickListener
{
	private RelativeLayout container;
	private ProgressBar progress;
	private ImageView closeButton;
	private Handler handler;
	
	private TranslateAnimation hideAnimation;
	private TranslateAnimation showAnimation;
	
	private boolean showing = true;
	
	public AdvView300x250(Context context , LinearLayout bannerView)
	{
		super(context , true);
		// Clipping is turned off here and on the container, so the close button that sticks out
		// past the edge is drawn rather than cut off.
		setClipChildren(false);
		
		container = new RelativeLayout(context);
		container.setBackgroundResource(R.drawable.alertviewcustom_base_bg);
		container.setClipChildren(false);
		
		RelativeLayout.LayoutParams bannerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT , RelativeLayout.LayoutParams.WRAP_CONTENT);
		bannerParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		container.addView(bannerView , bannerParams);
		
		closeButton = new ImageView(context);
		closeButton.setOnClickListener(this);
		closeButton.setImageResource(R.drawable.bdarenaconnector_adv_landing_button_close);
		
		RelativeLayout.LayoutParams closeButtonParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT , LayoutParams.WRAP_CONTENT);
		closeButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		closeButtonParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		// These negative margins push the button 8 px beyond the container's right and top edges.
		closeButtonParams.rightMargin = -8;
		closeButtonParams.topMargin = -8;
		container.addView(closeButton , closeButtonParams);
		
		addView(container , new CustomLayoutParams(new Point(0 , 0) , 300 , 250 , true));
		
		hideAnimation = (TranslateAnimation)AnimationUtils.loadAnimation(getContext() , R.anim.admob_hide);
		showAnimation = (TranslateAnimation)AnimationUtils.loadAnimation(getContext() , R.anim.admob_show);
		
		handler = new Handler();
	}
	
	public void hide()
	{
		showing = false;
		startAnimation(hideAnimation);
	}
	
	public void show()
	{
		showing = true;
		startAnimation(showAnimation);
	}
	
	public boolean isShowing()
	{
		return showing;
	}
	
	@Override
	public void onClick(View v)
	{
		if(v == closeButton)
		{
			// The removal is posted rather than done inside onClick, so it runs after the click
			// dispatch on this view has returned.
			handler.post(new Runnable()
			{
				@Override
				public void run()
				{
					getViewGroupManager().removeAdvView300x250();
				}
			});
		}
	}
	
	/**
	 * Detaches the banner and the close button. A view that still has a parent cannot be added to
	 * another layout, so the supplied banner must be released this way before it is placed
	 * elsewhere.
	 */
	public void removeInnerViews()
	{
		container.removeAllViews();
	}
}
