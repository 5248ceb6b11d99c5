/*
 * Keeps a single full-screen CustomLayout on screen inside the parent layout and swaps it for
 * another with 400 ms horizontal slides. It also drops popups (black list, user info, a 300x250
 * ad) in from the top and lifts them back out. The manager is itself the listener for the slides
 * it builds: an exit slide ending swaps in the pending group and starts its entrance, and an
 * entrance ending calls onEntranceEnd on the new group. Popups stash the group they cover and give
 * it back when removed, except the ad popup, which presents a group queued by
 * removeViewGroupAndShowAlert. The chat view, banner ad and campaign transition image are
 * re-raised above the content after every transition.
 */
package com.calrolin.ncc2;

import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.calrolin.bdarenaconnector.data.BDArenaPlayerData;
import com.calrolin.ncc2.admob.AdvView;
import com.calrolin.ncc2.admob.AdvView300x250;
import com.calrolin.ncc2.chat.ChatManager;
import com.calrolin.ncc2.chat.ui.BlackListDialog;
import com.calrolin.ncc2.chat.ui.ChatView;
import com.calrolin.ncc2.chat.ui.UserInfoDialog;
import com.calrolin.ncc2.specialcampaign.SpecialCampaignManager;
import com.calrolin.ncc2.specialcampaign.SpecialImageView;
import com.calrolin.ncc2.ui.utils.ImageFetcher;
import com.calrolin.ncc2lite.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Manages presentation and transition between different {@link CustomLayout} components
 * 
 */
public class ViewGroupManager implements AnimationListener {
	
    /**
     * Banner ad at the top edge; created by addAdvView, dropped by removeADMob, and raised to the
     * front after each transition.
     */
    private AdvView admobView;
	private Context context;
    /**
     * Group on screen, or a popup while one is open; null until the first group is presented, and
     * again briefly while the ad popup is removed.
     */
    public CustomLayout currentGroup;
    /**
     * Group waiting for the current group's exit slide to end; non-null only between a
     * presentViewGroup call and the onAnimationEnd that swaps it in.
     */
    private CustomLayout nextGroup;
    /**
     * Entrance animation paired with nextGroup, started in onAnimationEnd and cleared once used.
     */
    private Animation nextAnimation;
    
    /**
     * Start offset in ms for the next presentation only; presentViewGroup(CustomLayout, boolean)
     * and presentViewGroupImmediately set it back to 0.
     */
    private int animationDelay = 0;
    
    private CustomLayout parentLayout;
    private SpecialImageView backgroundImageView;
    private SpecialImageView transitionImage;
    private AdvView300x250 advView300x250;
    private ChatView chatView;
    private BlackListDialog blacklistView;
    private UserInfoDialog userInfoView;
    /**
     * Group a popup covers, saved when the popup opens and restored into currentGroup when it
     * closes.
     */
    private CustomLayout oldcurrentGroup;
    
    /**
     * Group to present once the 300x250 ad popup is dismissed.
     */
    private CustomLayout nextGroupToShow;
    
    /**
     * True from removeViewGroupAndShowAlert until the ad popup has closed.
     */
    private boolean adMobVisible;
	
	/**
	 * Bound to the looper of the thread that builds the manager; animation-end callbacks post
	 * their view removals through it.
	 */
	private Handler handler;
	private ImageFetcher mImageFetcher;
	
	/**
	 * Constructor
	 * @param _context The context from where the manager is launched
	 * @param _parent The parent layout
	 */
	public ViewGroupManager(Context _context, CustomLayout _parent) {
		
		this.context = _context;
		this.parentLayout = _parent;
		// Added first, so it sits beneath every group added later.
		this.parentLayout.setScrollContainer(false);
		
		handler = new Handler();

		currentGroup = null;
		nextGroup = null;
		
		backgroundImageView = new SpecialImageView(context);
		backgroundImageView.setScaleType(ImageView.ScaleType.FIT_XY);
		backgroundImageView.setImageResource(R.drawable.background, "back_fondo");
		parentLayout.addView(backgroundImageView, new CustomLayout.CustomLayoutParams(240,160,480,320, true));

	}
	
