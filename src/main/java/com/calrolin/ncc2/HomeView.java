/*
 * Builds the main menu: a rocking logo, a SpecialImageView, navigation buttons and three buttons
 * that open the arena console, all placed in CustomLayout's 480 by 320 reference space. onClick
 * switches screens through the ViewGroupManager, and the two game buttons set the match mode
 * first. onEntranceEnd starts the chat view, ads and main theme. performBack disconnects chat and
 * finishes the activity. updateProfileImage shows the local player's avatar over the profile icon
 * when the player is registered, and hides it otherwise.
 */
package com.calrolin.ncc2;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.calrolin.bdarenaconnector.BDArenaConnector;
import com.calrolin.bdarenaconnector.BDArenaUISettings;
import com.calrolin.bdarenaconnector.modules.BDArenaConsoleController;
import com.calrolin.bdarenaconnector.ui.BDRoundedImageView;
import com.calrolin.ncc2.SinglePlayer.GameModeView;
import com.calrolin.ncc2.chat.ChatManager;
import com.calrolin.ncc2.creditsandrules.RulesView;
import com.calrolin.ncc2.matchmanager.MatchManager;
import com.calrolin.ncc2.online.TablesView;
import com.calrolin.ncc2.options.OptionsView;
import com.calrolin.ncc2.specialcampaign.SpecialCampaignManager;
import com.calrolin.ncc2.specialcampaign.SpecialImageView;
import com.calrolin.ncc2.ui.utils.ImageFetcher;
import com.calrolin.ncc2lite.R;

/**
 * The view listens to its own five CustomButton fields; the three arena buttons use separate
 * anonymous listeners.
 */
public class HomeView extends CustomLayout implements android.view.View.OnClickListener
{
	private CustomButton multiplayerButton;
	private CustomButton facebookButton;
	private CustomButton optionButton;
	private CustomButton rulesButton;
	private CustomButton playButton;
	
	private BDRoundedImageView profileView;

