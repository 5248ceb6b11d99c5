/*
 * Draws a countdown clock that shows minutes, seconds and milliseconds and spins two clock hands.
 * startTimer runs a CountDownTimer over timeAvailable milliseconds, updating the digits about
 * every 112 ms. The first tick below ten seconds starts the alarm once per run: it calls the
 * callback, blinks the digits and plays audio cues. On finish the timer plays the time's-up sound,
 * shows zeros and calls the callback. stopTimer cancels the countdown and the hand animations.
 */
package com.calrolin.ncc2.gamemodules;

import android.content.Context;
import android.graphics.Point;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calrolin.ncc2.CustomLayout;
import com.calrolin.ncc2.MainActivity;
import com.calrolin.ncc2lite.R;

import java.util.Formatter;

public class GameTimer extends CustomLayout {

	private LinearLayout timerContainer;
	private RelativeLayout mainContainer;
	private TextView minText;
	private TextView secText;
	private TextView minSecSeparator;
	private TextView secMilliSeparator;
	private TextView milliSecText;
	private CountDownTimer watch;
	/**
	 * The total countdown length in milliseconds; it sets both the CountDownTimer and the hand
	 * animation durations.
	 */
	private int timeAvailable;
	private Animation timerAlarmAnimation;
	private RotateAnimation clockLineRotation;
	private RotateAnimation clockLine2Rotation;
	private ImageView clockFirstBar;
	private ImageView clockSecondBar;
	
	private GameTimerCallback callback;
	/**
	 * This holds the value from the last tick. onFinish does not reset it, so after the end it
	 * keeps the last tick's value, and it is 0 before the first tick.
	 */
	private int timeRemaining;
	/**
	 * This guard makes the alarm fire once per countdown. onFinish and stopTimer clear it.
	 */
	private boolean inAlarm = false;
	
