/*
 * Stand-in for the arena SDK (sign-in, game server, chat, ads): an observer whose every callback
 * is empty; the game overrides the ones it needs.
 */
package com.calrolin.bdarenaconnector.core;

import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.calrolin.bdarenaconnector.data.BDArenaAchievementData;
import com.calrolin.bdarenaconnector.data.BDArenaMatchData;
import com.calrolin.bdarenaconnector.data.BDArenaPlayerData;
import com.calrolin.bdarenaconnector.data.BDArenaTableData;
import com.calrolin.bdarenaconnector.exception.BDArenaError;

import java.util.ArrayList;
import java.util.List;

public class BDArenaConnectorAdapter implements BDArenaConnectorListener {
	public void arenaConnectorAuthReceivedForLocalPlayerWithData(BDArenaPlayerData localPlayerData, boolean alreadyMet, boolean isOffline) {}
	public void arenaConnectorAuthFailedForLocalPlayerWithError(BDArenaError error) {}
	public void arenaConnectorGetPlayersDataSuccessfullyCompletedWithArray(List<BDArenaPlayerData> players) {}
	public void arenaConnectorGetPlayersDataFailedWithError(BDArenaError error) {}
	public void arenaPlayConnectionEstablished() {}
	public void arenaPlayConnectionDidClose() {}
	public void arenaPlayConnectionFailed(BDArenaError error) {}
	public void arenaPlayRequestDidFail(BDArenaPlayConnector connector, BDArenaError error) {}
	public void arenaPlayTablesListReceived(BDArenaPlayConnector connector, List<BDArenaTableData> listTables, int activeMatches, int activePlayers) {}
	public void arenaPlayPlayersListReceived(BDArenaPlayConnector connector, List<BDArenaPlayerData> players, String tableId) {}
	public void arenaPlayRegistrationToTableSuccessfullyCompleted(BDArenaPlayConnector connector, String tableId, String matchId) {}
	public void arenaPlayAlreadyRegisteredToTable(BDArenaPlayConnector connector, String tableId) {}
	public void arenaPlayNotRegisteredToTable(BDArenaPlayConnector connector, String tableId) {}
	public void arenaPlayUnregistrationSuccessfullyCompletedFromTable(BDArenaPlayConnector connector, String tableId) {}
	public void arenaPlayUnregistrationFailedFromTable(BDArenaPlayConnector connector, String tableId) {}
	public void arenaPlayMatchDidStart(BDArenaPlayConnector connector, BDArenaMatchData matchInfo) {}
	public void arenaPlayNewMessageReceivedInMatch(BDArenaPlayConnector connector, String message, BDArenaPlayerData fromPlayer, int matchId) {}
	public void arenaPlayPlayerLeftMatch(BDArenaPlayConnector connector, int playerAuid, int matchId) {}
	public void arenaChatConnectionEstabilished() {}
	public void arenaChatConnectionDidClose() {}
	public void arenaChatConnectionFailedWithError(BDArenaError error) {}
	public void arenaChatLocalPlayerDidLoginFromDifferentDevice() {}
	public void arenaChatRequestDidFail(BDArenaError error) {}
	public void arenaChatRoomJoined(String roomName, int numberOfPlayers, ArrayList<BDArenaPlayerData> players) {}
	public void arenaChatNumberOfPlayersInRoom(int numPlayers, String roomName) {}
	public void arenaChatNewMessageReceivedInRoomFromPlayer(String message, String roomId, BDArenaPlayerData data) {}
	public void arenaChatNewPrivateMessageReceivedFromPlayer(String message, BDArenaPlayerData playerData) {}
	public void arenaAchievementsReportAchievementSuccessfullyCompletedWithData(BDArenaAchievementData data) {}
	public void arenaAchievementsReportAchievementDidFailWithError(BDArenaError error) {}
	public void arenaAdvConnectorDidReceiveAdForBannerView(BDArenaAdvConnector adConnector, LinearLayout targetBannerView) {}
	public void arenaAdvConnectorDidFailToReceiveAdForBannerViewWithError(BDArenaAdvConnector adConnector, LinearLayout targetBannerView, BDArenaError error) {}
	public void arenaAdvConnectorWillPresentLandingScreen(BDArenaAdvConnector adConnector, WebView webView) {}
	public void arenaAdvConnectorClipReadyToPlay(RelativeLayout targetView) {}
	public void arenaAdvConnectorClipDidFailToReceiveAd(RelativeLayout clipContainerView, BDArenaError error) {}
	public void arenaAdvConnectorClipDidFinishPlayback(RelativeLayout clipContainerView, int reason) {}
}
