/*
 * Runs the local player's side of an online word match: sheets for each category and letter pair
 * are shown in turn, and each submitted word is checked, recorded in the shared results store and
 * broadcast to the other players. Messages from the other players arrive through the inner
 * Observer registered with the arena connector singleton. The finishedPlayers count ties both
 * paths together: a first remote terminate message arriving before the local player finishes
 * starts a ten-second countdown. Once every online player has finished, or the countdown ends, the
 * view animates its parts away and presents the results. Alerts for leaving, connection loss and
 * abandoned matches send their button and hide events back here, where the exit flags and
 * animation listeners decide whether to resume, show the timer or return home.
 */
package com.calrolin.ncc2.online;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.calrolin.bdarenaconnector.BDArenaConnector;
import com.calrolin.bdarenaconnector.core.BDArenaConnectorAdapter;
import com.calrolin.bdarenaconnector.core.BDArenaPlayConnector;
import com.calrolin.bdarenaconnector.data.BDArenaPlayerData;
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
import com.calrolin.ncc2.onlinemodules.PlayerMessage;
import com.calrolin.ncc2.onlinemodules.PlayerMessageCreator;
import com.calrolin.ncc2.onlinemodules.ProgressMultiplayer;
import com.calrolin.ncc2.onlinemodules.ProgressMultiplayerCallback;
import com.calrolin.ncc2.utils.AlertCallbackInterface;
import com.calrolin.ncc2.utils.AlertViewButtonInterface;
import com.calrolin.ncc2.utils.AlertViewCustom;

import java.util.ArrayList;
import java.util.TreeSet;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own listener for editor actions, animations, alerts, the timer and the progress bar,
 * so identity checks against the alert fields and the isGameFinished flag decide what each shared
 * callback means.
 */
