/*
 * Runs a one-player round: the constructor sizes the countdown from letters, categories and
 * difficulty, and opens a results store for the local user. onEntranceEnd slides in the letter and
 * clock and shows the first sheet, and the clock animation's end starts the timer. Each editor
 * action scores the typed word and moves to the next category, or to the next letter after the
 * last category. Running out of time, pressing Done, or confirming the exit alert calls
 * kickOutGameComponents, whose end hands over to the results screen or the home screen.
 */
package com.calrolin.ncc2.SinglePlayer;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.calrolin.ncc2.CustomLayout;
import com.calrolin.ncc2.HomeView;
import com.calrolin.ncc2.MainActivity;
import com.calrolin.ncc2.ResultsView;
import com.calrolin.ncc2.gamemodules.AlphieGame;
import com.calrolin.ncc2.gamemodules.GameSheet;
import com.calrolin.ncc2.gamemodules.GameTimer;
import com.calrolin.ncc2.gamemodules.GameTimerCallback;
import com.calrolin.ncc2.gamemodules.LetterContainer;
import com.calrolin.ncc2.matchmanager.Category;
import com.calrolin.ncc2.matchmanager.MatchManager;
import com.calrolin.ncc2.matchmanager.ResultsManager;
import com.calrolin.ncc2.matchmanager.WordValidator;
import com.calrolin.ncc2.utils.AlertViewButtonInterface;
import com.calrolin.ncc2.utils.AlertViewCustom;

import java.util.ArrayList;
import java.util.TreeSet;

/**
 * Game screen for one player: one sheet per category and letter pair, with categories cycling
 * inside each letter, all scored under the results key ResultsManager.localUser.
 */
public class LocalGameView extends CustomLayout implements GameTimerCallback, Animation.AnimationListener, TextView.OnEditorActionListener, AlertViewButtonInterface {

    /**
     * Milliseconds for the slide-ins and for Alphie's fade and return, all of which share this
     * length.
     */
    private final int entranceAnimationDuration = 800;
    private final int exitAnimationDuration = 500;
    /**
     * The current sheet is the pair (currentCategoryIndex, currentLetterIndex); the category index
     * cycles fastest, so with 3 categories and 2 letters the order is (0,0), (1,0), (2,0), (0,1),
     * (1,1), (2,1).
     */
    private int currentCategoryIndex = 0;
    private int currentLetterIndex = 0;
    /**
     * Once true, onAnimationEnd leaves the screen instead of starting the round, and
     * onEditorAction ignores input.
     */
    private boolean isGameFinished = false;
    /**
     * Chooses between the home screen (true) and the results screen when the finished game's exit
     * animation ends.
     */
    private boolean isGameAborted = false;
    /**
     * Set when the timer's alarm begins; after that the back key no longer opens the exit alert.
     */
    private boolean isTimerAlarmStarted = false;
    private LetterContainer letterContainer;
    private GameTimer gameTimer;
    private AlphieGame alphie;
    /**
     * True from the creation of a sheet until endShowSheet, and blocks editor actions meanwhile,
     * so a word cannot be scored against a sheet that is still sliding in.
     */
    private boolean waitingSheetAnimation = false;
    /**
     * Holds at most two sheets, newest last; sheets.get(sheets.size() - 1) is the one being typed
     * into.
     */
    private ArrayList<GameSheet> sheets;
    /**
     * Whole seconds for the round, computed in the constructor; an unknown difficulty leaves it 0,
     * so the timer gets 0 ms.
     */
    private int timeAvailable;
    /**
     * The exit-confirmation alert, or null; onAlertButtonClick compares against it to tell that
     * alert from the start-up error alert.
     */
    private AlertViewCustom alert = null;

    /**
     * Used by sheetHidingDidFinish to remove a hidden sheet in a later pass of the message loop.
     */
    private final Handler mHandler = new Handler();

