/*
 * Shows one player's profile card as an overlay, with a button to block or unblock that player and
 * a list of every blocked player. The constructor builds the views, registers an Observer with the
 * arena connector, fills the list with placeholder rows from BlacklistInfo, and then asks the
 * connector for those players' data. The Observer later writes nickname, icon and info into the
 * matching rows. BlacklistInfo, the userBlocked rows and the header button are kept in step by
 * updateForAdd, updateForRemove and removeFromList. Closing, by the close icon or by back,
 * unregisters the Observer before the view is removed.
 */
package com.calrolin.ncc2.chat.ui;

import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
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
import com.calrolin.ncc2.ui.utils.ImageFetcher;
import com.calrolin.ncc2.utils.AlertCallbackInterface;
import com.calrolin.ncc2.utils.AlertViewButtonInterface;
import com.calrolin.ncc2.utils.AlertViewCustom;
import com.calrolin.ncc2.utils.BlacklistInfo;
import com.calrolin.ncc2lite.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Serves as the click listener of the close icon and as the ViewBinder of the blocked-player rows;
 * the alert and item-click callbacks have empty bodies.
 */
public class UserInfoDialog extends CustomLayout implements View.OnClickListener,AlertViewButtonInterface,
        AlertCallbackInterface, SimpleAdapter.ViewBinder,AdapterView.OnItemClickListener {

	// -------------------------------------------------------------------------
    // ------------------------- VARIABLES -------------------------------------
    // -------------------------------------------------------------------------
    
    public AlertViewCustom failedAlert;
    private boolean isAlertShown;
    /**
     * Created on the constructing thread, so the runnables posted by updateForAdd and
     * updateForRemove run later on that thread's looper, after the current call has returned.
     */
    private Handler handler = new Handler();
    private Observer observer;
    /**
     * Row layout of the shown player's own list entry, captured in setViewValue when that row is
     * bound. OnRemoveFromList(int) reads it to animate that row out; while no such row has been
     * bound it stays null, and removal then happens without animation.
     */
    private RelativeLayout parentView;
    
	//USER INFO
    private BDArenaPlayerData playerdata;
    private TextView nickname,info;
    private BDRoundedImageView imageView;
    
    //BACKGROUND
    private CustomLayout userInfoBackground;
    public CustomLayout viewContainer;
    private ImageView userInfoCloseButton;
   
    /**
     * Backing data of the list adapter: one map per blocked player, keyed nickname, icon, info and
     * blockedauid. The adapter holds this same list, so each change is followed by
     * notifyDataSetChanged.
     */
    private ArrayList<HashMap<String,Object>> userBlocked;

    private ListView listView;
    private ImageView block_unblockButton;
    
    // -------------------------------------------------------------------------
    // ------------------------- LIFE CYCLE ------------------------------------
    // -------------------------------------------------------------------------

    public UserInfoDialog(Context context,BDArenaPlayerData playerdata) {
        super(context);
        this.playerdata = playerdata;
        
        //BACKGROUND
		userInfoBackground = new CustomLayout(context,true); 
		userInfoBackground.setBackgroundResource(R.drawable.alertviewcustom_base_bg);
		// A clickable background consumes taps on the shaded area, so they don't reach the views
		// beneath the dialog.
		userInfoBackground.setClickable(true); 
		
		viewContainer = new CustomLayout(context,true);

		userInfoCloseButton = new ImageView(context);
		userInfoCloseButton.setImageResource(R.drawable.x_icon);
		userInfoCloseButton.setOnClickListener(this);
		viewContainer.addView(userInfoCloseButton,new CustomLayoutParams(new Point(305,20),30,30));

		//BORDER ROUND IMAGE  
		imageView = new BDRoundedImageView(getContext());
        viewContainer.addView(imageView,new CustomLayoutParams(new Point(20,20),70,70));
        
        //USER INFO
        nickname = new TextView(context);
        nickname.setText(playerdata.getNickname());
        nickname.setTypeface(((MainActivity) context).getApplicationFont());         
        nickname.setTextColor(context.getResources().getColor(R.color.dark_brown));
        nickname.setTextSize(20);
        nickname.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        nickname.setSingleLine();
        nickname.setId(R.id.ad_title_tv);
        nickname.setPadding(15, 10, 15, 10);
        viewContainer.addView(nickname,new CustomLayoutParams(new Point(80,10),200,60));
        
        info = new TextView(context);
        // Unregistered players get an empty line. Otherwise the age is joined with a word picked
        // by the gender's first letter; for example, age 25 with gender "M" gives "25 ANNI, UOMO".
        if(playerdata.isRegistered()){
           if(playerdata.getGender().startsWith("M")){
        	    info.setText(playerdata.getAge()+" ANNI, UOMO");
           }
           else{
           	   info.setText(playerdata.getAge()+" ANNI, DONNA");
           }
        }
        else{
        	info.setText("");
        }
        info.setTypeface(((MainActivity) context).getApplicationFont());
        info.setTextColor(context.getResources().getColor(R.color.light_brown));
        info.setTextSize(16);
        info.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        info.setSingleLine();
        info.setId(R.id.ad_description_tv);
        info.setPadding(15, 10, 15, 10);
        viewContainer.addView(info,new CustomLayoutParams(new Point(80,30),200,60));
        
        //BLOCK ICON
        block_unblockButton = new ImageView(context);
		viewContainer.addView(block_unblockButton,new CustomLayoutParams(new Point(100,70),160,50));
        
        //LISTVIEW        
		listView = new ListView(getContext());
		listView.setCacheColorHint(0);
		listView.setBackgroundResource(R.drawable.border_color);
		listView.setClickable(true);
		listView.setDividerHeight(0);
		listView.setSelector(android.R.color.transparent);
		// The list must exist before the adapter is built, because SimpleAdapter keeps a reference
		// to it rather than a snapshot.
		userBlocked = new ArrayList<HashMap<String,Object>>();	
		
        // Keys and ids pair by position: nickname goes to player_nickname, icon to player_icon,
        // info to player_info, and blockedauid to blockIcon.
        String[] keys = {"nickname","icon","info","blockedauid"};
        int[] ids = {R.id.player_nickname,R.id.player_icon,R.id.player_info,R.id.blockIcon};	
        SimpleAdapter adapter = new SimpleAdapter(getContext(), userBlocked, R.layout.info_table_player_with_block, keys, ids);
		adapter.setViewBinder(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

        viewContainer.addView(listView,new CustomLayoutParams(new Point(15,120),315,150));
        viewContainer.setBackgroundResource(R.drawable.alert_custom_back_big);

        addView(userInfoBackground,new CustomLayoutParams(240, 160, 480,320, true));
        addView(viewContainer,new CustomLayoutParams(240, 160, 350,285));
		
        //LOAD AVATAR IMAGE
		getImageFetcher().loadImage(playerdata.getAvatarImageThumb(), imageView);
		
		//ADD OBSERVER
		BDArenaConnector.getInstance().registerEventsObserver(getObserver());
		
		//FILL LIST FROM BLACKLIST
		updateListByAuids();
    
        //CHECK IF USER IS IN BLACKLIST
        if (BlacklistInfo.contains(playerdata.getAuid())) {
       	     updateForRemove();
       	} 
       	else {
       	     updateForAdd();
        }
        //UPDATE INFO'S BLOCKED USERS
        BDArenaConnector.getInstance().getDataForPlayersWithAuid(BlacklistInfo.getBlockedAuids());

    }

	
    private void updateListByAuids(){
    	// Copies the blocked ids into an indexable list. Each id becomes one "????" row with a
    	// null icon and empty info, until the Observer replaces those values.
    	ArrayList<Integer> blockedAuids = new ArrayList<Integer>(BlacklistInfo.getBlockedAuids());
         
    	for(int i=0;i<blockedAuids.size();i++){
    		HashMap<String,Object> player = new HashMap<String,Object>();
    		player.put("nickname", "????");
    		player.put("icon", null);
    		player.put("info", "");
    		player.put("blockedauid", blockedAuids.get(i));
    		userBlocked.add(player);
    		
    	}
    	((SimpleAdapter)listView.getAdapter()).notifyDataSetChanged();
    	
    }
    /**
     * Creates the Observer lazily and reuses it, so registerEventsObserver and
     * unregisterEventsObserver receive the same instance.
     */
    private Observer getObserver(){
    	if(observer == null){
    	    observer = new Observer();
    	}
    	return observer;
    }
    private void updateForAdd(){
		// Sets the image, the add listener and the enabled state together in one posted runnable,
		// so the button never shows the block image with the old listener.
		handler.post(new Runnable(){
			public void run(){
				block_unblockButton.setImageResource(R.drawable.block_user_block_button);
				block_unblockButton.setOnClickListener(new OnAddToList());
				block_unblockButton.setEnabled(true);
			}
		});
	}
   
	private void updateForRemove(){
		handler.post(new Runnable(){
			public void run(){
			    block_unblockButton.setImageResource(R.drawable.block_user_unlock_button);
			    // OnRemoveFromList(int) is built inside the runnable, so it picks up parentView as
			    // it is when the runnable runs, not when updateForRemove was called.
			    block_unblockButton.setOnClickListener(new OnRemoveFromList(playerdata.getAuid()));
			    block_unblockButton.setEnabled(true);
			}
		});
	}
	// -------------------------------------------------------------------------
    // ----------------------------- OTHERS ------------------------------------
    // -------------------------------------------------------------------------
    public boolean isAlertShown() {
        return isAlertShown;
    }

    @Override
    public void hideAlertEnd(AlertViewCustom alert) {
        //Do nothing
    }

	@Override
	public void onAlertButtonClick(AlertViewCustom alert, int btnIndex) {
		//Do nothing
	}
	
	// -------------------------------------------------------------------------
    // ----------------------------- ACTIONS -----------------------------------
    // -------------------------------------------------------------------------
	
	
	///ON CLICK////////////////////////////////////////////////////////////////////////////
	 public void onClick(View v) {
		// Only the close icon uses this listener. The observer is unregistered first, so no data
		// callback touches the list after the view is removed.
		BDArenaConnector.getInstance().unregisterEventsObserver(getObserver());
		getViewGroupManager().removeUserInfoView();

	}
	
	public ImageFetcher getImageFetcher() {
		return ((MainActivity) getContext()).mImageFetcher;
	}
	
    
	//BIND VIEW////////////////////////////////////////////////////////////////////////
	@Override
	public boolean setViewValue(View view, Object data, String textRepresentation) {
		
		// Returning true tells SimpleAdapter this method has bound the view. TextViews only get
		// the app font here and return false, so the adapter still sets their text itself.
		boolean ret = false;
		
		if(view instanceof TextView){
			 ((TextView)view).setTypeface(((MainActivity)getContext()).getApplicationFont());
		}
		else{
			if(view.getId() == R.id.player_icon){
				BDRoundedImageView iconView = (BDRoundedImageView)view;
				getImageFetcher().loadImage(data, iconView);
				ret = true;
			}
			else
				if(view.getId() == R.id.player_nickname){
					TextView nickname = (TextView)view;
					nickname.setText((String) data);
					ret = true;
				}
				else
					if(view.getId() == R.id.player_info){
						TextView info = (TextView)view;
						info.setText((String) data);   	
						ret = true;
					}
					else
						if(view.getId() == R.id.blockIcon){
							ImageView blockImage = (ImageView)view;
							// When the row being bound belongs to the shown player, its parent is
							// remembered so the header's unblock button can animate this same row.
							if(playerdata.getAuid() ==  (Integer) data){
								parentView = (RelativeLayout)blockImage.getParent();
							}
							blockImage.setImageResource(R.drawable.block_user_unlock_cell_button);
							// Every blocked row gets an unblock handler bound to its own parent
							// layout and id, so tapping it slides that row out.
							blockImage.setOnClickListener(new OnRemoveFromList((RelativeLayout)blockImage.getParent(),(Integer)data));
							ret = true;
						}
		}
		return ret;
	}
	
	//ON BACK PRESSED///////////////////////////////////////////////////////////////////////////
	 public void performBack() {
		// Same teardown as the close icon: unregister the observer, then remove the view.
		BDArenaConnector.getInstance().unregisterEventsObserver(getObserver());
		getViewGroupManager().removeUserInfoView();
		
	 }
	
	
	//OBSERVER///////////////////////////////////////////////////////////////////////////////////
	 
	 private class Observer extends BDArenaConnectorAdapter{
		  @Override
			public void arenaConnectorGetPlayersDataSuccessfullyCompletedWithArray(
					List<BDArenaPlayerData> playersData) {
			    // Each row is matched to the returned player with the same auid. Rows with no
			    // match keep their placeholder values, and the list is refreshed once after the
			    // scan.
			    for(int i=0;i<userBlocked.size();i++){
			    	for(int j=0;j<playersData.size();j++){
			    		if(playersData.get(j).getAuid() == (Integer)userBlocked.get(i).get("blockedauid")){
			    			userBlocked.get(i).put("nickname", playersData.get(j).getNickname());
			    			userBlocked.get(i).put("icon", playersData.get(j).getAvatarImageThumb());
			    			if(playersData.get(j).isRegistered()){
		    					if(playersData.get(j).getGender().startsWith("M")){
		            	        	userBlocked.get(i).put("info", playersData.get(j).getAge()+" ANNI, UOMO");
		            	        }
		            	        else{
		            	        	userBlocked.get(i).put("info", playersData.get(j).getAge()+" ANNI, DONNA");
		            	        }
		    				}
		    				else{
		    					userBlocked.get(i).put("info", "");
		    				}
			    			userBlocked.get(i).put("blockedauid", playersData.get(j).getAuid());
			    			// Removing the matched entry from the callback's list shortens later
			    			// inner scans. It also means the caller's list is changed by this
			    			// method.
			    			playersData.remove(j);
			    			break;
			    		}	   		
			    	}
			    }
			    ((SimpleAdapter)listView.getAdapter()).notifyDataSetChanged();
			}
		  
		  @Override
			public void arenaConnectorGetPlayersDataFailedWithError(
					BDArenaError error) {
			//DO NOTHING
			}
	 }
	 
	 class OnAddToList implements View.OnClickListener{
		
		@Override
		public void onClick(View v) {
			// Disabled at once so a second tap can't add the player twice before updateForRemove's
			// runnable swaps in the unblock listener.
			block_unblockButton.setEnabled(false);
			BlacklistInfo.add(getContext(), playerdata.getAuid());
			HashMap<String,Object> player = new HashMap<String,Object>();
			player.put("nickname", playerdata.getNickname()); 
			player.put("icon",playerdata.getAvatarImageThumb());
			if(playerdata.isRegistered()){
    			if(playerdata.getGender().startsWith("M")){
            	    player.put("info", playerdata.getAge()+" ANNI, UOMO");
            	}
            	else{
            	    player.put("info",playerdata.getAge()+" ANNI, DONNA");
            	}
    	    }
			else{
				player.put("info","");
			}
		    player.put("blockedauid", playerdata.getAuid());
		    // Inserted at index 0 and scrolled to the top, so the new entry is visible right away.
		    // The row's parent is not known until setViewValue binds it.
		    userBlocked.add(0,player);
		    ((SimpleAdapter)listView.getAdapter()).notifyDataSetChanged();
		    listView.scrollTo(0, 0);
		    updateForRemove();
		}
		
	 }
	
	 class OnRemoveFromList implements View.OnClickListener{
		 
		private int auid;
		private RelativeLayout parent;
		
		public OnRemoveFromList(RelativeLayout parent,int auid){
			this.auid = auid;
		    this.parent = parent;
		}
		/**
		 * Takes its parent from parentView, which is null unless the shown player's row has
		 * already been bound.
		 */
		public OnRemoveFromList(int auid){
			this.auid = auid;
			this.parent = parentView;
		}
			
		@Override
		public void onClick(View v) {
			// Disables the header button only when the shown player is removed: updateForAdd
			// enables it again once that player's row is gone.
			if(auid == playerdata.getAuid())
				block_unblockButton.setEnabled(false);
			BlacklistInfo.remove(getContext(), auid);
			removeFromList(parent, auid);
		}
		
	 }
	 
	 //REMOVE USER FROM BLACKLIST
	 public void removeFromList(RelativeLayout parent,final int auid){

		 // With no row to animate, the entry is removed and the list refreshed at once. If it was
		 // the shown player, the header button goes back to "block".
		 if(parent == null){ 
			    	for(int i=0 ; i < userBlocked.size();i++){
					  	if((Integer)userBlocked.get(i).get("blockedauid")==auid){
					  		userBlocked.remove(i);
					  		break;
					  	}
				    }
				    ((SimpleAdapter)listView.getAdapter()).notifyDataSetChanged();
				    if(auid == playerdata.getAuid()){
				    	updateForAdd();
				    } 
			 return;
		 }
		    // With a row to animate, the entry is removed only when the slide-out ends. The row's
		    // data therefore stays in userBlocked while the animation plays.
		    Animation slideOutAnim = AnimationUtils.loadAnimation(getContext(),R.anim.slide_out_fadeout_to_left);
	        
			slideOutAnim.setAnimationListener(new Animation.AnimationListener() {
	            public void onAnimationStart(Animation animation) {
				                		
			    }

				public void onAnimationRepeat(Animation animation) {
					//not implemented
				}

				public void onAnimationEnd(Animation animation) {
				    // Searches by id rather than position, because other rows may have been added
				    // or removed while the animation ran; only the first matching row is removed.
				    for(int i=0 ; i < userBlocked.size();i++){
					  	if((Integer)userBlocked.get(i).get("blockedauid")==auid){
					  		userBlocked.remove(i);
					  		break;
					  	}
				    }
				    ((SimpleAdapter)listView.getAdapter()).notifyDataSetChanged();
				    if(auid == playerdata.getAuid()){
				    	updateForAdd();
				    } 
				    
				}
	        });

	        parent.startAnimation(slideOutAnim);
		}

	 /**
	  * Row taps are left unhandled; the unblock action comes from each row's block icon listener.
	  */
	 @Override
	 public void onItemClick(AdapterView<?> parent,View view,int position,long id){
	 }

}
