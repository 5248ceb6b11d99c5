/*
 * Shows a 336x60 banner from the arena connector singleton inside a container with a background,
 * and starts and stops banner rotation through that connector. The constructor takes the banner
 * out of any earlier parent and lays it out. It then loads the slide animations, registers an
 * event observer and starts rotation. Detaching from the window unregisters the observer. hide and
 * show play the slide animations and record the requested state, and a landing-screen event from
 * the connector calls show.
 */
package com.calrolin.ncc2.admob;

import android.content.Context;
import android.graphics.Point;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.calrolin.bdarenaconnector.BDArenaConnector;
import com.calrolin.bdarenaconnector.core.BDArenaAdvConnector;
import com.calrolin.bdarenaconnector.core.BDArenaConnectorAdapter;
import com.calrolin.bdarenaconnector.exception.BDArenaError;
import com.calrolin.ncc2.CustomLayout;
import com.calrolin.ncc2lite.R;

public class AdvView extends CustomLayout
{
	private static final String AD_ID = "YOUR_AD_ID";
	
	private RelativeLayout container;
	private LinearLayout banner;
	private Handler handler;
	
	private Observer observer;
	
	private TranslateAnimation hideAnimation;
	private TranslateAnimation showAnimation;
	
	/**
	 * Holds the last state requested through hide or show. It is set before the animation runs and
	 * is true from construction until hide is first called.
	 */
	private boolean showing = true;
	
	public AdvView(Context context)
	{
		super(context , true);
		
		container = new RelativeLayout(context);
		container.setBackgroundResource(R.drawable.admob_bg);
		
		// This handler is bound to the looper of the thread that builds the view, so hideView and
		// showView apply the visibility change on that thread, whichever thread calls them.
		handler = new Handler();
		
		banner = BDArenaConnector.getInstance().advGetBannerViewForAdFormat(1);
		banner.setPadding(0 , 1 , 0 , 1);
		RelativeLayout.LayoutParams paramsLoading = new RelativeLayout.LayoutParams(30 , 30);
		paramsLoading.addRule(RelativeLayout.CENTER_IN_PARENT);
		
		RelativeLayout.LayoutParams bannerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT , RelativeLayout.LayoutParams.WRAP_CONTENT);
		bannerParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		
		// A view can have only one parent, and addView throws IllegalStateException if it already
		// has one. The banner comes from the connector and may still be attached to an earlier
		// layout, so it is detached first.
		ViewParent parent = banner.getParent();
		
		if((parent != null) && (parent instanceof ViewGroup))
		{
			ViewGroup viewGroup = (ViewGroup)parent;
			viewGroup.removeView(banner);
		}
		
		container.addView(banner , bannerParams);
		addView(container , new CustomLayoutParams(new Point(0 , 0) , 336 , 60 , true));
		
		hideAnimation = (TranslateAnimation)AnimationUtils.loadAnimation(getContext() , R.anim.admob_hide);
		showAnimation = (TranslateAnimation)AnimationUtils.loadAnimation(getContext() , R.anim.admob_show);
		
		observer = getObserver();
		// The connector singleton keeps this observer, and with it this view, referenced until
		// the view leaves the window.
		BDArenaConnector.getInstance().registerEventsObserver(observer);
		
		startRotation();
	}
	
	@Override
	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		BDArenaConnector.getInstance().unregisterEventsObserver(observer);
	}
	
	protected void hideView()
	{
		handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				setVisibility(GONE);
			}
		});
	}
	
	protected void showView()
	{
		handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				setVisibility(VISIBLE);
			}
		});
	}
	
	public void startRotation()
	{
		BDArenaConnector.getInstance().advEnableRotationForBannerFormat(1);
		BDArenaConnector.getInstance().advBannerStartRotation();
	}
	
	public void stopRotation()
	{
		BDArenaConnector.getInstance().advBannerStopRotation();
	}
	
	/**
	 * Creates the observer lazily and keeps it in the field, so onDetachedFromWindow unregisters
	 * the same instance that was registered.
	 */
	private Observer getObserver()
	{
		if(observer == null)
			observer = new Observer();
		
		return observer;
	}
	
	public void hide()
	{
		// Only the flag and the animation change here. An Animation does not move the view's
		// layout position, so the view still takes its space.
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
	
	public void startRotationDelayed(int delay)
	{
		// The interval equals the total, so onTick does no work and onFinish runs once after delay
		// seconds; for example, delay 3 gives 3000 ms. If delay is 0 or less, CountDownTimer calls
		// onFinish at once inside start. The seconds are multiplied as an int, so a delay above
		// 2147483 overflows.
		new CountDownTimer((delay * 1000) , (delay * 1000))
		{
			@Override
			public void onTick(long millisUntilFinished)
			{
			}
			
			@Override
			public void onFinish()
			{
				startRotation();
			}
		}.start();
	}
	
	private class Observer extends BDArenaConnectorAdapter
	{
		public void arenaAdvConnectorDidReceiveAdForBannerView(BDArenaAdvConnector bdArenaAdvConnector , LinearLayout targetView)
		{
		}
		
		public void arenaAdvConnectorDidFailToReceiveAdForBannerViewWithError(BDArenaAdvConnector bdArenaAdvConnector , LinearLayout targetView , BDArenaError error)
		{
		}
		
		/**
		 * Showing the banner when the connector presents its landing screen sets showing back to
		 * true, even if hide ran earlier.
		 */
		public void arenaAdvConnectorWillPresentLandingScreen(BDArenaAdvConnector bdArenaAdvConnector , WebView webView)
		{
			show();
		}
	}
}
