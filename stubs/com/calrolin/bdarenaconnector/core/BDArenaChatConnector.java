/*
 * Stand-in for the arena SDK: the chat server, with its rooms and the players in them.
 */
package com.calrolin.bdarenaconnector.core;

import com.calrolin.bdarenaconnector.BDArenaConnector;
import com.calrolin.bdarenaconnector.data.BDArenaPlayerData;

import java.util.ArrayList;
import java.util.HashMap;

public class BDArenaChatConnector {
	private final BDArenaConnector connector;
	private final HashMap<String, ArrayList<BDArenaPlayerData>> rooms = new HashMap<String, ArrayList<BDArenaPlayerData>>();
	private boolean connected;

	public BDArenaChatConnector(BDArenaConnector connector) {
		this.connector = connector;
	}

	public void connect() {
		connected = true;
		connector.post(o -> o.arenaChatConnectionEstabilished());
	}

	public boolean isConnected() {
		return connected;
	}

	public void disconnect() {
		if (connected) {
			connected = false;
			for (ArrayList<BDArenaPlayerData> players : rooms.values()) {
				players.remove(connector.getLocalPlayerData());
			}
			connector.post(o -> o.arenaChatConnectionDidClose());
		}
	}

	/** The players in a room, as the chat server changes them. */
	public ArrayList<BDArenaPlayerData> getPlayersInRoom(String room) {
		if (!rooms.containsKey(room)) {
			rooms.put(room, new ArrayList<BDArenaPlayerData>());
		}
		return rooms.get(room);
	}

	public void joinRoom(final String room, boolean flag) {
		ArrayList<BDArenaPlayerData> players = getPlayersInRoom(room);
		if (!players.contains(connector.getLocalPlayerData())) {
			players.add(connector.getLocalPlayerData());
		}
		final ArrayList<BDArenaPlayerData> list = new ArrayList<BDArenaPlayerData>(players);
		connector.post(o -> o.arenaChatRoomJoined(room, list.size(), list));
	}

	public void getNumberOfPlayersInRoom(final String room) {
		final int count = getPlayersInRoom(room).size();
		connector.post(o -> o.arenaChatNumberOfPlayersInRoom(count, room));
	}

	/** Delivers the message to the other players in the room; the local player is the only one here. */
	public void sendMessageInRoom(String message, String room) {
		getPlayersInRoom(room);
	}
}
