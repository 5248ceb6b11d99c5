/*
 * Drives the app under Robolectric from home to the options, credits and rules screens, pressing
 * buttons picked by their drawable and advancing the clock until an instance of the expected
 * screen class shows. The music and effects toggles are checked three ways: against the main theme
 * player's playing state, against the stored preferences, and against a PreferencesManager created
 * anew after a process reset. The credits visit must record its press and report an achievement.
 * The back key must then return through options to home.
 */
package com.calrolin.ncc2;

import static org.junit.Assert.*;

import android.content.Context;
import android.widget.TextView;

import com.calrolin.bdarenaconnector.BDArenaConnector;
import com.calrolin.ncc2.creditsandrules.CreditsView;
import com.calrolin.ncc2.creditsandrules.RulesView;
import com.calrolin.ncc2.options.OptionsView;
import com.calrolin.ncc2lite.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Jobs 5 (options, rules) and 14: options, credits and rules screens. */
@RunWith(RobolectricTestRunner.class)
public class OptionsTest {
	/**
	 * Presses the button with the given drawable on whatever screen shows now. It then waits up to
	 * 2000 for an instance of the wanted class, labelled by its simple name. The extra 500 lets
	 * the screen transition settle before the caller's next press.
	 */
	private static void go(MainActivity activity, int buttonDrawable, Class<?> screen) {
		Game.press(Game.screen(activity), buttonDrawable);
		Game.runUntil(screen.getSimpleName(), () -> screen.isInstance(Game.screen(activity)), 2000);
		Game.run(500);
	}

	@Test
	public void musicAndEffectsAreStoredAndApplied() throws Exception {
		// Every media source gets a 1000 duration and no preparation delay, so the theme's
		// MediaPlayer can prepare and play under Robolectric.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		MainActivity activity = Game.launch();
		go(activity, R.drawable.opzioni, OptionsView.class);
		OptionsView options = (OptionsView) Game.screen(activity);
		android.media.MediaPlayer theme = Game.field(activity.audioManager, "mainThemeMediaPlayer");
		assertTrue(theme.isPlaying());

		// The toggles are found by their current image: pressing the "on" music button turns music
		// off, and pressing the "on" effects button turns effects off.
		Game.press(options, R.drawable.opz_butt_music_on);
		Game.press(options, R.drawable.opz_butt_effect_on);
		assertFalse(theme.isPlaying());
		Game.press(options, R.drawable.opz_butt_music_off);
		assertTrue(theme.isPlaying());
		// Looking the effects button up by its off drawable checks that its image swapped after
		// the press.
		Game.button(options, R.drawable.opz_butt_effect_off);

		android.content.SharedPreferences stored = activity.getSharedPreferences("NCC2Preferences", Context.MODE_PRIVATE);
		// Each default is the opposite of the expected value, so the check fails if the key was
		// never written.
		assertTrue(stored.getBoolean("NCC2Music", false));
		assertFalse(stored.getBoolean("NCC2Effects", true));
		Game.resetProcess();
		// The effects flag is read again through a freshly created PreferencesManager, so it has
		// to come from what was stored.
		assertFalse(com.calrolin.ncc2.options.PreferencesManager.createInstance(activity).isEffectsOn());
	}

	@Test
	public void creditsAreReportedAndBackLeadsHome() throws Exception {
		MainActivity activity = Game.launch();
		go(activity, R.drawable.opzioni, OptionsView.class);
		go(activity, R.drawable.crediti, CreditsView.class);
		assertTrue(activity.prefManager.getCreditsPress());
		// Achievement 19 must have been reported with a value of 100, compared with zero
		// tolerance.
		assertEquals(100f, BDArenaConnector.getInstance().getAchievementsConnector().getReported().get(19), 0f);

		// Back from credits leads to options first, and only a second back reaches home.
		activity.onBackPressed();
		Game.runUntil("options", () -> Game.screen(activity) instanceof OptionsView, 2000);
		Game.run(500);
		activity.onBackPressed();
		Game.runUntil("home", () -> Game.screen(activity) instanceof HomeView, 2000);
	}

	@Test
	public void rulesShowTheRulesText() throws Exception {
		MainActivity activity = Game.launch();
		go(activity, R.drawable.regolamento_button, RulesView.class);
		String rules = activity.getString(R.string.rules);
		// contentEquals compares any CharSequence with the string, so a TextView whose text is
		// styled still matches.
		assertFalse(Game.find(Game.screen(activity), TextView.class, t -> rules.contentEquals(t.getText())).isEmpty());
		activity.onBackPressed();
		Game.runUntil("home", () -> Game.screen(activity) instanceof HomeView, 2000);
	}
}
