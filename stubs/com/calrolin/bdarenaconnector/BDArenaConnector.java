/*
 * Stand-in for the arena SDK: the in-process connector. It keeps the local player, the observers
 * and the play, chat, achievements and ad connectors; every callback is posted to the main looper,
 * as the network SDK delivers them.
 */
package com.calrolin.bdarenaconnector;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calrolin.bdarenaconnector.core.BDArenaAchievementsConnector;
import com.calrolin.bdarenaconnector.core.BDArenaAdvConnector;
import com.calrolin.bdarenaconnector.core.BDArenaChatConnector;
import com.calrolin.bdarenaconnector.core.BDArenaConnectorListener;
import com.calrolin.bdarenaconnector.core.BDArenaPlayConnector;
import com.calrolin.bdarenaconnector.data.BDArenaAdClipConfigData;
import com.calrolin.bdarenaconnector.data.BDArenaPlayerData;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public class BDArenaConnector {
	private static BDArenaConnector instance;

	private final Context context;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final ArrayList<BDArenaConnectorListener> observers = new ArrayList<BDArenaConnectorListener>();
	private final BDArenaPlayerData localPlayer = player(1000, "Giocatore");
	private final BDArenaPlayConnector playConnector = new BDArenaPlayConnector(this);
	private final BDArenaChatConnector chatConnector = new BDArenaChatConnector(this);
	private final BDArenaAchievementsConnector achievementsConnector = new BDArenaAchievementsConnector(this);
	private final BDArenaAdvConnector advConnector;

	private BDArenaConnector(Context context, String appKey) {
		this.context = context.getApplicationContext();
		this.advConnector = new BDArenaAdvConnector(this.context);
	}

	public static void initializeWithAppKey(Context context, String appKey, boolean flag) {
		instance = new BDArenaConnector(context, appKey);
	}

	public static BDArenaConnector getInstance() {
		return instance;
	}

	public static BDArenaPlayerData player(int auid, String nickname) {
		return new BDArenaPlayerData(auid, nickname, true, 30, "M", "android", "emulator",
				"http://arena.example/avatar/" + auid + ".png");
	}

	/** Runs the callback on every observer registered when the main looper gets to it. */
	public void post(final Consumer<BDArenaConnectorListener> callback) {
		mainHandler.post(new Runnable() {
			public void run() {
				for (BDArenaConnectorListener observer : new ArrayList<BDArenaConnectorListener>(observers)) {
					callback.accept(observer);
				}
			}
		});
	}

	public void registerEventsObserver(BDArenaConnectorListener observer) {
		if (observer != null && !observers.contains(observer)) {
			observers.add(observer);
		}
	}

	public void unregisterEventsObserver(BDArenaConnectorListener observer) {
		observers.remove(observer);
	}

	public void requestAuth() {
		post(o -> o.arenaConnectorAuthReceivedForLocalPlayerWithData(localPlayer, false, false));
	}

	public BDArenaPlayerData getLocalPlayerData() {
		return localPlayer;
	}

	public void getDataForPlayersWithAuid(List<Integer> auids) {
		final ArrayList<BDArenaPlayerData> players = new ArrayList<BDArenaPlayerData>();
		for (Integer auid : auids) {
			players.add(auid == localPlayer.getAuid() ? localPlayer : player(auid, "Giocatore " + auid));
		}
		post(o -> o.arenaConnectorGetPlayersDataSuccessfullyCompletedWithArray(players));
	}

	public BDArenaPlayConnector getPlayConnector() {
		return playConnector;
	}

	public BDArenaChatConnector getChatConnector() {
		return chatConnector;
	}

	public BDArenaAchievementsConnector getAchievementsConnector() {
		return achievementsConnector;
	}

	public LinearLayout advGetBannerViewForAdFormat(int format) {
		return advConnector.bannerForFormat(format);
	}

	public void advRequestBannerWithFormat(int format) {
		final LinearLayout banner = advConnector.bannerForFormat(format);
		post(o -> o.arenaAdvConnectorDidReceiveAdForBannerView(advConnector, banner));
	}

	public void advEnableRotationForBannerFormat(int format) {
		advConnector.rotationFormat = format;
	}

	public void advBannerStartRotation() {
		advConnector.rotating = true;
	}

	public void advBannerStopRotation() {
		advConnector.rotating = false;
	}

	public void advRequestAdClipInView(Context context, final RelativeLayout holder, BDArenaAdClipConfigData config) {
		advConnector.clipConfig = config;
		post(o -> o.arenaAdvConnectorClipReadyToPlay(holder));
	}

	/** Shows a placeholder clip in the holder and ends its playback about two seconds later. */
	public void advPlayAdClipInView(final RelativeLayout holder) {
		TextView clip = new TextView(holder.getContext());
		BDArenaAdClipConfigData config = advConnector.clipConfig;
		clip.setText(config != null && config.getCountdownText() != null ? config.getCountdownText().replace("[remaining]", "2") : "clip");
		clip.setTextColor(0xFFFFFFFF);
		holder.addView(clip);
		mainHandler.postDelayed(new Runnable() {
			public void run() {
				post(o -> o.arenaAdvConnectorClipDidFinishPlayback(holder, 0));
			}
		}, 2000);
	}

	/** The text of the arena console: one part for each section that BDArenaUISettings shows. */
	public String consoleText() {
		StringBuilder text = new StringBuilder();
		if (BDArenaUISettings.showMeSection) {
			text.append("Me: ").append(localPlayer.getNickname()).append('\n');
		}
		if (BDArenaUISettings.showAchievementsSection) {
			text.append("Achievements: ").append(achievementsConnector.getReported()).append('\n');
		}
		if (BDArenaUISettings.showLeaderboardsSection) {
			text.append("Leaderboards: ").append(localPlayer.getNickname()).append('\n');
		}
		return text.toString();
	}
}
