package com.calrolin.ncc2;

import com.calrolin.bdarenaconnector.BDArenaConnector;
import com.calrolin.ncc2.admob.AdvView300x250;
import com.calrolin.ncc2.chat.ChatManager;
import com.calrolin.ncc2.facebook.FacebookManager;
import com.calrolin.ncc2.matchmanager.MatchManager;
import com.calrolin.ncc2.options.PreferencesManager;
import com.calrolin.ncc2.specialcampaign.SpecialCampaignManager;
import com.calrolin.ncc2.updater.WordsDefinitionsUpdater;
import com.calrolin.ncc2.utils.AchievementsManager;
import com.calrolin.ncc2.utils.SoundPoolManager;
import com.calrolin.ncc2lite.R;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.stream.Stream;

/** Starts the game as the host does and lets its main looper and background threads run. */
public final class Game {
	public static ActivityController<MainActivity> controller;

	/** A fresh process: the game's singletons are created anew, the files stay. */
	public static void resetProcess() throws Exception {
		// the timers of the last process's chat end with it
		if (ChatManager.getInstance() != null) {
			for (String timer : new String[] {"reloadNumPlayerTimer", "connectionTimer"}) {
				java.util.Timer t = field(ChatManager.getInstance(), timer);
				if (t != null) {
					t.cancel();
				}
			}
		}
		for (Class<?> c : new Class<?>[] {PreferencesManager.class, MatchManager.class, SoundPoolManager.class, FacebookManager.class,
				AchievementsManager.class, ChatManager.class, WordsDefinitionsUpdater.class, SpecialCampaignManager.class, BDArenaConnector.class}) {
			Field f = c.getDeclaredField("instance");
			f.setAccessible(true);
			f.set(null, null);
		}
	}

	public static MainActivity launch() throws Exception {
		resetProcess();
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		run(1000);
		return controller.get();
	}

	/** Closes the running game and starts it again, as a new process on the same files. */
	public static MainActivity relaunch() throws Exception {
		controller.pause().stop().destroy();
		return launch();
	}

	/** A copy of the bundled dictionary, for a stand-in server to serve. */
	public static File dictionaryCopy() throws Exception {
		Path copy = Files.createTempDirectory("dictionary");
		Path bundled = Paths.get("src/main/assets/words_definitions");
		try (Stream<Path> files = Files.walk(bundled)) {
			for (Path p : (Iterable<Path>) files::iterator) {
				Files.copy(p, copy.resolve(bundled.relativize(p).toString()), StandardCopyOption.REPLACE_EXISTING);
			}
		}
		return copy.toFile();
	}

	/** Lets the given time pass, on the main looper's clock and for the background threads. */
	public static void run(long millis) {
		for (long t = 0; t < millis; t += 50) {
			ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
			sleep(20);
		}
	}

	/**
	 * Runs until the condition holds; fails after three times maxMillis, which leaves the
	 * background threads (that run on real time) room on a busy machine.
	 */
	public static void runUntil(String what, BooleanSupplier condition, long maxMillis) {
		for (long t = 0; !condition.getAsBoolean(); t += 50) {
			if (t > 3 * maxMillis) {
				throw new AssertionError("timed out waiting for " + what);
			}
			ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
			sleep(20);
		}
	}

	/** The listeners registered with the arena connector. */
	public static java.util.List<?> observers() throws Exception {
		return field(com.calrolin.bdarenaconnector.BDArenaConnector.getInstance(), "observers");
	}

	/** A private field of the game's, read as the test needs it. */
	@SuppressWarnings("unchecked")
	public static <T> T field(Object owner, String name) throws Exception {
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return (T) f.get(owner);
	}

	/** field, for a lambda: the checked exception becomes an unchecked one. */
	public static <T> T fieldOf(Object owner, String name) {
		try {
			return field(owner, name);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public static CustomLayout screen(MainActivity activity) {
		return activity.viewGroupManager.currentGroup;
	}

	public static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Every view under root that passes the test, in drawing order. */
	public static <T extends View> ArrayList<T> find(View root, Class<T> type, Predicate<T> test) {
		ArrayList<T> found = new ArrayList<T>();
		if (type.isInstance(root) && test.test(type.cast(root))) {
			found.add(type.cast(root));
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				found.addAll(find(((ViewGroup) root).getChildAt(i), type, test));
			}
		}
		return found;
	}

	/** The text view under root showing exactly that text. */
	public static TextView text(View root, String text) {
		ArrayList<TextView> found = find(root, TextView.class, v -> text.contentEquals(v.getText()));
		if (found.isEmpty()) {
			throw new AssertionError("no text \"" + text + "\" on screen");
		}
		return found.get(0);
	}

	/** Leaves the results by that button, through the 300x250 ad and its close, to the next screen. */
	public static void leaveResults(MainActivity activity, int buttonDrawable, Class<?> next) {
		press(screen(activity), buttonDrawable);
		runUntil("the 300x250", () -> screen(activity) instanceof AdvView300x250, 3000);
		run(1000);
		press(screen(activity), R.drawable.bdarenaconnector_adv_landing_button_close);
		runUntil(next.getSimpleName(), () -> next.isInstance(screen(activity)), 3000);
	}

	/** The view whose background or image comes from that drawable. */
	public static View button(View root, int drawableId) {
		ArrayList<View> found = find(root, View.class, v -> drawnFrom(v.getBackground(), drawableId)
				|| v instanceof ImageView && drawnFrom(((ImageView) v).getDrawable(), drawableId));
		if (found.isEmpty()) {
			throw new AssertionError("no view drawn from " + root.getResources().getResourceEntryName(drawableId));
		}
		return found.get(0);
	}

	private static boolean drawnFrom(Drawable drawable, int drawableId) {
		return drawable != null && Shadows.shadowOf(drawable).getCreatedFromResId() == drawableId;
	}

	/** Presses the alert button (or other clickable) whose label is that text. */
	public static void press(View root, String label) {
		click(text(root, label));
	}

	/** Presses the button drawn from that drawable. */
	public static void press(View root, int drawableId) {
		click(button(root, drawableId));
	}

	/** Clicks the view, or the nearest parent that takes the click. */
	public static void click(View v) {
		while (!v.hasOnClickListeners()) {
			v = (View) v.getParent();
		}
		v.performClick();
	}

	public static boolean shows(View root, String text) {
		return !find(root, TextView.class, v -> text.contentEquals(v.getText())).isEmpty();
	}
}
