package com.calrolin.ncc2;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.calrolin.ncc2.SinglePlayer.CategoryChoiceView;
import com.calrolin.ncc2.SinglePlayer.DifficultyView;
import com.calrolin.ncc2.SinglePlayer.GameModeView;
import com.calrolin.ncc2.SinglePlayer.HoleView;
import com.calrolin.ncc2.SinglePlayer.LocalGameView;
import com.calrolin.ncc2.SinglePlayer.SinglePlayerResults;
import com.calrolin.ncc2.admob.AdvView;
import com.calrolin.ncc2.matchmanager.Category;
import com.calrolin.ncc2.matchmanager.MatchManager;
import com.calrolin.ncc2.matchmanager.WordValidator;
import com.calrolin.ncc2.options.PreferencesManager;
import com.calrolin.ncc2.utils.AlertViewCustom;
import com.calrolin.ncc2lite.R;
import com.calrolin.standins.WebServices;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.TreeSet;

/** Jobs 5 (single game, more games), 7-13 and 25: a single-player match, its results, the banner. */
@RunWith(RobolectricTestRunner.class)
public class SinglePlayerTest {
	/**
	 * Set by each test from Game.launch; every helper reads the current screen through it, so it
	 * must be set first.
	 */
	private MainActivity activity;

	/**
	 * Works like the options test's helper, but waits up to 3000 because these screens take longer
	 * to appear.
	 */
	private void go(int buttonDrawable, Class<?> screen) {
		Game.press(Game.screen(activity), buttonDrawable);
		Game.runUntil(screen.getSimpleName(), () -> screen.isInstance(Game.screen(activity)), 3000);
		Game.run(500);
	}

	/** Home → letters → difficulty → categories, with only the given categories ticked. */
	private CategoryChoiceView categories(int lettersButton, int difficultyButton, String... ticked) throws Exception {
		go(R.drawable.partitasingola, GameModeView.class);
		go(lettersButton, DifficultyView.class);
		go(difficultyButton, CategoryChoiceView.class);
		CategoryChoiceView choice = (CategoryChoiceView) Game.screen(activity);
		// The first ListView found on the choice screen is the category list, whose rows line up
		// with allCategories by index.
		ListView list = Game.find(choice, ListView.class, l -> true).get(0);
		ArrayList<Category> all = MatchManager.getInstance().allCategories;
		// Maps each category id to its ticked state, read straight from the screen's private
		// field.
		java.util.HashMap<String, Boolean> selection = Game.field(choice, "categorySelection");
		for (int i = 0; i < all.size(); i++) {
			// An item is clicked only when its wanted state differs from its current one, since a
			// click toggles it. For example, with nothing wanted and "nomi" currently ticked,
			// false != true, so one click unticks it.
			if (Arrays.asList(ticked).contains(all.get(i).getId()) != selection.get(all.get(i).getId())) {
				// Each row view is built from the adapter, so the click reaches the list's item
				// listener without a laid-out row.
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
			}
		}
		return choice;
	}

