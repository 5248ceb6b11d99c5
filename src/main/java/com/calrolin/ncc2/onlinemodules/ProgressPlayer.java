/*
 * One player's marker on the progress track: an arrow, with a distinct image for the local
 * player's AUID, plus a nickname line. ProgressMultiplayer reads and writes the public position
 * and isFirst fields directly and calls setFirst to switch between the leader and non-leader
 * looks. The context must be a MainActivity.
 */
package com.calrolin.ncc2.onlinemodules;

import android.content.Context;
import android.graphics.Point;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrolin.bdarenaconnector.data.BDArenaPlayerData;
import com.calrolin.ncc2.CustomLayout;
import com.calrolin.ncc2.MainActivity;
import com.calrolin.ncc2lite.R;

public class ProgressPlayer extends CustomLayout{
	private BDArenaPlayerData playerData;
	private ImageView arrow;
	private TextView nickname;
	private int myAuid;
	public int position = 0;
	public boolean isFirst = false;
	
	public ProgressPlayer(Context context, BDArenaPlayerData playerData){
		super(context, true);
		this.playerData = playerData;
		this.myAuid = ((MainActivity)context).matchManager.localAuid;
		arrow = new ImageView(context);
		if(myAuid==playerData.getAuid())
			arrow.setImageResource(R.drawable.progress_arrow_self);
		else
			arrow.setImageResource(R.drawable.progress_arrow);
		// At x 233 the arrow's centre is 241, close to the 240 centre of the 480 px nickname row,
		// so the centred name sits above it.
		addView(arrow, new CustomLayoutParams(new Point(233, 20),16,14));
		
		nickname = new TextView(context);
		nickname.setTypeface(((MainActivity)context).getApplicationFont());
		nickname.setTextSize(12);
		nickname.setTextColor(context.getResources().getColor(R.color.dark_red));
		nickname.setText(playerData.getNickname());
		nickname.setPadding(0, 0, 0, 0);
		nickname.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		nickname.setSingleLine();
		nickname.setVisibility(View.GONE);
		addView(nickname, new CustomLayoutParams(new Point(0,5), 480, 15));
	}
	
	public BDArenaPlayerData getPlayerData(){
		return playerData;
	}
	
	/**
	 * Both looks animate over 300 ms and keep their end state through fillAfter. The scale pivot
	 * (8, 7) is the centre of the 16 by 14 arrow in pixels, so the arrow shrinks to 0.6 in place.
	 */
	public void setFirst(boolean isFirst){
		this.isFirst = isFirst;
		if(isFirst){
			AlphaAnimation nickAlphaAnimation = new AlphaAnimation(0,1);
			nickAlphaAnimation.setDuration(300);
			nickAlphaAnimation.setFillAfter(true);
			nickname.startAnimation(nickAlphaAnimation);
			ScaleAnimation arrowScale = new ScaleAnimation(0.6f,1f,0.6f,1f,8,7);
			arrowScale.setFillAfter(true);
			arrowScale.setDuration(300);
			arrow.startAnimation(arrowScale);
		}
		else{
			AlphaAnimation nickAlphaAnimation = new AlphaAnimation(1,0);
			nickAlphaAnimation.setDuration(300);
			nickAlphaAnimation.setFillAfter(true);
			nickname.startAnimation(nickAlphaAnimation);
			ScaleAnimation arrowScale = new ScaleAnimation(1f,0.6f,1f,0.6f,8,7);
			arrowScale.setFillAfter(true);
			arrowScale.setDuration(300);
			arrow.startAnimation(arrowScale);
		}
	}
}
