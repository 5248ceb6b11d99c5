/*
 * These tests exercise the ad SDK's display and instream controllers against one OISmodel bound to
 * a RelativeLayout holder. Each controller passes skips to sub-controllers, and the test reads
 * their skipped counters by reflection through Game.field. ad() installs a fresh OISad as the
 * model's current ad so its fired trackers can be checked, told gathers the tracker names sent to
 * the display controller's tracking listener, and player counts proceedStart callbacks from the
 * instream controller.
 */
package com.peltevel.android.controller;

import static org.junit.Assert.*;

import android.widget.RelativeLayout;

import com.calrolin.ncc2.Game;
import com.peltevel.android.model.OISad;
import com.peltevel.android.model.OISadView;
import com.peltevel.android.model.OISmodel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

/** Jobs 27 and 28: the ad SDK's display and instream controllers. */
@RunWith(RobolectricTestRunner.class)
public class OISControllersTest {
	/**
	 * JUnit creates a new instance for each test method, so every test gets its own holder, model,
	 * tracker list and counter.
	 */
	private final RelativeLayout holder = new RelativeLayout(RuntimeEnvironment.getApplication());
	private final OISmodel model = new OISmodel(holder);
	private final ArrayList<String> told = new ArrayList<String>();
	private int proceedStarts;

	/**
	 * Sets the ad as current, so the controllers fire its trackers.
	 */
	private OISad ad() {
		OISad ad = new OISad(model);
		model.setCurrentAd(ad);
		return ad;
	}

	/**
	 * Reads the private sub-controller field by name and returns how many skips reached it.
	 */
	private int skipped(Object controller, String subController) throws Exception {
		return Game.<OISsubController>field(controller, subController).skipped;
	}

	/**
	 * Records only proceedStart; updateDimensions hands the sizes back unchanged and the other
	 * callbacks do nothing.
	 */
	private final OISinstreamController.ResponseListener player = new OISinstreamController.ResponseListener() {
		public void willShowAd() {}
		public void didFailLoad() {}
		public boolean handleClickThru(String url) { return false; }
		public int[] updateDimensions(int height, int width) { return new int[] {height, width}; }
		public void pauseContent(boolean isPaused) {}
		public void updateProgress(int duration, int position, int remaining) {}
		public void showControls() {}
		public void hideControls() {}
		public void midrollIsActive(boolean active) {}
		public void proceedStart() { proceedStarts++; }
		public void proceedEnd() {}
		public void linearPreparedToPlay() {}
	};

	@Test
	public void displayControllerSkipsEveryAdAndFiresItsTrackers() throws Exception {
		OISdisplayAdController display = new OISdisplayAdController(model);
		display.setTrackingListener(told::add);
		OISdisplayAdController.ResponseListener listener = new OISdisplayAdController.ResponseListener() {
			public void willShowAd() {}
			public void didFailLoad() {}
			public boolean handleClickThru(String url) { return true; }
			public int[] updateDimensions(int height, int width) { return new int[] {height, width}; }
		};
		display.setResponseListener(listener);
		// The response listener is stored on the model, not only on the controller.
		assertSame(listener, model.darListener);
		assertSame(holder, display.getAdHolder());

		// Even with no current ad, a skip reaches the linear and linear-menu controllers once
		// each.
		display.skipAllAds();
		assertEquals(1, skipped(display, "linearController"));
		assertEquals(1, skipped(display, "linearMenuController"));

		OISad ad = ad();
		OISadView vpaid = new OISadView(holder.getContext()), web = new OISadView(holder.getContext());
		model.setVpaidView(vpaid);
		model.setWebView(web);
		// With a current ad and both views set, the skip fires "skip" and closes both views; the
		// click then fires "click", in that order, on the ad and through the tracking listener.
		display.skipAllAds();
		display.fireClickThruTracker();
		assertEquals(Arrays.asList("skip", "click"), ad.firedTrackers);
		assertEquals(Arrays.asList("skip", "click"), told);
		assertTrue(vpaid.closed && web.closed);
		// Both skipAllAds calls reached the sponsor controller, so it counts 2.
		assertEquals(2, skipped(display, "sponsorController"));
	}

	@Test
	public void instreamControllerSkipsOnlyAPlayingLinearAd() throws Exception {
		OISinstreamController instream = new OISinstreamController(model);
		instream.setResponseListener(player);
		OISad ad = ad();
		// With no linear ad started, a skip reaches no sub-controller and does not call
		// proceedStart.
		instream.skipAllAds();
		assertEquals(0, skipped(instream, "linearController"));
		assertEquals(0, proceedStarts);

		instream.startLinearAd();
		assertTrue(instream.adIsPlaying());
		instream.pauseLinearAd();
		assertFalse(instream.adIsPlaying());
		// A paused linear ad is not skipped either.
		instream.skipAllAds();
		assertEquals(0, proceedStarts);
		instream.resumeLinearAd();
		// Once resumed, one skip fires a single "skip", counts once on the linear and
		// linear-menu-plus controllers, and calls proceedStart once.
		instream.skipAllAds();
		assertEquals(Arrays.asList("skip"), ad.firedTrackers);
		assertEquals(1, skipped(instream, "linearController"));
		assertEquals(1, skipped(instream, "linearMenuPlusController"));
		assertEquals(1, proceedStarts);

		// Stopping goes through the linear controller and proceedStart again but fires no tracker,
		// so the list still holds one "skip".
		instream.stopLinearAd();
		assertEquals(Arrays.asList("skip"), ad.firedTrackers);
		assertEquals(2, skipped(instream, "linearController"));
		assertEquals(2, proceedStarts);
	}

	@Test
	public void instreamControllerIgnoresBadContentStatus() {
		OISinstreamController instream = new OISinstreamController(model);
		// The arguments are duration, position and paused; this call sets 60000, 1000 and false.
		instream.updateContentStatus(60000, 1000, false);
		// A duration of 0 and a position of -1 are both ignored, keeping 60000 and 1000, while the
		// paused flag is still stored.
		instream.updateContentStatus(0, -1, true);
		assertEquals(60000, model.getContentDuration());
		assertEquals(1000, model.getContentPosition());
		assertTrue(model.isContentPaused());
		// A duration of -5 is ignored, but a position of 0 is accepted and paused is cleared.
		instream.updateContentStatus(-5, 0, false);
		assertEquals(60000, model.getContentDuration());
		assertEquals(0, model.getContentPosition());
		assertFalse(model.isContentPaused());
	}
}
