/*
 * Stand-in for the arena SDK: the play server. It keeps five tables, one for each size the tables
 * screen filters; with no other clients, a table's match starts as soon as the local player
 * registers, with the players registered at it.
 */
package com.calrolin.bdarenaconnector.core;

import com.calrolin.bdarenaconnector.BDArenaConnector;
import com.calrolin.bdarenaconnector.data.BDArenaMatchData;
import com.calrolin.bdarenaconnector.data.BDArenaPlayerData;
import com.calrolin.bdarenaconnector.data.BDArenaTableData;
import com.calrolin.bdarenaconnector.exception.BDArenaError;

import java.util.ArrayList;
import java.util.HashMap;

public class BDArenaPlayConnector {
	private final BDArenaConnector connector;
	private final ArrayList<BDArenaTableData> tables = new ArrayList<BDArenaTableData>();
	private final HashMap<Integer, ArrayList<BDArenaPlayerData>> matches = new HashMap<Integer, ArrayList<BDArenaPlayerData>>();
	private int nextMatchId = 1;
	private boolean connected;

	public BDArenaPlayConnector(BDArenaConnector connector) {
		this.connector = connector;
		tables.add(new BDArenaTableData("t2", "Tavolo da 2", "{\"categories\":[\"nomi\",\"cose\",\"animali\"],\"num_letters\":\"1\"}", 2));
		tables.add(new BDArenaTableData("t3", "Tavolo da 3", "{\"categories\":[\"citta\",\"stati\",\"colori\"],\"num_letters\":\"3\"}", 3));
		tables.add(new BDArenaTableData("t5", "Tavolo da 5", "{\"categories\":[\"frutta\",\"fiori\",\"mestieri\"],\"num_letters\":\"5\"}", 5));
		tables.add(new BDArenaTableData("t10", "Tavolo da 10", "{\"categories\":[\"sport\",\"capitali\"],\"num_letters\":\"10\"}", 10));
		tables.add(new BDArenaTableData("t25", "Super tavolo", "{\"categories\":[\"cantanti\",\"attori\",\"calciatori\",\"serie_tv\"],\"num_letters\":\"3\"}", 25));
	}

	public void connect() {
		connected = true;
		connector.post(o -> o.arenaPlayConnectionEstablished());
	}

	public boolean isConnected() {
		return connected;
	}

	public void disconnect() {
		if (connected) {
			connected = false;
			connector.post(o -> o.arenaPlayConnectionDidClose());
		}
	}

	public void getTablesList() {
		int activePlayers = 0;
		for (BDArenaTableData table : tables) {
			activePlayers += table.getRegisteredPlayers();
		}
		for (ArrayList<BDArenaPlayerData> players : matches.values()) {
			activePlayers += players.size();
		}
		final ArrayList<BDArenaTableData> list = new ArrayList<BDArenaTableData>(tables);
		final int activeMatches = matches.size(), players = activePlayers;
		connector.post(o -> o.arenaPlayTablesListReceived(this, list, activeMatches, players));
	}

	private BDArenaTableData table(String tableId) {
		for (BDArenaTableData table : tables) {
			if (table.getTableID().equals(tableId)) {
				return table;
			}
		}
		return null;
	}

	public void registerToTableWithId(final String tableId) {
		final BDArenaTableData table = table(tableId);
		if (table == null) {
			connector.post(o -> o.arenaPlayNotRegisteredToTable(this, tableId));
		} else if (table.isAlreadyRegistered()) {
			connector.post(o -> o.arenaPlayAlreadyRegisteredToTable(this, tableId));
		} else {
			table.getPlayers().add(connector.getLocalPlayerData());
			final int matchId = nextMatchId++;
			final ArrayList<BDArenaPlayerData> players = new ArrayList<BDArenaPlayerData>(table.getPlayers());
			connector.post(o -> o.arenaPlayRegistrationToTableSuccessfullyCompleted(this, tableId, "" + matchId));
			table.getPlayers().clear();
			matches.put(matchId, players);
			final BDArenaMatchData match = new BDArenaMatchData(matchId, table.getParams(), players, table.getMaxPlayers());
			connector.post(o -> o.arenaPlayMatchDidStart(this, match));
		}
	}

	public void unregisterFromTableWithId(final String tableId) {
		BDArenaTableData table = table(tableId);
		if (table != null && table.isAlreadyRegistered()) {
			table.getPlayers().remove(connector.getLocalPlayerData());
			connector.post(o -> o.arenaPlayUnregistrationSuccessfullyCompletedFromTable(this, tableId));
		} else {
			connector.post(o -> o.arenaPlayUnregistrationFailedFromTable(this, tableId));
		}
	}

	public void getPlayersListForTableWithId(final String tableId) {
		BDArenaTableData table = table(tableId);
		if (table == null) {
			connector.post(o -> o.arenaPlayRequestDidFail(this, new BDArenaError(404, "Tavolo sconosciuto", tableId)));
		} else {
			final ArrayList<BDArenaPlayerData> players = new ArrayList<BDArenaPlayerData>(table.getPlayers());
			connector.post(o -> o.arenaPlayPlayersListReceived(this, players, tableId));
		}
	}

	/** Delivers the message to the other players of the match; the local player is the only one here. */
	public void sendMessageToAllPlayersInMatch(final String message, final int matchId) {
		ArrayList<BDArenaPlayerData> players = matches.get(matchId);
		if (players == null) {
			connector.post(o -> o.arenaPlayRequestDidFail(this, new BDArenaError(404, "Partita sconosciuta", "" + matchId)));
		}
	}

	/** The table's players moved into the match when it started, so leaving touches the match alone. */
	public void leaveMatchWithId(int matchId) {
		ArrayList<BDArenaPlayerData> players = matches.get(matchId);
		if (players != null) {
			players.remove(connector.getLocalPlayerData());
			if (players.isEmpty()) {
				matches.remove(matchId);
			}
		}
	}
}
