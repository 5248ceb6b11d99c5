/*
 * Lays out children in a fixed 480 by 320 reference space scaled to the display. Each child
 * carries CustomLayoutParams giving its center and size, and calculateChildRect turns these into
 * pixel bounds used for both measuring and placing. The layout's own measured size is the full
 * display size. It also gives subclasses access to MainActivity's shared managers, plus two empty
 * hooks, performBack and onEntranceEnd, for them to override.
 */
package com.calrolin.ncc2;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class CustomLayout extends ViewGroup
{
	public static class CustomLayoutParams extends ViewGroup.LayoutParams
	{
		/**
		 * Center in reference coordinates; width and height come from the inherited fields.
		 */
		public int centerX;
		public int centerY;
		
		/**
		 * On a layout that is not a child, true scales the whole rectangle with the display, while
		 * false scales only the center and keeps width and height in pixels.
		 */
		public boolean stretch;
		/**
		 * Read only when the parent was built with isChild true: then the center scales and the
		 * size stays in pixels; otherwise the values are used unscaled.
		 */
		public boolean repositionChild = false;
		
		public CustomLayoutParams(int _centerX, int _centerY, int _width, int _height) 
		{
			super(_width, _height);
			
			centerX = _centerX;
			centerY = _centerY;
			stretch = false;
		}
		
		public CustomLayoutParams(int _centerX, int _centerY, int _width, int _height, boolean _stretch) 
		{
			super(_width, _height);
			
			centerX = _centerX;
			centerY = _centerY;
			stretch = _stretch;
		}
		
		/**
		 * Converts a top-left origin to a center, e.g. origin (10, 20) with size 100 by 40 gives
		 * center (60, 40).
		 */
		public CustomLayoutParams(Point origin, int _width, int _height)
		{
			super(_width, _height);
			
			centerX = origin.x + _width / 2;
			centerY = origin.y + _height / 2;
			stretch = false;
		}
		
		public CustomLayoutParams(Point origin, int _width, int _height, boolean _stretch)
		{
			super(_width, _height);
			
			centerX = origin.x + _width / 2;
			centerY = origin.y + _height / 2;
			stretch = _stretch;
		}

	}
	
	private boolean isChild;
	
	protected boolean canHandleTouch = true;

	public CustomLayout(Context context)
	{
		super(context);
		// Covers the whole reference space and is stretched, so a CustomLayout placed inside
		// another one fills the full screen.
		setLayoutParams(new CustomLayoutParams(240, 160, 480, 320, true));
		isChild = false;
	}
	
	public CustomLayout(Context context, boolean _isChild)
	{
		super(context);
		setLayoutParams(new CustomLayoutParams(240, 160, 480, 320, true));
		isChild = _isChild;
	}
	
	public CustomLayout(Context context, AttributeSet attrs)
	{
	    super(context, attrs);
	    isChild = false;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) 
	{
		float w = getResources().getDisplayMetrics().widthPixels;
		float h = getResources().getDisplayMetrics().heightPixels;
		float screenScaleW = w / 480.0f;
		float screenScaleH = h / 320.0f;
		
	    int count = getChildCount();
	    for (int i = 0; i < count; i++) 
	    {
	        View child = getChildAt(i);            
	        Rect childRect = calculateChildRect(child);
	        // Each child is measured to exactly the rectangle it will be laid out in, so its own
	        // size preferences are ignored.
	        child.measure(MeasureSpec.makeMeasureSpec(childRect.width(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(childRect.height(), MeasureSpec.EXACTLY));
	    }
	    // Ignores the incoming specs; the result is the display width and height, e.g. 960 by 640
	    // on such a screen.
	    setMeasuredDimension(Math.round(480.0f*screenScaleW), Math.round(320.0f*screenScaleH));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) 
	{
		int count = getChildCount();
		for (int i = 0; i < count; i++) 
		{
	        View child = getChildAt(i);
	        Rect childRect = calculateChildRect(child);
	        child.layout(childRect.left, childRect.top, childRect.right, childRect.bottom);
	    }//end for
	}
	
	private Rect calculateChildRect(View child)
	{
		float w = getResources().getDisplayMetrics().widthPixels;
		float h = getResources().getDisplayMetrics().heightPixels;
		float screenScaleW = w / 480.0f;
		float screenScaleH = h / 320.0f;
		int l, r, t, b;
		// Every child must carry CustomLayoutParams, otherwise this cast throws.
		CustomLayoutParams lParams = (CustomLayoutParams)child.getLayoutParams();
		
		if(isChild)
		{
			if(lParams.repositionChild)
			{
				int measuredCenterX = Math.round(lParams.centerX * screenScaleW);
				int measuredCenterY = Math.round(lParams.centerY * screenScaleH);
				l = measuredCenterX - lParams.width/2; 
				r = measuredCenterX + lParams.width/2; 
				t = measuredCenterY - lParams.height/2; 
				b = measuredCenterY + lParams.height/2; 
			}
			else
			{
				// Unscaled: the params are taken directly as pixel coordinates.
				l = lParams.centerX - lParams.width/2; 
				r = lParams.centerX + lParams.width/2; 
				t = lParams.centerY - lParams.height/2; 
				b = lParams.centerY + lParams.height/2;
			}
		}
		else
		{	
			if(!lParams.stretch)
			{
				// On a 960 by 640 display (scale 2), center (428, 250) with size 90 by 70 gives
				// center (856, 500) and bounds 811..901 by 465..535.
				int measuredCenterX = Math.round(lParams.centerX * screenScaleW);
				int measuredCenterY = Math.round(lParams.centerY * screenScaleH);
				l = measuredCenterX - lParams.width/2; 
				r = measuredCenterX + lParams.width/2; 
				t = measuredCenterY - lParams.height/2; 
				b = measuredCenterY + lParams.height/2; 
			}
			else
			{ 
				l = Math.round((lParams.centerX - lParams.width/2) * screenScaleW);//non setto la size: la deve calcolare in fase di misurazione
				// On the same display, a stretched 480 by 320 child centered at (240, 160) gets
				// edges 0..960 by 0..640, which is the full screen.
				r = Math.round((lParams.centerX + lParams.width/2) * screenScaleW);
				t = Math.round((lParams.centerY - lParams.height/2) * screenScaleH);
				b = Math.round((lParams.centerY + lParams.height/2) * screenScaleH);
			}
		}//end else
		
		return new Rect(l, t, r, b);
	}
	
	/**
	 * Requires the context to be MainActivity; the cast throws otherwise.
	 */
	public ViewGroupManager getViewGroupManager()
	{
		return ((MainActivity)getContext()).viewGroupManager;
	}
	
	public void playButtonSound()
	{
		// Plays only when the effects preference is on.
		if(((MainActivity)getContext()).prefManager.isEffectsOn())
		{
			((MainActivity)getContext()).audioManager.startButtonSound();
		}
	}
	
	public void performBack()
	{
		//TO DO in children
	}
	
	public void onEntranceEnd()
	{
		//TO DO in children
	}
}
