package com.calrolin.ncc2;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.drawable.BitmapDrawable;
import android.widget.RelativeLayout;

import com.calrolin.bdarenaconnector.BDArenaConnector;
import com.calrolin.bdarenaconnector.ui.BDRoundedImageView;
import com.calrolin.ncc2.chat.ChatManager;
import com.calrolin.ncc2.matchmanager.MatchManager;
import com.calrolin.ncc2.options.PreferencesManager;
import com.calrolin.ncc2lite.R;
import com.calrolin.standins.DictionaryUpdateServer;
import com.calrolin.standins.WebServices;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;

import java.io.File;
import java.nio.file.Files;

/** Jobs 1-4, 6 and 26: launch, pre-roll clip, back key, splash, arena avatar and console, sounds. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	/**
	 * Created in servers() and closed in stop(), so no instance outlives its test.
	 */
	private DictionaryUpdateServer updates;
	private WebServices web;

	@Before
	public void servers() throws Exception {
		// A 1000 duration with no preparation delay lets the main theme and the pre-roll clip play
		// and end under Robolectric.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		updates = new DictionaryUpdateServer(new File("src/main/assets/words_definitions"), 4444);
		web = new WebServices(Files.createTempDirectory("campaign").toFile(), true, 1, 80);
	}

	@After
	public void stop() throws Exception {
		updates.close();
		web.stop();
	}

	@Test
	public void launchShowsHomeAndStartsItsParts() throws Exception {
		MainActivity activity = Game.launch();
		// Launch is only complete for this test once the ChatManager singleton exists.
		Game.runUntil("the chat view", () -> ChatManager.getInstance() != null, 3000);
		assertTrue(Game.screen(activity) instanceof HomeView);
		// Launch must have placed a dictionary file in the app's files directory.
		assertTrue(new File(activity.getFilesDir(), "words_definitions/nomi/nomi_A.txt").isFile());
		assertTrue(MatchManager.getInstance().categoryOnMemory);
		assertTrue(activity.audioManager != null && PreferencesManager.getInstance().isMusicOn());

		// the auth callback starts the pre-roll clip once
		ShadowActivity.IntentForResult preRoll = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(1, preRoll.requestCode);
		assertEquals(PreRollActivity.class.getName(), preRoll.intent.getComponent().getClassName());
		// The pre-roll result is delivered, then auth is requested again. No second pre-roll must
		// start.
		activity.onActivityResult(1, 0, null);
		BDArenaConnector.getInstance().requestAuth();
		Game.run(200);
		assertNull(shadowOf(activity).getNextStartedActivityForResult());

		// back on home disconnects the chat and finishes
		Game.runUntil("the chat connection", () -> BDArenaConnector.getInstance().getChatConnector().isConnected(), 3000);
		activity.onBackPressed();
		// Disconnection is checked right after onBackPressed with no clock advance, so it happens
		// synchronously.
		assertFalse(BDArenaConnector.getInstance().getChatConnector().isConnected());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void homeShowsTheAvatarAndOpensTheArenaConsole() throws Exception {
		MainActivity activity = Game.launch();
		HomeView home = (HomeView) Game.screen(activity);
		BDRoundedImageView avatar = Game.field(home, "profileView");
		// The avatar counts as loaded once its drawable is a BitmapDrawable, allowing up to 5000.
		Game.runUntil("the avatar", () -> avatar.getDrawable() instanceof BitmapDrawable, 5000);

		Game.press(home, R.drawable.home_ranking);
		AlertDialog console = ShadowAlertDialog.getLatestAlertDialog();
		String sections = shadowOf(console).getMessage().toString();
		// The ranking console's message lists the achievement and leaderboard sections but no
		// "Me:" line.
		assertTrue(sections.contains("Achievements") && sections.contains("Leaderboards") && !sections.contains("Me:"));
		// Dismissing first makes the next latest dialog the profile one.
		console.dismiss();
		Game.press(home, R.drawable.home_profile_text);
		assertEquals("Me: Giocatore\n", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void preRollPlaysTheClipAndFinishes() throws Exception {
		Game.launch();
		// The app is launched first. setup() then creates, starts and resumes the pre-roll
		// activity on its own.
		ActivityController<PreRollActivity> preRoll = Robolectric.buildActivity(PreRollActivity.class).setup();
		Game.run(500);
		RelativeLayout holder = preRoll.get().findViewById(R.id.videoHolder1);
		// The clip's view is the only child of the holder.
		assertEquals(1, holder.getChildCount());
		assertFalse(preRoll.get().isFinishing());
		// The activity finishes by itself when the 1000 clip ends, within the 4000 allowed.
		Game.runUntil("the clip's end", () -> preRoll.get().isFinishing(), 4000);
		preRoll.pause().stop().destroy();
		// Once destroyed, the activity's listener must no longer be among the registered
		// observers.
		assertFalse(Game.observers().contains(Game.field(preRoll.get(), "listener")));
	}

	@Test
	public void splashShowsHomeOrTheUpdate() throws Exception {
		MainActivity activity = Game.launch();
		SplashView splash = new SplashView(activity);
		activity.viewGroupManager.presentViewGroup(splash);
		Game.run(600);
		// The timer starts only after the splash has been presented and settled for 600.
		splash.startSplashTimer();
		Game.run(1500);
		// The splash still shows at 1500 and home shows by 3000, so the switch falls between the
		// two.
		assertSame(splash, Game.screen(activity));
		Game.run(1500);
		assertTrue(Game.screen(activity) instanceof HomeView);

		// With the update flag set, the splash leads to the category update screen instead of
		// home.
		PreferencesManager.getInstance().setCategoriesNeedUpdate(true);
		splash = new SplashView(activity);
		activity.viewGroupManager.presentViewGroup(splash);
		Game.run(600);
		splash.startSplashTimer();
		Game.run(2500);
		assertTrue(Game.screen(activity) instanceof CategoriesUpdateView);
	}

	@Test
	public void soundsFollowTheOptions() throws Exception {
		MainActivity activity = Game.launch();
		// The shadow of the audio manager's sound pool records which resources were played.
		ShadowSoundPool pool = Shadow.extract(Game.<android.media.SoundPool>field(activity.audioManager, "soundPool"));
		HomeView home = (HomeView) Game.screen(activity);
		home.playButtonSound();
		assertTrue(pool.wasResourcePlayed(R.raw.button));
		// The record is cleared so the second check only sees plays made after effects were turned
		// off.
		pool.clearPlayed();
		PreferencesManager.getInstance().setEffectsOn(false);
		home.playButtonSound();
		assertFalse(pool.wasResourcePlayed(R.raw.button));

		assertTrue(Game.<android.media.MediaPlayer>field(activity.audioManager, "mainThemeMediaPlayer").isPlaying());
		PreferencesManager.getInstance().setMusicOn(false);
		// After the pause, startMainTheme must leave the theme stopped while music is off.
		activity.audioManager.pauseMainTheme();
		activity.audioManager.startMainTheme();
		assertFalse(Game.<android.media.MediaPlayer>field(activity.audioManager, "mainThemeMediaPlayer").isPlaying());
	}

}