	public GameTimer(Context context, int timeAvailable, GameTimerCallback callback) {
		
		super(context, true);
		
		this.setBackgroundResource(R.drawable.clockwatch);
		this.callback = callback;
		
		this.timeAvailable = timeAvailable;
		
		timerContainer = new LinearLayout(context);
		timerContainer.setOrientation(LinearLayout.HORIZONTAL);
		
		mainContainer = new RelativeLayout(context);
		
		minText = new TextView(context);
		minText.setTextSize(16);
		minText.setTextColor(context.getResources().getColor(R.color.white));
		minText.setSingleLine();
		minText.setGravity(Gravity.TOP);
		minText.setPadding(0, 0, 0, 0);
		minText.setTypeface(((MainActivity) context).getApplicationFont());
		
		secText = new TextView(context);
		secText.setTextSize(16);
		secText.setTextColor(context.getResources().getColor(R.color.white));
		secText.setTypeface(((MainActivity) context).getApplicationFont());
		secText.setSingleLine();
		secText.setGravity(Gravity.TOP);
		secText.setPadding(0, 0, 0, 0);
		
		minSecSeparator = new TextView(context);
		minSecSeparator.setTextSize(16);
		minSecSeparator.setTextColor(context.getResources().getColor(R.color.white));
		minSecSeparator.setTypeface(((MainActivity) context).getApplicationFont());
		minSecSeparator.setText(":");
		minSecSeparator.setSingleLine();
		minSecSeparator.setGravity(Gravity.TOP);
		minSecSeparator.setPadding(0, 0, 0, 0);
		
		secMilliSeparator = new TextView(context);
		secMilliSeparator.setTextSize(16);
		secMilliSeparator.setTextColor(context.getResources().getColor(R.color.white));
		secMilliSeparator.setTypeface(((MainActivity) context).getApplicationFont());
		secMilliSeparator.setText(".");
		secMilliSeparator.setSingleLine();
		secMilliSeparator.setGravity(Gravity.TOP);
		secMilliSeparator.setPadding(0, 0, 0, 0);
		
		milliSecText = new TextView(context);
		milliSecText.setTextSize(14);
		milliSecText.setTextColor(context.getResources().getColor(R.color.white));
		milliSecText.setTypeface(((MainActivity) context).getApplicationFont());
		milliSecText.setSingleLine();
		milliSecText.setGravity(Gravity.TOP);
		milliSecText.setPadding(0, 0, 0, 0);
		
		// The full time is shown before startTimer is called; for example, 60000 shows 01:00.000.
		loadTimeInText(timeAvailable);
		
		timerContainer.addView(minText, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		timerContainer.addView(minSecSeparator, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		timerContainer.addView(secText, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		timerContainer.addView(secMilliSeparator, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		timerContainer.addView(milliSecText, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		
		// The digits are left-aligned with a 15-pixel margin and centred vertically in the clock
		// face.
		relativeParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		relativeParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		relativeParams.setMargins(15, 0, 0, 0);
		
		mainContainer.addView(timerContainer, relativeParams);
		
		// Both hands are 5 pixels wide, 19 pixels from the right edge, and drawn from the same
		// drawable. The longer hand is 15 tall with an 8-pixel top margin, and the shorter is 10
		// tall with a 12-pixel top margin.
		RelativeLayout.LayoutParams firstBarParams = new RelativeLayout.LayoutParams(
				5, 15);
		
		firstBarParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		firstBarParams.setMargins(0, 8, 19, 0);
		clockFirstBar = new ImageView(context);
		clockFirstBar.setImageResource(R.drawable.clock_first_bar);
		
		mainContainer.addView(clockFirstBar, firstBarParams);
		
		RelativeLayout.LayoutParams secondBarParams = new RelativeLayout.LayoutParams(
				5, 10);
		
		secondBarParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		secondBarParams.setMargins(0, 12, 19, 0);
		clockSecondBar = new ImageView(context);
		clockSecondBar.setImageResource(R.drawable.clock_first_bar);
		
		mainContainer.addView(clockSecondBar, secondBarParams);
		
		this.addView(mainContainer, new CustomLayoutParams(new Point(0, 0), 149, 45));
		
		timerAlarmAnimation = AnimationUtils.loadAnimation(context, R.anim.timer_alarm);
		
	}
	
	public void startTimer() {
		
		// The tick interval is 112 ms, so the millisecond digits change in uneven steps rather
		// than counting smoothly.
		watch = new CountDownTimer(timeAvailable, 112) {

			@Override
			public void onTick(long millisUntilFinished) {
		
				loadTimeInText((int) millisUntilFinished);
				
				timeRemaining = (int) millisUntilFinished;
				
				// With a budget under 10000 ms the alarm starts on the first tick that arrives.
				if (millisUntilFinished < 10000 && !inAlarm) {
					inAlarm = true;

					if (callback != null) {
						callback.onTimerAlarmStart();
					}
					
					turnAlarmOn();
				}
				
			}

			@Override
			public void onFinish() {

				// Clearing inAlarm lets the next startTimer run sound the alarm again.
				inAlarm = false;
				
				((MainActivity) getContext()).audioManager.startTimesUpAlarmSound();
				loadTimeInText(0);

				if (callback != null) {
					callback.onTimerFinish();
				}
				
			}
			
		};
		
		
		watch.start();

		// the two clock hands spin for the whole available time
		clockLineRotation = new RotateAnimation(0f, 360f, 2.5f, 13);
		clockLineRotation.setDuration(timeAvailable / 5);
		clockLineRotation.setInterpolator(new LinearInterpolator());
		clockLineRotation.setRepeatCount(4);
		
		clockFirstBar.startAnimation(clockLineRotation);
		
		clockLine2Rotation = new RotateAnimation(0f, 360f, 2.5f, 9);
		// 15 turns in all, each of timeAvailable / 15 ms; for 60000 that is 4000 ms per turn, so
		// this hand turns three times as fast as the first.
		clockLine2Rotation.setDuration(timeAvailable / 15);
		clockLine2Rotation.setInterpolator(new LinearInterpolator());
		clockLine2Rotation.setRepeatCount(14);
		
		clockSecondBar.startAnimation(clockLine2Rotation);

	}
	
	public void stopTimer() {
		
		// watch is null until startTimer has run, so calling stop first only clears the flag and
		// the animations.
		if (watch != null) {
		
			watch.cancel();
			
		}
		// A new run starts outside the alarm.
		inAlarm = false;
		
		clockFirstBar.clearAnimation();
		clockSecondBar.clearAnimation();
		
	}
	
	public void turnAlarmOn() {

		// One Animation instance is shared by all five text views, so they blink in step.
		minText.startAnimation(timerAlarmAnimation);
		minSecSeparator.startAnimation(timerAlarmAnimation);
		secText.startAnimation(timerAlarmAnimation);
		secMilliSeparator.startAnimation(timerAlarmAnimation);
		milliSecText.startAnimation(timerAlarmAnimation);

		((MainActivity) getContext()).audioManager.fadeMatchTheme();
		
		((MainActivity) getContext()).audioManager.startTenSecsSound();

	}

	public String[] formatTimeRemaining(long millisUntilFinished) {
		
		// The cast happens before the modulo. For example, 75432 gives mins 1, secs 15 and
		// millisecs 432, which format to "01", "15" and "432". Minutes wrap at 60.
		int millisecs = (int) millisUntilFinished % 1000;
		int secs = (int) (millisUntilFinished / 1000) % 60;
		int mins = (int) (millisUntilFinished / 60000) % 60;

		// A separate Formatter is used for each field because a Formatter keeps appending to its
		// buffer, so reusing one would join the fields.
		Formatter minFormat = new Formatter();
		Formatter secFormat = new Formatter();
		Formatter milliFormat = new Formatter();

		String[] timerValues = {
				minFormat.format("%02d", mins).toString(),
				secFormat.format("%02d", secs).toString(),
				milliFormat.format("%03d", millisecs).toString()
		};
		
		return timerValues;
		
	}

	/**
	 * Uses the same split as formatTimeRemaining but returns one dotted string; for example, 75432
	 * gives "01.15.432".
	 */
	public static String getTimeFromMillis(int milliseconds) {
		
		int millisecs = milliseconds % 1000;
		int secs = (milliseconds / 1000) % 60;
		int mins = (milliseconds / 60000) % 60;

		Formatter timerFormat = new Formatter();
		
		return timerFormat.format("%02d.%02d.%03d", mins, secs, millisecs).toString();
		
	}
	
	/**
	 * Ticks pass long values that are cast to int here; countdowns up to Integer.MAX_VALUE ms fit.
	 */
	private void loadTimeInText(int millisUntilFinished) {
		
		String[] timerValues = formatTimeRemaining(millisUntilFinished);

		minText.setText(timerValues[0]);
		secText.setText(timerValues[1]);
		milliSecText.setText(timerValues[2]);
		
	}

	public int getRemainingMillis() {
		
		return this.timeRemaining;
		
	}
	
}
