/*
 * Draws a race-style track for an online match. One ProgressPlayer marker per MatchManager online
 * player slides a step right on each forwardPlayer call, and a fill bar follows the leader. The
 * number of steps is categories times letters, read once in the constructor, so MatchManager must
 * be filled first and the context must be a MainActivity. Each marker keeps its own position,
 * firstPlayer holds the leader, and the callback gets the winner once the leader reaches the last
 * step.
 */
package com.calrolin.ncc2.onlinemodules;

import android.content.Context;
import android.graphics.Point;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.calrolin.bdarenaconnector.data.BDArenaPlayerData;
import com.calrolin.ncc2.CustomLayout;
import com.calrolin.ncc2.MainActivity;
import com.calrolin.ncc2.matchmanager.MatchManager;
import com.calrolin.ncc2lite.R;

import java.util.ArrayList;

public class ProgressMultiplayer extends CustomLayout {
	private CustomLayout progressContainer, progressBar, progressBack;
	private ImageView progressBackground;
	private ArrayList<ProgressPlayer> progressPlayers;
	private TranslateAnimation movePlayerAnimation;
	private AlphaAnimation hideLeavePlayerAnimation;
	private ArrayList<BDArenaPlayerData> playersInMatch;
	/**
	 * Total steps in the race, categories times letters. forward_width is the fill width per step,
	 * found by integer division, so 168 px over 12 steps gives 14.
	 */
	private int maxPosition = 0;
	private int forward_width = 0;
	private int firstPosition = 0;
	private ProgressPlayer firstPlayer = null;
	private ProgressMultiplayerCallback progressCallback;
	private MatchManager matchManager;

	public ProgressMultiplayer(Context context, ProgressMultiplayerCallback callback){
		super(context, true);
		progressCallback = callback;
		matchManager = ((MainActivity)context).matchManager;
		progressPlayers = new ArrayList<ProgressPlayer>();
		progressContainer = new CustomLayout(context, true);
		progressBack = new CustomLayout(context, true);
		progressBack.setBackgroundResource(R.drawable.progress_bar_back);
		progressContainer.addView(progressBack, new CustomLayoutParams(new Point(0,0),170,24));
		progressBar = new CustomLayout(context, true);
		progressBackground = new ImageView(context);
		progressBackground.setImageResource(R.drawable.progress_bar_fill);
		progressBackground.setScaleType(ImageView.ScaleType.FIT_XY);
		progressBar.addView(progressBackground, new CustomLayoutParams(new Point(0, 0), 168, 22));
		progressContainer.addView(progressBar, new CustomLayoutParams(new Point(3,0),0,22));
		addView(progressContainer, new CustomLayoutParams(new Point(0,40), 480, 70));
		
		int numCategories = matchManager.matchCategories.size();
		int numLetters = matchManager.matchLetters.size();
		playersInMatch = matchManager.onlinePlayers;
		maxPosition = numCategories*numLetters;
		forward_width = 168/maxPosition;//tutto il progress diviso il numero di passaggi intermedi
		
		for(int i=0; i<playersInMatch.size(); i++){
			BDArenaPlayerData player = playersInMatch.get(i);
			ProgressPlayer progressPlayer = new ProgressPlayer(context, player);
			progressPlayer.setFirst(false);
			progressPlayers.add(progressPlayer);
			// Markers sit at x -233 while the arrow inside each is at x 233, so every arrow starts
			// on the track's left edge. setFirst(false) puts them all in the small non-leader
			// state.
			addView(progressPlayer, new CustomLayoutParams(new Point(-233,5), 480,40));	
		}
	}

	
	public void forwardPlayer(int playerAUID){
		ProgressPlayer forwardedPlayer = null;
		for(int i=0; i<progressPlayers.size(); i++){
			if(progressPlayers.get(i).getPlayerData().getAuid()==playerAUID){
				forwardedPlayer = progressPlayers.get(i);
				break;
			}
		}
		if(forwardedPlayer != null){
			
			// The arrow slides from where its last move left it to the new step, landing 5 px left
			// of the step boundary. For example, with 14 px steps, moving from step 2 to 3 goes
			// from 23 to 37; the first move starts at 0.
			int initX = forwardedPlayer.position == 0 ? 0 : forwardedPlayer.position*forward_width-5;
			forwardedPlayer.position++;
			int finalX = forwardedPlayer.position*forward_width-5;
			boolean isFirstPlayerForward = false;
			// Ties go to the mover, so the latest to reach the top step leads, and bringToFront
			// draws its arrow over the others.
			if(firstPlayer==null || forwardedPlayer.position>=firstPlayer.position){
				if(!forwardedPlayer.isFirst){
					if(firstPlayer!=null){
						firstPlayer.setFirst(false);
					}
					forwardedPlayer.bringToFront();
					forwardedPlayer.setFirst(true);
				}
				firstPlayer = forwardedPlayer;
				isFirstPlayerForward = true;
			}

			movePlayerAnimation = new TranslateAnimation(Animation.ABSOLUTE, initX, Animation.ABSOLUTE, finalX, Animation.RELATIVE_TO_SELF, 0.f, Animation.RELATIVE_TO_SELF, 0.f); 
			movePlayerAnimation.setDuration(300); 
			movePlayerAnimation.setRepeatCount(0); 
			// The marker's layout never moves; fillAfter keeps it drawn at finalX, which is why
			// initX is rebuilt from position on each call.
			movePlayerAnimation.setFillAfter(true); 
			movePlayerAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
			// Only a leader's move resizes the bar, and only after its 300 ms slide ends, so the
			// bar and the end check lag behind the arrow.
			if(isFirstPlayerForward){
				movePlayerAnimation.setAnimationListener(new Animation.AnimationListener(){
					@Override
					public void onAnimationEnd(Animation animation) {
						forwardFirst();
					}
					@Override
					public void onAnimationRepeat(Animation animation) {}
					@Override
					public void onAnimationStart(Animation animation) {}
				});
			}
			forwardedPlayer.startAnimation(movePlayerAnimation);
		}
	}
	
