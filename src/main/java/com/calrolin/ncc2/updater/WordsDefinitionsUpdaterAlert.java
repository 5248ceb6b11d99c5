/*
 * A modal overlay that shows a spinner and a progress strip while it drives the update of
 * definition files through WordsDefinitionsUpdater. show() fades in a dimmed backdrop and slides
 * the panel in. When that animation ends, it starts a worker whose event handlers connect, check
 * for an update, fetch the lists of files to add, update and delete, and then run one file action
 * per success event. The flags updateAborted and updateFailed are set by the cancel button, by
 * setUpdateAborted or by failure events. hide() reads them to pick which callback method to report
 * after the panel slides out and removes itself from the parent.
 */
package com.calrolin.ncc2.updater;

import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calrolin.ncc2.CustomLayout;
import com.calrolin.ncc2.MainActivity;
import com.calrolin.ncc2.options.PreferencesManager;
import com.calrolin.ncc2lite.R;

public class WordsDefinitionsUpdaterAlert extends RelativeLayout implements View.OnClickListener {
	
	private CustomLayout parent;
	private boolean isAlertShown;
	private RelativeLayout container, button, baseBg;
	private CustomLayout progressBar, progressBack, progressContainer;
	private ProgressBar progress;
	private ImageView progressBackground;
	private int _width;
	private Context context;
	private TextView title;
	private LinearLayout buttonsArea;
	public boolean canHandleTouch = true;
	private WordsDefinitionsUpdaterAlertCallback callback;
	/**
	 * Pending file names, taken from the front one per action; performUpdateAction treats all
	 * three being empty as the end of the update.
	 */
	private String[] toBeAdded, toBeUpdated, toBeDeleted;
	
	/**
	 * Progress is performedTaskForUpdate over totalTaskForUpdate; the total is set once in
	 * updateInfos from the three list lengths.
	 */
	int totalTaskForUpdate = 0;
	int performedTaskForUpdate = 0;
	int succeded = -1;
	/**
	 * Set by the cancel button or setUpdateAborted, and read only between file actions and in
	 * hide(), where it outranks updateFailed when the callback is chosen.
	 */
	boolean updateAborted = false;
	boolean updateFailed = false;
	
