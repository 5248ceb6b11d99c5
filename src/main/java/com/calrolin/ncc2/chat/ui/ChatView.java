/*
 * Shows a chat panel that starts parked tilted off-screen, builds its widgets one second after a
 * zero-length placement animation, then swings open or closed with 600 ms rotate-and-translate
 * animations over a fading background overlay. Sending passes text to ChatManager and echoes it
 * locally, while addMessageToList feeds a newest-first list of maps that SimpleAdapter renders
 * through setViewValue. The flags chatVisible and keyboardOpened are shared by the click, touch,
 * editor and back-key handlers to decide whether to toggle the panel or the soft keyboard. Methods
 * that touch panel widgets depend on initChatViewContainer having run first.
 */
package com.calrolin.ncc2.chat.ui;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.calrolin.bdarenaconnector.BDArenaConnector;
import com.calrolin.bdarenaconnector.data.BDArenaPlayerData;
import com.calrolin.bdarenaconnector.ui.BDRoundedImageView;
import com.calrolin.ncc2.CustomLayout;
import com.calrolin.ncc2.MainActivity;
import com.calrolin.ncc2.chat.ChatManager;
import com.calrolin.ncc2.ui.utils.ImageFetcher;
import com.calrolin.ncc2lite.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Acts as its own listener for clicks, animation ends, editor actions, list binding and item
 * clicks, and tells sources apart by comparing object identity.
 */
