package com.calrolin.ncc2;

import android.content.Context;
import android.os.CountDownTimer;

import com.calrolin.ncc2.matchmanager.MatchManager;
import com.calrolin.ncc2.options.PreferencesManager;
import com.calrolin.ncc2lite.R;

/**
* SplashView class. This class displays the splash image, waits 2 seconds, 
* then presents the home view or the categories update view.
 */
public class SplashView extends CustomLayout {

	/**
	 * Created in the constructor but started only by startSplashTimer.
	 */
	private CountDownTimer splashTimer;
	
	/**
	 * Constructor
	 * @param context context of SplashView
	 */
	public SplashView(Context context) 
	{
		super(context);
		//Set background to splash
		setBackgroundResource(R.drawable.splash);
		
		//Create a countdown timer to wait
		splashTimer = new CountDownTimer(2000, 2000) 
		{
			//When timer is finished
			public void onFinish() 
			{
					// check if there are new categories from last update
					// and show categories update view instead of home view if
					// so
					PreferencesManager pManager = PreferencesManager
							.getInstance();
					// The categories update view is shown only when categories are loaded in
					// memory and the preferences flag an update.
					if (MatchManager.getInstance().categoryOnMemory
							&& pManager.getCategoriesNeedUpdate()) {
						CategoriesUpdateView categoriesUpdateView = new CategoriesUpdateView(
								getContext());
						getViewGroupManager().presentViewGroup(
								categoriesUpdateView);
					} else {
						//Instantiate and present the HomeView
						HomeView homeView = new HomeView(getContext());
						getViewGroupManager().presentViewGroup(homeView);

					}
			}

			public void onTick(long millisUntilFinished) 
			{
			}
		};
	}
	
	/**
	 * Must be called explicitly. The constructor does not start the timer.
	 */
	public void startSplashTimer()
	{
		splashTimer.start();
	}
	
	/**
	 * Back on the splash closes the activity instead of going to another view.
	 */
	public void performBack()
	{
		splashTimer.cancel();
		((MainActivity)getContext()).finish();
	}
}