	public void playerLeaveMatch(int playerAUID){
		ProgressPlayer leavePlayer = null;
		for(int i=0; i<progressPlayers.size(); i++){
			if(progressPlayers.get(i).getPlayerData().getAuid()==playerAUID){
				// The player is removed from the list before the leader is recomputed, so it
				// cannot be chosen again. Its view stays attached and is only faded out with
				// fillAfter.
				leavePlayer = progressPlayers.remove(i);
				break;
			}
		}
		if(leavePlayer != null){
			if(leavePlayer.isFirst)
				updateFirstPlayer();
			
			hideLeavePlayerAnimation = new AlphaAnimation(1,0);
			hideLeavePlayerAnimation.setDuration(300);
			hideLeavePlayerAnimation.setFillAfter(true);
			leavePlayer.startAnimation(hideLeavePlayerAnimation);
		}
	}
	
	private void updateFirstPlayer(){
		// This is a local, not the step-total field. Because the test is >=, the last marker in
		// list order among those tied at the highest step becomes leader.
		int maxPosition = 0;
		for(int i=0; i<progressPlayers.size(); i++){
			if(progressPlayers.get(i).position >= maxPosition){
				maxPosition = progressPlayers.get(i).position;
				this.firstPlayer = progressPlayers.get(i);
			}
		}
		// The new leader takes the leader effect of the one who left.
		if(!firstPlayer.isFirst){
			firstPlayer.bringToFront();
			firstPlayer.setFirst(true);
		}
		// Applied at once, without animation, so the bar may shrink to the new leader's step.
		forwardFirst();
	}
	
	private void forwardFirst(){
		firstPosition = firstPlayer.position;
		// For example, step 5 with 14 px steps gives a 70 px bar, while step 12 of 12 fills all
		// 168 px and reports the winner.
		progressBar.setLayoutParams(new CustomLayoutParams(new Point(3,0),firstPosition*forward_width,22));
		if(firstPosition == maxPosition)
			progressCallback.onProgressEnd(firstPlayer.getPlayerData());
	}
}