    public LocalGameView(Context context) {
        super(context);

        canHandleTouch = true;

        letterContainer = new LetterContainer(context);
        addView(letterContainer,new CustomLayoutParams(new Point(20, 50), 121, 80));

        // totalTime is the time for one category (letters × seconds per word), and timeAvailable
        // multiplies it by the category count, e.g. 2 letters and 3 categories give 6 times the
        // difficulty's seconds.
        int totalTime = 0;
        switch (((MainActivity) getContext()).matchManager.difficulty) {
            case MatchManager.GameDifficulty.normal:
                totalTime = ((MainActivity) getContext()).matchManager.letters * MatchManager.NUMBER_OF_SECS_NORMAL;
                timeAvailable = totalTime * ((MainActivity) getContext()).matchManager.matchCategories.size();
                break;
            case MatchManager.GameDifficulty.hard:
                totalTime = ((MainActivity) getContext()).matchManager.letters * MatchManager.NUMBER_OF_SECS_HARD;
                timeAvailable = totalTime * ((MainActivity) getContext()).matchManager.matchCategories.size();
                break;
            case MatchManager.GameDifficulty.impossible:
                totalTime = ((MainActivity) getContext()).matchManager.letters * MatchManager.NUMBER_OF_SECS_IMPOSSIBLE;
                timeAvailable = totalTime * ((MainActivity) getContext()).matchManager.matchCategories.size();
                break;
            default:
                break;
        }
        // GameTimer takes milliseconds, hence the × 1000.
        gameTimer = new GameTimer(context, timeAvailable * 1000,this);
        addView(gameTimer,new CustomLayoutParams(85, 28, 149, 45));

        alphie = new AlphieGame(context);
        alphie.setVisibility(GONE);
        addView(alphie,new CustomLayoutParams(180, 60, 105, 145));

        // Children start as letter, timer, Alphie; sheets are then inserted ahead of the last two
        // children, so the timer and Alphie stay on top.
        sheets = new ArrayList<GameSheet>();

        TreeSet<Integer> usersSet = new TreeSet<Integer>();
        // The key must match the key passed to addWordResult here and to the getters in
        // SinglePlayerResults.
        usersSet.add(ResultsManager.localUser);

        MatchManager.getInstance().resultsManager.createResultsStore(usersSet);
    }

    @Override
    public void onTimerFinish() {
        // A timeout saves no time, so the results show zero saved and the bonus percentage in
        // SinglePlayerResults comes out at 100.
        MatchManager.getInstance().resultsManager.setSavedTime(0);
        sheets.get(sheets.size() - 1).hideKeyboard();
        kickOutGameComponents();
    }

    @Override
    public void onEntranceEnd() {
        getViewGroupManager().hideADMob();

        // createAndShowSheet indexes matchCategories, so an empty or missing list must stop here;
        // the error alert is not kept in the alert field, so its button leads home through
        // onAlertButtonClick.
        if (MatchManager.getInstance().matchCategories == null || MatchManager.getInstance().matchCategories.size() == 0) {
            AlertViewCustom alert = new AlertViewCustom(getContext(), this, "Errore", "Impossibile avviare la partita, riprova!", new String[] { "ok" }, 300, this, false);
            alert.show();
        } else {
            TranslateAnimation letterAnim = new TranslateAnimation(-160, 0, 0, 0);
            letterAnim.setDuration(entranceAnimationDuration);
            letterAnim.setStartOffset(100);
            letterAnim.setInterpolator(new OvershootInterpolator());

            TranslateAnimation clockAnim = new TranslateAnimation(0, 0, -60, 0);
            clockAnim.setDuration(entranceAnimationDuration);
            clockAnim.setInterpolator(new DecelerateInterpolator());
            // Only the clock animation reports its end, and onAnimationEnd then fades Alphie in
            // and starts the timer while isGameFinished is still false.
            clockAnim.setAnimationListener(this);

            createAndShowSheet();

            letterContainer.startAnimation(letterAnim);
            gameTimer.startAnimation(clockAnim);

            ((MainActivity) getContext()).audioManager.startMatchTheme();
        }
    }

