/*
 * Shows a dialog listing blocked players, each row with an avatar, nickname, info line and an
 * unblock button. The constructor builds the layout, adds a placeholder row for every blocked
 * auid, registers an observer with BDArenaConnector, and then requests player data, which the
 * observer uses to fill in the rows. Rows live in userBlocked as maps keyed by the adapter's keys,
 * and every change to it is followed by notifyDataSetChanged. Tapping a row's unblock icon removes
 * the auid from BlacklistInfo at once and drops the row after a slide-out animation. Closing or
 * going back unregisters the observer before the view is removed.
 */
package com.calrolin.ncc2.chat.ui;

import android.content.Context;
import android.graphics.Point;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.calrolin.bdarenaconnector.BDArenaConnector;
import com.calrolin.bdarenaconnector.core.BDArenaConnectorAdapter;
import com.calrolin.bdarenaconnector.data.BDArenaPlayerData;
import com.calrolin.bdarenaconnector.exception.BDArenaError;
import com.calrolin.bdarenaconnector.ui.BDRoundedImageView;
import com.calrolin.ncc2.CustomLayout;
import com.calrolin.ncc2.MainActivity;
import com.calrolin.ncc2.resultsmodules.CustomSimpleAdapter;
import com.calrolin.ncc2.ui.utils.ImageFetcher;
import com.calrolin.ncc2.utils.AlertCallbackInterface;
import com.calrolin.ncc2.utils.AlertViewButtonInterface;
import com.calrolin.ncc2.utils.AlertViewCustom;
import com.calrolin.ncc2.utils.BlacklistInfo;
import com.calrolin.ncc2lite.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BlackListDialog extends CustomLayout implements View.OnClickListener, AlertViewButtonInterface, AlertCallbackInterface, SimpleAdapter.ViewBinder {
	
	private Observer observer;
	private CustomLayout blacklistBackground;
	private boolean isAlertShown;
	public CustomLayout viewContainer;
	private ImageView backgroundBlacklist;
	private TextView title;
	private ListView listView;
	/**
	 * Backing data for the adapter: each map holds "nickname", "icon", "info" and "blockedauid".
	 * The adapter reads it directly, so edits need a notifyDataSetChanged call to show.
	 */
	private ArrayList<HashMap<String, Object>> userBlocked;
	public AlertViewCustom failedAlert;
	private ImageView blacklistCloseButton;
	
	public BlackListDialog(Context context, String _title)
	{
		super(context);
		blacklistBackground = new CustomLayout(context, true);
		blacklistBackground.setBackgroundResource(R.drawable.alertviewcustom_base_bg);
		blacklistBackground.setClickable(true);
		viewContainer = new CustomLayout(context, true);
		blacklistCloseButton = new ImageView(context);
		blacklistCloseButton.setImageResource(R.drawable.x_icon);
		blacklistCloseButton.setOnClickListener(this);
		viewContainer.addView(blacklistCloseButton, new CustomLayout.CustomLayoutParams(new Point(305, 20), 30, 30));
		
		title = new TextView(context);
		title.setText(_title);
		
        title.setTypeface(((MainActivity)context).getApplicationFont());
		title.setTextColor(context.getResources().getColor(R.color.dark_brown));
		title.setTextSize(16);
		title.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		title.setSingleLine();
		title.setId(R.id.ad_title_tv);
		title.setPadding(15, 10, 15, 10);
		viewContainer.addView(title, new CustomLayout.CustomLayoutParams(new Point(0, 10), 260, 60));
		
		listView = new ListView(context);
		listView.setBackgroundResource(R.drawable.border_color);
		listView.setCacheColorHint(0x00000000);
		listView.setClickable(false);
		listView.setDividerHeight(0);
		userBlocked = new ArrayList<HashMap<String, Object>>();
		String[] keys = {"nickname", "icon", "info", "blockedauid"};
		// Keys and view ids pair up by position, so nickname goes to player_nickname, icon to
		// player_icon, info to player_info and blockedauid to blockIcon.
		CustomSimpleAdapter adapter = new CustomSimpleAdapter(getContext(), userBlocked, R.layout.info_table_player_with_block, keys, new int[] {R.id.player_nickname, R.id.player_icon, R.id.player_info,R.id.blockIcon});
		adapter.setViewBinder(this);
		listView.setAdapter(adapter);
		RelativeLayout.LayoutParams listLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		listLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		listLayoutParams.topMargin = 50;
		viewContainer.addView(listView, new CustomLayout.CustomLayoutParams(new Point(15, 73), 310, 190));
		
		addView(blacklistBackground, new CustomLayout.CustomLayoutParams(240, 160, 480, 320, true));
		viewContainer.setBackgroundResource(R.drawable.alert_custom_back_big);
		addView(viewContainer, new CustomLayout.CustomLayoutParams(new Point(65, 15), 350, 285));
		// The observer is registered before the request below, so the success or failure callback
		// for that request reaches this dialog.
		BDArenaConnector.getInstance().registerEventsObserver(getObserver());
		// Placeholder rows are added first so the success callback has rows to match players
		// against.
		updateListByAuids();
		BDArenaConnector.getInstance().getDataForPlayersWithAuid(BlacklistInfo.getBlockedAuids());
	}
	
	
	/**
	 * Appends one placeholder row per blocked auid, with nickname "????", a null icon and empty
	 * info, in the order BlacklistInfo returns them. It appends without clearing, so a second call
	 * would duplicate every row.
	 */
	private void updateListByAuids() {
		ArrayList<Integer> blockedAuids =new ArrayList<Integer>(BlacklistInfo.getBlockedAuids());
        for (int i = 0; i < blockedAuids.size(); i++)
    	{
        	HashMap<String, Object> user = new HashMap<String, Object>();
        	user.put("nickname", "????");
        	user.put("icon",null);
        	user.put("info", "");
        	user.put("blockedauid", blockedAuids.get(i));
        	userBlocked.add(user);
    	}
        ((SimpleAdapter)listView.getAdapter()).notifyDataSetChanged();
	}
	
	/**
	 * Creates the observer lazily and then reuses it, so register and unregister always get the
	 * same instance.
	 */
	private Observer getObserver()
	{
		if (observer == null)
		{
			observer = new Observer();
		}
		return observer;
	}
	
	public boolean isAlertShown()
	{
		return isAlertShown;
	}
	
	public void hideAlertEnd(AlertViewCustom alertView)
	{
		
	}
	
	/**
	 * Reacts only to button 0 of the error alert, and only while it is shown. It sets this dialog
	 * as the alert's callback and then hides the alert.
	 */
	public void onAlertButtonClick(AlertViewCustom alertView, int buttonIndex) 
	{
		if(alertView == failedAlert)
		{
			if (buttonIndex == 0 && failedAlert.isAlertShown())
			{
				failedAlert.setAlertCallback(this);
				failedAlert.hide();
			}
		}
	}
	
	/**
	 * Only the close button uses this listener. The observer is unregistered first, so no data
	 * callbacks arrive after the view is removed.
	 */
	public void onClick(View v)
	{
		BDArenaConnector.getInstance().unregisterEventsObserver(getObserver());
		getViewGroupManager().removeBlacklistView();
	}
	
	private class Observer extends BDArenaConnectorAdapter {

		
		@Override
		public void arenaConnectorGetPlayersDataSuccessfullyCompletedWithArray(List<BDArenaPlayerData> players)
		{
			// For each row, this finds the first player with the same auid and copies in the
			// nickname, thumbnail and info. The matched player is then removed from the passed
			// list, so later rows scan fewer entries. If two rows share an auid, only the first of
			// them is filled.
			for (int i = 0; i < userBlocked.size(); i++) {
				for (int j = 0; j < players.size(); j++) {
					if(players.get(j).getAuid() == (Integer)userBlocked.get(i).get("blockedauid")){
						userBlocked.get(i).put("nickname", players.get(j).getNickname());
						userBlocked.get(i).put("icon", players.get(j).getAvatarImageThumb());
						// Age and gender are shown only for registered players; a gender starting
						// with "M" selects the first label. Unregistered players get empty info.
						if(players.get(j).isRegistered()){
							if(players.get(j).getGender().startsWith("M")){
								userBlocked.get(i).put("info", players.get(j).getAge()+" ANNI, UOMO");
							}else {
								userBlocked.get(i).put("info", players.get(j).getAge()+" ANNI, DONNA");
							}
						}else {
							userBlocked.get(i).put("info", "");
						}
						userBlocked.get(i).put("blockedauid", players.get(j).getAuid());
						players.remove(j);
						break;
					}
				}    		
			}
			((SimpleAdapter)listView.getAdapter()).notifyDataSetChanged();
		}
		
		@Override
		public void arenaConnectorGetPlayersDataFailedWithError(BDArenaError error){
			// A new alert is built on each failure and stored in failedAlert, so
			// onAlertButtonClick recognises only the most recent one.
			failedAlert = new AlertViewCustom(getContext(), BlackListDialog.this, "Attenzione", "Si \ufffd verificato un errore ."+error.getDescription(), new String[] {"ok"}, 0, BlackListDialog.this, false);
			failedAlert.show();
			
		}
	}
	public ImageFetcher getImageFetcher() {
		return ((MainActivity)getContext()).mImageFetcher;
	}
	@Override
	public boolean setViewValue(View view, Object data,
			String textRepresentation) {
		// Any TextView gets the application font and returns false, so SimpleAdapter still sets
		// its text itself.
		if (view instanceof TextView){
            ((TextView) view).setTypeface(((MainActivity)getContext()).getApplicationFont());
            return false;
        }
		else if (view.getId()==R.id.player_icon)
		{
			BDRoundedImageView iconView = ((BDRoundedImageView)view);
			getImageFetcher().loadImage(data, iconView);
			return true;
		}
		else if(view.getId()==R.id.player_nickname){
			TextView nickname = ((TextView)view);
			nickname.setText((String)data);
			return true;
		}
		else if(view.getId()==R.id.player_info){
			TextView info = ((TextView)view);
			info.setText((String)data);
			return true;
		}
		else if(view.getId()==R.id.blockIcon){
			ImageView blockIcon = ((ImageView)view);
			blockIcon.setImageResource(R.drawable.block_user_unlock_cell_button);
			blockIcon.setOnClickListener(new OnRemoveFromList((RelativeLayout)blockIcon.getParent(),(Integer)data));
			return true;
		} 
		
		return false;
	}
	
	/**
	 * Does the same as the close button: it unregisters the observer and then removes the view.
	 */
	public void performBack() {
		BDArenaConnector.getInstance().unregisterEventsObserver(getObserver());
		getViewGroupManager().removeBlacklistView();
	}
	
	
	/**
	 * The row stays in userBlocked until the animation ends, so the slide-out plays on real
	 * content. Only then is the first entry with a matching auid removed and the list refreshed.
	 */
	public void removeFromList(RelativeLayout relativeLayout, final int auid) {
		Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_fadeout_to_left);
		animation.setAnimationListener(new Animation.AnimationListener() {
            
            public void onAnimationEnd(Animation animation) {
            	for(int i = 0; i<userBlocked.size();i++){
        			if ((Integer)userBlocked.get(i).get("blockedauid") == auid) {
        				userBlocked.remove(i);
        				break;
        			}	
        		}
            	((SimpleAdapter)listView.getAdapter()).notifyDataSetChanged();
            }
            public void onAnimationRepeat(Animation animation) {
            }
            public void onAnimationStart(Animation animation) {
            }
	    });
		relativeLayout.startAnimation(animation);
	}

	class OnRemoveFromList implements View.OnClickListener
	{
		private RelativeLayout parent;
		private int auid;
		
	    public OnRemoveFromList(RelativeLayout parent, int auid) 
	    {
	        this.auid = auid;
	        this.parent = parent;
	    }
	    
		@Override
		public void onClick(View v) 
		{
			// The auid is removed from the stored blacklist right away, before the animation
			// starts, so the unblock holds even if the dialog closes mid-animation.
			BlacklistInfo.remove(getContext(), auid);
			removeFromList(parent, auid);
		}
	}

}