public class ChatView extends CustomLayout implements
		View.OnClickListener ,
		Animation.AnimationListener ,
		TextView.OnEditorActionListener , 
		SimpleAdapter.ViewBinder ,
		AdapterView.OnItemClickListener{

	private static final String TAG = "ChatView";

	/**
	 * chatOpenButton sits outside the animated container; chatBackground is a dimming overlay that
	 * is only attached while the panel is open or closing.
	 */
	private CustomLayout chatOpenButton , chatViewContainer , chatBackground;
	private ListView messagesView;
	/**
	 * chatViewInitialized guards addMessageToList, so messages that arrive before the widgets
	 * exist are dropped.
	 */
	private boolean chatVisible = false , keyboardOpened = false, chatViewInitialized = false;
	private ImageView chatCloseButton , keyboardButton , sendButton , blockUserButton, chatMessageButton;
	/**
	 * onAnimationEnd compares against these fields, so showHideAnimation must be reassigned before
	 * each toggle starts.
	 */
	private AnimationSet initView , showHideAnimation;
	private BlackListDialog blackListDialog;
	/**
	 * Stays null until initialization; index 0 holds the newest message.
	 */
	private ArrayList<HashMap<String,Object>> messages = null;
	private AlphaAnimation animBackground , newMessageAlphaAnimation;
	private TextView connectedClients , connectedNum;

	private EditText textField;
	private Context context;

	private Handler mHandler;

	public ChatView(Context context) {
		super(context);
		this.context = context;
		mHandler = new Handler();
		// Loaded once and replayed on chatMessageButton for every message that arrives while the
		// panel is closed.
		newMessageAlphaAnimation = (AlphaAnimation) AnimationUtils.loadAnimation(context, R.anim.chat_message_animation);
		// Not added to the layout here; showHideChat attaches it on the first open.
		chatBackground = new CustomLayout(context,true);
		chatBackground.setBackgroundResource(R.drawable.alertviewcustom_base_bg);
		chatBackground.setOnClickListener(this);
		chatViewContainer = new CustomLayout(context, true);
		chatOpenButton = new CustomLayout(context, true); 
		addView(chatOpenButton,new CustomLayoutParams(new Point(10,0),40,40));
		chatOpenButton.setOnClickListener(this);
		addView(chatViewContainer,new CustomLayoutParams(new Point(40, 0), 378, 320 ));

		//keyboard button
		keyboardButton = new ImageView(context);
		keyboardButton.setImageResource(R.drawable.chat_keyboard_butt);
		keyboardButton.setVisibility(View.INVISIBLE);
		keyboardButton.setOnClickListener(this);
		// Added to this view rather than the container, so it is not rotated or moved with the
		// panel.
		addView(keyboardButton, new CustomLayoutParams(new Point(415, 290), 49, 30));

		//apro la chat solo quando ho disegnato
		initView = new AnimationSet(true);
		// Zero durations with fillAfter apply the translate and a 25-degree rotation about the
		// absolute pivot (480, 290) at once, leaving the container in its hidden pose.
		TranslateAnimation translate = new TranslateAnimation(0, -435, 0, -39);
		translate.setDuration(0);
		RotateAnimation rotate = new RotateAnimation(0, 25, Animation.ABSOLUTE, 480, Animation.ABSOLUTE, 290);
		rotate.setDuration(0);
		initView.addAnimation(translate);
		initView.addAnimation(rotate);
		initView.setFillAfter(true);
		initView.setAnimationListener(this);

		// The end of this animation triggers the delayed call to initChatViewContainer.
		chatViewContainer.startAnimation(initView);
	}
	
	public ImageFetcher getImageFetcher() {
		// Requires the hosting context to be a MainActivity, otherwise the cast throws.
		return ( ( MainActivity ) getContext() ).mImageFetcher;
	}

	private void initChatViewContainer(){
		// Set before the widgets are built, so a message arriving mid-build would reach a null
		// list.
		chatViewInitialized = true;
		chatViewContainer.setBackgroundResource(R.drawable.chat_paper_background_with_block);
		//chat close button
		chatCloseButton = new ImageView(context);
		chatCloseButton.setImageResource(R.drawable.chat_button_gray);
		chatCloseButton.setOnClickListener(this);
		chatViewContainer.addView(chatCloseButton, new CustomLayoutParams(new Point(328, 280), 40, 30));
		//chat message button
		chatMessageButton = new ImageView(context);
		chatMessageButton.setImageResource(R.drawable.chat_button_color);
		chatMessageButton.setVisibility(View.INVISIBLE);
		chatViewContainer.addView(chatMessageButton, new CustomLayoutParams(new Point(328, 280), 40, 30));
		//block user button
		blockUserButton = new ImageView(context);
		blockUserButton.setImageResource(R.drawable.block_user_unlock_cell_button);
		blockUserButton.setOnClickListener(this);
		blockUserButton.setEnabled(true);
		chatViewContainer.addView(blockUserButton, new CustomLayoutParams(new Point(18,48), 30, 30));


		//recupero il font caricato dal main
		Typeface font = ( (MainActivity) context).getApplicationFont();

		textField = new EditText(context);
		textField.setTypeface(font);
		textField.setTextSize(12);

		textField.setTextColor(context.getResources().getColor(R.color.dark_brown));
		// IME_ACTION_SEND routes the keyboard's action key to onEditorAction; NO_EXTRACT_UI keeps
		// the full-screen landscape editor from covering the panel.
		textField.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_SEND);
		textField.setGravity(Gravity.TOP);
		textField.setSingleLine();
		textField.setCursorVisible(true);
		textField.setBackgroundDrawable(null);
		textField.setPadding(0, 0, 0, 0);
		textField.setOnEditorActionListener(this);
		textField.setClickable(false);
		textField.setHint("<scrivi il tuo messaggio>");
		// While the keyboard is closed, the first touch opens it and consumes the event; once it
		// is open, touches reach the EditText normally.
		textField.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(!keyboardOpened){
					forceShowKeyboard();
					return true;

				}
				return false;
			}
		});
		chatViewContainer.addView(textField, new CustomLayoutParams(new Point(53, 58), 200, 30));
		//send button
		sendButton = new ImageView(context);
		sendButton.setImageResource(R.drawable.chat_send_butt);
		sendButton.setOnClickListener(this);
		// Remains disabled until enableButtons runs at the end of the opening animation.
		sendButton.setEnabled(false);
		chatViewContainer.addView(sendButton, new CustomLayoutParams(new Point(314, 48), 35, 31));

		//messages list
		messagesView = new ListView(context);
		// A cache colour hint of 0 keeps the list background transparent over the paper image
		// while scrolling.
		messagesView.setCacheColorHint(0);
		messagesView.setDividerHeight(0);

		//init chatMessages List for SimpleAdapter
		messages = new ArrayList<HashMap<String, Object>>();
		String[] keys = {"playerData","message"};

		// Keys and ids pair by position: playerData binds to avatar_image and message binds to
		// chat_message_text, both handled in setViewValue.
		SimpleAdapter listMessageAdapter = new SimpleAdapter(context, messages, R.layout.chat_list_item, keys, new int[]{R.id.avatar_image, R.id.chat_message_text});
		listMessageAdapter.setViewBinder(this);
		messagesView.setAdapter(listMessageAdapter);
		messagesView.setOnItemClickListener(this);
		
		chatViewContainer.addView(messagesView, new CustomLayoutParams(new Point(20,83), 330 , 190));

		//Footer for labelsToolbar
		LinearLayout footer = new LinearLayout(context);
		footer.setOrientation(LinearLayout.HORIZONTAL);

		connectedNum = new TextView(context);
		connectedNum.setText("-");
		connectedNum.setTypeface(((MainActivity) context).getApplicationFont());
		connectedNum.setTextColor(context.getResources().getColor(R.color.dark_brown));
		connectedNum.setPadding(10, 0, 0, 0);
		footer.addView(connectedNum);
		connectedClients = new TextView(context);
		connectedClients.setText("giocatore connesso");
		connectedClients.setTypeface(((MainActivity) context).getApplicationFont());
		connectedClients.setTextColor(context.getResources().getColor(R.color.light_brown));
		connectedClients.setPadding(10, 0, 0, 0);
		footer.addView(connectedClients);
		chatViewContainer.addView(footer, new CustomLayoutParams(new Point(25,280), 378, 20));
		// Controls start disabled because the panel is still hidden; the connection starts only
		// after the list exists, so incoming messages can be shown.
		disableButtons();
		ChatManager.getInstance().startConnection();
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		if(animation == initView ){
			// With a 1000 ms total and a 1000 ms interval, only onFinish does work, building the
			// panel one second after placement.
			new CountDownTimer( 1000, 1000 ) {

				@Override
				public void onTick(long millisUntilFinished) {
				}

				@Override
				public void onFinish() {
					initChatViewContainer();

				}
			}.start();
		}
		else if(animation == showHideAnimation){
			// After opening, the keyboard button is raised above the container and the controls
			// become usable; after closing, only the open button's listener is restored.
			if(chatVisible){
				keyboardButton.bringToFront();	//metto in primo piano
				keyboardButton.setVisibility(View.VISIBLE);
				enableButtons();
			}	
			else
				enableOpenButtons();
		}
		else if(animation == animBackground){
			// The removal is deferred past the callback, and chatVisible is checked again when it
			// runs, so an open that starts in between keeps the overlay attached.
			mHandler.post( new Runnable() {

				@Override
				public void run() {
					if(!chatVisible)
						removeView(chatBackground); 		                  

				}
			} );
		}
	}

	/**
	 * For example, 1 gives "1 giocatore connesso", while 0 or 5 give the plural label.
	 */
	public void setPlayersNum(int playersNum){
		connectedNum.setText("" + playersNum);
		if(playersNum == 1)
			connectedClients.setText("giocatore connesso");
		else
			connectedClients.setText("giocatori connessi");

	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	@Override
	public void onAnimationStart(Animation animation) {

	}

	/**
	 * Builds a fresh animation set on each call; chatVisible flips at the start, and the open
	 * button is detached until onAnimationEnd, so a second toggle cannot start mid-animation.
	 */
	public void showHideChat(){
		showHideAnimation = new AnimationSet(true);
		showHideAnimation.setAnimationListener(this);
		showHideAnimation.setFillAfter(true);
		disableOpenButtons();
		if(chatVisible){
			ChatManager.getInstance().stopReceiveNumPlayers();
			keyboardButton.setVisibility(View.INVISIBLE);
			hideKeyboard();
			chatVisible = false;
			disableButtons();
			// Fades the overlay from 0.6 to 0 over 600 ms; onAnimationEnd then detaches it if the
			// panel is still closed.
			animBackground = new AlphaAnimation( 0.6f, 0 );
			animBackground.setDuration( 600 );
			animBackground.setFillAfter( true );
			animBackground.setAnimationListener( this );
			chatBackground.startAnimation( animBackground );

			// Reverses the opening: rotates back to 25 degrees about (480, 290) and slides up-left
			// by (-380, -223).
			RotateAnimation rotate = new RotateAnimation(0, 25, Animation.ABSOLUTE, 480, Animation.ABSOLUTE, 290);
			rotate.setDuration(600);
			showHideAnimation.addAnimation(rotate);
			TranslateAnimation translate = new TranslateAnimation(0, -380, 0, -223);
			translate.setDuration(600);
			translate.setFillAfter(true);
			showHideAnimation.addAnimation(translate);	

			chatViewContainer.startAnimation(showHideAnimation);
		} else {
			chatMessageButton.setVisibility(View.INVISIBLE);
			chatMessageButton.clearAnimation();
			ChatManager.getInstance().startReceiveNumPlayers();
			//enablebackground
			chatVisible = true;
			chatBackground.setVisibility(View.GONE);
			// Added only once; it is reattached here if the close path removed it.
			if(chatBackground.getParent() == null )
				addView( chatBackground, new CustomLayoutParams(240,160,480,320,true) );
			chatViewContainer.bringToFront();
			animBackground = new AlphaAnimation( 0, 0.6f );
			animBackground.setDuration( 600 );
			animBackground.setFillAfter( true );
			animBackground.setAnimationListener( this );
			// The overlay stays GONE here; it becomes visible only through enableBackground.
			chatBackground.setVisibility(View.GONE);
			chatBackground.startAnimation( animBackground );
			
			// Mirrors the close path, rotating from 25 to 0 degrees and sliding from (-380, -220)
			// back to the origin.
			RotateAnimation rotate = new RotateAnimation(25, 0, Animation.ABSOLUTE, 480, Animation.ABSOLUTE, 290);
			rotate.setDuration(600);
			showHideAnimation.addAnimation(rotate);
			TranslateAnimation translate = new TranslateAnimation(-380, 0, -220, 0);
			translate.setDuration(600);
			translate.setFillAfter(true);
			showHideAnimation.addAnimation(translate);
			chatViewContainer.startAnimation(showHideAnimation);
		}


	}

	@Override
	public void onClick(View v) {
		if(v == chatOpenButton || v == chatCloseButton || v == chatBackground ){
			// Toggling is ignored while the view group manager reports an ad as visible.
			if (!getViewGroupManager().adMobIsVisible() )
				showHideChat();
		}
		else if(v == sendButton)
			sendMessage(textField.getText().toString());
		else if(v == keyboardButton){
			if(keyboardOpened){
				hideKeyboard();
			} else {
				forceShowKeyboard();
			}
		}
		else if(v == blockUserButton){
			showBlackList();
		}
	}

	/**
	 * show black list of blocked players
	 */
	private void showBlackList() {
		// Hides the keyboard before the black list view opens, so it does not cover that view.
		if(keyboardOpened)
			hideKeyboard();
		chatBackground.setVisibility(View.GONE);
		getViewGroupManager().initBlackListView();
	}

	/**
	 * Image buttons are gated by clickability, while the send button, text field and list are
	 * gated by enabled state; disableButtons mirrors each call.
	 */
	public void enableButtons(){
		chatCloseButton.setClickable(true);
		chatBackground.setClickable(true);
		sendButton.setEnabled(true);
		messagesView.setEnabled(true);
		textField.setEnabled(true);
		messagesView.setClickable(true);
		blockUserButton.setClickable(true);
	}
	public void disableButtons(){
		chatCloseButton.setClickable(false);
		chatBackground.setClickable(false);
		sendButton.setEnabled(false);
		messagesView.setEnabled(false);
		textField.setEnabled(false);
		messagesView.setClickable(false);
		blockUserButton.setClickable(false);
	}
	/**
	 * The open button is switched on and off by attaching and detaching this listener.
	 */
	public void enableOpenButtons(){
		chatOpenButton.setOnClickListener(this);
	}
	public void disableOpenButtons(){
		chatOpenButton.setOnClickListener(null);
	}

	public void showKeyboard(){
		textField.requestFocus();
	}

	public void forceShowKeyboard(){
		keyboardOpened = true;
		// Moves the keyboard button up to y=100 so it stays above the soft keyboard; hideKeyboard
		// returns it to y=290.
		keyboardButton.setLayoutParams( new CustomLayoutParams(new Point(410, 100), 49, 30));
		textField.requestFocus();
		InputMethodManager inputMngr = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMngr.showSoftInput(textField, InputMethodManager.SHOW_FORCED);
	}

	public void hideKeyboard(){
		keyboardOpened = false;
		keyboardButton.setLayoutParams( new CustomLayoutParams(new Point(410, 290), 49, 30));
		InputMethodManager inputMngr = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMngr.hideSoftInputFromWindow(getWindowToken(), 0);
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		String text = v.getText().toString();
		if (actionId == EditorInfo.IME_ACTION_SEND)
			sendMessage(text);
		return true;

	}

	private void sendMessage(String message){
		// Empty text is ignored; otherwise the message goes to the room, is echoed locally with
		// the local player's data, and the field is cleared.
		if(message.length() > 0){
			ChatManager.getInstance().sendMessageToRoom(message);
			addMessageToList(BDArenaConnector.getInstance().getLocalPlayerData()
					,message );
			textField.setText("");
		}
	}

	public void addMessageToList(BDArenaPlayerData player, String message){
		if(chatViewInitialized){
			HashMap<String,Object> newMessage = new HashMap<String, Object>();

			// The colour span runs from 0 to nickname length + 1, covering the nickname and its
			// colon: for "Ann: hi", the span covers "Ann:".
			Spannable sText = new SpannableString( player.getNickname()+ ": " + message );

			sText.setSpan( new ForegroundColorSpan( getContext().getResources().getColor(R.color.dark_brown) ),
					0, (player.getNickname().length()+1), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE );
			newMessage.put("message", sText);
			newMessage.put("playerData", player);
			// Inserts the newest message at the top; when a 31st entry arrives, the oldest at
			// index 30 is removed, keeping the list at 30.
			messages.add(0, newMessage);

			if(messages.size() > 30)
				messages.remove(30);
			((SimpleAdapter) messagesView.getAdapter()).notifyDataSetChanged();
			// Flags unread messages while the panel is closed; the next open hides the flag and
			// stops its animation.
			if(!chatVisible){
				chatMessageButton.setVisibility(View.VISIBLE);
				chatMessageButton.startAnimation(newMessageAlphaAnimation);
			}
		}
	}

	@Override
	public boolean setViewValue(View view, Object data, String textRepresentation) {
		// The app font is reapplied on every bind because list item views are recycled.
		if(view instanceof TextView){
			( (TextView) view).setTypeface(((MainActivity) context).getApplicationFont());
		}
		if (view.getId() == R.id.chat_message_text){
			( (TextView) view).setText((Spannable) data, TextView.BufferType.SPANNABLE);
			return true;
		} else if(view.getId() == R.id.avatar_image){
			BDRoundedImageView image = (( BDRoundedImageView ) view );
			getImageFetcher().loadImage(((BDArenaPlayerData) data).getAvatarImageThumb(), image);
			return true;
		}
		// Returning false for any other view leaves binding to SimpleAdapter's default handling.
		return false;
	}

	public boolean getChatVisible() {
		return chatVisible;
	}

	@Override
	public boolean dispatchKeyEventPreIme(KeyEvent event) {
		// While the panel is open, Back hides the keyboard if it is shown and otherwise closes the
		// panel; any other case falls through to the default handling.
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN){
			if(!keyboardOpened && chatVisible){
				showHideChat();
				return true;
			}

			if(chatVisible && keyboardOpened){
				hideKeyboard();
				return true;
			}
		}
		return super.dispatchKeyEventPreIme(event);
	}

	public void enableBackground() {
		chatBackground.setVisibility(View.VISIBLE);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		BDArenaPlayerData playerData = (BDArenaPlayerData) ((HashMap<String, Object>) parent.getItemAtPosition(position) ).get("playerData");
		// Tapping one of the player's own messages does nothing; any other sender opens that
		// player's info view after hiding the keyboard.
		if(playerData.getAuid() != BDArenaConnector.getInstance().getLocalPlayerData().getAuid()){
			if(keyboardOpened)
				hideKeyboard();
			getViewGroupManager().initUserInfoView(playerData);
		}

	}

}
