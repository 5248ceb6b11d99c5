/*
 * Builds and runs the end-of-match results screen. On the left is a stack of three paper pages:
 * main score rows, correct words and wrong words. On the right is a bar with the points, a share
 * image and four buttons. The constructor fills every page from the ResultsModulesInterface,
 * stacks them with the main page on top and the two word pages hidden, then builds the slide
 * animations. Clicks go through onClick to changeResultPageView, which tracks the open page in
 * actualResultPage and slides pages in from, or out to, the right. The inner Observer keeps a
 * banner ad from the arena connector, which is handed on when the player replays or returns home,
 * and onEntranceEnd reveals the position indicator and reports the match to the achievements
 * manager.
 */
package com.calrolin.ncc2;

import android.content.Context;
import android.graphics.Point;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.calrolin.bdarenaconnector.BDArenaConnector;
import com.calrolin.bdarenaconnector.core.BDArenaAdvConnector;
import com.calrolin.bdarenaconnector.core.BDArenaConnectorAdapter;
import com.calrolin.bdarenaconnector.exception.BDArenaError;
import com.calrolin.bdarenaconnector.ui.BDRoundedImageView;
import com.calrolin.ncc2.chat.ChatManager;
import com.calrolin.ncc2.facebook.FacebookManager;
import com.calrolin.ncc2.matchmanager.MatchManager;
import com.calrolin.ncc2.resultsmodules.CustomSimpleAdapter;
import com.calrolin.ncc2.resultsmodules.ListResultsAdapter;
import com.calrolin.ncc2.resultsmodules.ResultsButtonView;
import com.calrolin.ncc2.specialcampaign.SpecialCampaignManager;
import com.calrolin.ncc2.ui.utils.ImageFetcher;
import com.calrolin.ncc2.utils.AchievementsManager;
import com.calrolin.ncc2lite.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Also acts as the ViewBinder of the main page list, so every cell of that list passes through
 * setViewValue.
 */
public class ResultsView extends CustomLayout implements View.OnClickListener, SimpleAdapter.ViewBinder{
	
	public static final String TAG = "ResultsView";
	
	/**
	 * Source of every value shown: points, position, bonus, the rows of all three pages, and the
	 * replay callback.
	 */
	private ResultsModulesInterface 	resultsInterface;	

	/**
	 * Created lazily by getObserver, so the registration in the constructor and both
	 * unregistrations use the same object.
	 */
	private Observer						observer;
	
	
	//Container for the results pages
	private CustomLayout				risView;
	
	//Right side bar
	private CustomLayout				risRight;
	
	
	/**
	 * All three pages share one slot at (0,5), 456 by 320, inside risView; only stacking order and
	 * visibility decide which one is seen.
	 */
	private CustomLayout				mainResultsView;
	private CustomLayout				correctWordsResultsView;
	private CustomLayout				wrongWordsResultsView;
	
	//Opened results page
	private CustomLayout 				actualResultPage;
	
	//Rigioca button
	private ResultsButtonView 			goRigioca;
	
	//Back to menu button
	private ResultsButtonView 			goMenu;
	
	//Correct words results button
	private ResultsButtonView 			goCorrectWords;
	
	//Wrong words results button
	private ResultsButtonView 			goWrongWords;
	
	//Final position indicator
	private ImageView 		  			alphiePosition;
	
	//Position indicator animation
	private ScaleAnimation				scalePositionAnimation;
	
	/**
	 * Set by Observer when the format-2 banner arrives; while it stays null, replay and menu take
	 * their plain paths.
	 */
	private LinearLayout				_bannerView = null;
	
	//Results page transformation animations
	private TranslateAnimation 			enterResultAnimation;
	/**
	 * Used when the open page closes with no replacement; its end listener puts the main page back
	 * on top.
	 */
	private TranslateAnimation 			exitResultAnimation;
	/**
	 * Used on the page being replaced when another page opens; it has no listener, so it leaves
	 * the stacking to the incoming page.
	 */
	private TranslateAnimation 			exitActualAnimation;

