/*
 * Robolectric tests of the chat, its user-info dialog and the blacklist dialog. Each test launches
 * the game through Game, waits for the chat manager to reach its room, opens the chat view and
 * then reads private fields and list adapters to check sending, receiving, filtering and blocking.
 * Incoming messages are posted through the arena connector as another player's would be, and
 * BlacklistInfo.loadPreferences is called before a check to prove a change was saved, not only
 * held in memory.
 */
package com.calrolin.ncc2;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calrolin.bdarenaconnector.BDArenaConnector;
import com.calrolin.bdarenaconnector.data.BDArenaPlayerData;
import com.calrolin.ncc2.chat.ChatManager;
import com.calrolin.ncc2.chat.ui.BlackListDialog;
import com.calrolin.ncc2.chat.ui.ChatView;
import com.calrolin.ncc2.chat.ui.UserInfoDialog;
import com.calrolin.ncc2.utils.BlacklistInfo;
import com.calrolin.ncc2lite.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

/** Jobs 19-21: the chat, the user info and the blacklist. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
	private MainActivity activity;
	private ChatView chat;
	private final BDArenaPlayerData other = BDArenaConnector.player(1001, "Giocatore 1001");

	private void openChat() throws Exception {
		activity = Game.launch();
		// The chat is opened only after hiddenChat turns false, when the room has been reached.
		Game.runUntil("the chat's room", () -> !Game.<Boolean>fieldOf(ChatManager.getInstance(), "hiddenChat"), 4000);
		chat = Game.field(activity.viewGroupManager, "chatView");
		// Lets the chat view finish showing before its open button is clicked; the 800 ms after
		// covers the opening.
		Game.run(700);
		Game.<View>field(chat, "chatOpenButton").performClick();
		Game.run(800);
		assertTrue(chat.getChatVisible());
	}

	private ListView messages() {
		return Game.fieldOf(chat, "messagesView");
	}

	/** The message as the chat connector delivers it from another player. */
	private void receive(String message, BDArenaPlayerData from) {
		BDArenaConnector.getInstance().post(o -> o.arenaChatNewMessageReceivedInRoomFromPlayer(message, "ncc2Room", from));
		// Gives the main looper time to deliver the post.
		Game.run(100);
	}

	private String top() {
		@SuppressWarnings("unchecked")
		HashMap<String, Object> first = (HashMap<String, Object>) messages().getAdapter().getItem(0);
		// Row 0 is the newest message, shown as "nickname: text".
		return first.get("message").toString();
	}

	@Test
	public void chatSendsAndReceivesMessages() throws Exception {
		openChat();
		assertTrue(BDArenaConnector.getInstance().getChatConnector().getPlayersInRoom("ncc2Room").contains(BDArenaConnector.getInstance().getLocalPlayerData()));
		Game.runUntil("the players count", () -> "1".contentEquals(Game.<TextView>fieldOf(chat, "connectedNum").getText()), 8000);

		EditText field = Game.field(chat, "textField");
		View send = Game.field(chat, "sendButton");
		field.setText("ciao a tutti");
		send.performClick();
		// A send clears the field, so the second click sends an empty text, which adds no row.
		assertEquals("", field.getText().toString());
		assertEquals("Giocatore: ciao a tutti", top());
		send.performClick();
		assertEquals(1, messages().getAdapter().getCount());
		for (int i = 0; i < 40; i++) {
			field.setText("messaggio " + i);
			send.performClick();
		}
		// 41 messages sent, only 30 rows kept.
		assertEquals(30, messages().getAdapter().getCount());

		Game.<View>field(chat, "chatCloseButton").performClick();
		Game.run(800);
		// With the chat closed: a blank message and one from blacklisted 1002 both leave the top
		// row and the unread indicator as they were; a real one is trimmed, goes on top and shows
		// the indicator.
		receive("   ", other);
		assertEquals("Giocatore: messaggio 39", top());
		BlacklistInfo.add(activity, 1002);
		receive("ciao", BDArenaConnector.player(1002, "Giocatore 1002"));
		assertEquals("Giocatore: messaggio 39", top());
		ImageView indicator = Game.field(chat, "chatMessageButton");
		assertEquals(View.INVISIBLE, indicator.getVisibility());
		receive(" buongiorno ", other);
		assertEquals("Giocatore 1001: buongiorno", top());
		assertEquals(View.VISIBLE, indicator.getVisibility());
	}

	@Test
	public void userInfoBlocksAndUnblocks() throws Exception {
		openChat();
		BlacklistInfo.add(activity, 1002);
		receive("ciao", other);
		// Clicking the top row opens the user info of the message's sender.
		messages().performItemClick(null, 0, 0);
		Game.run(800);
		UserInfoDialog info = Game.field(activity.viewGroupManager, "userInfoView");
		assertSame(info, Game.screen(activity));
		assertTrue(Game.shows(info, "Giocatore 1001"));
		assertTrue(Game.shows(info, "30 ANNI, UOMO"));

		// unblocking another player from the list leaves the player's own button working
		ImageView block = Game.field(info, "block_unblockButton");
		ListView blocked = Game.field(info, "listView");
		// Row 0 of the dialog's list is 1002, the only blocked player; its block icon unblocks it.
		blocked.getAdapter().getView(0, null, blocked).findViewById(R.id.blockIcon).performClick();
		Game.run(800);
		assertFalse(BlacklistInfo.contains(1002));
		assertTrue(block.isEnabled());
		block.performClick();
		Game.run(500);
		// Reloaded from preferences so the check proves the block was saved.
		BlacklistInfo.loadPreferences(activity);
		assertTrue(BlacklistInfo.contains(1001));
		block.performClick();
		Game.run(800);
		BlacklistInfo.loadPreferences(activity);
		assertFalse(BlacklistInfo.contains(1001));

		// The close button leads back home.
		Game.press(info, R.drawable.x_icon);
		Game.run(1000);
		assertTrue(Game.screen(activity) instanceof HomeView);
	}

	@Test
	public void blacklistDialogListsAndUnblocks() throws Exception {
		openChat();
		BlacklistInfo.add(activity, 1001);
		BlacklistInfo.add(activity, 1002);
		Game.<View>field(chat, "blockUserButton").performClick();
		Game.run(1000);
		BlackListDialog blacklist = Game.field(activity.viewGroupManager, "blacklistView");
		assertSame(blacklist, Game.screen(activity));
		ListView list = Game.field(blacklist, "listView");
		assertEquals(2, list.getAdapter().getCount());
		@SuppressWarnings("unchecked")
		HashMap<String, Object> row = (HashMap<String, Object>) list.getAdapter().getItem(0);
		assertEquals("Giocatore 1001", row.get("nickname"));
		assertEquals("30 ANNI, UOMO", row.get("info"));

		// Unblocking row 0 removes 1001 from the list and from the saved blacklist, leaving 1002.
		list.getAdapter().getView(0, null, list).findViewById(R.id.blockIcon).performClick();
		Game.run(1000);
		assertEquals(1, list.getAdapter().getCount());
		BlacklistInfo.loadPreferences(activity);
		assertFalse(BlacklistInfo.contains(1001));
		assertTrue(BlacklistInfo.contains(1002));

		Game.press(blacklist, R.drawable.x_icon);
		Game.run(1000);
		assertTrue(Game.screen(activity) instanceof HomeView);
	}
}
