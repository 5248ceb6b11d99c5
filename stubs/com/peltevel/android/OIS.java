/*
 * Stand-in for the OIS ad SDK: its tracking listener, told of every tracker an ad fires.
 */
package com.peltevel.android;

public class OIS {
	public interface TrackingListener {
		void onTracking(String trackerName);
	}
}