	public HomeView(Context context) 
	{
		super(context);
		
		// onClick ignores clicks while this flag is false.
		this.canHandleTouch = true;
		
		ImageView logo = new ImageView(context);
		logo.setImageResource(R.drawable.logo_home);
		logo.setScaleType(ImageView.ScaleType.FIT_XY);
		
		// Rocks between -5 and +5 degrees about the logo's center, 800 ms per sweep, reversing
		// forever.
		RotateAnimation anim = new RotateAnimation(-5.0f, 5.0f, Animation.RELATIVE_TO_SELF, 0.5f,  Animation.RELATIVE_TO_SELF, 0.5f);
		anim.setRepeatCount(Animation.INFINITE);
		anim.setRepeatMode(Animation.REVERSE);
		anim.setDuration(800);
		logo.startAnimation(anim);
		// The four-argument params do not stretch, so on a larger display the center moves but the
		// size stays in pixels.
		addView(logo, new CustomLayoutParams(70, 54, 126, 91));
		
		SpecialImageView alphie = new SpecialImageView(context);
		alphie.setImageResource(R.drawable.alfie_home, "alfie_home");
		alphie.setScaleType(ImageView.ScaleType.FIT_XY);
		addView(alphie, new CustomLayoutParams(290, 145, 182, 246));
		
		playButton = new CustomButton(context);
		playButton.setBackgroundResource(R.drawable.partitasingola);
		playButton.setOnClickListener(HomeView.this);
		addView(playButton, new CustomLayoutParams(100, 205, 187, 46));
		
		multiplayerButton = new CustomButton(context);
		multiplayerButton.setBackgroundResource(R.drawable.giocaonline);
		multiplayerButton.setOnClickListener(HomeView.this);
		addView(multiplayerButton, new CustomLayoutParams(100, 145, 187, 46));

		CustomButton callArenaRanking = new CustomButton(getContext());
		callArenaRanking.setBackgroundResource(R.drawable.home_ranking);
		// Opens the arena console with only achievements and leaderboards. The settings are
		// static, so each arena button sets all of them before calling initArenaConsole.
		callArenaRanking.setOnClickListener(new android.view.View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				BDArenaUISettings.setShowMeSection(false);
				BDArenaUISettings.setShowAchievementsSection(true);
				BDArenaUISettings.setShowLeaderboardsSection(true);
				
				// With a special campaign active, backgrounds come from campaign drawables and the
				// special base color is used. Otherwise backgrounds are reset to null, so a value
				// set by an earlier campaign click is not reused.
				if(SpecialCampaignManager.getInstance().isCustomizationActivated())
				{
					BDArenaUISettings.setAchievementBackgroundDrawable(SpecialCampaignManager.getInstance().getSpecialDrawableForFilename("arena_leaderboard_bg"));
					BDArenaUISettings.setLeaderboardBackgroundDrawable(SpecialCampaignManager.getInstance().getSpecialDrawableForFilename("arena_leaderboard_bg"));
					
					BDArenaUISettings.setBaseColorResource(R.color.arena_special_base_color);
					BDArenaUISettings.setAvatarImageBorderColorResource(R.color.arena_special_base_color);
				}
				else
				{
					BDArenaUISettings.setAchievementBackgroundDrawable(null);
					BDArenaUISettings.setLeaderboardBackgroundDrawable(null);
					
					BDArenaUISettings.setBaseColorResource(R.color.arena_base_color);
					BDArenaUISettings.setAvatarImageBorderColorResource(R.color.arena_base_color);
				}
				
				// initArenaConsole comes after the settings are written, so the console opens with
				// them.
				BDArenaConsoleController.getInstance().initArenaConsole(getContext());
				
			}
		});
		addView(callArenaRanking, new CustomLayoutParams(428, 250, 90, 70));
		
		CustomButton callArena = new CustomButton(getContext());
		callArena.setBackgroundResource(R.drawable.home_profile_icon);
		// This listener and the profile text's listener are the same: both show only the Me
		// section.
		callArena.setOnClickListener(new android.view.View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{

				BDArenaUISettings.setShowMeSection(true);
				BDArenaUISettings.setShowAchievementsSection(false);
				BDArenaUISettings.setShowLeaderboardsSection(false);
				
				if(SpecialCampaignManager.getInstance().isCustomizationActivated())
				{
					BDArenaUISettings.setMeBackgroundDrawable(SpecialCampaignManager.getInstance().getSpecialDrawableForFilename("arena_me_bg"));
					
					BDArenaUISettings.setBaseColorResource(R.color.arena_special_base_color);
					BDArenaUISettings.setAvatarImageBorderColorResource(R.color.arena_special_base_color);
				}
				else
				{
					BDArenaUISettings.setMeBackgroundDrawable(null);
					
					BDArenaUISettings.setBaseColorResource(R.color.arena_base_color);
					BDArenaUISettings.setAvatarImageBorderColorResource(R.color.arena_base_color);
				}
				
				BDArenaConsoleController.getInstance().initArenaConsole(getContext());
				
			}
		});
		addView(callArena, new CustomLayoutParams(420, 145, 50, 50));
		// Called after the icon is added, so the avatar view, added later at the same center, is
		// drawn on top of it.
		updateProfileImage();
		
		CustomButton callArenaProfileText = new CustomButton(getContext());
		callArenaProfileText.setBackgroundResource(R.drawable.home_profile_text);
		callArenaProfileText.setOnClickListener(new android.view.View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{

				BDArenaUISettings.setShowMeSection(true);
				BDArenaUISettings.setShowAchievementsSection(false);
				BDArenaUISettings.setShowLeaderboardsSection(false);
				
				if(SpecialCampaignManager.getInstance().isCustomizationActivated())
				{
					BDArenaUISettings.setMeBackgroundDrawable(SpecialCampaignManager.getInstance().getSpecialDrawableForFilename("arena_me_bg"));
					
					BDArenaUISettings.setBaseColorResource(R.color.arena_special_base_color);
					BDArenaUISettings.setAvatarImageBorderColorResource(R.color.arena_special_base_color);
				}
				else
				{
					BDArenaUISettings.setMeBackgroundDrawable(null);
					
					BDArenaUISettings.setBaseColorResource(R.color.arena_base_color);
					BDArenaUISettings.setAvatarImageBorderColorResource(R.color.arena_base_color);
				}
				
				BDArenaConsoleController.getInstance().initArenaConsole(getContext());
				
			}
		});
		addView(callArenaProfileText, new CustomLayoutParams(425, 185, 90, 40));
		
		optionButton = new CustomButton(context);
		optionButton.setBackgroundResource(R.drawable.opzioni);
		optionButton.setOnClickListener(HomeView.this);
		addView(optionButton, new CustomLayoutParams(255, 290, 66, 48));
		
		facebookButton = new CustomButton(context);
		facebookButton.setBackgroundResource(R.drawable.more_games);
		facebookButton.setOnClickListener(HomeView.this);
		addView(facebookButton, new CustomLayoutParams(50, 282, 63, 38));
		
		rulesButton = new CustomButton(context);
		rulesButton.setBackgroundResource(R.drawable.regolamento_button);
		rulesButton.setOnClickListener(HomeView.this);
		addView(rulesButton, new CustomLayoutParams(340, 290, 62, 40));
	}

	@Override
	public void onClick(View v) 
	{
		// The flag is cleared while the chosen branch runs and restored at the end.
		if(this.canHandleTouch)
		{
			this.canHandleTouch = false;
			
			playButtonSound();
			// The match mode is set on the shared MatchManager before the next view is presented.
			if(v == playButton)
			{
				GameModeView gameMode = new GameModeView(HomeView.this.getContext());
				((MainActivity)getContext()).matchManager.mode = MatchManager.GameMode.single;
				getViewGroupManager().presentViewGroup(gameMode);
			}
			else if(v == multiplayerButton)
			{
				TablesView tablesView = new TablesView(HomeView.this.getContext());
				
				((MainActivity)getContext()).matchManager.mode = MatchManager.GameMode.multi_online;
				getViewGroupManager().presentViewGroup(tablesView);

			}
			else if(v == optionButton)
			{
				OptionsView options = new OptionsView(HomeView.this.getContext());
				getViewGroupManager().presentViewGroup(options);
			}
			else if(v == rulesButton)
			{
				RulesView rules = new RulesView(HomeView.this.getContext());
				getViewGroupManager().presentViewGroup(rules);
			}
			else if(v == facebookButton)
			{
				// Leaves the app through a VIEW intent to an external page; startActivity throws
				// if no app can handle it.
				Intent viewIntent =  new Intent("android.intent.action.VIEW", Uri.parse("http://www.facebook.com/examplestudio"));
				getContext().startActivity(viewIntent);	
			}
			
			this.canHandleTouch = true;
		}
	}

	/**
	 * The fetcher belongs to MainActivity.
	 */
	public ImageFetcher getImageFetcher()
	{
		return ((MainActivity)getContext()).mImageFetcher;
	}

	@Override
	public void onEntranceEnd() 
	{
		// Chat is shown only if ChatManager reports a connection.
		getViewGroupManager().initChatView();
		
		ChatManager.getInstance().showChatIfConnected();
		getViewGroupManager().showADMob();
		
		((MainActivity)HomeView.this.getContext()).audioManager.startMainTheme();
	}

	@Override
	public void performBack() 
	{
		// Back on this screen leaves the app: chat is disconnected before the activity finishes.
		ChatManager.getInstance().disconnectFromServer();
		((MainActivity)this.getContext()).finish(); 
	}
	
	/**
	 * Can be called again to refresh. The avatar view is created once and afterwards only shown,
	 * hidden or reloaded, so repeated calls add no duplicates.
	 */
	public void updateProfileImage()
	{
		// Any NullPointerException inside, such as from missing player data, is swallowed and ends
		// the update silently.
		try
		{
			// A registered local player is required; otherwise an existing avatar view is set to
			// GONE and the bare icon shows again.
			if(BDArenaConnector.getInstance().getLocalPlayerData() != null && BDArenaConnector.getInstance().getLocalPlayerData().isRegistered())
			{
				getImageFetcher().setLoadingImage(-1);
				// Thumbnails are requested at 50 by 50, the icon's size, while the avatar view
				// itself is 43 by 43.
				getImageFetcher().setImageSize(50, 50);
				
				if(profileView == null)
				{
					profileView = new BDRoundedImageView(getContext());
					profileView.setBorderColorId(R.color.green_profile);
					addView(profileView, new CustomLayoutParams(420, 145, 43, 43));
				}
				else
				{
					profileView.setVisibility(View.VISIBLE);
				}
				
				getImageFetcher().loadImage(BDArenaConnector.getInstance().getLocalPlayerData().getAvatarImageThumb(), profileView);
			}
			else
			{
				if(profileView != null)
				{
					profileView.setVisibility(View.GONE);
				}
			}
		}
		catch(NullPointerException e) 
		{
			//nothing to do here
		}
	}
}