public class MultiplayerGameView extends CustomLayout 
implements ProgressMultiplayerCallback, AlertViewButtonInterface, AlertCallbackInterface, TextView.OnEditorActionListener, Animation.AnimationListener, GameTimerCallback{
	
	private LetterContainer letterContainer;
	private ProgressMultiplayer progressMultiplayer;
	private AlphieGame alphie;
	/**
	 * Holds at most two sheets after each createAndShowSheet call: the current one and the one
	 * before it.
	 */
	private ArrayList<GameSheet> sheets;
	/**
	 * Null until onEntranceEnd creates the first sheet, which is why keyboard calls in the
	 * observer check it first.
	 */
	private GameSheet currentSheet=null;
	/**
	 * Created only in showTimer; the other uses sit behind isTimerStarted.
	 */
	private GameTimer gameTimer;
	/**
	 * Categories advance first; the letter index moves on only when the category index wraps back
	 * to zero.
	 */
	private int currentCategoryIndex=0;
	private int currentLetterIndex=0;
	private final int entranceAnimationDuration = 800;
	private final int exitAnimationDuration = 500;
	
	/**
	 * isGameFinished turns animation and editor callbacks into teardown; isGameAborted marks a
	 * local exit through the alert; isTimerStarted freezes the progress bar and the back key;
	 * isWaitingOthers marks that the local player is done; waitingSheetAnimation blocks input
	 * while a sheet appears; isResultsShown guards goResults.
	 */
	private boolean isGameFinished=false,isGameAborted=false,isTimerStarted=false,isWaitingOthers=false,waitingSheetAnimation=false,isResultsShown=false;

	/**
	 * Counts players who sent a terminate message, the local one included through
	 * sendTerminateMatchMessage, and is compared with onlinePlayers.size() to decide when the
	 * results can be shown.
	 */
	private int finishedPlayers=0;

	private BDArenaConnector arenaConnector;
	private Observer observer;
	private AlertViewCustom exitAlert,failedAlert,otherDisconnectedAlert,errorAlert,waitingOthersAlert;
	/**
	 * Bound to the looper of the thread that builds the view, so posted runnables run there later.
	 */
	private final Handler mHandler = new Handler();
	
	/**
	 * Registers the observer first so match messages are caught from the start. It seeds the
	 * results store with the sorted, de-duplicated player ids, and adds the progress bar, letter
	 * container and alphie hidden, for onEntranceEnd to bring in.
	 */
	public MultiplayerGameView(Context context) {
		super(context);
		arenaConnector  = BDArenaConnector.getInstance();
		observer = getObserver();
		arenaConnector.registerEventsObserver(observer);
		MatchManager manager = MatchManager.getInstance();
		TreeSet<Integer> usersSet = new TreeSet<Integer>();
		for (BDArenaPlayerData player : manager.onlinePlayers) {
			usersSet.add(player.getAuid());
		}
		manager.resultsManager.createResultsStore(usersSet);

		progressMultiplayer = new ProgressMultiplayer(context, this);
		progressMultiplayer.setVisibility(View.GONE);
		addView(progressMultiplayer,new CustomLayoutParams(new Point(0,-5),480,70));

		letterContainer = new LetterContainer(context);
		letterContainer.setVisibility(View.GONE);
		addView(letterContainer, new CustomLayoutParams(new Point(20,65), 121,80));

		alphie = new AlphieGame(context);
		alphie.setVisibility(View.GONE);
		this.addView(alphie, new CustomLayoutParams(180,60,105,145));

		sheets = new ArrayList<GameSheet>();
	}
	
	/**
	 * Creates the observer lazily and returns the same instance afterwards, so each unregister
	 * call removes the object that was registered.
	 */
	private Observer getObserver() {
		if(observer==null)
			observer = new Observer();
		return observer;
	}
	
	private class Observer extends BDArenaConnectorAdapter {

		@Override
		public void arenaPlayConnectionDidClose() {
			showConnectionFailedAlert();
		}

		@Override
		public void arenaPlayNewMessageReceivedInMatch(
				BDArenaPlayConnector connector, String message,
				BDArenaPlayerData fromPlayer, int matchId) {
			MatchManager matchManager = MatchManager.getInstance();
			// Echoes of the local player's own messages are ignored; its words are recorded
			// directly in onEditorAction.
			if(fromPlayer.getAuid() != matchManager.localAuid) {
				PlayerMessage messageFromPlayer = new PlayerMessage(message);
				String methodName = messageFromPlayer.getMethodName();
				if (methodName != null && (methodName.equalsIgnoreCase(PlayerMessageCreator.SEND_GOOD_WORD_METHOD) || methodName.equalsIgnoreCase(PlayerMessageCreator.SEND_WRONG_WORD_METHOD))) {
					String word = (String)messageFromPlayer.getParamFromMessage("word");
					String letter = (String)messageFromPlayer.getParamFromMessage("letter");
					String category_id;
					try {
						// A category that cannot be read drops the whole message, so neither the
						// results nor the progress bar change.
						JSONObject category = (JSONObject)messageFromPlayer.getParamFromMessage("category");
						category_id = category.getString("name_id");
					} catch (JSONException e) {
						return;
					}	
					ResultsManager.WordResult wordResult = new ResultsManager.WordResult(word, letter, matchManager.getCategory(category_id));
					if(methodName.equalsIgnoreCase(PlayerMessageCreator.SEND_GOOD_WORD_METHOD))
						matchManager.resultsManager.addWordResult(fromPlayer.getAuid(), wordResult, true);
					else
						matchManager.resultsManager.addWordResult(fromPlayer.getAuid(), wordResult, false);
					forwardPlayer(fromPlayer.getAuid());
				}
				else if(methodName != null && methodName.equalsIgnoreCase(PlayerMessageCreator.SEND_TERMINATE_MATCH_METHOD)) {
					// sendTerminateMatchMessage also increments this count, so the countdown
					// starts only when a remote player is first to finish. With three players, a
					// remote player finishing first gives 1 and starts the timer. If the local
					// player finished first, a remote terminate gives 2 and no timer, and the
					// third gives 3, which shows the results.
					finishedPlayers++;
					if(finishedPlayers==1) {
						isTimerStarted = true;
						startTenSecsTimer();
					}
					else if(finishedPlayers==matchManager.onlinePlayers.size())
						goResults();
				}
			}
		}

		@Override
		public void arenaPlayPlayerLeftMatch(BDArenaPlayConnector connector,
				int playerAuid, int matchId) {
			// Once the countdown has started the progress bar is off screen, so it is no longer
			// updated.
			MatchManager.getInstance().removePlayerFromMatch(playerAuid);
			if(!isTimerStarted)
				progressMultiplayer.playerLeaveMatch(playerAuid);
			// The size is read after the removal above, so a departure can complete the set. For
			// example, two of three players have finished and the third leaves.
			if(isWaitingOthers && finishedPlayers == MatchManager.getInstance().onlinePlayers.size())
				goResults();
			
			if(!isWaitingOthers && MatchManager.getInstance().onlinePlayers.size() == 1) {
				//game aborted by other users
				moveAlphieDown();
				// The keyboard is closed so the alert and the lowered alphie are not covered.
				if(currentSheet!=null)
					currentSheet.hideKeyboard();
				showOtherDisconnectedAlert();
			}
		}
	}

	@Override
	public void onEntranceEnd() {
		getViewGroupManager().hideADMob();
		
		// With no categories there is nothing to play. The error alert matches no named branch in
		// onAlertButtonClick, so its button leaves the match and goes home.
		if(MatchManager.getInstance().matchCategories == null || MatchManager.getInstance().matchCategories.size()==0) {
			errorAlert = new AlertViewCustom(this.getContext(), this, "Errore", "Impossibile avviare la partita, riprova!", new String[]{"ok"},300,this,false);
			errorAlert.show();
		}
		else {
			// Slides the letter container in 160 px from the left, overshooting slightly, 100 ms
			// after the view appears.
			TranslateAnimation letterContainerEntrance = new TranslateAnimation(-160,0,0,0);
			letterContainerEntrance.setDuration(entranceAnimationDuration);
			letterContainerEntrance.setStartOffset(100);
			letterContainerEntrance.setFillAfter(true);
			letterContainerEntrance.setInterpolator(new OvershootInterpolator());
	
			TranslateAnimation progressMultiplayerEntrance = new TranslateAnimation(0,0,-60,0);
			progressMultiplayerEntrance.setDuration(entranceAnimationDuration);
			progressMultiplayerEntrance.setInterpolator(new DecelerateInterpolator());
			// Only the progress bar's entrance reports back; its end, with isGameFinished still
			// false, fades alphie in through onAnimationEnd.
			progressMultiplayerEntrance.setAnimationListener(this);
			progressMultiplayerEntrance.setStartOffset(100);
			progressMultiplayerEntrance.setFillAfter(true);
	
			// The first sheet is created before the animations start, so input waits on its own
			// entrance through waitingSheetAnimation.
			createAndShowSheet();
	
			letterContainer.startAnimation(letterContainerEntrance);
			progressMultiplayer.startAnimation(progressMultiplayerEntrance);
			((MainActivity)this.getContext()).audioManager.startMatchTheme();
		}

	}
	
	public void kickOutGameComponents() {
		((MainActivity)this.getContext()).audioManager.fadeMatchTheme();
		isGameFinished = true;
		// On Honeycomb and later an abort skips the exit animations and runs the teardown branch
		// of onAnimationEnd at once, passing null since no animation ended.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && isGameAborted) {	
			onAnimationEnd(null);
		}	
		else {
			if(currentSheet != null) {
				currentSheet.hideKeyboard();
			}
			// Only the bar on screen slides up 60 px, the timer once the countdown has started and
			// the progress bar otherwise; either way its listener leads to onAnimationEnd.
			if(isTimerStarted) {
				TranslateAnimation gameTimerExit = new TranslateAnimation(0,0,0,-60);
				gameTimerExit.setDuration(entranceAnimationDuration);
				gameTimerExit.setInterpolator(new DecelerateInterpolator());
				gameTimerExit.setAnimationListener(this);
				gameTimerExit.setFillAfter(true);
				gameTimer.startAnimation(gameTimerExit);
				gameTimer.stopTimer();
			}
			else {
				TranslateAnimation progressMultiplayerExit = new TranslateAnimation(0,0,0,-60);
				progressMultiplayerExit.setDuration(entranceAnimationDuration);
				progressMultiplayerExit.setInterpolator(new DecelerateInterpolator());
				progressMultiplayerExit.setAnimationListener(this);
				progressMultiplayerExit.setFillAfter(true);
				progressMultiplayer.startAnimation(progressMultiplayerExit);
			}

			TranslateAnimation letterContainerExit = new TranslateAnimation(0,-160,0,0);
			letterContainerExit.setDuration(exitAnimationDuration);
			letterContainerExit.setInterpolator(new AccelerateInterpolator());
			letterContainer.setVisibility(View.GONE);
			letterContainer.startAnimation(letterContainerExit);

			TranslateAnimation sheetExit = new TranslateAnimation(0,300,0,0);
			sheetExit.setDuration(exitAnimationDuration);
			sheetExit.setFillAfter(true);
			sheetExit.setInterpolator(new AccelerateInterpolator());
			// One animation instance is shared by every sheet still held, moving each 300 px to
			// the right.
			for(GameSheet s : sheets)
				s.startAnimation(sheetExit);

			// RELATIVE_TO_SELF values are multiples of alphie's own size, so 260f moves it down by
			// 260 times its height.
			TranslateAnimation alphieExit = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
					Animation.RELATIVE_TO_SELF, 0f,Animation.RELATIVE_TO_SELF, 260f);
			alphieExit.setDuration(exitAnimationDuration);
			alphieExit.setFillAfter(true);
			alphieExit.setInterpolator(new AccelerateInterpolator());
			// This listener and the top bar's both call onAnimationEnd, so the teardown branch can
			// run twice; goResults ignores the second call.
			alphieExit.setAnimationListener(this);
			alphie.startAnimation(alphieExit);	
		}

	}	

	/**
	 * The removal is posted rather than done at once, so it runs after the current call has
	 * returned.
	 */
	public void sheetHidingDidFinish(GameSheet lastSheet){
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				removeViewInLayout(lastSheet);
			}
		});
	}

	/**
	 * Sets waitingSheetAnimation so onEditorAction ignores input until endShowSheet clears it.
	 */
	private void createAndShowSheet() {
		waitingSheetAnimation = true;
		MatchManager matchManager = MatchManager.getInstance();
		boolean isLast = false;
		// With 3 categories and 2 letters, only the indices (2, 1) mark the sheet as the last one.
		if(currentCategoryIndex == matchManager.matchCategories.size()-1 && currentLetterIndex == matchManager.matchLetters.size()-1)
			isLast = true;
		GameSheet newSheet = new GameSheet(this.getContext(), 
				matchManager.matchCategories.get(currentCategoryIndex).getNameImageResource(), 
				matchManager.matchCategories.get(currentCategoryIndex).getDescription(), isLast,this);
		sheets.add(newSheet);
		currentSheet = newSheet;
		// Inserting at childCount-2 keeps the last two children drawn above the sheet. For the
		// first sheet the children are the progress bar, letter container and alphie, so it goes
		// in at index 1, under the letter container and alphie.
		addView(newSheet,this.getChildCount()-2,new CustomLayoutParams(350,40,282,166));
		newSheet.showAnimated(this);
		// Once a third sheet exists, the oldest leaves the list and is hidden with an animation.
		if(sheets.size()>2) {
			GameSheet lastSheet = sheets.remove(0);
			lastSheet.hideAnimated();
		}
	}

	public void endShowSheet(GameSheet sheet) {
		waitingSheetAnimation=false;
	}

	
	@Override
	public void onAnimationEnd(Animation animation) {
		if(!isGameFinished) {
			AlphaAnimation alphieAlphaAnimation = new AlphaAnimation(0f, 1.f);
			alphieAlphaAnimation.setDuration(entranceAnimationDuration);
			alphieAlphaAnimation.setStartOffset(500);
			alphieAlphaAnimation.setFillAfter(true);
			alphieAlphaAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
			alphie.startAnimation(alphieAlphaAnimation);
		}
		else {
			if(isGameAborted) {
				// Leaves the match and unregisters before disconnecting, so no further events
				// reach this view; then home replaces it without a transition.
				arenaConnector.getPlayConnector().leaveMatchWithId(MatchManager.getInstance().matchId);
				arenaConnector.unregisterEventsObserver(getObserver());
				arenaConnector.getPlayConnector().disconnect();
				
				HomeView homeView = new HomeView(this.getContext()); 
				getViewGroupManager().presentViewGroupImmediately(homeView, true);
			}

			else if(finishedPlayers == MatchManager.getInstance().onlinePlayers.size()) {
				goResults();
			}
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	@Override
	public void onAnimationStart(Animation animation) {

	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Input is ignored during teardown and while a sheet is still appearing; returning false
		// leaves the action to default handling.
		if(isGameFinished)
			return false;
		if(waitingSheetAnimation)
			return false;
		MatchManager matchManager = MatchManager.getInstance();
		// Reached when the previous submission wrapped past the last letter without a done action;
		// the local game ends without reading a word.
		if(currentLetterIndex>=matchManager.matchLetters.size()) {
			sendTerminateMatchMessage();
			kickOutGameComponents();
			isWaitingOthers = true;
			waitingOthersAlert = new AlertViewCustom(this.getContext(), this, "", "attendi che gli altri giocatori terminino la partita", null,0, null,false);
			waitingOthersAlert.show();
			return false;
		}
		String wordInput = v.getText().toString();
		String currentLetter = matchManager.matchLetters.get(currentLetterIndex);
		Category currentCategory = matchManager.matchCategories.get(currentCategoryIndex);
		boolean isInputRight = WordValidator.isCorrectWord(this.getContext(), wordInput, currentLetter, currentCategory);
		if(isInputRight) {
			alphie.goGood();
		}
		else {
			alphie.goWrong();
		}
		// The word goes to the other players before it is stored locally; both use the same letter
		// and category, so every device records the same result.
		sendWordToOthers(isInputRight,currentCategory,wordInput,currentLetter);
		ResultsManager.WordResult wordResult = new ResultsManager.WordResult(wordInput, currentLetter, currentCategory);
		matchManager.resultsManager.addWordResult(matchManager.localAuid, wordResult, isInputRight);
		progressMultiplayer.forwardPlayer(matchManager.localAuid);
		// A done action ends the local game after its word is recorded, even if more sheets would
		// follow.
		if(actionId==EditorInfo.IME_ACTION_DONE) {
			sendTerminateMatchMessage();
			kickOutGameComponents();
			isWaitingOthers = true;
			waitingOthersAlert = new AlertViewCustom(this.getContext(), this, "", "attendi che gli altri giocatori terminino la partita", null,0, null,false);
			waitingOthersAlert.show();
			return false;
		}
		else {
			// With 3 categories, index 2 wraps to 0 and the letter moves on, so the order is c0,
			// c1, c2 for the first letter, then c0 for the second.
			if(currentCategoryIndex < matchManager.matchCategories.size()-1) {
				currentCategoryIndex++;
			}
			else {
				currentCategoryIndex = 0;
				currentLetterIndex++;
				letterContainer.nextLetter();
			}
			createAndShowSheet();
			// True consumes the action, so only the new sheet receives the next input.
			return true;
		}
	}


	@Override
	public void onProgressEnd(BDArenaPlayerData player) {

	}

	private void sendTerminateMatchMessage() {
		String message = PlayerMessageCreator.createSendTerminateMatchMessage();
		arenaConnector.getPlayConnector().sendMessageToAllPlayersInMatch(message, ((MainActivity)this.getContext()).matchManager.matchId);
		// Counting the local player here is what keeps a later remote terminate from reading as
		// the first one.
		finishedPlayers++;
	}

	private void sendWordToOthers(boolean isRight, Category category, String word, String letter) {
		String message = PlayerMessageCreator.createSendResultsMessage(isRight, category, word, letter);
		arenaConnector.getPlayConnector().sendMessageToAllPlayersInMatch(message, ((MainActivity)this.getContext()).matchManager.matchId);
	}

	private void showConnectionFailedAlert() {
		// The fourth argument is the alert's id, 0, the same one used by the other alerts shown
		// here.
		failedAlert = new AlertViewCustom(this.getContext(), this, "Attenzione", "Si è verificato un errore nella connessione, riprovare più tardi.", new String[]{"ok"},0,this,false);
		// Its hiding ends in hideAlertEnd, which leads home.
		failedAlert.setAlertCallback(this);
		failedAlert.show();
	}

	private void showOtherDisconnectedAlert() {
		otherDisconnectedAlert = new AlertViewCustom(this.getContext(), this, "Attenzione", "Gli altri giocatori si sono disconnessi.", new String[]{"ok"},0,this,false);
		otherDisconnectedAlert.show();
	}

	/**
	 * Stops the countdown and its sound. It unregisters the observer so late match messages no
	 * longer reach this view, then presents the results inside a ResultsView.
	 */
	private void goResults() {
		// The countdown's end and each exit animation may all get here; the results show once.
		if(isResultsShown)
			return;
		isResultsShown = true;
		if(isTimerStarted) {
			gameTimer.stopTimer();
		}
		((MainActivity)this.getContext()).audioManager.stopTenSecsSound();
		MultiPlayerResults resultsView = new MultiPlayerResults(this.getContext());
		arenaConnector.unregisterEventsObserver(getObserver());
		ResultsView goResults = new ResultsView(this.getContext(),resultsView);
		getViewGroupManager().presentViewGroup(goResults);
	}

	private void forwardPlayer(int playerAUID) {
		// Once the countdown has started the progress bar has slid away, so remote progress is no
		// longer drawn.
		if(!isTimerStarted) {
			progressMultiplayer.forwardPlayer(playerAUID);
		}
	}

	private void startTenSecsTimer() {
		((MainActivity)this.getContext()).audioManager.fadeMatchTheme();
		// With the exit alert open the timer waits. Hiding the alert with this callback reaches
		// hideAlertEnd, which sees isTimerStarted and calls showTimer, while alphie slides back
		// up.
		if(exitAlert!=null && exitAlert.isAlertShown()) {
			exitAlert.setAlertCallback(this);
			exitAlert.hide();
			moveAlphieBack();
		}
		else {
			showTimer();
		}
	}

	private void showTimer() {
		// The duration is in milliseconds: 10000 gives the ten-second countdown.
		gameTimer = new GameTimer(this.getContext(),10000,this);
		addView(gameTimer, new CustomLayoutParams(85,28,149,45));

		TranslateAnimation progressMultiplayerExit = new TranslateAnimation(0,0,0,-60);
		progressMultiplayerExit.setDuration(entranceAnimationDuration);
		progressMultiplayerExit.setInterpolator(new DecelerateInterpolator());
		progressMultiplayerExit.setFillAfter(true);
		TranslateAnimation gameTimerEntrance = new TranslateAnimation(0,0,-60,0);
		gameTimerEntrance.setDuration(entranceAnimationDuration);
		gameTimerEntrance.setInterpolator(new DecelerateInterpolator());
		gameTimerEntrance.setFillAfter(true);
		// The progress bar and the timer share the top slot, so one slides out by 60 px as the
		// other slides in.
		progressMultiplayer.startAnimation(progressMultiplayerExit);
		gameTimer.startAnimation(gameTimerEntrance);
		gameTimer.startTimer();
	}
	@Override
	public void onTimerFinish() {
		// sendTerminateMatchMessage counts the local player.
		sendTerminateMatchMessage();
		// Results are shown at once when the time runs out, whether or not every player has sent a
		// terminate message.
		kickOutGameComponents();
		goResults();
	}

	@Override
	public void onTimerAlarmStart() {

	}

	@Override
	public void hideAlertEnd(AlertViewCustom alertView) {
		if(alertView == failedAlert) {
			arenaConnector.unregisterEventsObserver(getObserver());
			HomeView home = new HomeView(this.getContext()); 
			getViewGroupManager().presentViewGroup(home, true);
		}
		else if (alertView == exitAlert) {
			// This is the deferred timer start from startTenSecsTimer.
			if(isTimerStarted) {
				showTimer();
			}
			// The yes button has already run the teardown, unless it is still to come.
			else if(isGameAborted && !isGameFinished) {
				kickOutGameComponents();
			}
		}

	}

	@Override
	public void onAlertButtonClick(AlertViewCustom alertView, int buttonIndex) {
		// Index 0 is each alert's first button, yes on the exit alert; index 1 is the exit alert's
		// no.
		if(alertView == failedAlert && buttonIndex==0) {
			failedAlert.hide();
		}
		else if(alertView == otherDisconnectedAlert && buttonIndex==0) {
			otherDisconnectedAlert.hide();
			moveAlphieBack();
		}
		else if(alertView == exitAlert && buttonIndex==0) {
			exitAlert.hide();
			// Marked aborted before the teardown, so kickOutGameComponents and onAnimationEnd take
			// the leave-match path.
			isGameAborted=true;
			kickOutGameComponents();
		}
		else if(alertView == exitAlert && buttonIndex==1) {
			exitAlert.hide();
			moveAlphieBack();
		}
		else {
			// Reached by the error alert and any other click not matched above; it leaves the
			// match, disconnects and goes home.
			arenaConnector.getPlayConnector().leaveMatchWithId(MatchManager.getInstance().matchId);
			arenaConnector.unregisterEventsObserver(getObserver());
			arenaConnector.getPlayConnector().disconnect();
			
			HomeView homeView = new HomeView(this.getContext()); 
			getViewGroupManager().presentViewGroupImmediately(homeView, true);
		}
	}

	/**
	 * Reverses the 200 px drop used when an alert opens and reopens the keyboard; requires
	 * currentSheet to be set.
	 */
	private void moveAlphieBack() {
		TranslateAnimation alphieShow = new TranslateAnimation(0, 0, 200, 0);
		alphieShow.setDuration(entranceAnimationDuration);
		alphieShow.setFillAfter(true);
		alphieShow.setInterpolator(new DecelerateInterpolator());
		alphie.startAnimation(alphieShow);
		currentSheet.forceShowKeyboard();
	}
	private void moveAlphieDown() {
		// Uses 800 ms, the same as entranceAnimationDuration.
		TranslateAnimation alphieShow = new TranslateAnimation(0, 0, 0, 200);
		alphieShow.setDuration(800);
		alphieShow.setFillAfter(true);
		alphieShow.setInterpolator(new DecelerateInterpolator());
		alphie.startAnimation(alphieShow);
	}

	@Override
	public boolean dispatchKeyEventPreIme(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
		{
			KeyEvent.DispatcherState dispatcher = getKeyDispatcherState();
			if (dispatcher != null)
			{
				if (event.getAction() == KeyEvent.ACTION_DOWN
						&& event.getRepeatCount() == 0)
				{
					// During the countdown back is consumed and does nothing, so the player cannot
					// leave in the last ten seconds.
					if (isTimerStarted) {
						return true;
					}
					else {
						// Tracking the first down press lets the up event be matched below;
						// repeats and up events without a tracked down are passed on.
						dispatcher.startTracking(event, this);
					}
				}
				else if (event.getAction() == KeyEvent.ACTION_UP
						&& !event.isCanceled()
						&& dispatcher.isTracking(event))
				{
					if (isTimerStarted) {
						return true;
					}
					else {
						// Showing the alert does not consume the event; it still continues to
						// super below.
						showExitAlert();
					}
				}
			}
		}

		return super.dispatchKeyEventPreIme(event);
	}


	private void showExitAlert() {
		// Nothing opens while the connection-failed or exit alert is showing, so repeated back
		// presses do not stack alerts.
		if((failedAlert==null || !failedAlert.isAlertShown()) 
				&& (exitAlert==null || exitAlert!=null && !exitAlert.isAlertShown())) {

			// An open disconnected-players alert is hidden first, and the exit alert appears only
			// when that hiding ends.
			if(otherDisconnectedAlert!=null && otherDisconnectedAlert.isAlertShown())
				otherDisconnectedAlert.hide(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {
						showExitAlertAndAlphie();
					}
				});

			else
				showExitAlertAndAlphie();
		}

	}

	private void showExitAlertAndAlphie() {
		exitAlert = new AlertViewCustom(this.getContext(), this, "Attenzione!", "Vuoi lasciare la partita?", new String[]{"si","no"},0,this,false);
		// Setting the callback routes its hide to hideAlertEnd, where a pending timer or abort
		// continues.
		exitAlert.setAlertCallback(this);
		exitAlert.show();
		// Drops alphie 200 px, the move that moveAlphieBack reverses when the player stays.
		TranslateAnimation alphieShow = new TranslateAnimation(0, 0, 0, 200);
		alphieShow.setDuration(exitAnimationDuration);
		alphieShow.setFillAfter(true);
		alphieShow.setInterpolator(new DecelerateInterpolator());
		alphie.startAnimation(alphieShow);
	}
}