    public void kickOutGameComponents() {
        isGameFinished = true;

        ((MainActivity) getContext()).audioManager.stopTenSecsSound();

        // On SDK 11 and later the exit animations are skipped and onAnimationEnd is called
        // directly; below that, Alphie's exit animation carries the listener and triggers the same
        // handover when it ends.
        if ((Build.VERSION.SDK_INT >= 11)) {
            onAnimationEnd(null);
        } else {
            TranslateAnimation letterAnim = new TranslateAnimation(0, -160, 0, 0);
            letterAnim.setDuration(exitAnimationDuration);
            letterAnim.setInterpolator(new AccelerateInterpolator());
            letterAnim.setFillAfter(true);

            TranslateAnimation clockAnim = new TranslateAnimation(0, 0, 0, -60);
            clockAnim.setDuration(exitAnimationDuration);
            clockAnim.setInterpolator(new AccelerateInterpolator());
            clockAnim.setFillAfter(true);

            letterContainer.startAnimation(letterAnim);
            gameTimer.startAnimation(clockAnim);

            TranslateAnimation sheetAnim = new TranslateAnimation(0, 300, 0, 0);
            sheetAnim.setDuration(exitAnimationDuration);
            sheetAnim.setFillAfter(true);
            sheetAnim.setInterpolator(new AccelerateInterpolator());

            // One animation object is shared by every remaining sheet, so they all slide out
            // together.
            for (GameSheet sheet : sheets) {
                sheet.startAnimation(sheetAnim);
            }

            TranslateAnimation alphieAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 260);
            alphieAnim.setDuration(exitAnimationDuration);
            alphieAnim.setFillAfter(true);
            alphieAnim.setInterpolator(new AccelerateInterpolator());
            alphieAnim.setAnimationListener(this);

            alphie.startAnimation(alphieAnim);
        }
    }

    public void sheetHidingDidFinish(GameSheet sheet) {
        final GameSheet lastSheet = sheet;
        // Removal is deferred to the handler so the sheet leaves the layout after the current
        // callback returns.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                removeViewInLayout(lastSheet);
            }
        });
    }

    private void createAndShowSheet() {
        MatchManager matchManager = MatchManager.getInstance();
        waitingSheetAnimation = true;
        boolean isLast = false;
        // The sheet is marked last only for the final category of the final letter.
        if (currentCategoryIndex == matchManager.matchCategories.size() -1 && currentLetterIndex == matchManager.matchLetters.size() -1) {
            isLast = true;
        }
        GameSheet sheet = new GameSheet(getContext(), matchManager.matchCategories.get(currentCategoryIndex).getNameImageResource(),matchManager.matchCategories.get(currentCategoryIndex).getDescription(),isLast,this);
        sheets.add(sheet);
        // Index getChildCount() - 2 puts the sheet under the timer and Alphie, which stay the last
        // two children because only sheets are added or removed afterwards.
        addView(sheet,getChildCount() - 2,new CustomLayoutParams(350, 40, 282, 166));
        sheet.showAnimated(this);

        // Keeps just the previous and the new sheet; the oldest is dropped from the list at once
        // and animated out.
        if (sheets.size()>2) {
            GameSheet lastSheet = sheets.remove(0);
            lastSheet.hideAnimated();
        }
    }

    public void endShowSheet(GameSheet sheet) {
        waitingSheetAnimation = false;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Entrance path: the clock has arrived, so Alphie fades in after a 500 ms delay and the
        // countdown begins.
        if (!isGameFinished) {
            AlphaAnimation alphieAnim = new AlphaAnimation(0, 1);
            alphieAnim.setDuration(entranceAnimationDuration);
            alphieAnim.setStartOffset(500);
            alphieAnim.setFillAfter(true);
            alphieAnim.setInterpolator(new AccelerateDecelerateInterpolator());
            alphie.startAnimation(alphieAnim);

            gameTimer.startTimer();
        } else {
            if (isGameAborted) {
                gameTimer.stopTimer();
                HomeView homeView = new HomeView(getContext());
                getViewGroupManager().presentViewGroupImmediately(homeView, true);
            } else {
                ((MainActivity)getContext()).audioManager.fadeMatchTheme();
                SinglePlayerResults results = new SinglePlayerResults(getContext());
                ResultsView resultsView = new ResultsView(getContext(),results);
                getViewGroupManager().presentViewGroupImmediately(resultsView, false);
            }
        }
    }

    @Override
    public void onAnimationRepeat(Animation arg0) {}

    @Override
    public void onAnimationStart(Animation arg0) {}

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

        // Returning false ignores the action while the game is over or a sheet is still entering.
        if (isGameFinished || waitingSheetAnimation) {
            return false;
        }

        MatchManager matchManager = MatchManager.getInstance();

        // Past the last letter there is no sheet left to score, so the game ends with the
        // remaining time saved.
        if (currentLetterIndex >= matchManager.matchLetters.size()) {
            matchManager.resultsManager.setSavedTime(gameTimer.getRemainingMillis());
            gameTimer.stopTimer();
            kickOutGameComponents();
            return false;
        }

        String wordInput = v.getText().toString();
        String currentLetter = matchManager.matchLetters.get(currentLetterIndex);
        Category currentCategory = matchManager.matchCategories.get(currentCategoryIndex);

        boolean isInputRight = WordValidator.isCorrectWord(getContext(),wordInput,currentLetter,currentCategory);

        if (isInputRight) {
            alphie.goGood();
        } else {
            alphie.goWrong();
        }

        ResultsManager.WordResult wordResult = new ResultsManager.WordResult(wordInput, currentLetter, currentCategory);

        // Every submitted word is recorded, right or wrong, under the same local-user key that
        // SinglePlayerResults reads.
        matchManager.resultsManager.addWordResult(ResultsManager.localUser, wordResult, isInputRight);

        // Done ends the round after this word is scored, saving the remaining milliseconds for the
        // bonus.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            matchManager.resultsManager.setSavedTime(gameTimer.getRemainingMillis());
            gameTimer.stopTimer();
            kickOutGameComponents();
            return false;
        }

        // Advance to the next category, or wrap to category 0 and step to the next letter, keeping
        // letterContainer in step with currentLetterIndex.
        if (currentCategoryIndex < matchManager.matchCategories.size() -1) {
            currentCategoryIndex++;
        } else {
            currentCategoryIndex = 0;
            currentLetterIndex++;
            letterContainer.nextLetter();
        }
        createAndShowSheet();

        return true;
    }

    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        // Handled before the input method so the back key is seen even while the keyboard is open;
        // tracking from the first down means only a complete, uncancelled press opens the alert.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            KeyEvent.DispatcherState state = getKeyDispatcherState();
            if (state !=null) {
                if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
                    state.startTracking(event,this);
                } else if (event.getAction() == KeyEvent.ACTION_UP && !event.isCanceled() && state.isTracking(event) && !isTimerAlarmStarted) {
                    showExitAlert();
                }
            }
        }
        return super.dispatchKeyEventPreIme(event);
    }

    private void showExitAlert() {
        // Only one exit alert at a time; showing it also slides Alphie 200 px down.
        if (alert == null || (alert != null && !alert.isAlertShown())) {
            alert = new AlertViewCustom(getContext(), this, "Attenzione!", "Vuoi lasciare la partita?", new String[]{"si", "no"}, 0, this, false);
            alert.show();

            TranslateAnimation alphieAnim = new TranslateAnimation(0, 0, 0, 200);
            alphieAnim.setDuration(exitAnimationDuration);
            alphieAnim.setFillAfter(true);
            alphieAnim.setInterpolator(new DecelerateInterpolator());
            alphie.startAnimation(alphieAnim);
        }
    }

    @Override
    public void onAlertButtonClick(AlertViewCustom alertView, int index) {
        // Any alert other than the exit alert is the start-up error alert, so the game is left for
        // the home screen.
        if (alertView != alert) {
            gameTimer.stopTimer();
            HomeView homeView = new HomeView(getContext());
            getViewGroupManager().presentViewGroupImmediately(homeView, true);
        } else {
            alert.hide();
            alert = null;

            // Button 0 is "si": marking the game aborted makes the exit in onAnimationEnd go home,
            // not to results; otherwise Alphie slides back and typing resumes on the newest sheet.
            if (index == 0) {
                isGameAborted = true;
                kickOutGameComponents();
            } else {
                TranslateAnimation alphieAnim = new TranslateAnimation(0, 0, 200, 0);
                alphieAnim.setDuration(entranceAnimationDuration);
                alphieAnim.setFillAfter(true);
                alphieAnim.setInterpolator(new DecelerateInterpolator());
                alphie.startAnimation(alphieAnim);

                sheets.get(sheets.size() - 1).forceShowKeyboard();
            }
        }
    }

    @Override
    public void onTimerAlarmStart() {
        isTimerAlarmStarted = true;

        // When the alarm begins, an open exit alert is closed and play is restored as if "no" were
        // chosen.
        if (alert != null && alert.isAlertShown()) {
            alert.hide();

            TranslateAnimation alphieAnim = new TranslateAnimation(0, 0, 200, 0);
            alphieAnim.setDuration(entranceAnimationDuration);
            alphieAnim.setFillAfter(true);
            alphieAnim.setInterpolator(new DecelerateInterpolator());
            alphie.startAnimation(alphieAnim);

            sheets.get(sheets.size() - 1).forceShowKeyboard();
        }
    }
}
