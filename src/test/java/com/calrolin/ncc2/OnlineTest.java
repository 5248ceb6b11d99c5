/*
 * Robolectric tests of online play: the list of tables and its filters, the table-info screen,
 * registering at a table, a full match and the multiplayer results. Tests change a table's players
 * directly on the BDArenaTableData the list holds, and post match messages through the arena
 * connector as other players would send them; the next poll or the posted message then reaches the
 * screens. Helpers read rows straight from the list adapters, bind a row's view to click its
 * icons, and count timer threads to show that polling leaves none behind.
 */
package com.calrolin.ncc2;

import static org.junit.Assert.*;

import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calrolin.bdarenaconnector.BDArenaConnector;
import com.calrolin.bdarenaconnector.core.BDArenaPlayConnector;
import com.calrolin.bdarenaconnector.data.BDArenaPlayerData;
import com.calrolin.bdarenaconnector.data.BDArenaTableData;
import com.calrolin.ncc2.SinglePlayer.HoleView;
import com.calrolin.ncc2.matchmanager.MatchManager;
import com.calrolin.ncc2.matchmanager.ResultsManager;
import com.calrolin.ncc2.online.InfoTableView;
import com.calrolin.ncc2.online.MultiPlayerResults;
import com.calrolin.ncc2.online.MultiplayerGameView;
import com.calrolin.ncc2.onlinemodules.PlayerMessageCreator;
import com.calrolin.ncc2.online.RegisterTableListener;
import com.calrolin.ncc2.online.TablesView;
import com.calrolin.ncc2lite.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.TreeSet;

/** Jobs 15-18: tables, table info, registration, the online match and its results. */
@RunWith(RobolectricTestRunner.class)
public class OnlineTest {
	private MainActivity activity;

	private BDArenaPlayConnector play() {
		return BDArenaConnector.getInstance().getPlayConnector();
	}

	/** Home → Online, until the list of tables shows. */
	private TablesView tables() {
		// Presses Online only when the tables aren't already on screen, so callers already there
		// reuse them.
		if (!(Game.screen(activity) instanceof TablesView)) {
			Game.press(Game.screen(activity), R.drawable.giocaonline);
		}
		Game.runUntil("the tables", () -> Game.screen(activity) instanceof TablesView, 3000);
		TablesView tables = (TablesView) Game.screen(activity);
		Game.runUntil("the list", () -> rows(tables) > 0, 4000);
		return tables;
	}

	private static ListView list(CustomLayout view) {
		return Game.find(view, ListView.class, l -> true).get(0);
	}

	private static int rows(CustomLayout tables) {
		ListView list = list(tables);
		// Before the first poll the list has no adapter; that counts as 0 rows.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
	}

	@SuppressWarnings("unchecked")
	private static BDArenaTableData table(CustomLayout tables, int row) {
		// Each row's map holds its table under "info_table".
		return (BDArenaTableData) ((HashMap<String, Object>) list(tables).getAdapter().getItem(row)).get("info_table");
	}

