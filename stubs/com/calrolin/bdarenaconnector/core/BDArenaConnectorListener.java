/*
 * Stand-in for the arena SDK (sign-in, game server, chat, ads): the observer interface with the
 * callbacks the game receives.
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

public interface BDArenaConnectorListener {
	void arenaConnectorAuthReceivedForLocalPlayerWithData(BDArenaPlayerData localPlayerData, boolean alreadyMet, boolean isOffline);
	void arenaConnectorAuthFailedForLocalPlayerWithError(BDArenaError error);
	void arenaConnectorGetPlayersDataSuccessfullyCompletedWithArray(List<BDArenaPlayerData> players);
	void arenaConnectorGetPlayersDataFailedWithError(BDArenaError error);

	void arenaPlayConnectionEstablished();
	void arenaPlayConnectionDidClose();
	void arenaPlayConnectionFailed(BDArenaError error);
	void arenaPlayRequestDidFail(BDArenaPlayConnector connector, BDArenaError error);
	void arenaPlayTablesListReceived(BDArenaPlayConnector connector, List<BDArenaTableData> listTables, int activeMatches, int activePlayers);
	void arenaPlayPlayersListReceived(BDArenaPlayConnector connector, List<BDArenaPlayerData> players, String tableId);
	void arenaPlayRegistrationToTableSuccessfullyCompleted(BDArenaPlayConnector connector, String tableId, String matchId);
	void arenaPlayAlreadyRegisteredToTable(BDArenaPlayConnector connector, String tableId);
	void arenaPlayNotRegisteredToTable(BDArenaPlayConnector connector, String tableId);
	void arenaPlayUnregistrationSuccessfullyCompletedFromTable(BDArenaPlayConnector connector, String tableId);
	void arenaPlayUnregistrationFailedFromTable(BDArenaPlayConnector connector, String tableId);
	void arenaPlayMatchDidStart(BDArenaPlayConnector connector, BDArenaMatchData matchInfo);
	void arenaPlayNewMessageReceivedInMatch(BDArenaPlayConnector connector, String message, BDArenaPlayerData fromPlayer, int matchId);
	void arenaPlayPlayerLeftMatch(BDArenaPlayConnector connector, int playerAuid, int matchId);

	void arenaChatConnectionEstabilished();
	void arenaChatConnectionDidClose();
	void arenaChatConnectionFailedWithError(BDArenaError error);
	void arenaChatLocalPlayerDidLoginFromDifferentDevice();
	void arenaChatRequestDidFail(BDArenaError error);
	void arenaChatRoomJoined(String roomName, int numberOfPlayers, ArrayList<BDArenaPlayerData> players);
	void arenaChatNumberOfPlayersInRoom(int numPlayers, String roomName);
	void arenaChatNewMessageReceivedInRoomFromPlayer(String message, String roomId, BDArenaPlayerData data);
	void arenaChatNewPrivateMessageReceivedFromPlayer(String message, BDArenaPlayerData playerData);

	void arenaAchievementsReportAchievementSuccessfullyCompletedWithData(BDArenaAchievementData data);
	void arenaAchievementsReportAchievementDidFailWithError(BDArenaError error);

	void arenaAdvConnectorDidReceiveAdForBannerView(BDArenaAdvConnector adConnector, LinearLayout targetBannerView);
	void arenaAdvConnectorDidFailToReceiveAdForBannerViewWithError(BDArenaAdvConnector adConnector, LinearLayout targetBannerView, BDArenaError error);
	void arenaAdvConnectorWillPresentLandingScreen(BDArenaAdvConnector adConnector, WebView webView);
	void arenaAdvConnectorClipReadyToPlay(RelativeLayout targetView);
	void arenaAdvConnectorClipDidFailToReceiveAd(RelativeLayout clipContainerView, BDArenaError error);
	void arenaAdvConnectorClipDidFinishPlayback(RelativeLayout clipContainerView, int reason);
}