	/**
	 * The context must be a MainActivity, since it is cast to get the app font and the display;
	 * the panel is built inside container, which sits centred over the full-size dimmed baseBg.
	 */
	public WordsDefinitionsUpdaterAlert(Context _context, CustomLayout _parent, WordsDefinitionsUpdaterAlertCallback callback) {
		super(_context);
		this.context = _context;
		this.parent = _parent;
		this.callback = callback;
		this._width = 400;
		isAlertShown = false;
		
		container = new RelativeLayout(_context);
		
		baseBg = new RelativeLayout(_context);
		baseBg.setBackgroundResource(R.drawable.alertviewcustom_base_bg);
		this.addView(baseBg, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		
		container.setBackgroundResource(R.drawable.alert_custom_back);
		
		title = new TextView(_context);
		title.setText("Aggiornamento in corso...");
		title.setTypeface(((MainActivity) _context).getApplicationFont());
		title.setTextColor(_context.getResources().getColor(R.color.light_brown));
		title.setTextSize(20.0f);
		title.setGravity(Gravity.CENTER);
		title.setSingleLine();
		title.setId(R.id.ad_title_tv);
		title.setPadding(15, 10, 15, 10);
		RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		titleParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		titleParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		titleParams.setMargins(0, 20, 0, 0);
		container.addView(title, titleParams);
		
		progress = new ProgressBar(_context, null, android.R.attr.progressBarStyleSmallInverse);
		progress.setId(R.id.ad_description_tv);
		RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		progressParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		progressParams.addRule(RelativeLayout.BELOW, title.getId());
		progressParams.setMargins(0, 5, 0, 0);
		
		container.addView(progress, progressParams);
		
		// The fill strip is added at x=3 with width 0 over a 250 px backing, so the bar reads
		// empty until setProgressBarValue widens it.
		progressContainer = new CustomLayout(context, true);
		
		progressBack = new CustomLayout(context, true);
		progressBack.setBackgroundResource(R.drawable.progress_bar_back);
		progressContainer.addView(progressBack, new CustomLayout.CustomLayoutParams(new Point(0, 0), 250, 38, true));
		
		progressBar = new CustomLayout(context, true);
		progressBackground = new ImageView(context);
		progressBackground.setImageResource(R.drawable.progress_bar_fill);
		progressBackground.setScaleType(ImageView.ScaleType.FIT_XY);
		progressBar.addView(progressBackground, new CustomLayout.CustomLayoutParams(new Point(0, 0), 248, 37));
		progressContainer.addView(progressBar, new CustomLayout.CustomLayoutParams(new Point(3, 0), 0, 37));
		
		RelativeLayout.LayoutParams progressBarParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		progressBarParams.addRule(RelativeLayout.BELOW, progress.getId());
		progressBarParams.setMargins(72, 10, 0, 0);
		container.addView(progressContainer, progressBarParams);
		
		createButtons();
		
		RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		containerParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		
		Display display = ((MainActivity)context).getWindowManager().getDefaultDisplay(); 
		// Equal side margins leave the panel _width wide and centred: on an 800 px display, (800 -
		// 400) / 2 = 200 on each side.
		int diffWidth = ((display.getWidth() - _width)/2);
		int marginLeft, marginRight, marginBottom, marginTop;
		marginLeft = marginRight = diffWidth;
		marginBottom = marginTop = 50;
		
		containerParams.setMargins(marginLeft, marginTop, marginRight, marginBottom);
		this.addView(container, containerParams);
	}
	
	private void createButtons() {
		buttonsArea = new LinearLayout(this.getContext());
		buttonsArea.setOrientation(LinearLayout.HORIZONTAL);
		buttonsArea.setPadding(20, 5, 20, 20);
		
		button = new RelativeLayout(context);
		button.setBackgroundResource(R.drawable.alert_custom_button_back);
		
		TextView buttonLabel = new TextView(context);
		buttonLabel.setText("Annulla");
		buttonLabel.setTypeface(((MainActivity) context).getApplicationFont());
		buttonLabel.setTextColor(context.getResources().getColor(R.color.white));
		buttonLabel.setTextSize(18.0f);
		buttonLabel.setGravity(Gravity.CENTER);
		buttonLabel.setPadding(3, 0, 3, 0);
		
		RelativeLayout.LayoutParams labelParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		labelParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		button.addView(buttonLabel, labelParams);
		button.setOnClickListener(this);
		
		LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 45);
		buttonParams.weight = 1.0f;
		buttonsArea.addView(button, buttonParams);
		
		RelativeLayout.LayoutParams buttonsAreaParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		buttonsAreaParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		buttonsAreaParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		container.addView(buttonsArea, buttonsAreaParams);
	}
	
	/**
	 * Maps a 0-100 percentage onto the 248 px fill image: 50 gives round(2.48 * 50) = 124 px and
	 * 100 gives the full 248; new layout params are set each time so the strip gets the new width.
	 */
	private void setProgressBarValue(float perc) {
		int progressWidthByPerc = Math.round(2.48f * perc);
		progressBar.setLayoutParams(new CustomLayout.CustomLayoutParams(new Point(3, 0), progressWidthByPerc, 37));
	}
	
	/**
	 * Restituisce true se l'alert di aggiornamento del dizionario è già mostrata
	 */
	public boolean isAlertShown() {
		return isAlertShown;
	}
	