	/** The row's view with the given id, bound as the list binds it. */
	private static View rowView(CustomLayout tables, String tableId, int id) {
		ListView list = list(tables);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (table(tables, i).getTableID().equals(tableId)) {
				// A new row view bound by the adapter, so clicking its icon runs the listener the
				// list gives that row.
				return list.getAdapter().getView(i, null, list).findViewById(id);
			}
		}
		throw new AssertionError("no table " + tableId);
	}

	private static long timerThreads() {
		// java.util.Timer names its threads "Timer-n", so this counts live timers.
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
	}

	/** Another player's message in the running match, as the play connector delivers it. */
	private void from(BDArenaPlayerData player, String message) {
		// Posted to the connector's observers for the current match id; the 100 ms lets the main
		// looper deliver it.
		BDArenaConnector.getInstance().post(o -> o.arenaPlayNewMessageReceivedInMatch(play(), message, player, MatchManager.getInstance().matchId));
		Game.run(100);
	}

	@Test
	public void tablesAreListedAndFiltered() throws Exception {
		activity = Game.launch();
		Game.press(Game.screen(activity), R.drawable.giocaonline);
		Game.run(1000);
		assertTrue(Game.shows(Game.screen(activity), "caricamento"));
		TablesView tables = tables();
		// Five tables, and nobody connected yet.
		assertEquals(5, rows(tables));
		assertEquals("Giocatore", tables.getNickname());
		assertEquals("0", Game.<TextView>field(tables, "connectedPlayers").getText().toString());
		// A player added to the first table shows in the count on the next poll.
		table(tables, 0).getPlayers().add(BDArenaConnector.player(1001, "Giocatore 1001"));
		Game.runUntil("the next poll", () -> "1".equals(Game.<TextView>fieldOf(tables, "connectedPlayers").getText().toString()), 8000);
		// a poll a second, each on a timer whose thread ends with it
		long timers = timerThreads();
		Game.run(4000);
		// Four seconds allow four polls; more than one extra Timer thread would mean finished
		// timers stay alive.
		assertTrue(timerThreads() <= timers + 1);

		// Drawable and expected max players per filter: each leaves exactly one table, and the
		// "tutti" filter brings back all five.
		int[][] filters = {{R.drawable.filter_2, 2}, {R.drawable.filter_3, 3}, {R.drawable.filter_5, 5}, {R.drawable.filter_10, 10}, {R.drawable.filter_super, 25}};
		for (int[] filter : filters) {
			Game.press(tables, filter[0]);
			assertEquals(1, rows(tables));
			assertEquals(filter[1], table(tables, 0).getMaxPlayers());
		}
		Game.press(tables, R.drawable.filter_tutti);
		assertEquals(5, rows(tables));

		activity.onBackPressed();
		Game.runUntil("home", () -> Game.screen(activity) instanceof HomeView, 2000);
		// Going home closes the play connection.
		assertFalse(play().isConnected());
	}

	@Test
	public void cancelWhileLoadingGoesHome() throws Exception {
		activity = Game.launch();
		Game.press(Game.screen(activity), R.drawable.giocaonline);
		// Cancelling from the loading alert leaves the tables and disconnects.
		Game.runUntil("the loading alert", () -> Game.shows(Game.screen(activity), "annulla"), 2000);
		Game.press(Game.screen(activity), "annulla");
		Game.runUntil("home", () -> Game.screen(activity) instanceof HomeView, 3000);
		assertFalse(play().isConnected());
	}

	@Test
	public void tableInfoShowsTheTableAndItsPlayers() throws Exception {
		activity = Game.launch();
		TablesView tables = tables();
		// Row 1 is t3 in the list's order.
		BDArenaTableData t3 = table(tables, 1);
		assertEquals("t3", t3.getTableID());
		Game.click(rowView(tables, "t3", R.id.info_icon));
		Game.runUntil("the table info", () -> Game.screen(activity) instanceof InfoTableView, 2000);
		InfoTableView info = (InfoTableView) Game.screen(activity);
		Game.run(500);
		assertTrue(Game.shows(info, "Comuni, Stati, Colori"));
		assertTrue(Game.shows(info, "3"));
		t3.getPlayers().add(BDArenaConnector.player(1001, "Giocatore 1001"));
		// The player added to t3 appears in the info screen's list once it polls.
		Game.runUntil("the player list", () -> list(info).getAdapter() != null && list(info).getAdapter().getCount() == 1, 3000);
		long timers = timerThreads();
		Game.run(2000);
		// The info screen polls without piling up timer threads either.
		assertTrue(timerThreads() <= timers + 1);

		activity.onBackPressed();
		Game.runUntil("the tables", () -> Game.screen(activity) instanceof TablesView, 2000);

		// the play connection closing: the alert's ok leads home, and the table info stops listening
		Game.runUntil("the list", () -> rows(Game.screen(activity)) > 0, 4000);
		Game.click(rowView(Game.screen(activity), "t3", R.id.info_icon));
		Game.runUntil("the table info", () -> Game.screen(activity) instanceof InfoTableView, 2000);
		InfoTableView again = (InfoTableView) Game.screen(activity);
		// Closing the play connection on the info screen shows an alert; after its ok the screen's
		// observer must be gone from the connector.
		play().disconnect();
		Game.run(1000);
		Game.press(again, "ok");
		Game.runUntil("home", () -> Game.screen(activity) instanceof HomeView, 3000);
		assertFalse(Game.observers().contains(Game.field(again, "observer")));
	}

	@Test
	public void switchingTablesAsksFirstAndUnknownCategoriesAskForTheUpdate() throws Exception {
		activity = Game.launch();
		TablesView tables = tables();
		// The local player at t3 counts as registered there.
		table(tables, 1).getPlayers().add(BDArenaConnector.getInstance().getLocalPlayerData());
		assertTrue(table(tables, 1).isAlreadyRegistered());

		// Registering at t5 while at t3 asks first: "no" keeps t3 and the tables, "si" moves to t5
		// and starts its match.
		Game.click(rowView(tables, "t5", R.id.reg_button));
		Game.run(1000);
		assertTrue(Game.shows(tables, "attenzione"));
		Game.press(tables, "no");
		Game.run(1500);
		assertTrue(table(tables, 1).isAlreadyRegistered());
		assertSame(tables, Game.screen(activity));

		Game.click(rowView(tables, "t5", R.id.reg_button));
		Game.run(1000);
		Game.press(tables, "si");
		Game.runUntil("the match", () -> Game.screen(activity) instanceof HoleView, 3000);
		assertFalse(table(tables, 1).isAlreadyRegistered());
		// t5's match: five players and five letters.
		assertEquals(5, MatchManager.getInstance().maxPlayers);
		assertEquals(5, MatchManager.getInstance().letters);

		TablesView other = new TablesView(activity, true);
		// A table with a category the game doesn't know ("pizze") asks for the dictionary update
		// instead of registering.
		new RegisterTableListener(other, new BDArenaTableData("t9", "Nuovo", "{\"categories\":[\"nomi\",\"pizze\"],\"num_letters\":\"1\"}", 2)).onClick(null);
		assertTrue(Game.shows(other, "Aggiornamento!!"));
	}

	/** Registers at table t2 and plays its match, every word right, until the results show. */
	private MultiPlayerResults playAtT2(BDArenaPlayerData... finishedFirst) throws Exception {
		Game.click(rowView(Game.screen(activity), "t2", R.id.reg_button));
		Game.runUntil("the hole", () -> Game.screen(activity) instanceof HoleView, 3000);
		MatchManager match = MatchManager.getInstance();
		assertEquals(Arrays.asList("nomi", "cose", "animali"), Arrays.asList(match.matchCategories.get(0).getId(), match.matchCategories.get(1).getId(), match.matchCategories.get(2).getId()));
		assertEquals(1, match.letters);

		// the digger digs after 3 s and the game opens with its letter
		Game.runUntil("the online game", () -> Game.screen(activity) instanceof MultiplayerGameView, 9000);
		assertEquals(1, match.matchLetters.size());
		MultiplayerGameView game = (MultiplayerGameView) Game.screen(activity);
		// the game slides in 2 s after the hole's end
		assertEquals(2000, game.getAnimation().getStartOffset());
		// Waits out the slide-in and the game's opening before any field is filled.
		Game.run(3500);
		// Other players reported finished before the local player types anything.
		for (BDArenaPlayerData player : finishedFirst) {
			from(player, PlayerMessageCreator.createSendTerminateMatchMessage());
		}
		String letter = match.matchLetters.get(0).toUpperCase();
		for (int c = 0; c < 3; c++) {
			String prefix = match.matchCategories.get(c).getDictionaryPrefix();
			// The first line of the category's dictionary file for the letter serves as a right
			// answer; the file is words_definitions/<prefix>/<prefix>_<LETTER>.txt.
			String word = new BufferedReader(new InputStreamReader(activity.getAssets().open("words_definitions/" + prefix + "/" + prefix + "_" + letter + ".txt"))).readLine();
			ArrayList<EditText> fields = Game.find(game, EditText.class, f -> true);
			// The last EditText is the field being typed; NEXT moves to the next category and DONE
			// after the third ends the match.
			fields.get(fields.size() - 1).setText(word);
			fields.get(fields.size() - 1).onEditorAction(c == 2 ? EditorInfo.IME_ACTION_DONE : EditorInfo.IME_ACTION_NEXT);
			Game.run(1200);
		}
		Game.runUntil("the results", () -> Game.screen(activity) instanceof ResultsView, 4000);
		// All three words count as right for the local player.
		assertEquals(3, match.resultsManager.getCorrectWordResults(match.localAuid).size());
		Game.run(1000);
		// The results screen's interface object, whose positions the tests check.
		return Game.field(Game.screen(activity), "resultsInterface");
	}

	@Test
	public void matchFromRegistrationToResults() throws Exception {
		activity = Game.launch();
		tables();
		// Alone at t2, the local player comes first.
		assertEquals(1, playAtT2().getMyPosition());

		// replay: leaves the match and goes back to the tables through the 300x250
		Game.leaveResults(activity, R.drawable.ris_but_replay, TablesView.class);
		// Replay keeps the play connection and shows all five tables again.
		assertTrue(play().isConnected());
		Game.runUntil("the list", () -> rows(Game.screen(activity)) == 5, 3000);

		// menu: leaves the match and disconnects on the way home
		playAtT2();
		Game.leaveResults(activity, R.drawable.ris_but_menu, HomeView.class);
		assertFalse(play().isConnected());

		// a play connection closing on the hole screen while another player is to dig: the alert,
		// whose ok leads home
		TablesView tables = tables();
		table(tables, 0).getPlayers().add(BDArenaConnector.player(999, "Giocatore 999"));
		Game.click(rowView(tables, "t2", R.id.reg_button));
		Game.runUntil("the hole", () -> Game.screen(activity) instanceof HoleView, 3000);
		HoleView hole = (HoleView) Game.screen(activity);
		// multiplayerStart returns the auid of 999, so the hole screen waits on the other player.
		assertEquals(999, MatchManager.getInstance().multiplayerStart());
		play().disconnect();
		Game.run(1000);
		Game.press(hole, "ok");
		Game.runUntil("home", () -> Game.screen(activity) instanceof HomeView, 3000);
		// The hole's observer is removed from the connector after the alert's ok.
		assertFalse(Game.observers().contains(Game.field(hole, "observer")));

		// the same in the game
		tables = tables();
		// Emptied so the local player digs and the game opens.
		table(tables, 0).getPlayers().clear();
		Game.click(rowView(tables, "t2", R.id.reg_button));
		Game.runUntil("the online game", () -> Game.screen(activity) instanceof MultiplayerGameView, 9000);
		MultiplayerGameView game = (MultiplayerGameView) Game.screen(activity);
		Game.run(3500);
		play().disconnect();
		Game.run(1000);
		Game.press(game, "ok");
		Game.runUntil("home", () -> Game.screen(activity) instanceof HomeView, 3000);
		assertFalse(Game.observers().contains(Game.field(game, "observer")));

		// leaving the game from its exit alert leads home once
		Game.click(rowView(tables(), "t2", R.id.reg_button));
		Game.runUntil("the online game", () -> Game.screen(activity) instanceof MultiplayerGameView, 9000);
		MultiplayerGameView left = (MultiplayerGameView) Game.screen(activity);
		Game.run(3500);
		// Back key down then up before the IME, which opens the exit alert.
		left.dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		left.dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		Game.run(800);
		Game.press(left, "si");
		Game.runUntil("home", () -> Game.screen(activity) instanceof HomeView, 3000);
		CustomLayout home = Game.screen(activity);
		// Still the same home 1.5 s later: leaving didn't trigger a second move.
		Game.run(1500);
		assertSame(home, Game.screen(activity));
	}

	@Test
	public void othersFinishingFirstStillShowTheResultsOnce() throws Exception {
		activity = Game.launch();
		BDArenaPlayerData first = BDArenaConnector.player(1001, "Giocatore 1001"), second = BDArenaConnector.player(1002, "Giocatore 1002");
		// the other player has finished when the local one ends the match
		table(tables(), 0).getPlayers().add(first);
		// With 1001 reported finished before the local player types, the local player still comes
		// first and the results show.
		assertEquals(1, playAtT2(first).getMyPosition());
		// Exactly one ResultsView listener is registered with the connector.
		assertEquals(1, Game.observers().stream().filter(o -> o.getClass().getEnclosingClass() == ResultsView.class).count());
		Game.leaveResults(activity, R.drawable.ris_but_menu, HomeView.class);

		// one of two others has finished and the local player's countdown runs out
		TablesView tables = tables();
		table(tables, 1).getPlayers().add(first);
		table(tables, 1).getPlayers().add(second);
		Game.click(rowView(tables, "t3", R.id.reg_button));
		Game.runUntil("the online game", () -> Game.screen(activity) instanceof MultiplayerGameView, 9000);
		Game.run(3500);
		from(first, PlayerMessageCreator.createSendTerminateMatchMessage());
		// 1002 never finishes, so the results wait for the local countdown; 14000 leaves room for
		// it.
		Game.runUntil("the results", () -> Game.screen(activity) instanceof ResultsView, 14000);
		Game.run(2000);
		// Still one listener after the countdown path.
		assertEquals(1, Game.observers().stream().filter(o -> o.getClass().getEnclosingClass() == ResultsView.class).count());
	}

	@Test
	public void resultsRankPlayersAndHalveSharedWords() throws Exception {
		activity = Game.launch();
		MatchManager match = MatchManager.getInstance();
		BDArenaPlayerData me = BDArenaConnector.getInstance().getLocalPlayerData(), other = BDArenaConnector.player(1001, "Giocatore 1001");
		// Builds a two-category match by hand: the local player and 1001, both with anna/Anna in
		// category 0, only 1001 with armadio in category 1.
		match.onlinePlayers = new ArrayList<BDArenaPlayerData>(Arrays.asList(me, other));
		match.localAuid = me.getAuid();
		match.matchCategories.clear();
		match.matchCategories.add(match.allCategories.get(0));
		match.matchCategories.add(match.allCategories.get(1));
		match.resultsManager.createResultsStore(new TreeSet<Integer>(Arrays.asList(me.getAuid(), other.getAuid())));
		match.resultsManager.addWordResult(me.getAuid(), new ResultsManager.WordResult("anna", "a", match.matchCategories.get(0)), true);
		match.resultsManager.addWordResult(other.getAuid(), new ResultsManager.WordResult("Anna", "a", match.matchCategories.get(0)), true);
		match.resultsManager.addWordResult(other.getAuid(), new ResultsManager.WordResult("armadio", "a", match.matchCategories.get(1)), true);

		MultiPlayerResults results = new MultiPlayerResults(activity);
		// 1001 has one word more, so the local player is second, which is also the last position.
		assertEquals(2, results.getTotalPoints());
		assertEquals(2, results.getMyPosition());
		assertEquals(2, results.getLastPosition());
		match.mode = 2;
		// With mode 2, the results view's entrance end raises getNoobOnline to 1.
		new ResultsView(activity, results).onEntranceEnd();
		assertEquals(1, activity.prefManager.getNoobOnline());

		// a tie: both first, and first is also last
		match.resultsManager.addWordResult(me.getAuid(), new ResultsManager.WordResult("armadio", "a", match.matchCategories.get(1)), true);
		results = new MultiPlayerResults(activity);
		assertEquals(1, results.getMyPosition());
		assertEquals(1, results.getLastPosition());

		// a player with no word lists scores nothing and shares no word
		match.onlinePlayers.add(BDArenaConnector.player(1002, "Giocatore 1002"));
		results = new MultiPlayerResults(activity);
		assertEquals(5, results.getTotalPoints());
		// Last position 2: the wordless third player ranks behind the tied pair.
		assertEquals(2, results.getLastPosition());
	}
}
