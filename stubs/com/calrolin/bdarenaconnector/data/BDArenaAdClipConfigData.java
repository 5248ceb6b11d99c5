/*
 * Stand-in for the arena SDK: settings of an ad clip.
 */
package com.calrolin.bdarenaconnector.data;

public class BDArenaAdClipConfigData {
	private String countdownText;

	public void setCountdownText(String countdownText) { this.countdownText = countdownText; }
	public String getCountdownText() { return countdownText; }
}
