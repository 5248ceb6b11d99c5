/*
 * Stand-in for the arena SDK: a game table of the play server and the players registered at it.
 */
package com.calrolin.bdarenaconnector.data;

import com.calrolin.bdarenaconnector.BDArenaConnector;

import java.util.ArrayList;

public class BDArenaTableData {
	private final String tableID;
	private final String symbolicName;
	private final String params;
	private final int maxPlayers;
	private final ArrayList<BDArenaPlayerData> players = new ArrayList<BDArenaPlayerData>();

	public BDArenaTableData(String tableID, String symbolicName, String params, int maxPlayers) {
		this.tableID = tableID;
		this.symbolicName = symbolicName;
		this.params = params;
		this.maxPlayers = maxPlayers;
	}

	public String getTableID() { return tableID; }
	public String getSymbolicName() { return symbolicName; }
	public String getParams() { return params; }
	public int getMaxPlayers() { return maxPlayers; }
	public int getRegisteredPlayers() { return players.size(); }
	public boolean isAlreadyRegistered() { return players.contains(BDArenaConnector.getInstance().getLocalPlayerData()); }

	/** The players registered at the table, as the play server changes them. */
	public ArrayList<BDArenaPlayerData> getPlayers() { return players; }
}