	/**
	 * Constructor, layouts initialization, animations initialization  
	 * @param context
	 * @param resultsInterface
	 */
	public ResultsView(Context context, ResultsModulesInterface resultsInterface) {
		super(context, false);
		
		BDArenaConnector.getInstance().registerEventsObserver(getObserver());
		// The format number 2 must match the one Observer compares against, or the banner is never
		// kept.
		BDArenaConnector.getInstance().advRequestBannerWithFormat(2);
		
		// Stored before the populate calls below, which all read from it.
		this.resultsInterface = resultsInterface;
		
		setBackgroundResource(R.drawable.ris_fog_back);
		
		risView = new CustomLayout(context, true);

		//Main results pages
		mainResultsView = new CustomLayout(context, true);
		mainResultsView.setBackgroundResource(R.drawable.ris_foglio);
		correctWordsResultsView = new CustomLayout(context , true);
		correctWordsResultsView.setBackgroundResource(R.drawable.ris_foglio);
		wrongWordsResultsView = new CustomLayout(context, true);
		wrongWordsResultsView.setBackgroundResource(R.drawable.ris_foglio);
		
		// The page layouts must exist before these run, since each populate method adds its
		// children straight into one of them.
		populateMainResultsPage();
		populateCorrectResultsPage();
		populateWrongResultsPage();
		
		
		// Add order sets the stacking: the main page, added last, starts on top of the two list
		// pages.
		risView.addView(correctWordsResultsView, new CustomLayout.CustomLayoutParams(new Point(0, 5), 456, 320));
		risView.addView(wrongWordsResultsView, new CustomLayout.CustomLayoutParams(new Point(0, 5), 456, 320));
		risView.addView(mainResultsView, new CustomLayout.CustomLayoutParams(new Point(0, 5), 456, 320));
		
		//Hide correct and wrong views
		correctWordsResultsView.setVisibility(View.GONE);
		// Both list pages stay GONE until changeResultPageView first opens them; after that they
		// stay VISIBLE, and only stacking and animation hide them.
		wrongWordsResultsView.setVisibility(View.GONE);

		addView(risView, new CustomLayout.CustomLayoutParams(new Point(0, 0), 456, 320));
		
		
		risRight = new CustomLayout(context, true);
		risRight.setBackgroundResource(R.drawable.ris_right);		
		// The bar starts at x 300, so it overlaps the right part of the 456-wide page area; being
		// added after risView, it draws above it.
		addView(risRight, new CustomLayout.CustomLayoutParams(new Point(300, 0), 195, 320));
		
		// Both helpers add into risRight, so they must run after it is created.
		addRightSideButtons();
		addRightSideContent();
		
		// Slides a page from one parent width to the right (fromX 1.0) to its place (0.0) over 800
		// ms; fillAfter keeps it at the end position.
		enterResultAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT , 1.0f , Animation.RELATIVE_TO_PARENT , 0.0f , Animation.ABSOLUTE , 0.0f , Animation.ABSOLUTE , 0.0f);
		enterResultAnimation.setDuration(800);
		enterResultAnimation.setFillAfter(true);
		enterResultAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
		
