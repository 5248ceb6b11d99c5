/*
 * These tests drive the dictionary update flow against a local DictionaryUpdateServer on port 4444
 * that serves a directory of category folders. Before each test, newerDictionary builds a served
 * copy that differs from the bundled dictionary, and stop closes whatever server the test left
 * open. updatePending is the shared opening: a first launch must store the update flag in
 * PreferencesManager, and a second launch must open CategoriesUpdateView with its question. Each
 * test then declines, downloads, cancels or fails, and compares the app's words_definitions folder
 * under getFilesDir by the sorted names from files.
 */
package com.calrolin.ncc2;

import static org.junit.Assert.*;

import com.calrolin.ncc2.matchmanager.Category;
import com.calrolin.ncc2.matchmanager.MatchManager;
import com.calrolin.ncc2.matchmanager.WordValidator;
import com.calrolin.ncc2.options.PreferencesManager;
import com.calrolin.ncc2.updater.WordsDefinitionsUpdaterAlert;
import com.calrolin.standins.DictionaryUpdateServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.TreeSet;

/** Jobs 22 and 23: the startup check and the update screen. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
	/**
	 * Folder handed to the server; newerDictionary builds it fresh before each test.
	 */
	private File served;
	/**
	 * Stays null when a test closed its server itself, so stop does not close it twice.
	 */
	private DictionaryUpdateServer server;

	@Before
	public void newerDictionary() throws Exception {
		served = Game.dictionaryCopy();
		// The download test expects exactly these bytes in the app's copy of nomi_A, and expects
		// "zeno" from nomi_Z to be accepted.
		Files.write(new File(served, "nomi/nomi_A.txt").toPath(), "anna\nalberto\n".getBytes());
		Files.write(new File(served, "nomi/nomi_Z.txt").toPath(), "zeno\nzaira\n".getBytes());
		// Asserted so that setup fails at once if the file is missing; the download test relies on
		// "tavolo" under T being rejected afterwards.
		assertTrue(new File(served, "cose/cose_T.txt").delete());
	}

	@After
	public void stop() throws Exception {
		if (server != null) {
			server.close();
		}
	}

	/**
	 * Collects "folder/file" names one level deep into a TreeSet, so two trees compare equal
	 * whatever order the file system lists them in.
	 */
	private static TreeSet<String> files(File dir) {
		TreeSet<String> names = new TreeSet<String>();
		// Every entry of dir must be a folder: for a plain file, list() gives null and the inner
		// loop throws.
		for (File category : dir.listFiles()) {
			for (String name : category.list()) {
				names.add(category.getName() + "/" + name);
			}
		}
		return names;
	}

	/** Launches, lets the startup check find the newer dictionary, and launches again. */
	private MainActivity updatePending() throws Exception {
		// The server must be up before the launch so the startup check can reach it.
		server = new DictionaryUpdateServer(served, 4444);
		Game.launch();
		// The first launch only records the result in PreferencesManager; the update screen
		// appears on the next launch, which reads that flag.
		Game.runUntil("the stored update flag", () -> PreferencesManager.getInstance().getCategoriesNeedUpdate(), 5000);
		// With the flag stored, the relaunch must open the update view instead of home.
		MainActivity activity = Game.relaunch();
		assertTrue(Game.screen(activity) instanceof CategoriesUpdateView);
		// "si" is the accept button, and its presence means the question is on screen.
		Game.runUntil("the update question", () -> Game.shows(Game.screen(activity), "si"), 3000);
		return activity;
	}

	@Test
	public void startupCheckStoresTheFlagAndTheNextLaunchOffersTheUpdate() throws Exception {
		MainActivity activity = updatePending();
		// Declining must lead home without downloading.
		Game.press(Game.screen(activity), "no, non ora");
		Game.runUntil("home", () -> Game.screen(activity) instanceof HomeView, 3000);
	}

	@Test
	public void sameDictionaryLeavesTheFlagClear() throws Exception {
		// Serves the bundled assets themselves, so the check finds nothing newer.
		server = new DictionaryUpdateServer(new File("src/main/assets/words_definitions"), 4444);
		Game.launch();
		// Runs for a fixed time because no screen change marks the end of a check that finds
		// nothing.
		Game.run(3000);
		assertFalse(PreferencesManager.getInstance().getCategoriesNeedUpdate());
		// the check read every dictionary file and left none of them open
		assertEquals(0, Files.list(Paths.get("/proc/self/fd")).filter(fd -> target(fd).contains("words_definitions")).count());
		// With the flag clear, the relaunch goes straight home.
		assertTrue(Game.screen(Game.relaunch()) instanceof HomeView);
	}

	/**
	 * Resolves an open descriptor's link to its path; a descriptor that closes between the listing
	 * and the read counts as not pointing into the dictionary.
	 */
	private static String target(Path fd) {
		try {
			return Files.readSymbolicLink(fd).toString();
		} catch (IOException e) {
			return "";
		}
	}

	@Test
	public void updateDownloadsTheServersFiles() throws Exception {
		MainActivity activity = updatePending();
		CustomLayout updateView = Game.screen(activity);
		Game.press(updateView, "si");
		// The updater alert is added to the view only after the answer; the always-true filter
		// accepts any alert of that class.
		Game.runUntil("the updater", () -> !Game.find(updateView, WordsDefinitionsUpdaterAlert.class, a -> true).isEmpty(), 3000);
		WordsDefinitionsUpdaterAlert alert = Game.find(updateView, WordsDefinitionsUpdaterAlert.class, a -> true).get(0);
		Game.runUntil("the end of the update", () -> Game.shows(updateView, "Fatto!"), 10000);

		// progressBar is private, so the test reads it by reflection; its width when the update is
		// finished must be 248.
		Field bar = WordsDefinitionsUpdaterAlert.class.getDeclaredField("progressBar");
		bar.setAccessible(true);
		assertEquals(248, ((android.view.View) bar.get(alert)).getLayoutParams().width);
		// The app's copy must hold exactly the served names: cose_T.txt gone and nothing extra
		// left over.
		assertEquals(files(served), files(new File(activity.getFilesDir(), "words_definitions")));
		// The file must be copied byte for byte.
		assertEquals("anna\nalberto\n", new String(Files.readAllBytes(new File(activity.getFilesDir(), "words_definitions/nomi/nomi_A.txt").toPath())));
		// No temporary folder may remain after a finished update.
		assertFalse(new File(activity.getFilesDir(), "words_definitions_tmp").exists());
		// A finished update clears the flag, so the next launch goes home.
		assertFalse(PreferencesManager.getInstance().getCategoriesNeedUpdate());
		java.util.List<Category> categories = MatchManager.getInstance().allCategories;
		// The categories in MatchManager must read the new files: "zeno" under Z in the first one
		// is accepted.
		assertTrue(WordValidator.isCorrectWord(updateView.getContext(), "zeno", "Z", categories.get(0)));
		// After the update, the second category rejects "tavolo" under T.
		assertFalse(WordValidator.isCorrectWord(updateView.getContext(), "tavolo", "T", categories.get(1)));
		Game.run(1000);
		Game.press(updateView, "chiudi");
		Game.runUntil("home", () -> Game.screen(activity) instanceof HomeView, 3000);
	}

	@Test
	public void cancelKeepsTheOldDictionary() throws Exception {
		MainActivity activity = updatePending();
		// Snapshot taken before the answer, to prove that cancelling leaves the old files as they
		// were.
		TreeSet<String> before = files(new File(activity.getFilesDir(), "words_definitions"));
		CustomLayout updateView = Game.screen(activity);
		Game.press(updateView, "si");
		// The cancel button appears only once the updater has started.
		Game.runUntil("the updater", () -> Game.shows(updateView, "Annulla"), 3000);
		Game.press(updateView, "Annulla");
		Game.runUntil("home", () -> Game.screen(activity) instanceof HomeView, 10000);
		// Cancelling keeps the old files and removes the temporary folder.
		assertEquals(before, files(new File(activity.getFilesDir(), "words_definitions")));
		assertFalse(new File(activity.getFilesDir(), "words_definitions_tmp").exists());
		// The flag stays set, so the next launch offers the update again.
		assertTrue(PreferencesManager.getInstance().getCategoriesNeedUpdate());
	}

	@Test
	public void noServerGoesHome() throws Exception {
		MainActivity activity = updatePending();
		// Closed and nulled by the test itself, so the download meets no server and stop skips it.
		server.close();
		server = null;
		CustomLayout updateView = Game.screen(activity);
		Game.press(updateView, "si");
		// A failed connection must lead home and keep the flag.
		Game.runUntil("home", () -> Game.screen(activity) instanceof HomeView, 10000);
		assertTrue(PreferencesManager.getInstance().getCategoriesNeedUpdate());

		// a server that sends the client to a port where nobody answers: the failure goes home too
		try (ServerSocket overloaded = new ServerSocket(4444, 10, InetAddress.getLoopbackAddress())) {
			// Answers each client with the same text and closes it; accept throws once
			// try-with-resources closes the socket at the end of the test, which ends the loop.
			Thread redirect = new Thread(() -> {
				try {
					while (true) {
						try (Socket client = overloaded.accept()) {
							client.getOutputStream().write("server overloaded, retry connecting on port:4445".getBytes());
						}
					}
				} catch (IOException e) {
					// closed at the end of the test
				}
			});
			// As a daemon, the thread cannot keep the JVM running.
			redirect.setDaemon(true);
			redirect.start();
			Game.run(2000);
			// The flag is still set from the failure above, so this launch asks again and reaches
			// the redirecting server.
			MainActivity again = Game.relaunch();
			Game.runUntil("the update question", () -> Game.shows(Game.screen(again), "si"), 3000);
			Game.press(Game.screen(again), "si");
			Game.runUntil("home", () -> Game.screen(again) instanceof HomeView, 10000);
		}
	}
}
