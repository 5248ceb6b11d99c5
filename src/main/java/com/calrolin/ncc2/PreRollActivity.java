/*
 * Plays one ad clip from the BDArenaConnector library in a full-screen layout and finishes when
 * the clip ends or fails to load. onCreate builds the listener and requests the clip into
 * videoHolder1; the listener is registered in onResume and removed in onPause. When the clip is
 * ready, the listener plays it in the view it is given. MainActivity starts this activity with
 * request code 1, so finishing returns there.
 */
package com.calrolin.ncc2;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.calrolin.bdarenaconnector.BDArenaConnector;
import com.calrolin.bdarenaconnector.core.BDArenaConnectorAdapter;
import com.calrolin.bdarenaconnector.core.BDArenaConnectorListener;
import com.calrolin.bdarenaconnector.data.BDArenaAdClipConfigData;
import com.calrolin.bdarenaconnector.exception.BDArenaError;
import com.calrolin.ncc2lite.R;

public class PreRollActivity extends Activity {
	
	private Context context;
	private BDArenaConnectorListener listener;
	private RelativeLayout videoHolder;	
		
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	}	

	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		
		// Runs before super.onCreate and setContentView, because window features must be requested
		// before content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.preroll_activity);		
		
		this.context = this;
		this.videoHolder  = (RelativeLayout) findViewById(R.id.videoHolder1);
		this.listener = new BDArenaConnectorAdapter() {			

			@Override
			public void arenaAdvConnectorClipReadyToPlay(RelativeLayout targetView) {
				
				Log.e("VIDEO RECEIVED", "VIDEO RECEIVED");
				BDArenaConnector.getInstance().advPlayAdClipInView(targetView);				
			}		

			@Override
			public void arenaAdvConnectorClipDidFailToReceiveAd(RelativeLayout clipContainerView, BDArenaError error) {
				
				Log.e("VIDEO FAIL", "VIDEO FAIL");
				Log.e("VIDEO FAIL CODE", String.valueOf(error.getCode()));
				if	(error.getMessage() != null)
					Log.e("VIDEO FAIL MESSAGE", error.getMessage());
				if	(error.getDescription() != null)
					Log.e("VIDEO FAIL DESCRIPTION", error.getDescription());		
				
				// Failure and the end of playback both finish the activity, which returns control
				// to MainActivity.
				finish();
			}		

			@Override
			public void arenaAdvConnectorClipDidFinishPlayback(RelativeLayout clipContainerView, int reason) {
				
				Log.e("VIDEO FINISH", "VIDEO FINISH");	
				
				finish();				
			}			
		};
		
		// The clip is requested here, while the listener is only registered later, in onResume.
		BDArenaAdClipConfigData config = new BDArenaAdClipConfigData();
		config.setCountdownText("Attendi [remaining] secondi...");
		BDArenaConnector.getInstance().advRequestAdClipInView(context, videoHolder, config);
		
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED, WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
	}
	
	@Override
	protected void onResume() {
		
		super.onResume();
		BDArenaConnector.getInstance().registerEventsObserver(listener);
	}    
	
	@Override
	protected void onPause() {
		
		super.onPause();
		// Registered again by onResume; a finished activity is released here.
		BDArenaConnector.getInstance().unregisterEventsObserver(listener);
	}
}
