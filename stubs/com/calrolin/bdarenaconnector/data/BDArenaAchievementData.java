/*
 * Stand-in for the arena SDK: an achievement as reported.
 */
package com.calrolin.bdarenaconnector.data;

public class BDArenaAchievementData {
	private final int id;
	private final float percent;

	public BDArenaAchievementData(int id, float percent) {
		this.id = id;
		this.percent = percent;
	}

	public int getId() { return id; }
	public float getPercent() { return percent; }
}
