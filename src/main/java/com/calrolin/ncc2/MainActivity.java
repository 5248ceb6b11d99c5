/*
 * Hosts the app in one full-screen activity: onCreate starts the BDArenaConnector session,
 * registers the special-campaign image list, builds an avatar image fetcher and the manager
 * singletons, then presents a categories update view or the home view through ViewGroupManager.
 * onResume restarts the main theme, reapplies arena log and UI settings and registers an auth
 * observer, which onPause removes again. A successful auth launches PreRollActivity while
 * playVideo is true and refreshes the home profile image. Campaign synchronization outcomes come
 * back through the listener methods, which post to the main thread to show the campaign or to
 * schedule another image synchronization.
 */
package com.calrolin.ncc2;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.calrolin.bdarenaconnector.BDArenaConnector;
import com.calrolin.bdarenaconnector.BDArenaUISettings;
import com.calrolin.bdarenaconnector.core.BDArenaConnectorAdapter;
import com.calrolin.bdarenaconnector.core.BDArenaSettings;
import com.calrolin.bdarenaconnector.data.BDArenaPlayerData;
import com.calrolin.bdarenaconnector.exception.BDArenaError;
import com.calrolin.ncc2.matchmanager.MatchManager;
import com.calrolin.ncc2.options.PreferencesManager;
import com.calrolin.ncc2.specialcampaign.SpecialCampaignManager;
import com.calrolin.ncc2.specialcampaign.SpecialCampaignManagerListener;
import com.calrolin.ncc2.specialcampaign.SpecialImage;
import com.calrolin.ncc2.ui.utils.ImageCache;
import com.calrolin.ncc2.ui.utils.ImageFetcher;
import com.calrolin.ncc2.utils.AchievementsManager;
import com.calrolin.ncc2.utils.ApplicationUtils;
import com.calrolin.ncc2.utils.BlacklistInfo;
import com.calrolin.ncc2.utils.NCC2InitOperations;
import com.calrolin.ncc2.utils.SoundPoolManager;
import com.calrolin.ncc2lite.R;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends FragmentActivity implements SpecialCampaignManagerListener {
	
	private static final String TAG = "MainActivity";
	/**
	 * Directory name handed to ImageCache.ImageCacheParams for the avatar cache.
	 */
	private static final String IMAGE_CACHE_DIR = "avatars";
	
	private Context context;
	public ViewGroupManager viewGroupManager;
	public PreferencesManager prefManager;
	public SoundPoolManager audioManager;
	public MatchManager matchManager;
	
	private int mImageThumbSize;
	public ImageFetcher mImageFetcher;
	
	/**
	 * Gates the pre-roll video in the auth callback: set true in onCreate and on every onPause,
	 * set false once onActivityResult sees request code 1.
	 */
	private boolean playVideo;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		this.playVideo = true;
		this.context = this;
		
		/**
		 * Inizializzazione singleton Arena.
		 */
		BDArenaConnector.initializeWithAppKey(this, getString(R.string.arena_key), false);
		// The auth outcome is delivered to Observer, which onResume registers after this method
		// returns.
		BDArenaConnector.getInstance().requestAuth();
		
		// Each SpecialImage pairs a name with a code string; the list goes to
		// SpecialCampaignManager.initialize below, which receives the same app key as the
		// connector.
		ArrayList<SpecialImage> images = new ArrayList<SpecialImage>();
		images.add(new SpecialImage("back_fondo", "SC30"));
		images.add(new SpecialImage("alfie_home", "SC32"));
		images.add(new SpecialImage("opz_moccio", "SC33"));
		images.add(new SpecialImage("arena_me_bg", "SC34"));
		images.add(new SpecialImage("arena_leaderboard_bg", "SC35"));
		// TAP&STAMP immagini
		images.add(new SpecialImage("buco1", "SC36"));
		images.add(new SpecialImage("buco2", "SC37"));
		// Immagini per feedback soddisfacimento bisogni
		images.add(new SpecialImage("feed_0", "SC38"));
		images.add(new SpecialImage("feed_y_1", "SC39"));
		images.add(new SpecialImage("feed_y_2", "SC40"));
		images.add(new SpecialImage("feed_y_3", "SC41"));
		images.add(new SpecialImage("feed_y_4", "SC42"));
		images.add(new SpecialImage("feed_y_5", "SC43"));
		images.add(new SpecialImage("feed_y_6", "SC44"));
		images.add(new SpecialImage("feed_y_7", "SC45"));
		images.add(new SpecialImage("feed_y_8", "SC46"));
		images.add(new SpecialImage("feed_n_1", "SC47"));
		images.add(new SpecialImage("feed_n_2", "SC48"));
		images.add(new SpecialImage("feed_n_3", "SC49"));
		images.add(new SpecialImage("feed_n_4", "SC50"));
		images.add(new SpecialImage("feed_n_5", "SC51"));
		images.add(new SpecialImage("feed_n_6", "SC52"));
		images.add(new SpecialImage("feed_n_7", "SC53"));
		images.add(new SpecialImage("moccio", "SC55"));
		images.add(new SpecialImage("moccio2", "SC56"));
		images.add(new SpecialImage("panda", "SC57"));	
		images.add(new SpecialImage("transition", "SC58"));		
		SpecialCampaignManager.initialize(this, getString(R.string.arena_key), images);
		// The synchronization methods at the end of this class receive the outcomes.
		SpecialCampaignManager.getInstance().setListener(this);
		
		BlacklistInfo.loadPreferences(this);
		
		/**
		 * Initialize singleton image fetcher.
		 */
		mImageThumbSize = (int) ApplicationUtils.convertDpToPixel(100, this);
		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(this, IMAGE_CACHE_DIR);
		cacheParams.setMemCacheSizePercent(0.25f);
		mImageFetcher = new ImageFetcher(this, mImageThumbSize);
		mImageFetcher.setLoadingImage(R.drawable.bdarenaconnector_profile_image_default);
		// getSupportFragmentManager is available because this class extends FragmentActivity.
		mImageFetcher.addImageCache(getSupportFragmentManager(), cacheParams);
		
		// Must stay before setContentView below, since Android throws an AndroidRuntimeException
		// when a window feature is requested after content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED, WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		
		new StatisticsTask().execute((Void[]) null);
		
		setContentView(R.layout.main);
		// findViewById only finds parent_layout after setContentView, so these two steps cannot
		// swap; every later screen is shown through this ViewGroupManager.
		viewGroupManager = new ViewGroupManager(this, (CustomLayout)findViewById(R.id.parent_layout));
		viewGroupManager.setImageFetcher(mImageFetcher);
		
		// The managers are created before NCC2InitOperations runs and before the check below reads
		// MatchManager and PreferencesManager through getInstance.
		prefManager = PreferencesManager.createInstance(this);
		matchManager = MatchManager.createInstance(this);		
		audioManager = SoundPoolManager.createInstance(this);		
		AchievementsManager.createInstance(getApplicationContext());
			
		// Hardware volume keys adjust the music stream while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);		
		
		NCC2InitOperations op = new NCC2InitOperations(getApplicationContext());
		op.performInitOperations();
				
		PreferencesManager pManager = PreferencesManager.getInstance();
		// The update view is chosen only when categories are in memory and flagged for update;
		// otherwise the home view appears and image synchronization runs 2000 ms later on a Timer
		// thread.
		if(MatchManager.getInstance().categoryOnMemory && pManager.getCategoriesNeedUpdate()) {
			CategoriesUpdateView update = new CategoriesUpdateView(this);
			viewGroupManager.presentViewGroup(update);
		} else {
			HomeView home = new HomeView(this);
			viewGroupManager.presentViewGroup(home);
			Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				public void run() {
					SpecialCampaignManager.getInstance().synchronizeImages();
				}
			}, 2000);
		}
	}		
	
    @Override
    protected void onStart() {
    	
    	super.onStart();    	
    	Log.d(TAG, "onStart");
    }	
    
	@Override
	protected void onResume() {
		
		super.onResume();
		
		// The main theme starts on each resume and is paused again in onPause.
		audioManager.startMainTheme();
		Log.d(TAG, "onResume");		
		
		/*
		 * Blocco modifica manuale parametri configurazione arena		
		 */
		BDArenaSettings.setEnabledArenaGateConsoleLog(false);
		BDArenaSettings.setEnabledArenaPlayConsoleLog(false);
		BDArenaSettings.setEnabledArenaChatConsoleLog(false);
		BDArenaSettings.setEnabledArenaAdvConsoleLog(false);		
		BDArenaUISettings.setBaseColorResource(R.color.arena_base_color);
		BDArenaUISettings.setButtonColorResource(R.color.arena_button_color);
		BDArenaUISettings.setAvatarImageBorderColorResource(R.color.arena_base_color);
		BDArenaUISettings.setButtonTextColorResource(R.color.white);
		BDArenaUISettings.setTextColorResource(R.color.arena_text_color);
		BDArenaUISettings.setPrivacyPolicyTextColorResource(R.color.arena_text_color);
		BDArenaUISettings.setTextFieldFontColorResource(R.color.arena_text_color);
		BDArenaUISettings.setTextFieldBorderColorResource(R.color.arena_text_field_border_color);
		BDArenaUISettings.setBackgroundResource(R.drawable.bg_ncc_arena);
		BDArenaUISettings.setAchievementsBackgroundResource(R.drawable.bg_ncc_arena);
		BDArenaUISettings.setLeaderboardsBackgroundResource(R.drawable.bg_ncc_arena);
		// getApplicationFont loads the font from assets again on each call.
		BDArenaUISettings.setBoldTypeface(getApplicationFont());
		/*
		 * Fine blocco modifica manuale parametri configurazione arena
		 */
				
		BDArenaConnector.getInstance().registerEventsObserver(getObserver());
	}    
    
    @Override
    protected void onPause() {
    	
    	super.onPause();
    	
    	// Reset so the next successful auth plays the video again; on return from PreRollActivity,
    	// onActivityResult runs before onResume and clears it.
    	playVideo = true;    	
    	audioManager.pauseMainTheme();
    	mImageFetcher.clearCache();    	
    	// Reads the field directly: getObserver in onResume has already created it, so the
    	// instance registered there is the one removed.
    	BDArenaConnector.getInstance().unregisterEventsObserver(observer);    	
    }	
    
    @Override
    protected void onDestroy() {
    	
    	super.onDestroy();
    }    
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    	
    	super.onSaveInstanceState(outState);
    }    
	
	private Observer observer;
	/**
	 * Creates one Observer on first use and returns that same object on every later call, so
	 * registering and unregistering refer to one instance.
	 */
	private Observer getObserver() {
		
		if (observer == null) {
			observer = new Observer();
		}
		return observer;
	}
    
	private class StatisticsTask extends AsyncTask<Void, Void, Void> {		

		@Override
		protected Void doInBackground(Void... params) {		    
		    return null;
		}
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Older devices don't route the back key to onBackPressed themselves
	    if (Build.VERSION.SDK_INT < 5 && keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
	        onBackPressed();
	    }
	    return super.onKeyDown(keyCode, event);
	}	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    // Request code 1 is the pre-roll video
	    if (requestCode==1) {
	    	// Any result code clears the flag; PreRollActivity finishes without setting one.
	    	this.playVideo = false;
	    }
	}
	
	@Override
	public void onBackPressed() {
	    // Back is handled by whichever view group is current; super.onBackPressed is not called,
	    // so this does not finish the activity.
	    viewGroupManager.currentGroup.performBack();
	}    
	
	public Typeface getApplicationFont() {
		
		// Builds a new Typeface from the elgrande.ttf asset on each call.
		Typeface typeface = Typeface.createFromAsset(getAssets(), "elgrande.ttf");
		return typeface;
	}
	
	/**
	 * Overrides only the two auth callbacks of BDArenaConnectorAdapter.
	 */
	private class Observer extends BDArenaConnectorAdapter {		
		
		@Override
		public void arenaConnectorAuthReceivedForLocalPlayerWithData(BDArenaPlayerData localPlayerData, boolean alreadyMet, boolean isOffline)  {
			
			// Request code 1 is the one onActivityResult checks to clear playVideo.
			if(playVideo)
			  startActivityForResult(new Intent(context, PreRollActivity.class), 1);
			
			// Only the home view gets its profile image refreshed; other views are left unchanged.
			if (viewGroupManager.currentGroup != null && viewGroupManager.currentGroup instanceof HomeView) {
				HomeView hv = (HomeView)viewGroupManager.currentGroup;
				hv.updateProfileImage();
			}		
			
		}
		
		@Override
		public void arenaConnectorAuthFailedForLocalPlayerWithError(BDArenaError error) {	
			
			Log.e("ARENA AUTH ERROR", error.getMessage());
		}		
	}
    
	@Override
	public void synchronizationSuccessfullyCompletedAndReadyForCustomization() {
		
		// Posted to the main looper so the view change runs on the UI thread, whatever thread
		// delivers the callback.
		Handler mainHandler = new Handler(getMainLooper());
		mainHandler.post(new Runnable() {
		     @Override
		     public void run() {
		    	 
		    	 SpecialCampaignManager.getInstance().setCustomizationActivated(true);
		    	 viewGroupManager.showSpecialCampaign();
		     }
		});				
	}	
	
	@Override
	public void synchronizationSuccessfullyCompletedWithNoData() {
		
		Handler mainHandler = new Handler(getMainLooper());
		mainHandler.post(new Runnable() {
		     @Override
		     public void run() {
		    	 // With no data, synchronization is retried after 3600000 ms, one hour.
		    	 final Timer timer = new Timer();
				 timer.schedule(new TimerTask() {
					 public void run() {
						 // Its only task: the timer's thread ends with it.
						 timer.cancel();
						 SpecialCampaignManager.getInstance().synchronizeImages();
					 }
				 }, 3600000);    	 
		     }
		});						
	}		
	
	@Override
	public void synchronizationFailed() {
		
		Handler mainHandler = new Handler(getMainLooper());
		mainHandler.post(new Runnable() {
		     @Override
		     public void run() {
		    	 // After a failure the retry comes sooner, after 30000 ms, thirty seconds.
		    	 final Timer timer = new Timer();
				 timer.schedule(new TimerTask() {
					 public void run() {
						 // Its only task: the timer's thread ends with it.
						 timer.cancel();
						 SpecialCampaignManager.getInstance().synchronizeImages();
					 }
				 }, 30000);				      	 
		     }
		});		
	}	    
}
