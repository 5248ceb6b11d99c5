/*
 * Notified with the player whose marker first reaches the last step.
 */
package com.calrolin.ncc2.onlinemodules;

import com.calrolin.bdarenaconnector.data.BDArenaPlayerData;

public interface ProgressMultiplayerCallback {
	public void onProgressEnd(BDArenaPlayerData winner);
}