	/**
	 * Mostra l'alert di aggiornamento delle definizioni
	 */
	public void show() {
		// The backdrop fades to 60% opacity while the panel, after 200 ms, drops from 250 px above
		// its place to 20 px below it and then eases 20 px back; fillAfter keeps the final state.
		isAlertShown = true;
		AlphaAnimation bg = new AlphaAnimation(0.0f, 0.60f);
		bg.setFillAfter(true);
		bg.setDuration(400);
		baseBg.startAnimation(bg);

		AnimationSet set = new AnimationSet(true);
		set.setStartOffset(200);
		set.setFillAfter(true);

		TranslateAnimation slideIn = new TranslateAnimation(0, 0, -250, 20);
		slideIn.setInterpolator(new AccelerateDecelerateInterpolator());
		slideIn.setDuration(200);
		set.addAnimation(slideIn);

		TranslateAnimation slideOut = new TranslateAnimation(0, 0, 0, -20);
		slideOut.setInterpolator(new DecelerateInterpolator(1.0f));
		slideOut.setStartOffset(200);
		slideOut.setDuration(400);
		set.addAnimation(slideOut);
		set.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {}
			public void onAnimationRepeat(Animation animation) {}
			// The worker starts only once the panel has settled, so no progress change or hide()
			// can begin during the entry animation.
			public void onAnimationEnd(Animation animation) {
				new Thread(new WordUpdaterThread()).start();
			}
		});
		
		parent.addView(this, new CustomLayout.CustomLayoutParams(240, 160, 480, 320, true));
		container.startAnimation(set);
	}
	
	/**
	 * Runs the update as a chain of updater events: each handler either requests the next step or
	 * ends through startDisconnectProcedure, which always finishes with hide().
	 */
	private class WordUpdaterThread extends WordsDefinitionsUpdaterEventAdapter implements Runnable {
		
		private WordsDefinitionsUpdater updater;
		
		/**
		 * Only registers and connects; all later work happens in the event handlers below.
		 */
		public void run() {
			updater = WordsDefinitionsUpdater.getInstance(getContext());
			updater.addEventListener(this);
			updater.connect();
		}
		
		private void startDisconnectProcedure() {
			// Unregistering before disconnect keeps later events from this updater away from this
			// listener, so they cannot set updateFailed or call hide() again.
			if (updater!=null) {
				updater.removeEventListener(this);
				updater.disconnect();
			}
			hide();
		}
		
		@Override
		public void connectionEstablished(final WordsDefinitionsUpdater updater) {
			// When checkForUpdate returns false the alert closes at once with no flag set, so
			// hide() reports success.
			if (!updater.checkForUpdate()) startDisconnectProcedure();
		}
		
		@Override
		public void connectionFailed(final WordsDefinitionsUpdater updater) {
			// Connection loss, closure and request errors all take the same path: mark the
			// failure, delete the temporary folder, disconnect and hide.
			updateFailed = true;
			updateProcedureAborted();
		}
		
		@Override
		public void connectionClosed(final WordsDefinitionsUpdater updater) {
			updateFailed = true;
			updateProcedureAborted();
		}
		
		@Override
		public void requestDidFail(final WordsDefinitionsUpdater updater, final Error error) {
			updateFailed = true;
			updateProcedureAborted();
		}
		
		@Override
		public void categoriesNeedToUpdate(final WordsDefinitionsUpdater updater) {
			// Requests the add, delete and update lists; the work continues when updateInfos
			// receives them.
			updater.getUpdateInfos();
		}
		
		@Override
		public void categoriesUpToDate(final WordsDefinitionsUpdater updater) {
			// No file is touched, but the preference is cleared just as it is after a completed
			// update.
			PreferencesManager.getInstance().setCategoriesNeedUpdate(false);
			startDisconnectProcedure();
		}
		
		@Override
		public void updateInfos(final WordsDefinitionsUpdater updater, String[] filesToAdd, String[] filesToDelete, String[] filesToUpdate) {
			toBeAdded = filesToAdd;
			toBeDeleted = filesToDelete;
			toBeUpdated = filesToUpdate;
			
			// Example: 2 files to add, 1 to update and 1 to delete give 4 tasks, so each
			// successful action moves the bar forward by 25%.
			totalTaskForUpdate = toBeAdded.length + toBeUpdated.length + toBeDeleted.length;
			// Created before the first action; it is deleted on abort and replaced by
			// setNewCategoriesPath() on completion. A copy that fails stops the update.
			if (!updater.setupTemporaryFolder()) {
				updateFailed = true;
				updateProcedureAborted();
				return;
			}
			
			performUpdateAction();
		}
		
		@Override
		public void updateActionTaskSuccessfullyPerformed(final WordsDefinitionsUpdater updater) {
			
			// The finished file counts toward progress even when an abort is pending: with 4
			// tasks, the first success gives 1 / 4 * 100 = 25.
			performedTaskForUpdate++;
			float perc = ((float)performedTaskForUpdate / (float)totalTaskForUpdate) * 100;
			setProgressBarValue(perc);
			
			// A cancel takes effect only here, between files: the file in progress completes, then
			// the temporary folder is deleted instead of starting the next action.
			if (updateAborted) {
				updateProcedureAborted();
			}
			else {
				performUpdateAction();
			}
		}
		
		@Override
		public void updateActionTaskFailed(final WordsDefinitionsUpdater updater) {
			updateFailed = true;
			updateProcedureAborted();
		}
		
		private void updateActionsCompleted() {
			// Reached only when every queue is empty, which includes three empty lists, where no
			// action ran and no progress was computed.
			updater.setNewCategoriesPath();
			PreferencesManager.getInstance().setCategoriesNeedUpdate(false);
			startDisconnectProcedure();
		}
		
		private void updateProcedureAborted() {
			// setNewCategoriesPath is never called on this path, so the temporary folder from
			// updateInfos is dropped and does not replace the current categories.
			updater.deleteTemporaryFolder();
			startDisconnectProcedure();
		}
		
		/**
		 * Starts exactly one file action per call, draining adds, then updates, then deletes, and
		 * appends .txt to each name. Example: add [a], update [], delete [b] runs
		 * performAdd("a.txt"), then on its success performDelete("b.txt"), then on that success
		 * finds every queue empty and completes.
		 */
		private void performUpdateAction() {
			
			if (toBeAdded.length <= 0 && toBeDeleted.length <= 0 && toBeUpdated.length <= 0) {
				updateActionsCompleted();
			}
			else {
				if (toBeAdded.length > 0) {
					this.updater.performAdd(toBeAdded[0] + ".txt");
					toBeAdded = removeElementAtIndex(toBeAdded, 0);
				}
				else if (toBeUpdated.length > 0) {
					this.updater.performUpdate(toBeUpdated[0] + ".txt");
					toBeUpdated = removeElementAtIndex(toBeUpdated, 0);
				}
				else if (toBeDeleted.length > 0) {
					// Taken off the queue first: performDelete reports its result at once, and
					// that report already starts the next action.
					String fileToDelete = toBeDeleted[0];
					toBeDeleted = removeElementAtIndex(toBeDeleted, 0);
					this.updater.performDelete(fileToDelete + ".txt");
				}
			}
		}
	}
	
	/**
	 * The panel dips 20 px and then rises 290 px out of view while the backdrop fades out after
	 * 200 ms; isAlertShown turns false at once, before the animation ends.
	 */
	public void hide() {
		AlphaAnimation bg = new AlphaAnimation(0.60f, 0.0f);
		bg.setFillAfter(true);
		bg.setStartOffset(200);
		bg.setDuration(400);
		baseBg.startAnimation(bg);
		
		AnimationSet set = new AnimationSet(true);
		set.setFillAfter(true);
		
		TranslateAnimation slideIn = new TranslateAnimation(0, 0, 0, 20);
		slideIn.setInterpolator(new AccelerateDecelerateInterpolator());
		slideIn.setDuration(200);
		set.addAnimation(slideIn);
		
		TranslateAnimation slideOut = new TranslateAnimation(0, 0, 0, -290);
		slideOut.setInterpolator(new AccelerateInterpolator(1.0f));
		slideOut.setStartOffset(200);
		slideOut.setDuration(400);
		set.addAnimation(slideOut);
		
		container.startAnimation(set);
		
		set.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {}
			public void onAnimationRepeat(Animation animation) {}
			public void onAnimationEnd(Animation animation) {
				
				// The removal and the callback run in a later message on this handler's thread,
				// after onAnimationEnd has returned.
				Handler mHandler = new Handler();
				mHandler.post(new Runnable() {
					public void run() {
						parent.removeView(WordsDefinitionsUpdaterAlert.this);
						
						// Exactly one callback fires: abort wins over failure, and success is
						// reported only when neither flag is set.
						if (callback!=null) {
							if (updateAborted) callback.onUpdateAborted(WordsDefinitionsUpdaterAlert.this);
							else {
								if (updateFailed) callback.onUpdateFailed(WordsDefinitionsUpdaterAlert.this);
								else callback.onUpdateSuccessfully(WordsDefinitionsUpdaterAlert.this);
							}
						}
					}
				});
			}
		});
		
		isAlertShown = false;
	}
	
	/**
	 * Returns a copy one element shorter without the given index, so index 0 of [a, b, c] gives
	 * [b, c]; an empty array would need a size of -1, so callers use it only when the length is
	 * above 0.
	 */
	private String[] removeElementAtIndex(String[] array, int index) {
        String[] tmp = new String[array.length - 1];
        for (int i = 0, count = 0; i < array.length; i++) {
            if(i != index) {
                tmp[count] = array[i];
                count++;
            }
        }
        return tmp;
    }
	
	/**
	 * Lets code outside the panel cancel the same way the button does; the guard makes repeated
	 * calls do nothing.
	 */
	public void setUpdateAborted() {
		if (!updateAborted) {
			button.setOnClickListener(null);
			updateAborted = true;
		}
	}
	
	@Override
	public void onClick(View v) {
		// Detaching the listener turns a second tap into a no-op; the flag is acted on at the next
		// successful file action.
		if (v == button) {
			button.setOnClickListener(null);
			updateAborted = true;
		}
	}
}
