/*
 * Stand-in for the arena SDK: a match started at a table.
 */
package com.calrolin.bdarenaconnector.data;

import java.util.ArrayList;
import java.util.List;

public class BDArenaMatchData {
	private final int matchID;
	private final String params;
	private final ArrayList<BDArenaPlayerData> players;
	private final int maxPlayers;

	public BDArenaMatchData(int matchID, String params, ArrayList<BDArenaPlayerData> players, int maxPlayers) {
		this.matchID = matchID;
		this.params = params;
		this.players = players;
		this.maxPlayers = maxPlayers;
	}

	public int getMatchID() { return matchID; }
	public String getParams() { return params; }
	public List<BDArenaPlayerData> getPlayers() { return players; }
	public int getMaxPlayers() { return maxPlayers; }
}