		// Mirror of the entrance: the page moves from its place to one parent width right, and
		// fillAfter keeps it off screen afterwards.
		exitResultAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT , 0.0f , Animation.RELATIVE_TO_PARENT , 1.0f , Animation.ABSOLUTE , 0.0f , Animation.ABSOLUTE , 0.0f);
		exitResultAnimation.setDuration(800);
		exitResultAnimation.setFillAfter(true);
		exitResultAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
		exitResultAnimation.setAnimationListener(new Animation.AnimationListener() {
			
			public void onAnimationStart(Animation animation) {
			}
			
			public void onAnimationRepeat(Animation animation) {
			}
			
			public void onAnimationEnd(Animation animation) {
				// Once the closed page has slid away, the main page is raised again, so it is the
				// one seen in the shared slot.
				mainResultsView.bringToFront();
			}
		});
		
		// Same motion as exitResultAnimation but without the listener, because the incoming page
		// is raised by changeResultPageView instead.
		exitActualAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT , 0.0f , Animation.RELATIVE_TO_PARENT , 1.0f , Animation.ABSOLUTE , 0.0f , Animation.ABSOLUTE , 0.0f);
		exitActualAnimation.setDuration(800);
		exitActualAnimation.setFillAfter(true);
		exitActualAnimation.setInterpolator(new AccelerateDecelerateInterpolator());		
		
		getViewGroupManager().showADMob();
	}

	private Observer getObserver(){
		if(observer==null){
			observer = new Observer();
		}
		return observer;
	}
	
	
	/**
	 * The cast throws if the context is not a MainActivity; setViewValue uses this to load row
	 * images.
	 */
	public ImageFetcher getImageFetcher(){		
		return ((MainActivity)getContext()).mImageFetcher;
	}
	
	
	/**
	 * Initialize right bar buttons
	 */
	private void addRightSideButtons()
	{
		//Create "Correct Words" button
		goCorrectWords = new ResultsButtonView(getContext(), R.drawable.ris_but_cor, R.drawable.ris_but_cor_sel);
		// Positions are absolute pixels inside risRight; the y values 166, 207, 242 and 275 stack
		// the buttons in one column.
		risRight.addView(goCorrectWords, new CustomLayout.CustomLayoutParams(new Point(11, 166), 125, 41));
		
		//Create "Wrong Words" button
		goWrongWords = new ResultsButtonView(getContext(), R.drawable.ris_but_err, R.drawable.ris_but_err_sel);
		risRight.addView(goWrongWords, new CustomLayout.CustomLayoutParams(new Point(10, 207), 125, 41));
		
		//Create "Menu" button
		goMenu = new ResultsButtonView(getContext(), R.drawable.ris_but_menu);
		risRight.addView(goMenu, new CustomLayout.CustomLayoutParams(new Point(11, 242), 125, 41));

		//Create "Rigioca" button
		goRigioca = new ResultsButtonView(getContext(), R.drawable.ris_but_replay);
		risRight.addView(goRigioca, new CustomLayout.CustomLayoutParams(new Point(11, 275), 125, 41));
		
		//Set callbacks
		goCorrectWords.setOnClickListener(this);
		goWrongWords.setOnClickListener(this);
		goMenu.setOnClickListener(this);
		goRigioca.setOnClickListener(this);
	}
	
	/**
	 * Initialize right bar content (points and position)
	 */
	private void addRightSideContent()
	{
		//Points text
		TextView pointsText = new TextView(getContext());
		pointsText.setTypeface(((MainActivity)getContext()).getApplicationFont());
		pointsText.setTextColor(getContext().getResources().getColor(R.color.dark_brown));
		pointsText.setTextSize(47);
		pointsText.setSingleLine();
		pointsText.setGravity(Gravity.CENTER);
		// Tapping the points closes any open page and calls setSelected on whichever page button
		// reports selected, the same step onClick uses to drop the other button's selection.
		pointsText.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				changeResultPageView(null);
				if(goCorrectWords.isSelected())
					goCorrectWords.setSelected();
				if(goWrongWords.isSelected())
					goWrongWords.setSelected();
			}
		});
		// Appending an empty string turns the points into text; if getTotalPoints returns an int,
		// passing it bare to setText would make the int be read as a string resource id.
		pointsText.setText(resultsInterface.getTotalPoints()+"");
		risRight.addView(pointsText, new CustomLayout.CustomLayoutParams(new Point(55, 50), 95, 50));
		
		
		//Position image
		alphiePosition = new ImageView(getContext());
		
		//Alphie position animation
		scalePositionAnimation = new ScaleAnimation(0.0f , 1.0f , 0.0f , 1.0f , 30.0f , 45.0f);
		scalePositionAnimation.setDuration(1000);
		scalePositionAnimation.setRepeatCount(0);
		scalePositionAnimation.setFillAfter(true);
		scalePositionAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
		
		//Hide the position indicator until the entrance ends
		ScaleAnimation scaleFirst = new ScaleAnimation(1.0f , 0.0f , 1.0f , 0.0f , 30.0f , 45.0f);
		// A zero-length scale down to 0 with fillAfter collapses the image at once, so it stays
		// invisible until onEntranceEnd starts scalePositionAnimation.
		scaleFirst.setDuration(0);
		scaleFirst.setRepeatCount(0);
		scaleFirst.setFillAfter(true);
		alphiePosition.startAnimation(scaleFirst);
		
		//fb share button
		ImageView fbShare = new ImageView(getContext());
		fbShare.setImageResource(R.drawable.fb_share_button);
		fbShare.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				// The points are read again at tap time and shared together with the activity.
				FacebookManager.createInstance(getContext()).shareWithFacebook(((MainActivity)getContext()), resultsInterface.getTotalPoints());
			}
		});
		risRight.addView(fbShare, new CustomLayout.CustomLayoutParams(new Point(100, 115), 75, 46));
		

	}
	
	/**
	 * Initialize main results page
	 */
	private void populateMainResultsPage()
	{
		//Get results interface
		CustomLayout mainPageHeader = resultsInterface.getMainResultsPageHeader();
		// Either part may be null; a missing header is just skipped, while a missing footer also
		// moves the bottom separator.
		CustomLayout mainPageFooter = resultsInterface.getMainResultsPageFooter();
		
		//Add a valued header
		if(mainPageHeader != null)
			mainResultsView.addView(mainPageHeader, new CustomLayout.CustomLayoutParams(new Point(0, 0), 380, 50));
		
		// The separator sits at y 50, just under the 50-high header slot, whether or not a header
		// was added.
		ImageView topSeparator = new ImageView(getContext());
		topSeparator.setImageResource(R.drawable.ris_separator);
		mainResultsView.addView(topSeparator, new CustomLayout.CustomLayoutParams(new Point(45, 50), 233, 6));
		
		//Add results list
		ListView listItems = new ListView(getContext());
		// A zero cache color hint stops the list from painting a solid color behind its rows while
		// scrolling, so the paper background stays visible.
		listItems.setCacheColorHint(0);
		
		ArrayList<HashMap<String, Object>> arrayMap = new ArrayList<HashMap<String, Object>>();
		
		//Do for each row
		int numRows = resultsInterface.getMainResultsNumRows();
		// Each row is a map keyed by the three names in from; with zero rows the list is simply
		// empty.
		for(int i = 0; i < numRows; i++)
		{
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("item_icon", resultsInterface.getMainResultsItemIcon(i));
			map.put("item_text", resultsInterface.getMainResultsItemName(i));
			map.put("item_points", resultsInterface.getMainResultsItemPoints(i));
			
			arrayMap.add(map);
		}
		
		String[] from = {"item_icon" , "item_text", "item_points"};
		
		// The from keys and the view ids pair up by position, item_icon to R.id.item_icon and so
		// on; reordering one array without the other swaps columns.
		CustomSimpleAdapter simpleadp = new CustomSimpleAdapter(getContext(), arrayMap, R.layout.main_result_item, from, new int[] {R.id.item_icon, R.id.item_text, R.id.item_points});
		simpleadp.setViewBinder(this);
		
		listItems.setDividerHeight(0);
		listItems.setAdapter(simpleadp);
		
		mainResultsView.addView(listItems, new CustomLayout.CustomLayoutParams(new Point(30, 60), 285, 190));
		
		
		
		// With a footer, this separator sits at y 268, just above the footer at 265; without one
		// it drops to y 300, where the list pages put theirs.
		ImageView bottomSeparator = new ImageView(getContext());
		bottomSeparator.setImageResource(R.drawable.ris_separator);
		
		//Add a valued footer
		if(mainPageFooter != null)
			mainResultsView.addView(bottomSeparator, new CustomLayout.CustomLayoutParams(new Point(45, 268), 233, 6));
		else
			mainResultsView.addView(bottomSeparator, new CustomLayout.CustomLayoutParams(new Point(45, 300), 233, 6));
		
		if(mainPageFooter != null)
			mainResultsView.addView(mainPageFooter, new CustomLayout.CustomLayoutParams(new Point(0, 265), 380, 50));
	}

	/**
	 * Initialize wrong words results page
	 */
	private void populateWrongResultsPage()
	{
		//Add "Wrong Words" title
		TextView titleText = new TextView(getContext());
		titleText.setTypeface(((MainActivity)getContext()).getApplicationFont());
		titleText.setTextColor(getContext().getResources().getColor(R.color.dark_brown));
		titleText.setTextSize(22);
		
		titleText.setText("riassunto errori");
		wrongWordsResultsView.addView(titleText, new CustomLayout.CustomLayoutParams(new Point(30, 15), 280, 50));
		
		ImageView topSeparator = new ImageView(getContext());
		topSeparator.setImageResource(R.drawable.ris_separator);
		wrongWordsResultsView.addView(topSeparator, new CustomLayout.CustomLayoutParams(new Point(45, 50), 233, 6));
		
		ListView listItems = new ListView(getContext());
		listItems.setCacheColorHint(0);
		
		ArrayList<HashMap<String, String>> resultsArray = resultsInterface.getWrongWordsResults();
		
		// Rows come ready-made from the interface; the final true is the only difference from the
		// correct-words page, which passes false.
		ListResultsAdapter simpleadp = new ListResultsAdapter(getContext(), this, resultsArray, true);
		
		listItems.setDividerHeight(0);
		listItems.setAdapter(simpleadp);
		
		// With no footer on this page, the list runs 210 high, from y 60 to 270, ahead of the
		// separator at 300.
		wrongWordsResultsView.addView(listItems, new CustomLayout.CustomLayoutParams(new Point(30, 60), 285, 210));		
		
		ImageView bottomSeparator = new ImageView(getContext());
		bottomSeparator.setImageResource(R.drawable.ris_separator);
		wrongWordsResultsView.addView(bottomSeparator, new CustomLayout.CustomLayoutParams(new Point(45, 300), 233, 6));
	}
	
	/**
	 * Initialize correct words results page
	 */
	private void populateCorrectResultsPage()
	{
		//Add "Correct Words" title
		TextView titleText = new TextView(getContext());
		titleText.setTypeface(((MainActivity)getContext()).getApplicationFont());
		titleText.setTextColor(getContext().getResources().getColor(R.color.dark_brown));
		titleText.setTextSize(22);
		// The negative 9-pixel extra spacing pulls the two title lines closer so they fit the
		// 50-high slot.
		titleText.setLineSpacing(-9, 1);
		
		titleText.setText("riassunto\nparole corrette");
		correctWordsResultsView.addView(titleText, new CustomLayout.CustomLayoutParams(new Point(30, 5), 280, 50));
		
		ImageView topSeparator = new ImageView(getContext());
		topSeparator.setImageResource(R.drawable.ris_separator);
		correctWordsResultsView.addView(topSeparator, new CustomLayout.CustomLayoutParams(new Point(45, 50), 233, 6));
		
		ListView listItems = new ListView(getContext());
		listItems.setCacheColorHint(0);
		
		ArrayList<HashMap<String, String>> resultsArray = resultsInterface.getCorrectWordsResults();
		
		ListResultsAdapter simpleadp = new ListResultsAdapter(getContext(), this, resultsArray, false);
		
		listItems.setDividerHeight(0);
		listItems.setAdapter(simpleadp);
		
		correctWordsResultsView.addView(listItems, new CustomLayout.CustomLayoutParams(new Point(30, 60), 285, 210));		
		
		ImageView bottomSeparator = new ImageView(getContext());
		bottomSeparator.setImageResource(R.drawable.ris_separator);
		correctWordsResultsView.addView(bottomSeparator, new CustomLayout.CustomLayoutParams(new Point(45, 300), 233, 6));
	}
	
	
	/**
	 * Opens newPageResult, or closes the open page when given null. For example, with the correct
	 * page open and the wrong page chosen, the correct page slides out with exitActualAnimation,
	 * while the wrong page is made visible, slides in, is raised and becomes actualResultPage. A
	 * null argument with no page open does nothing.
	 */
	private void changeResultPageView(CustomLayout newPageResult)
	{
		if(newPageResult != null)
		{
			if(actualResultPage != null)
				actualResultPage.startAnimation(exitActualAnimation);

			// The pages start hidden; the first one opened is shown from here on.
			newPageResult.setVisibility(View.VISIBLE);
			newPageResult.startAnimation(enterResultAnimation);
			// Raising it puts the page above both the main page and the page sliding out.
			newPageResult.bringToFront();
			
			actualResultPage = newPageResult;	
		}
		else if(actualResultPage != null)
		{
			actualResultPage.startAnimation(exitResultAnimation);
			// Cleared at once while the exit animation is still running; the animation's listener
			// raises the main page later.
			actualResultPage = null;	
		}
	}
	
	//Responsible for right side buttons click events
	public void onClick(View v) {
		
		// Buttons are matched by reference; a click from any other view matches no branch and does
		// nothing.
		if(v == goCorrectWords)
		{
			// setSelected() runs first, and the state it leaves decides whether the correct page
			// opens or the open page closes.
			goCorrectWords.setSelected();
			
			if(goCorrectWords.isSelected())
				changeResultPageView(correctWordsResultsView);
			else
				changeResultPageView(null);
			
			if(goWrongWords.isSelected())
				goWrongWords.setSelected();
		}
		else if(v == goWrongWords)
		{
			goWrongWords.setSelected();
			
			if(goWrongWords.isSelected())
				changeResultPageView(wrongWordsResultsView);
			else
				changeResultPageView(null);

			if(goCorrectWords.isSelected())
				goCorrectWords.setSelected();
		}
		else if(v == goRigioca)
		{
			// A received banner is handed over with the replay request; otherwise the plain form
			// is called.
			if(_bannerView != null)
				resultsInterface.replayPressed(_bannerView);
			else
				resultsInterface.replayPressed();
			BDArenaConnector.getInstance().unregisterEventsObserver(getObserver());
		}
		else if(v == goMenu)
		{
			
			//		SEND LEAVE MATCH MESSAGE
			if(MatchManager.getInstance().mode == MatchManager.GameMode.multi_online){
				
				// In an online multiplayer match the player leaves the match by its id and then
				// disconnects, in that order, before the home view is shown.
				BDArenaConnector ac = BDArenaConnector.getInstance();			
		        if(ac!=null){
		        	ac.getPlayConnector().leaveMatchWithId(MatchManager.getInstance().matchId);
		        	ac.getPlayConnector().disconnect();	        		        		        		        	
		        }
			}
			
			
			
			// The banner goes along with the home view only when one has arrived and either no
			// special campaign customization is active or that campaign keeps ads; otherwise home
			// is shown directly.
			if(_bannerView != null && (!SpecialCampaignManager.getInstance().isCustomizationActivated() || SpecialCampaignManager.getInstance().isKeepAdvEnabled())){
				HomeView home = new HomeView(getContext());		
				getViewGroupManager().removeViewGroupAndShowAlert(home, _bannerView, true);
			}
			else{
				HomeView home = new HomeView(getContext());
				getViewGroupManager().presentViewGroup(home, true);	
			}		
			BDArenaConnector.getInstance().unregisterEventsObserver(getObserver());
		}
	}

	/**
	 * Text cells get the app font and return false, so the adapter still sets their text. Rounded
	 * image cells are loaded or hidden and return true, so the adapter leaves them alone. Any
	 * other view returns false and gets default binding.
	 */
	public boolean setViewValue(View view, Object data, String textRepresentation) {
		
		if(view instanceof TextView)
			((TextView)view).setTypeface(((MainActivity)getContext()).getApplicationFont());
		else if(view instanceof BDRoundedImageView){
			BDRoundedImageView imageV = (BDRoundedImageView)view;
						
			// The image is fetched only online. Otherwise the view is hidden.
			if(MatchManager.getInstance().mode == MatchManager.GameMode.multi_online)
				getImageFetcher().loadImage(data, imageV);	
			else
				imageV.setVisibility(View.GONE);
			
			return true;
		}
		else return false;
		
		return false;
	}
	
	/**
	 * A position of 0 or below skips the indicator animation, and position 1 also plays the
	 * victory sound. For example, finishing first of four plays the sound, scales in the indicator
	 * and reports the last-place flag as false unless getLastPosition() is also 1.
	 */
	public void onEntranceEnd()
	{
		
		
		//Show the chat if connected
		ChatManager.getInstance().showChatIfConnected();

		
		//Start the position indicator animation
		if(resultsInterface.getMyPosition() > 0)
		{
			if(resultsInterface.getMyPosition()==1)
				((MainActivity)getContext()).audioManager.startVictorySound();

			alphiePosition.startAnimation(scalePositionAnimation);
		}
		
		// The eighth argument is true when this player's position equals the last position; the
		// online flag comes from the match mode and the saved time from the match's results
		// manager.
		AchievementsManager.getInstance().onMatchComplete(
				MatchManager.getInstance().mode == MatchManager.GameMode.multi_online, 
				resultsInterface.getTotalPoints(), 
				MatchManager.getInstance().resultsManager.getSavedTime(), 
				resultsInterface.getTotalBonus(), 
				resultsInterface.getMyPosition(), 
				MatchManager.getInstance().onlinePlayers.size(), 
				MatchManager.getInstance().maxPlayers, 
				resultsInterface.getMyPosition() == resultsInterface.getLastPosition(),
				MatchManager.getInstance().difficulty
				);
		
	}
	

	
	
	/**
	 * Only the banner-received event does anything; a failed banner leaves _bannerView unchanged.
	 */
	private class Observer extends BDArenaConnectorAdapter{

		public void arenaAdvConnectorDidFailToReceiveAdForBannerViewWithError(BDArenaAdvConnector adConnector, LinearLayout targetBannerView, BDArenaError error) {			
		}

		public void arenaAdvConnectorDidReceiveAdForBannerView(BDArenaAdvConnector adConnector, LinearLayout targetBannerView){			
			// Keeps the banner only if it is the same view the connector holds for format 2, the
			// format requested in the constructor; banners for other formats are ignored.
			if(targetBannerView == BDArenaConnector.getInstance().advGetBannerViewForAdFormat(2)){
				_bannerView = targetBannerView;				
			}				
		}
		
		
	};
	
	

}