	/**
	 * Initialize the chat view
	 */
	public void initChatView() {
		
		// Runs once; later calls keep the existing chat view and the instance already passed to
		// ChatManager.
		if(chatView == null) {
			
			chatView = new ChatView(context);
			parentLayout.addView(chatView, new CustomLayout.CustomLayoutParams(240,160,480,320, true));
			ChatManager.createInstance(chatView);
			
		}
		
	}
	
	/**
	 * Initialize the black list view
	 */
	public void initBlackListView() {
		
		if(blacklistView == null) {
			
			// The popup opens over the chat view, and removeBlacklistView relies on chatView when
			// it closes.
			blacklistView = new BlackListDialog(context, "LISTA UTENTI BLOCCATI");
			parentLayout.addView(blacklistView, new CustomLayout.CustomLayoutParams(240,160,480,320, true));
			
			// Drop-in shared by all three popups: after a 200 ms delay the panel moves from 250 px
			// above to 20 px below its place in 200 ms, then a second 400 ms step lifts it 20 px,
			// so it settles at a net offset of 0. Fill-after keeps that end state.
			AnimationSet setIn = new AnimationSet(true);
			setIn.setStartOffset(200);
			setIn.setFillAfter(true);

			Animation in = new TranslateAnimation(0, 0, -250, 20);
			in.setInterpolator(new AccelerateDecelerateInterpolator());
			in.setDuration(200);
			setIn.addAnimation(in);

			Animation out = new TranslateAnimation(0, 0, 0, -20);
			out.setInterpolator(new DecelerateInterpolator(1f));
			out.setStartOffset(200);
			out.setDuration(400);
			setIn.addAnimation(out);

			blacklistView.viewContainer.startAnimation(setIn);
			
			// Only the inner container is animated, yet the dialog itself becomes the current
			// group until removeBlacklistView restores the saved one.
			oldcurrentGroup = currentGroup;
			currentGroup = blacklistView;
			
		}
		
	}
	
	/**
	 * Initialize the 300x250 ad view
	 * @param bannerView the LinearLayout containing the banner
	 */
	public void initAdvView300x250(LinearLayout bannerView) {
		
		if(advView300x250 == null) {
			
			advView300x250 = new AdvView300x250(context, bannerView);
			// The ad box is laid out at 280 by 300x250, so clipping is turned off on the parent to
			// let it draw past its bounds.
			parentLayout.setClipChildren(false);
			parentLayout.addView(advView300x250, new CustomLayout.CustomLayoutParams(280,160,300,250, true));
		
			AnimationSet setIn = new AnimationSet(true);
			setIn.setStartOffset(200);
			setIn.setFillAfter(true);

			Animation in = new TranslateAnimation(0, 0, -250, 20);
			in.setInterpolator(new AccelerateDecelerateInterpolator());
			in.setDuration(200);
			setIn.addAnimation(in);

			Animation out = new TranslateAnimation(0, 0, 0, -20);
			out.setInterpolator(new DecelerateInterpolator(1f));
			out.setStartOffset(200);
			out.setDuration(400);
			setIn.addAnimation(out);

			// The whole ad view is animated here, where the other popups animate only their
			// viewContainer.
			advView300x250.startAnimation(setIn);
			
			// If a group is present, removeViewGroupAndShowAlert has already taken it off the
			// parent, so the saved reference is no longer attached.
			oldcurrentGroup = currentGroup;
			currentGroup = advView300x250;
			
		}
		
	}
	
