/*
 * Runs the game under Robolectric against a WebServices server that serves a folder of campaign
 * PNGs, and checks what the campaign sync does to the home screen and the banner. Game drives the
 * main looper and gives the real-time threads room; each test stops its server in a finally so the
 * next launch can't reach it. The checks cover a campaign that drops the ads, one that keeps them,
 * and syncs that must change nothing.
 */
package com.calrolin.ncc2;

import static org.junit.Assert.*;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.calrolin.ncc2.admob.AdvView;
import com.calrolin.ncc2.specialcampaign.FileUtils;
import com.calrolin.ncc2.specialcampaign.SpecialCampaignManager;
import com.calrolin.ncc2.specialcampaign.SpecialImageView;
import com.calrolin.standins.WebServices;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.imageio.ImageIO;
import javax.net.ssl.SSLContext;

/** Jobs 24 and 25: the special campaign and the banner. */
@RunWith(RobolectricTestRunner.class)
public class CampaignTest {
	/**
	 * One 8x8 PNG per code, named code.png; the first pixel's colour steps by 16 each time, so the
	 * files differ. No codes gives an empty folder.
	 */
	private static File campaign(String... codes) throws Exception {
		File folder = Files.createTempDirectory("campaign").toFile();
		int colour = 0xFF8000;
		for (String code : codes) {
			BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
			image.setRGB(0, 0, colour += 16);
			ImageIO.write(image, "png", new File(folder, code + ".png"));
		}
		return folder;
	}

	private static boolean special(ImageView view) {
		// Campaign images are bitmaps made from files, so Robolectric records no resource id for
		// them, unlike the game's own drawables.
		return view.getDrawable() instanceof BitmapDrawable && org.robolectric.Shadows.shadowOf(view.getDrawable()).getCreatedFromResId() <= 0;
	}

	/** Launches and lets the campaign sync, which starts 2 s after the home screen, run its course. */
	private MainActivity launchAndSync() throws Exception {
		MainActivity activity = Game.launch();
		Game.runUntil("the banner", () -> Game.<AdvView>fieldOf(activity.viewGroupManager, "admobView") != null, 3000);
		// Far more than the sync's 2 s delay, so a sync that changes nothing has finished before
		// the test looks.
		Game.run(9000);
		return activity;
	}

	@Test
	public void campaignImagesReplaceTheGamesAndAdsGo() throws Exception {
		WebServices web = new WebServices(campaign("SC30", "SC32", "SC38", "SC58"), false, 7, 80);
		try {
			MainActivity activity = Game.launch();
			Game.runUntil("the banner", () -> Game.<AdvView>fieldOf(activity.viewGroupManager, "admobView") != null, 3000);
			// Kept before the sync clears admobView, so the banner's observer can still be looked
			// up afterwards.
			AdvView banner = Game.field(activity.viewGroupManager, "admobView");
			Game.runUntil("the campaign", () -> SpecialCampaignManager.getInstance().isCustomizationActivated(), 9000);
			// the banner that went no longer listens to the arena
			assertFalse(Game.observers().contains(Game.field(banner, "observer")));
			assertTrue(FileUtils.fileExists(activity, "SC30") && FileUtils.fileExists(activity, "SC58"));
			assertNotNull(Game.field(activity.viewGroupManager, "transitionImage"));
			assertNull(Game.field(activity.viewGroupManager, "admobView"));
			// The view record arrives from a background request, so it is waited for rather than
			// read at once.
			Game.runUntil("the view's record", () -> !web.registeredViews.isEmpty(), 3000);
			assertEquals("7", web.registeredViews.get(0).get("camp_id"));

			// Campaign images replace the game's only once the transition image is gone.
			Game.runUntil("the transition's end", () -> Game.fieldOf(activity.viewGroupManager, "transitionImage") == null, 12000);
			assertTrue(special(Game.field(activity.viewGroupManager, "backgroundImageView")));
			HomeView home = (HomeView) Game.screen(activity);
			assertTrue(special(Game.find(home, SpecialImageView.class, v -> true).get(0)));

			// Alphie's reactions with only the campaign's first frame: the missing frames are left out
			SpecialImageView alphie = new SpecialImageView(activity);
			alphie.setAlfieGoodBackground();
			assertEquals(2, ((AnimationDrawable) alphie.getBackground()).getNumberOfFrames());
			alphie.setAlfieWrongBackground();
			assertEquals(2, ((AnimationDrawable) alphie.getBackground()).getNumberOfFrames());
		} finally {
			web.stop();
		}
	}

	@Test
	public void campaignKeepingAdsKeepsTheBanner() throws Exception {
		// A campaign that keeps the ads: admobView is still there after activation.
		WebServices web = new WebServices(campaign("SC30"), true, 8, 80);
		try {
			MainActivity activity = Game.launch();
			Game.runUntil("the campaign", () -> SpecialCampaignManager.getInstance().isCustomizationActivated(), 9000);
			assertNotNull(Game.field(activity.viewGroupManager, "admobView"));
			Game.runUntil("the transition's end", () -> Game.fieldOf(activity.viewGroupManager, "transitionImage") == null, 12000);
		} finally {
			web.stop();
		}
	}

	@Test
	public void noCampaignABadFileOrNoServerChangeNothing() throws Exception {
		// An empty folder, so the server lists no campaign.
		WebServices web = new WebServices(campaign(), false, 9, 80);
		MainActivity activity;
		try {
			activity = launchAndSync();
			assertFalse(SpecialCampaignManager.getInstance().isCustomizationActivated());
		} finally {
			web.stop();
		}

		// Second launch: a local HTTPS server on port 443 whose path /f returns three bytes and
		// every other path returns a one-file campaign listing for SC30; the file must not be
		// kept.
		HttpsServer wrongChecksum = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
		wrongChecksum.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
		byte[] campaign = ("[{\"keep_adv_enabled\":false,\"camp_id\":3,\"files\":[{\"filepath\":\"https://planner.campaigns.example/f\","
				+ "\"md5\":\"00000000000000000000000000000000\",\"reference_name\":\"SC30\"}]}]").getBytes(StandardCharsets.UTF_8);
		wrongChecksum.createContext("/", exchange -> {
			byte[] body = exchange.getRequestURI().getPath().equals("/f") ? new byte[] {1, 2, 3} : campaign;
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		wrongChecksum.start();
		try {
			activity = launchAndSync();
			assertFalse(SpecialCampaignManager.getInstance().isCustomizationActivated());
			assertFalse(FileUtils.fileExists(activity, "SC30"));
		} finally {
			wrongChecksum.stop(0);
		}

		// Third launch with no server: the sync fails and the banner stays.
		activity = launchAndSync();
		assertFalse(SpecialCampaignManager.getInstance().isCustomizationActivated());
		assertNotNull(Game.field(activity.viewGroupManager, "admobView"));
	}
}
