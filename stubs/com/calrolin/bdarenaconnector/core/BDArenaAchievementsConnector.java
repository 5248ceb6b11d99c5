/*
 * Stand-in for the arena SDK: the achievements service, recording what is reported.
 */
package com.calrolin.bdarenaconnector.core;

import com.calrolin.bdarenaconnector.BDArenaConnector;
import com.calrolin.bdarenaconnector.data.BDArenaAchievementData;

import java.util.LinkedHashMap;

public class BDArenaAchievementsConnector {
	private final BDArenaConnector connector;
	private final LinkedHashMap<Integer, Float> reported = new LinkedHashMap<Integer, Float>();

	public BDArenaAchievementsConnector(BDArenaConnector connector) {
		this.connector = connector;
	}

	public void reportAchievement(int id, float percent) {
		reported.put(id, percent);
		final BDArenaAchievementData data = new BDArenaAchievementData(id, percent);
		connector.post(o -> o.arenaAchievementsReportAchievementSuccessfullyCompletedWithData(data));
	}

	/** The reported achievements, id to percent. */
	public LinkedHashMap<Integer, Float> getReported() {
		return reported;
	}
}