	/**
	 * Initialize the user info view
	 * @param dataPlayer the player data to show
	 */
	public void initUserInfoView(BDArenaPlayerData dataPlayer) {
		
		if(userInfoView == null) {
			
			userInfoView = new UserInfoDialog(context, dataPlayer);
			parentLayout.addView(userInfoView, new CustomLayout.CustomLayoutParams(240,160,480,320, true));
		
			AnimationSet setIn = new AnimationSet(true);
			setIn.setStartOffset(200);
			setIn.setFillAfter(true);

			Animation in = new TranslateAnimation(0, 0, -250, 20);
			in.setInterpolator(new AccelerateDecelerateInterpolator());
			in.setDuration(200);
			setIn.addAnimation(in);

			Animation out = new TranslateAnimation(0, 0, 0, -20);
			out.setInterpolator(new DecelerateInterpolator(1f));
			out.setStartOffset(200);
			out.setDuration(400);
			setIn.addAnimation(out);

			userInfoView.viewContainer.startAnimation(setIn);
			
			oldcurrentGroup = currentGroup;
			currentGroup = userInfoView;
			
		}
		
	}
	
	/**
	 * Remove the user info view
	 */
	public void removeUserInfoView() {
		
		// Lift-out shared by the popups: the panel dips 20 px over 200 ms, then rises 290 px over
		// 400 ms, ending 270 px above where it began. Fill-after holds it there until the view is
		// removed.
		AnimationSet setIn = new AnimationSet(true);
		setIn.setFillAfter(true);

		Animation in = new TranslateAnimation(0, 0, 0, 20);
		in.setInterpolator(new AccelerateDecelerateInterpolator());
		in.setDuration(200);
		setIn.addAnimation(in);

		Animation out = new TranslateAnimation(0, 0, 0, -290);
		out.setInterpolator(new AccelerateInterpolator(1f));
		out.setStartOffset(200);
		out.setDuration(400);
		setIn.addAnimation(out);

		userInfoView.viewContainer.startAnimation(setIn);
		setIn.setAnimationListener(new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation arg0) {}
			
			@Override
			public void onAnimationRepeat(Animation arg0) {}
			
			@Override
			public void onAnimationEnd(Animation arg0) {
				
				// The removal is posted rather than done inline, so it runs after the animation
				// callback returns.
				handler.post(new Runnable() {					
					@Override
					public void run() {
						
						parentLayout.removeView(userInfoView);
						// Expects initChatView to have run; the user info popup is shown over the
						// chat.
						chatView.enableBackground();
						// Gives control back to whatever was current when initUserInfoView ran.
						currentGroup = oldcurrentGroup;
						// Clearing the field lets initUserInfoView build a fresh dialog next time.
						userInfoView = null;
						
					}
				});
				
			}
		});
		
	}
	
	/**
	 * Animate out and remove the 300x250 advview, then present the pending view group
	 */
	public void removeAdvView300x250() {
		
		AnimationSet setIn = new AnimationSet(true);
		setIn.setFillAfter(true);

		Animation in = new TranslateAnimation(0, 0, 0, 20);
		in.setInterpolator(new AccelerateDecelerateInterpolator());
		in.setDuration(200);
		setIn.addAnimation(in);

		Animation out = new TranslateAnimation(0, 0, 0, -290);
		out.setInterpolator(new AccelerateInterpolator(1f));
		out.setStartOffset(200);
		out.setDuration(400);
		setIn.addAnimation(out);

		advView300x250.startAnimation(setIn);
		setIn.setAnimationListener(new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation arg0) {}
			
			@Override
			public void onAnimationRepeat(Animation arg0) {}
			
			@Override
			public void onAnimationEnd(Animation arg0) {
				
				handler.post(new Runnable() {					
					@Override
					public void run() {
						
						// The banner's inner views are released before the ad box itself is
						// detached.
						advView300x250.removeInnerViews();
						parentLayout.removeView(advView300x250);
						// With currentGroup null, the presentViewGroup below takes its first
						// branch: it adds nextGroupToShow directly and plays only its entrance
						// slide, since there is nothing left to slide out.
						currentGroup = null;
						advView300x250 = null;
						
						// Passing true makes the queued group enter from the left.
						presentViewGroup(nextGroupToShow, true);
						adMobVisible = false;
						
					}
				});
				
			}
		});
		
	}
	
	/**
	 * Animate out and remove the blacklist view
	 */
	public void removeBlacklistView() {
		
		AnimationSet setIn = new AnimationSet(true);
		setIn.setFillAfter(true);

		Animation in = new TranslateAnimation(0, 0, 0, 20);
		in.setInterpolator(new AccelerateDecelerateInterpolator());
		in.setDuration(200);
		setIn.addAnimation(in);

		Animation out = new TranslateAnimation(0, 0, 0, -290);
		out.setInterpolator(new AccelerateInterpolator(1f));
		out.setStartOffset(200);
		out.setDuration(400);
		setIn.addAnimation(out);

		blacklistView.viewContainer.startAnimation(setIn);
		setIn.setAnimationListener(new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation arg0) {}
			
			@Override
			public void onAnimationRepeat(Animation arg0) {}
			
			@Override
			public void onAnimationEnd(Animation arg0) {
				
				handler.post(new Runnable() {					
					@Override
					public void run() {
						
						// Same close sequence as removeUserInfoView: detach, re-enable the chat
						// background, restore the saved group, and clear the field so the dialog
						// can be rebuilt.
						parentLayout.removeView(blacklistView);
						chatView.enableBackground();
						currentGroup = oldcurrentGroup;
						blacklistView = null;
						
					}
				});
				
			}
		});
		
	}
	
	/**
	 * Sets the delay used in the next animation
	 * @param _delay The milliseconds delay
	 */
	public void setAnimationDelay(int _delay) {
		animationDelay = _delay;
	}
	
	/**
	 * Presents a view group with a default animation
	 * @param newGroup The next view group to be presented
	 */
	public void presentViewGroup(CustomLayout newGroup) {
		presentViewGroup(newGroup, false);
	}
	
	/**
	 * Slides the current group off, 480 px to the left or to the right when backwards, then opens
	 * the 300x250 ad popup with bannerAlert. nextView is held until removeAdvView300x250 presents
	 * it. Needs a non-null currentGroup. Unlike the presentViewGroup slides, this one has its own
	 * listener, so the manager's onAnimationEnd does not run for it.
	 */
	public void removeViewGroupAndShowAlert(CustomLayout nextView, final LinearLayout bannerAlert, boolean backwards) {
		
		adMobVisible = true;
		nextGroupToShow = nextView;
		
		TranslateAnimation animation = null;
		if(!backwards)
			animation = new TranslateAnimation(0,-480,0,0);
		else
			animation = new TranslateAnimation(0,480,0,0);
			
		animation.setAnimationListener(new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {}
			
			@Override
			public void onAnimationRepeat(Animation animation) {}
			
			@Override
			public void onAnimationEnd(Animation animation) {			
				// Detaches the view; initAdvView300x250 then shows the banner and takes over
				// currentGroup.
				parentLayout.removeView(currentGroup);
				initAdvView300x250(bannerAlert);
			}
		});
		
		animation.setDuration(400);
		// The pending delay is applied to this exit slide but is not reset here, so a later
		// presentViewGroup still sees it.
		if (animationDelay > 0) {
			animation.setStartOffset(animationDelay);
		}
		animation.setInterpolator(new AccelerateDecelerateInterpolator());

		removeViewGroup(animation);
	}
	
	private void removeViewGroup(TranslateAnimation animation) {
		currentGroup.startAnimation(animation);
	}
	
	/**
	 * Presents a view group with a default animation
	 * @param newGroup The next view group to be presented
	 * @param backwards Indicates if the animation must be in backwards mode
	 */
	public void presentViewGroup(CustomLayout newGroup, boolean backwards) {
		
		// Forward entrance slides in from 480 px to the right; backwards slides in from the left.
		// Each lasts 400 ms.
		TranslateAnimation entranceAnimation = null;
		
		if(!backwards)
			entranceAnimation = new TranslateAnimation(480,0,0,0);
		else
			entranceAnimation = new TranslateAnimation(-480,0,0,0);
			
		// The manager hears the end of this entrance; with no pending group, it then calls
		// onEntranceEnd on the group.
		entranceAnimation.setAnimationListener(this);
		entranceAnimation.setDuration(400);
		entranceAnimation.setStartOffset(animationDelay);
		entranceAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
		
		presentViewGroup(newGroup, entranceAnimation, backwards);
		// The delay is consumed here, once the call above has set it again on entranceAnimation,
		// so setAnimationDelay affects only the next presentation.
		animationDelay = 0;
	}
	
	/**
	 * Same entrance slide as presentViewGroup(CustomLayout, boolean). The bare null matches only
	 * the Animation overload, not the boolean one, so the outgoing group gets no exit slide.
	 */
	public void presentViewGroupImmediately(CustomLayout newGroup, boolean backwards) {
		
		TranslateAnimation entranceAnimation = null;
		
		if(!backwards)
			entranceAnimation = new TranslateAnimation(480,0,0,0);
		else
			entranceAnimation = new TranslateAnimation(-480,0,0,0);
			
		entranceAnimation.setAnimationListener(this);
		entranceAnimation.setDuration(400);
		entranceAnimation.setStartOffset(animationDelay);
		entranceAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
		// Reset before the overload runs, so that overload's check for a positive delay sees 0 and
		// sets no offset.
		animationDelay = 0;
		
		// no exit animation: the current group is swapped out right away
		this.presentViewGroup(newGroup, entranceAnimation, null);
	}
	
	/**
	 * Presents a view group with a custom animation
	 * @param newGroup The next view group to be presented
	 * @param entranceAnimation The entrance animation to be used
	 */
	public void presentViewGroup(CustomLayout newGroup, Animation entranceAnimation) {
		presentViewGroup(newGroup, entranceAnimation, false);
	}
	
	/**
	 * Presents a view group without animation
	 * @param newGroup The next view group to be presented
	 */
	public void presentViewGroupWithoutAnimation(CustomLayout newGroup) {
		// Takes neither the pending-group path nor onAnimationEnd, so onEntranceEnd is not called
		// and overlays are not raised.
		parentLayout.addView(newGroup);
        currentGroup = newGroup;
	}
	
	/**
	 * Presents a view group with a custom animation
	 * @param newGroup The next view group to be presented
	 * @param entranceAnimation The entrance animation to be used
	 * @param backwards Indicates if the animation must be in backwards mode
	 */
	public void presentViewGroup(CustomLayout newGroup, Animation entranceAnimation, boolean backwards) {
		
		// The exit slide mirrors the entrance: forward moves the old group 480 px left, backwards
		// 480 px right.
		TranslateAnimation exitAnimation = null;
		
		if(!backwards)
			exitAnimation = new TranslateAnimation(0,-480,0,0);
		else
			exitAnimation = new TranslateAnimation(0,480,0,0);
			
		exitAnimation.setAnimationListener(this);
		exitAnimation.setDuration(400);
		// The delay goes on the entrance when there is one. Otherwise it goes on the exit, so at
		// most one of the two slides is offset. Overwriting the entrance's offset also replaces
		// any offset the caller set.
		if(entranceAnimation != null) {
			entranceAnimation.setStartOffset(animationDelay);
		} else {
			if (animationDelay > 0) {
				exitAnimation.setStartOffset(animationDelay);
			}
		}
		exitAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
		
		presentViewGroup(newGroup, entranceAnimation, exitAnimation);
	}
	
	/**
	 * Presents a view group with custom in-out animations
	 * @param newGroup The next view group to be presented
	 * @param entranceAnimation The entrance animation to be used
	 * @param exitAnimation The exit animation to be used
	 */
	public void presentViewGroup(CustomLayout newGroup, Animation entranceAnimation, Animation exitAnimation) {
		
		// Nothing is on screen yet, so the new group is added right away and only its entrance
		// runs.
		if(currentGroup == null) {
			
			parentLayout.addView(newGroup);
            currentGroup = newGroup;
            newGroup.startAnimation(entranceAnimation);
            
        } else {
        	
        	// Stored first so that onAnimationEnd, whether the exit slide fires it or it is called
        	// directly below, finds the group to swap in.
        	nextAnimation = entranceAnimation;
        	nextGroup = newGroup;
        	
            if(exitAnimation!=null) {
                currentGroup.startAnimation(exitAnimation);		
            } else {
                // With no exit slide the swap happens at once. The null argument is never read.
                onAnimationEnd(null);
            }
        }
	}
	
	@Override
	public void onAnimationEnd(Animation animation) {
		
		// One handler serves both slides. A pending group means an exit just ended, so the old
		// group is replaced and the new one's entrance started. Otherwise an entrance just ended.
		if(nextGroup!=null) {

            parentLayout.removeView(currentGroup);
            parentLayout.addView(nextGroup);

            currentGroup=nextGroup;
            nextGroup=null;
			
            if(nextAnimation!=null) {
                // The entrance animation also reports its end back here. nextGroup is null by
                // then, so that second call reaches the onEntranceEnd branch.
                currentGroup.startAnimation(nextAnimation);
                nextAnimation=null;
            }  else {
                currentGroup.onEntranceEnd();
            }

        } else {
        	
        	currentGroup.onEntranceEnd();
        }
		
		// Raising chat, then banner, then transition image leaves the transition image on top and
		// the chat lowest of the three.
		if(chatView != null)
			chatView.bringToFront();
		
		if(admobView != null)
			admobView.bringToFront();
		
		if(transitionImage != null)
			transitionImage.bringToFront();
		
	}

	@Override
	public void onAnimationRepeat(Animation animation) {}

	@Override
	public void onAnimationStart(Animation animation) {}
	
	/**
	 * Only hides the banner. The view stays attached and showADMob can show it again.
	 */
	public void hideADMob() {
		if(admobView != null)
			admobView.hide();
	}
	
	public void removeADMob() {
		if (admobView != null) {
			parentLayout.removeView(admobView);
			admobView = null;
		}
	}
	
	public void showADMob() {
		// While a campaign customization is active and ads are not to be kept, nothing happens.
		// Otherwise the banner is created if missing, or shown if hidden.
		if (SpecialCampaignManager.getInstance().isCustomizationActivated() && !SpecialCampaignManager.getInstance().isKeepAdvEnabled()) {
		} else if (admobView == null) {
			addAdvView();
		} else if (!admobView.isShowing()) {
			admobView.show();
		}
	}
	
	public void setImageFetcher(ImageFetcher _imageFetcher) {
		mImageFetcher = _imageFetcher;
	}
	
	public ImageFetcher getImageFetcher() {
		return mImageFetcher;
	}
	
	public void addAdvView() {
		// The same condition as in showADMob, stated the other way round. Any old banner is
		// detached before a new one replaces it, so two are never attached.
		if (!SpecialCampaignManager.getInstance().isCustomizationActivated() || SpecialCampaignManager.getInstance().isKeepAdvEnabled()) {
			if (admobView != null) {
				parentLayout.removeView(admobView);
			}
			admobView = new AdvView(context);
			// Laid out as 330x60 with its anchor point at (150,0).
			parentLayout.addView(admobView, new CustomLayout.CustomLayoutParams(new Point(150,0), 330, 60));
		}
	}
	
	/**
	 * Check if AdMob is visible
	 * @return true if ADMob is visible, false otherwise
	 */
	public boolean adMobIsVisible() {
		return adMobVisible;
	}
	
	/**
	 * Set the state of the admob 
	 * @param adMobVisible
	 */
	public void setAdMobVisible(boolean adMobVisible) {
		this.adMobVisible = adMobVisible;
	}
	
	/**
	 * Reload the background image and present a new home view
	 */
	public void reloadBackground() {
		
		parentLayout.removeView(backgroundImageView);
		backgroundImageView.setImageResource(R.drawable.background, "back_fondo");
		// Re-inserted at index 0, so the refreshed background stays behind every other child.
		parentLayout.addView(backgroundImageView, 0, new CustomLayout.CustomLayoutParams(240,160,480,320, true));
		
		HomeView home = new HomeView(context);
		// Slides the new home view in as a forward transition with the pending delay.
		presentViewGroup(home);
	    
	}
	
	public void showSpecialCampaign() {
		
		SpecialCampaignManager.getInstance().registerViewEvent();
		
		// Drops the banner unless the campaign keeps ads enabled.
		if(!SpecialCampaignManager.getInstance().isKeepAdvEnabled()) {			
			removeADMob();
		}
		
		// The full-screen transition image is added last and re-raised after each transition, so
		// it covers the home view that reloadBackground brings in beneath it.
		transitionImage = new SpecialImageView(context);
		transitionImage.setImageResource(0, "transition");
		transitionImage.setScaleType(ImageView.ScaleType.FIT_XY);	
		parentLayout.addView(transitionImage, new CustomLayout.CustomLayoutParams(240,160,480,320, true));
		
		// After 200 ms the image falls from 320 px above to 20 px below over 400 ms. A 300 ms step
		// then moves it from 20 down to -20, leaving a net offset of 0, and fill-after holds it.
		AnimationSet setIn = new AnimationSet(true);
		setIn.setStartOffset(200);
		setIn.setFillAfter(true);
		
		setIn.setAnimationListener(new AnimationListener() {			
			@Override
			public void onAnimationStart(Animation animation) {}			
			@Override
			public void onAnimationRepeat(Animation animation) {}			
			@Override
			public void onAnimationEnd(Animation animation) {
				
				// Swaps the background and the home view while the image still covers the screen,
				// then keeps the image up for 4000 ms.
				reloadBackground();
				
				final Timer timerHide = new Timer();
				timerHide.schedule(new TimerTask() {					
					@Override
					public void run() {
						// Its only task: the timer's thread ends with it.
						timerHide.cancel();
						// TimerTask runs on the timer's own thread, so the view work is posted to
						// the main looper.
						Handler h = new Handler(context. getMainLooper());
						h.post(new Runnable() {							
							@Override
							public void run() {
								hideSpecialCampaignTransition();
							}
						});
					}
				}, 4000);
			}
		});

		Animation in = new TranslateAnimation(0, 0, -320, 20);
		in.setInterpolator(new AccelerateInterpolator());
		in.setDuration(400);
		setIn.addAnimation(in);

		Animation out = new TranslateAnimation(0, 0, 20, -20);
		out.setInterpolator(new DecelerateInterpolator());
		out.setStartOffset(400);
		out.setDuration(300);
		setIn.addAnimation(out);
		
		transitionImage.startAnimation(setIn);
		
	}
	
	/**
	 * After 200 ms the image rises 320 px over 600 ms and is held off-screen. 500 ms after that it
	 * is detached and the field cleared, which stops onAnimationEnd from raising it again.
	 * Requires transitionImage to be non-null.
	 */
	private void hideSpecialCampaignTransition() {
		
		TranslateAnimation animation = null;
		animation = new TranslateAnimation(0,0,0,-320);
		animation.setInterpolator(new AccelerateInterpolator());
		animation.setStartOffset(200);
		animation.setDuration(600);
		animation.setFillAfter(true);

		animation.setAnimationListener(new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {}
			
			@Override
			public void onAnimationRepeat(Animation animation) {}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				
				final Timer timerExit = new Timer();
				timerExit.schedule(new TimerTask() {
					
					@Override
					public void run() {
						// Only one task is scheduled, so cancelling ends the timer's thread. Views
						// are again touched only through the main-looper handler.
						timerExit.cancel();
						Handler h = new Handler(context. getMainLooper());
						h.post(new Runnable() {							
							@Override
							public void run() {								
								parentLayout.removeView(transitionImage);
								transitionImage = null;
							}
						});
					}
				}, 500);
			}
		});

		transitionImage.startAnimation(animation);
		
	}
	
}
