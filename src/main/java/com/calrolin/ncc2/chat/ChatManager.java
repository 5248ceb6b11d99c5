/*
 * Runs the game chat: it connects through the arena connector's chat connector, joins one fixed
 * room, slides the chat view in and out, and passes room messages and player counts to the view.
 * Connector events reach the inner observer. It shows the tab once the room is joined and
 * schedules a reconnect 5 seconds after each failure or close. While the chat panel is open, it
 * keeps requesting the player count. The hiddenChat and invisibleChat flags are shared between the
 * public hide and show calls and these callbacks. getInstance returns null until createInstance
 * has run.
 */
package com.calrolin.ncc2.chat;

import android.view.animation.TranslateAnimation;

import com.calrolin.bdarenaconnector.BDArenaConnector;
import com.calrolin.bdarenaconnector.core.BDArenaConnectorAdapter;
import com.calrolin.bdarenaconnector.data.BDArenaPlayerData;
import com.calrolin.bdarenaconnector.exception.BDArenaError;
import com.calrolin.ncc2.chat.ui.ChatView;
import com.calrolin.ncc2.utils.BlacklistInfo;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class ChatManager
{
	private static final String roomName = "ncc2Room";
	
	/**
	 * Each createInstance call replaces this reference.
	 */
	private static ChatManager instance;
	
	private ChatView chatView;
	private String localUpid;
	/**
	 * True while the tab is slid out of sight. showChatAngle clears it and hideChatAngle sets it.
	 */
	private boolean hiddenChat;
	/**
	 * Set by hideChatIfVisible, so that showChatIfConnected only brings the tab back after such a
	 * hide.
	 */
	private boolean invisibleChat;
	private String nickname;
	private Observer observer;
	private Timer connectionTimer;
	private Timer reloadNumPlayerTimer;
	
	public static ChatManager createInstance(ChatView chatView)
	{
		instance = new ChatManager(chatView);
		
		return instance;
	}
	
	public static ChatManager getInstance()
	{
		return instance;
	}
	
	private ChatManager(ChatView chatView)
	{
		this.chatView = chatView;
		hiddenChat = true;
		invisibleChat = false;
		
		// This zero-length animation with fill-after moves the view 100 px to the left at once,
		// which is its hidden position. That matches hiddenChat starting as true.
		TranslateAnimation initChatView = new TranslateAnimation(0 , -100 , 0 , 0);
		initChatView.setDuration(0);
		initChatView.setFillAfter(true);
		chatView.startAnimation(initChatView);
		
		setNickname();
		
		observer = getObserver();
		BDArenaConnector.getInstance().registerEventsObserver(observer);
	}
	
	private Observer getObserver()
	{
		if(observer == null)
			observer = new Observer();
		
		return observer;
	}
	
	public void startConnection()
	{
		connectToServer();
	}
	
	// NICKNAME
	private void setNickname()
	{
		// Any exception while reading the player data is swallowed, and nickname stays null.
		try
		{
			if(BDArenaConnector.getInstance().getLocalPlayerData() != null)
				nickname = BDArenaConnector.getInstance().getLocalPlayerData().getNickname();
		}
		catch(Exception ex)
		{
		}
	}
	
	public String getNickname()
	{
		return BDArenaConnector.getInstance().getLocalPlayerData().getNickname();
	}
	
	// CONNECTION
	private void connectToServer()
	{
		BDArenaConnector.getInstance().getChatConnector().connect();
	}
	
	public void disconnectFromServer()
	{
		if(connectionTimer != null)
			connectionTimer.cancel();
		
		// getObserver returns the instance registered in the constructor, so that same object is
		// removed, and no later failure or close callback schedules a reconnect.
		observer = getObserver();
		BDArenaConnector.getInstance().unregisterEventsObserver(observer);
		BDArenaConnector.getInstance().getChatConnector().disconnect();
	}
	
	// ROOM INFO
	public void startReceiveNumPlayers()
	{
		// Only one request is scheduled here, 500 ms out. The repeat comes from
		// arenaChatNumberOfPlayersInRoom, which reschedules while the chat panel is visible.
		reloadNumPlayerTimer = new Timer();
		reloadNumPlayerTimer.schedule(new NumPlayersTimerTask() , 500);
	}
	
	public void stopReceiveNumPlayers()
	{
		// Requires startReceiveNumPlayers to have run first, because the timer is null before
		// that.
		reloadNumPlayerTimer.cancel();
	}
	
	// MESSAGES
	public void sendMessageToRoom(String msg)
	{
		// When the chat is not connected, the message is dropped without notice.
		if(BDArenaConnector.getInstance().getChatConnector().isConnected())
			BDArenaConnector.getInstance().getChatConnector().sendMessageInRoom(msg , roomName);
	}
	
	// HIDE - SHOW
	public void hideAllChatComponents()
	{
		// If the panel is open, it is closed first and the tab slide gets a 600 ms start offset so
		// that it follows the closing. Otherwise the tab slides at once.
		if(chatView.getChatVisible())
		{
			chatView.showHideChat();
			
			hideChatAngle(600);
		}
		else
			hideChatAngle(0);
	}
	
	public void hideChatIfVisible()
	{
		invisibleChat = true;
		// The flag is set in every case, but the tab only animates if it is currently out.
		if(!hiddenChat)
			hideAllChatComponents();
	}
	
	public void showChatIfConnected()
	{
		if(invisibleChat)
		{
			invisibleChat = false;
			
			// If the chat is not connected, the flag is still cleared, and the tab is left for
			// arenaChatRoomJoined to show.
			if(BDArenaConnector.getInstance().getChatConnector().isConnected())
				showChatAngle();
		}
	}
	
	public void showChatAngle()
	{
		hiddenChat = false;
		// Slides the view from 100 px left back to its place over 600 ms. Fill-after holds the end
		// position.
		TranslateAnimation t = new TranslateAnimation(-100 , 0 , 0 , 0);
		t.setDuration(600);
		t.setFillAfter(true);
		chatView.startAnimation(t);
	}
	
	private void hideChatAngle(int delay)
	{
		hiddenChat = true;
		TranslateAnimation t = new TranslateAnimation(0 , -100 , 0 , 0);
		t.setDuration(600);
		// The offset delays the slide: 600 when hideAllChatComponents closed an open panel, and 0
		// otherwise.
		t.setStartOffset(delay);
		t.setFillAfter(true);
		chatView.startAnimation(t);
	}
	
	private class Observer extends BDArenaConnectorAdapter
	{
		@Override
		public void arenaChatConnectionEstabilished()
		{
			if(connectionTimer != null)
				connectionTimer.cancel();
			
			// Joins the room only while the tab is hidden. arenaChatRoomJoined then slides the tab
			// in.
			if(hiddenChat)
				BDArenaConnector.getInstance().getChatConnector().joinRoom(roomName , true);
		}
		
		@Override
		public void arenaChatConnectionFailedWithError(BDArenaError error)
		{
			// Cancelling first keeps at most one reconnect pending. If schedule throws
			// IllegalStateException, the exception is ignored and no retry follows this failure.
			if(connectionTimer != null)
				connectionTimer.cancel();
			
			connectionTimer = new Timer();
			try
			{
				connectionTimer.schedule(new ConnectionTimerTask() , 5000);
			}
			catch(IllegalStateException ex)
			{
			}
		}
		
		@Override
		public void arenaChatConnectionDidClose()
		{
			// A close hides the tab, then schedules the same 5 second reconnect as a failure.
			hideAllChatComponents();
			
			if(connectionTimer != null)
				connectionTimer.cancel();
			
			connectionTimer = new Timer();
			try
			{
				connectionTimer.schedule(new ConnectionTimerTask() , 5000);
			}
			catch(IllegalStateException ex)
			{
			}
		}
		
		@Override
		public void arenaChatLocalPlayerDidLoginFromDifferentDevice()
		{
			BDArenaConnector.getInstance().getChatConnector().disconnect();
		}
		
		@Override
		public void arenaChatNumberOfPlayersInRoom(int numPlayers , String roomName)
		{
			chatView.setPlayersNum(numPlayers);
			
			// While the panel is open, each reply schedules the next request 500 ms later, so the
			// count refreshes about twice a second. Once the panel closes, the loop stops after
			// the current reply. The cancel assumes that startReceiveNumPlayers or an earlier
			// reply created the timer.
			if(chatView.getChatVisible())
			{
				reloadNumPlayerTimer.cancel();
				reloadNumPlayerTimer = new Timer();
				reloadNumPlayerTimer.schedule(new NumPlayersTimerTask() , 500);
			}
		}
		
		@Override
		public void arenaChatNewMessageReceivedInRoomFromPlayer(String message , String roomId , BDArenaPlayerData data)
		{
			// Blank or whitespace-only messages are dropped, and the rest are shown trimmed.
			if(message.trim().length() == 0)
				return;
			
			String sysName = data.getDeviceSystemName();
			String sysModel = data.getDeviceModel();
			
			if(sysName.equalsIgnoreCase("facebook"))
			{
			}
			else if(sysName.equalsIgnoreCase("android"))
			{
			}
			else if(!sysName.equalsIgnoreCase("ios"))
			{
			}
			else if(sysModel.equalsIgnoreCase("ipad"))
			{
			}
			
			// Messages from players whose auid is in BlacklistInfo never reach the view.
			if(!BlacklistInfo.contains(data.getAuid()))
				chatView.addMessageToList(data , message.trim());
		}
		
		@Override
		public void arenaChatNewPrivateMessageReceivedFromPlayer(String msg , BDArenaPlayerData playerData)
		{
		}
		
		@Override
		public void arenaChatRequestDidFail(BDArenaError error)
		{
		}
		
		@Override
		public void arenaChatRoomJoined(String roomName , int numberOfPlayers , ArrayList<BDArenaPlayerData> players)
		{
			// Shows the tab only if it is hidden, so a repeated join does not replay the slide.
			if(hiddenChat)
				showChatAngle();
		}
	}
	
	/**
	 * Runs on the Timer's own background thread, not the UI thread.
	 */
	private class NumPlayersTimerTask extends TimerTask
	{
		@Override
		public void run()
		{
			BDArenaConnector.getInstance().getChatConnector().getNumberOfPlayersInRoom(roomName);
		}
	}
	
	/**
	 * Runs on the timer thread five seconds after a failure or close, and starts a new connection
	 * attempt.
	 */
	private class ConnectionTimerTask extends TimerTask
	{
		@Override
		public void run()
		{
			connectToServer();
		}
	}
}