	/** Plays with the ticked categories, digs the hole and waits for the game to open. */
	private LocalGameView dig(CategoryChoiceView choice) throws Exception {
		// Digging has three waits: up to 3000 for the hole screen, 1000 for it to settle, then up
		// to 8000 for the game to open after the touch.
		Game.press(choice, R.drawable.play_butt);
		Game.runUntil("the hole", () -> Game.screen(activity) instanceof HoleView, 3000);
		Game.run(1000);
		View sheet = Game.field(Game.screen(activity), "backSheet");
		// A single ACTION_DOWN at (120, 100) on the back sheet, with zero down and event times, is
		// the touch that starts the dig.
		sheet.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 120, 100, 0));
		Game.runUntil("the game", () -> Game.screen(activity) instanceof LocalGameView, 8000);
		Game.run(1500);
		return (LocalGameView) Game.screen(activity);
	}

	/** A word of the bundled dictionary for that category and letter. */
	private String word(Category category, String letter) throws Exception {
		// For example, prefix "nomi" and letter "a" give words_definitions/nomi/nomi_A.txt; the
		// letter is upper-cased to match the file names.
		String file = "words_definitions/" + category.getDictionaryPrefix() + "/" + category.getDictionaryPrefix() + "_" + letter.toUpperCase() + ".txt";
		// The file's first line serves as the known-good word, or null if the file is empty.
		return new BufferedReader(new InputStreamReader(activity.getAssets().open(file))).readLine();
	}

	/** Types the word on the sheet on top and sends it. */
	private void answer(LocalGameView game, String word, int action) {
		ArrayList<EditText> fields = Game.find(game, EditText.class, f -> true);
		// The last EditText found is taken as the field of the sheet on top.
		EditText field = fields.get(fields.size() - 1);
		field.setText(word);
		// IME_ACTION_NEXT moves on to the next sheet and IME_ACTION_DONE ends the match. The 1200
		// afterwards lets the sheet animation finish.
		field.onEditorAction(action);
		Game.run(1200);
	}

	private void back(View view) {
		// The down and up pair goes through the pre-IME path, the route a view gets a back key on
		// before the input method.
		view.dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		view.dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		Game.run(800);
	}

	private boolean bannerShown() {
		AdvView banner = Game.fieldOf(activity.viewGroupManager, "admobView");
		// The banner view may not exist yet, hence the null check before asking whether it shows.
		return banner != null && banner.isShowing();
	}

	@Test
	public void wholeMatchScoresEverySheetAndReplaysThroughTheAd() throws Exception {
		activity = Game.launch();
		Game.runUntil("the banner", this::bannerShown, 2000);
		CategoryChoiceView choice = categories(R.drawable.lett3, R.drawable.normale);
		// The lett3 button sets three letters and normale sets difficulty 1.
		assertEquals(3, MatchManager.getInstance().letters);
		assertEquals(1, MatchManager.getInstance().difficulty);

		// nothing ticked: the alert, twice, each closed by its ok
		for (int i = 0; i < 2; i++) {
			Game.press(choice, R.drawable.play_butt);
			Game.run(800);
			// Pressing play with no category ticked must show the no-category alert instead of
			// starting.
			assertTrue(Game.shows(choice, "Devi selezionare almeno una categoria con cui giocare."));
			Game.press(choice, "ok");
			Game.run(1000);
			assertTrue(Game.find(choice, AlertViewCustom.class, a -> true).isEmpty());
		}
		ListView list = Game.find(choice, ListView.class, l -> true).get(0);
		// Rows 0 and 2 are ticked; the stored used categories below show that these are "nomi" and
		// "animali".
		for (int i : new int[] {0, 2}) {
			list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
		}
		LocalGameView game = dig(choice);
		// The banner is hidden while the match is played and shows again on the results.
		assertFalse(bannerShown());
		assertEquals(new TreeSet<String>(Arrays.asList("nomi", "animali")), PreferencesManager.getInstance().getUsedCategories());

		MatchManager match = MatchManager.getInstance();
		assertEquals(3, match.matchLetters.size());
		// Sums the lengths of all six words typed, three letters by two categories, which must
		// equal the points before bonus.
		int expected = 0;
		for (int l = 0; l < 3; l++) {
			for (int c = 0; c < 2; c++) {
				String letter = match.matchLetters.get(l);
				// Opening throws if this letter has no file, so the test stops before any answer
				// is typed.
				assertNotNull("no " + letter + " file", activity.getAssets().open("words_definitions/animali/animali_" + letter.toUpperCase() + ".txt"));
				String word = word(match.matchCategories.get(c), letter);
				expected += word.length();
				// Only the final answer, third letter and second category, uses DONE to close the
				// match; every other answer uses NEXT.
				answer(game, word, l == 2 && c == 1 ? EditorInfo.IME_ACTION_DONE : EditorInfo.IME_ACTION_NEXT);
			}
		}
		Game.runUntil("the results", () -> Game.screen(activity) instanceof ResultsView, 3000);
		ResultsView results = (ResultsView) Game.screen(activity);
		assertTrue(bannerShown());
		SinglePlayerResults scores = Game.field(results, "resultsInterface");
		assertTrue(scores.getTotalBonus() > 0);
		// Total points are the word points plus the bonus, and the two main result items split the
		// word points by category.
		assertEquals(expected + scores.getTotalBonus(), scores.getTotalPoints());
		assertEquals(expected, scores.getMainResultsItemPoints(0) + scores.getMainResultsItemPoints(1));
		// a title per category, then a letter row and a word row per sheet
		assertEquals(14, scores.getCorrectWordsResults().size());
		// The match ended by DONE before time ran out, so some time is saved; a time-up ending
		// saves 0, as the next test shows.
		assertTrue(match.resultsManager.getSavedTime() > 0);

		// achievements of the finished match
		Game.run(1500);
		// Finishing the match raises the match count to 1 and stores its points as the running
		// total.
		assertEquals(1, PreferencesManager.getInstance().getNumMatch());
		assertEquals(scores.getTotalPoints(), PreferencesManager.getInstance().getTotalPoints());

		// share the points
		Game.press(results, R.drawable.fb_share_button);
		Intent share = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, share.getAction());
		// The share starts an ACTION_VIEW intent whose "quote" query parameter holds the total
		// points surrounded by spaces.
		assertTrue(share.getData().getQueryParameter("quote").contains(" " + scores.getTotalPoints() + " "));

		// replay: the results slide out, the 300x250 with the banner, its close leads to a new hole
		Game.leaveResults(activity, R.drawable.ris_but_replay, HoleView.class);
	}

	@Test
	public void backAsksFirstAndTimeUpEndsTheMatch() throws Exception {
		activity = Game.launch();
		// Only "nomi" is ticked with three letters at normal difficulty; this match is left early
		// with back.
		LocalGameView game = dig(categories(R.drawable.lett3, R.drawable.normale, "nomi"));
		back(game);
		assertTrue(Game.shows(game, "Vuoi lasciare la partita?"));
		// Answering "no" keeps the same game instance on screen, and "si" after a second back
		// leads home.
		Game.press(game, "no");
		Game.run(800);
		assertSame(game, Game.screen(activity));
		back(game);
		Game.press(game, "si");
		Game.runUntil("home", () -> Game.screen(activity) instanceof HomeView, 3000);
		Game.run(500);

		// One letter at the impossibile difficulty lets time run out with no answer, so the
		// results appear within 6000.
		dig(categories(R.drawable.lett1, R.drawable.impossibile, "nomi"));
		Game.runUntil("time up", () -> Game.screen(activity) instanceof ResultsView, 6000);
		// A match ended by time-up saves 0 time.
		assertEquals(0, MatchManager.getInstance().resultsManager.getSavedTime());
		Game.leaveResults(activity, R.drawable.ris_but_menu, HomeView.class);
	}

	@Test
	public void wrongWordsCanBeReported() throws Exception {
		WebServices web = new WebServices(Files.createTempDirectory("campaign").toFile(), true, 1, 80);
		try {
			activity = Game.launch();
			LocalGameView game = dig(categories(R.drawable.lett1, R.drawable.normale, "nomi", "cose"));
			String letter = MatchManager.getInstance().matchLetters.get(0);
			// Two wrong answers are given, one per ticked category. The first starts with the
			// match letter but is padded with "zzzz".
			answer(game, letter + "zzzz", EditorInfo.IME_ACTION_NEXT);
			answer(game, "qwerty", EditorInfo.IME_ACTION_DONE);
			Game.runUntil("the results", () -> Game.screen(activity) instanceof ResultsView, 3000);
			ResultsView results = (ResultsView) Game.screen(activity);
			Game.press(results, R.drawable.ris_but_err);
			Game.run(1500);
			// The error button reveals the wrong-words panel.
			assertEquals(View.VISIBLE, Game.<View>field(results, "wrongWordsResultsView").getVisibility());

			ArrayList<ImageView> signals = new ArrayList<ImageView>();
			ListView wrongList = Game.find(Game.<View>field(results, "wrongWordsResultsView"), ListView.class, l -> true).get(0);
			for (int i = 0; i < wrongList.getAdapter().getCount(); i++) {
				// Rows are built fresh from the adapter. Only signal icons with a click listener
				// count, so rows without a reportable word add none.
				signals.addAll(Game.find(wrongList.getAdapter().getView(i, null, wrongList), ImageView.class, v -> v.getId() == R.id.signal_icon && v.hasOnClickListeners()));
			}
			// One reportable icon per wrong word is expected.
			assertEquals(2, signals.size());
			signals.get(0).performClick();
			Game.run(800);
			Game.press(results, "Invia!");
			Game.runUntil("the report's end", () -> Game.shows(results, "Fatto!!"), 5000);
			assertEquals(Arrays.asList("nomi", letter + "zzzz"), Arrays.asList(web.wordReports.get(0)).subList(0, 2));
			Game.press(results, "Ok");
			Game.run(1000);

			web.stop();
			signals.get(0).performClick();
			Game.run(800);
			Game.press(results, "Invia!");
			Game.runUntil("the report's failure", () -> Game.shows(results, "Oops!!"), 5000);
			Game.press(results, "Ok");
			Game.run(1000);

			signals.get(1).performClick();
			Game.run(800);
			// The second wrong word's icon must bring up text containing "attenzione".
			assertTrue(Game.shows(results, "attenzione"));
		} finally {
			web.stop();
		}
	}

	@Test
	public void wordsAreCheckedAgainstTheDictionary() throws Exception {
		activity = Game.launch();
		ArrayList<Category> all = MatchManager.getInstance().allCategories;
		// Index 0 is the names category and index 5 is checked below to carry the "stati" prefix.
		Category names = all.get(0), states = all.get(5);
		assertEquals("stati", states.getDictionaryPrefix());
		// The letter is matched case-insensitively, and outer spaces and accented letters still
		// match a dictionary entry.
		assertTrue(WordValidator.isCorrectWord(activity, "Anna", "a", names));
		assertTrue(WordValidator.isCorrectWord(activity, " Perù ", "P", states));
		// A word that is absent from the category, a word with the wrong first letter and an empty
		// string must all be rejected.
		assertFalse(WordValidator.isCorrectWord(activity, "Padova", "p", states));
		assertFalse(WordValidator.isCorrectWord(activity, "anna", "b", names));
		assertFalse(WordValidator.isCorrectWord(activity, "", "a", names));

		// Input is lower-cased, an accented vowel becomes the vowel plus an apostrophe, runs of
		// hyphens and spaces become one space, and a space follows each apostrophe. The trim is
		// there because the result may carry outer spaces.
		assertEquals("citta' di castello", WordValidator.formatInput("  Città--di   Castello ").trim());
		assertEquals("d' italia", WordValidator.formatInput("D'Italia").trim());
	}

	@Test
	public void moreGamesOpensTheStudioPage() throws Exception {
		activity = Game.launch();
		Game.press(Game.screen(activity), R.drawable.more_games);
		Intent page = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		// The more-games button opens a fixed page with ACTION_VIEW.
		assertEquals("http://www.facebook.com/examplestudio", page.getDataString());
	}
}
