/*
 * Lets the owner of a GameTimer react when the alarm begins and when time runs out.
 */
package com.calrolin.ncc2.gamemodules;

public interface GameTimerCallback {

	public void onTimerAlarmStart();
	public void onTimerFinish();
	
}
