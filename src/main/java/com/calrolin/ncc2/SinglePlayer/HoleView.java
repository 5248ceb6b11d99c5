/*
 * Runs the screen where a hole is made in a sheet that flips over to show circles of random
 * letters before the game opens. In single-player the hole goes where the user touches. In
 * multiplayer the player chosen by the match manager makes it at a random spot after a delay and
 * broadcasts its position and letters, which the Observer turns into the same hole on other
 * devices. createCircles stores the letters to guess in the match manager and picks letters only
 * where every split category has a word file. The end of the slide-in sets the touch flag and
 * starts the hole maker's timer; the end of the flip opens the game.
 */
package com.calrolin.ncc2.SinglePlayer;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrolin.bdarenaconnector.BDArenaConnector;
import com.calrolin.bdarenaconnector.core.BDArenaConnectorAdapter;
import com.calrolin.bdarenaconnector.core.BDArenaPlayConnector;
import com.calrolin.bdarenaconnector.data.BDArenaPlayerData;
import com.calrolin.bdarenaconnector.exception.BDArenaError;
import com.calrolin.ncc2.CustomLayout;
import com.calrolin.ncc2.HomeView;
import com.calrolin.ncc2.MainActivity;
import com.calrolin.ncc2.chat.ChatManager;
import com.calrolin.ncc2.matchmanager.Category;
import com.calrolin.ncc2.matchmanager.MatchManager;
import com.calrolin.ncc2.online.MultiplayerGameView;
import com.calrolin.ncc2.onlinemodules.PlayerMessage;
import com.calrolin.ncc2.onlinemodules.PlayerMessageCreator;
import com.calrolin.ncc2.specialcampaign.SpecialImageView;
import com.calrolin.ncc2.utils.AlertCallbackInterface;
import com.calrolin.ncc2.utils.AlertViewButtonInterface;
import com.calrolin.ncc2.utils.AlertViewCustom;
import com.calrolin.ncc2.utils.Rotate3dAnimation;
import com.calrolin.ncc2.utils.SoundPoolManager;
import com.calrolin.ncc2lite.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;

public class HoleView extends CustomLayout implements View.OnTouchListener, Animation.AnimationListener, AlertViewButtonInterface, AlertCallbackInterface
{
	private static final String TAG = "HoleView";
	/**
	 * Ten letter slots for one circle, with index 0 as the centre. calculateCircleMatrixByCenter
	 * refills them before each circle's letters are placed, so these arrays are scratch state
	 * shared by that method and createSingleCircle.
	 */
	private int circleMatrixX[] = new int[10]; //posizioni delle lettere nel cerchio
	private int circleMatrixY[] = new int[10]; //posizioni delle lettere nel cerchio
	
	private boolean multiplayerMode;
	
	/**
	 * Slot orders into circleMatrixX/Y for sequences of 1, 3, 5 and 10 letters: the k-th letter
	 * goes to the slot stored at index k. createCircles appends these values on every call, but
	 * only the first sequence-length entries are ever read.
	 */
	private ArrayList<Integer> positions_1 = new ArrayList<Integer>();
	private ArrayList<Integer> positions_3 = new ArrayList<Integer>();
	private ArrayList<Integer> positions_5 = new ArrayList<Integer>();
	private ArrayList<Integer> positions_10 = new ArrayList<Integer>();
	
	private CustomLayout backSheet;
	private CustomLayout sheet;
	/**
	 * Slide-in animation of the back sheet; onAnimationEnd recognises its end by identity.
	 */
	private AnimationSet anim;
	/**
	 * Second half of the flip, kept in a field so onAnimationEnd can tell its end from the first
	 * half and move on to the game.
	 */
	private Rotate3dAnimation rot2;
	
	/**
	 * AUID of the player who makes the hole in multiplayer, set by mustHole. It is compared with
	 * the local player's AUID to decide who draws and sends the letters.
	 */
	private int auidHole;
	/**
	 * Letter sequence received from the hole maker; on other players' devices createCircles puts
	 * it in place of the first random sequence.
	 */
	private String receivedLetters;
	/**
	 * Kept so the alert callbacks react only to this alert.
	 */
	private AlertViewCustom failedAlert;
	
	private Observer observer;
	/**
	 * Creates the observer once, so registering and unregistering always use the same instance.
	 */
	private Observer getObserver()
	{
		if(observer==null)
			observer = new Observer();
		
		return observer;
	}

	/**
	 * Multiplayer constructor: touch stays off because the hole is made by code, not by the user.
	 * The observer is registered and mustHole is called before init, so auidHole is already set
	 * when the slide-in ends and onAnimationEnd checks it. Passing false behaves like the
	 * single-argument constructor.
	 */
	public HoleView(Context context,boolean multiplayerMode)
	{
		super(context);       
		this.canHandleTouch = !multiplayerMode;
		this.multiplayerMode = multiplayerMode;
		
		if(multiplayerMode)
		{
			BDArenaConnector.getInstance().registerEventsObserver(getObserver());
			mustHole();
		}
		
		init(context);

	}
	
	/**
	 * Single-player constructor; it matches passing false to the other constructor.
	 */
	public HoleView(Context context)
	{
		super(context);
		this.canHandleTouch = true;
		multiplayerMode = false;
		init(context);
	}
	
	@Override
	public void onEntranceEnd()
	{
		ChatManager.getInstance().hideChatIfVisible();
	}

	/**
	 * Builds two nested layouts: sheet holds backSheet, which gets the hole and later flips away,
	 * and each flip adds a front sheet to sheet. The back image depends on the mode, and both
	 * music themes are faded once the view is built.
	 */
	private void init(Context context)
	{	
		backSheet = new CustomLayout(context ,true);
		sheet = new CustomLayout(context,true);
		
		if(!multiplayerMode) {
			backSheet.setBackgroundResource(R.drawable.fog_part_front);
		}
		else {
			backSheet.setBackgroundResource(R.drawable.fog_attesa);
		}
		

		// Slide-in: the sheet starts rotated by -30 degrees and shifted by 480 and 350 pixels,
		// then eases to its resting place in 700 ms. fillAfter keeps the final state.
		anim = new AnimationSet(false);
		RotateAnimation rot = new RotateAnimation(-30, 0);
		anim.addAnimation(rot);
		TranslateAnimation transl = new TranslateAnimation(480, 0, 350, 0);
		anim.addAnimation(transl);
		anim.setFillAfter(true);
		anim.setDuration(700);
		anim.setInterpolator(new AccelerateInterpolator(0.4f));
		anim.setAnimationListener(this);

		// The listener is attached only here, so a view built for multiplayer never receives
		// touches on the sheet, even after canHandleTouch becomes true.
		if(canHandleTouch) {
			backSheet.setOnTouchListener(this);
		}

		backSheet.startAnimation(anim);
		sheet.addView(backSheet, new CustomLayoutParams(new Point(0,0),449,313,true));
		// The sheet is 449 by 313 pixels and placed 57 pixels to the right; createCircles mirrors
		// x against that 449 width.
		addView(sheet, new CustomLayoutParams(new Point(57,0),449,313,true));
		
		((MainActivity) getContext()).audioManager.fadeMainTheme();
		((MainActivity) getContext()).audioManager.fadeMatchTheme();
		
	}


	
	/**
	 * Makes the hole without a touch. The multiplayer hole maker passes -1 for a random position;
	 * other players pass the position and letters from the message. It runs the same two-part flip
	 * as onTouch.
	 */
	private void createHole(String letters,int xPosition,int yPosition) 
	{
		int holeX = xPosition;
		int holeY = yPosition;
		
		// Negative coordinates ask for a random spot. x lands in 70..449 and y in 70..312, because
		// nextInt(380) gives 0..379 and nextInt(243) gives 0..242 before the offset of 70 is
		// added.
		if(xPosition<0 && yPosition<0) {
			int offset = 70;
			holeX = (new Random()).nextInt(380) + offset;
			holeY =	(new Random()).nextInt(243) + offset;	
		}
		
		// This must be set before createCircles below, which reads receivedLetters when this
		// device is not the hole maker. A null argument, as from the hole maker's timer, keeps the
		// previous value.
		if(letters!=null) {
			receivedLetters = letters;
		}
		
		SpecialImageView buco = new SpecialImageView(getContext());
		buco.setImageResource(R.drawable.buco1,"buco1");
		backSheet.addView(buco, new CustomLayoutParams(holeX,holeY, 65, 68));
		CustomLayout frontSheet =  new CustomLayout(getContext(),true);
		frontSheet.setBackgroundResource(R.drawable.fog_part_back);

		// The front is the back seen from the other side, so the hole's x is mirrored against the
		// 449-pixel width. A hole at x 100 on the back gets its circles around x 349 on the front.
		frontSheet.addView(createCircles(449-holeX,holeY), new CustomLayoutParams(new Point(0,0),449,313));
		
		// First half of the flip: the back sheet turns from 0 to -90 degrees around (230, 160) in
		// 400 ms and ends edge-on.
		Rotate3dAnimation rot = new Rotate3dAnimation(0, -90, 230, 160.0f,0.0f, true);
		rot.setInterpolator(new AccelerateInterpolator());
		rot.setFillAfter(true);
		rot.setDuration(400);
		rot.setAnimationListener(this);
		
		backSheet.startAnimation(rot);
		
		// Second half: the front sheet turns from 90 to 0 degrees. The 400 ms start offset makes
		// it begin as the first half ends, and its end triggers the move to the game view.
		rot2 = new Rotate3dAnimation(90, 0, 230, 160.0f, 0.0f, true);
		rot2.setInterpolator(new DecelerateInterpolator(0.7f));
		rot2.setFillAfter(true);
		rot2.setDuration(400);
		rot2.setAnimationListener(this);
		rot2.setStartOffset(400);
		
		sheet.addView(frontSheet, new CustomLayoutParams(new Point(0,0),449,313,true));
		frontSheet.startAnimation(rot2);
	}
	
	
	//MARK: ----- TOUCH -----
	public boolean onTouch(View v, MotionEvent event)
	{
		// Single-player hole: the first touch puts the hole at the touch point and runs the same
		// two-part flip as createHole. Clearing the flag first stops later touches from adding
		// holes during the flip, and it also disables performBack.
		if(this.canHandleTouch) {
			canHandleTouch = false;
			
			SpecialImageView buco = new SpecialImageView(getContext());
			buco.setImageResource(R.drawable.buco1,"buco1");
			backSheet.addView(buco, new CustomLayoutParams((int)event.getX(), (int)event.getY(), 65, 68));
			ArrayList<Character> validChars = new ArrayList<Character>();
			validChars.add('a');
			validChars.add('b');
			validChars.add('c');
			validChars.add('d');

			CustomLayout frontSheet =  new CustomLayout(getContext(),true);
			frontSheet.setBackgroundResource(R.drawable.fog_part_back);
			frontSheet.addView(createCircles(449-(int)event.getX(),(int)event.getY()), new CustomLayoutParams(new Point(0,0),449,313));
			Rotate3dAnimation rot = new Rotate3dAnimation(0, -90, 230, 160.0f,0.0f, true);
			rot.setInterpolator(new AccelerateInterpolator());
			rot.setFillAfter(true);
			rot.setDuration(400);
			rot.setAnimationListener(this);
			
			backSheet.startAnimation(rot);
			
			rot2 = new Rotate3dAnimation(90, 0, 230, 160.0f, 0.0f, true);
			rot2.setInterpolator(new DecelerateInterpolator(0.7f));
			rot2.setFillAfter(true);
			rot2.setDuration(400);
			rot2.setAnimationListener(this);
			rot2.setStartOffset(400);
			
			sheet.addView(frontSheet, new CustomLayoutParams(new Point(0,0),449,313,true));
			frontSheet.startAnimation(rot2);
		}
		// Returning false leaves the event unconsumed.
		return false;
	}

	
	//MARK: ----- CREAZIONE BUCHI/CERCHI ----- 
	private CustomLayout createCircles(int _centerX, int _centerY) 
	{
		((MainActivity) getContext()).audioManager.startHoleSound();

		// Builds the front layer. It takes sizes from the match's letter setting, generates random
		// sequences, and adds the central circle with the letters to guess, a second hole image
		// and rings of circles for the other sequences. It also starts the hole sound and stores
		// the guessed letters in the match manager.
		ArrayList<String> choosenSequence = null;
		CustomLayout circlesView = new CustomLayout(getContext(),true);
		
		int letterTextSize;
		int circleSize;
		int charViewSize;
		
		int numOfCircles = 1;			
		
		// numOfCircles is the number of letters per circle, not the number of circles. The count
		// of circles equals the number of sequences returned by
		// generateRandomSequencesWithCharset, and unknown settings fall back to the one-letter
		// sizes.
		switch (((MainActivity) getContext()).matchManager.letters){
			case MatchManager.GameLetters.letter_1:
				numOfCircles = 1;
				circleSize = 100;
				charViewSize = 80;
				letterTextSize = 70;
				break;
			case MatchManager.GameLetters.letter_3:
				numOfCircles = 3;
				circleSize = 100;
				charViewSize = 36;
				letterTextSize = 32;
				break;
			case MatchManager.GameLetters.letter_5:
				numOfCircles = 5;
				circleSize = 105;
				charViewSize = 28;
				letterTextSize = 24;
				break;
			case MatchManager.GameLetters.letter_10:
				numOfCircles = 10;
				circleSize = 100;
				charViewSize = 20;
				letterTextSize = 18;
				break;
			default:
				numOfCircles = 1;
				charViewSize = 80;
				circleSize = 100;
				letterTextSize = 70;
		}
				
		// This fills the shared slot arrays from the hole centre; createSingleCircle refills them
		// for each circle's own centre.
		calculateCircleMatrixByCenter(_centerX,_centerY, charViewSize);
		
		//calcoliamo le posizioni delle lettere
		positions_1.add(0);
		positions_3.add(1);
		positions_3.add(2);
		positions_3.add(3);
		positions_5.add(1);
		positions_5.add(2);
		positions_5.add(0);
		positions_5.add(3);
		positions_5.add(4);
		
		positions_10.add(9);
		positions_10.add(5);
		positions_10.add(1);
		positions_10.add(6);
		positions_10.add(2);
		positions_10.add(0);
		positions_10.add(3);
		positions_10.add(8);
		positions_10.add(4);
		positions_10.add(7);
		
		//Generiamo set di lettere casuali
		ArrayList<String> letterSet = generateRandomSequencesWithCharset(numOfCircles);

		// In multiplayer only the hole maker keeps its random first sequence. It sends that
		// sequence with 449 minus the mirrored x, which is the hole's x on the back. Everyone else
		// replaces the sequence with the letters from the message, so all players guess the same
		// letters.
		if(multiplayerMode) 
		{
			if(auidHole==(((MainActivity) getContext()).matchManager.localAuid)) {
				sendSequenceAndPosition(letterSet.get(0),449-_centerX, _centerY );
			}
			else {
				letterSet.set(0, receivedLetters);
			}
		}
		
		
		choosenSequence  = new ArrayList<String>(numOfCircles);
		// divido la prima sequenza in singole lettere
		char[] cArr = letterSet.get(0).toCharArray();
		// At most numOfCircles letters go to the central circle. A received sequence longer than
		// that is cut, and a shorter one gives fewer letters.
		int lettersToShow = Math.min(numOfCircles, cArr.length);
		for (int i =0; i<lettersToShow; i++) 
		{
			String singleSequence = new String(cArr, i, 1);
			choosenSequence.add(singleSequence);
		}
		
		// Settiamo la caratteristica del gioco: le lettere da indovinare
		((MainActivity) getContext()).matchManager.matchLetters = choosenSequence;

		// POSIZIONI E SIZE IN PIXEL
		//centro buco		_centerX
		//cerchio 			cerchioSize
		//buco		 		bucoWidth= 65
		
		int displaceX = 50;
		int displaceY = 50;
		
		// The central circle is moved 50 pixels from the hole, towards the inside of the sheet. A
		// hole centre with x above 339 or y above 203 flips that axis to -50, so x 400 gives 350
		// and x 100 gives 150.
		if(_centerX > 339)
			displaceX = -50;
		
		if(_centerY > 203)
			displaceY = -50;
		
		circlesView.addView(createSingleCircle(choosenSequence,_centerX + displaceX ,_centerY + displaceY,circleSize,charViewSize,letterTextSize), new CustomLayoutParams(new Point(0, 0), 449,313,true));
				
		//creo il buco vicino al cerchio
		SpecialImageView buco2 = new SpecialImageView(getContext());
		buco2.setImageResource(R.drawable.buco2,"buco2");
		int _newCenterX = _centerX + displaceX;
		int _newCenterY = _centerY + displaceY;
		// The second hole image sits at the hole centre, while the rings below are placed around
		// the displaced centre.
		circlesView.addView(buco2, new CustomLayoutParams(_centerX, _centerY, 121, 115)); //buco2 size

		//FOR che posiziona gli altri cerchi in modo circolare
		
		// x = _newCenterX + radius* cos(ang)
		// y = _newCenterY + radius* sin(ang)
	
		double ang = 0; //angolo
		// The other sequences are laid on rings around the displaced centre. The first ring has
		// radius circleSize + 75 (175 for size 100) and 60-degree steps, so indices 1 to 6 fill
		// it. From index 7 the radius grows by circleSize + 30 (to 305) with 36-degree steps, and
		// from index 15 it grows again (to 435) with 30-degree steps.
		int radius = circleSize + 75;
		double incremento = Math.PI/3;	// 60 gradi
		int num = 20;
		
		Random rand = new Random();
		
		// Example for index 1 with centre (250, 150) and radius 175: angle 0 gives (425, 150).
		// Each axis then shifts by up to 19 pixels either way, because nextInt(20) returns 0..19.
		for (int index=1; index<letterSet.size(); index++) 
		{
			ArrayList<String> singleChosenSequence  = new ArrayList<String>();
			char[] carr = letterSet.get(index).toCharArray();
			for (int j =0; j<letterSet.get(index).length(); j++) 
			{
				String singleSequence = new String(carr, j, 1);
				singleChosenSequence.add(singleSequence);
			}
			
			int newPositionX = (int) (_newCenterX + radius * Math.cos(ang));
			int newPositionY = (int) (_newCenterY + radius * Math.sin(ang));

			boolean addToX = rand.nextBoolean();
			if(addToX)
				newPositionX += rand.nextInt(num);
			else
				newPositionX -= rand.nextInt(num);

			boolean addToY = rand.nextBoolean();
			if(addToY)
				newPositionY += rand.nextInt(num);
			else
				newPositionY -= rand.nextInt(num);
			
			ang = ang + incremento;
			
			// The ring changes only after this index's position has been computed, so index 6
			// still lies on the first ring.
			if(index == 6){
				radius += (circleSize + 30);
				ang = 0;
				incremento = Math.PI/5;
			}

			if(index==14){
				radius += (circleSize + 30);
				ang = 0;
				incremento = Math.PI/6;
			}
			
			circlesView.addView(createSingleCircle(singleChosenSequence,newPositionX,newPositionY,circleSize,charViewSize,letterTextSize), new CustomLayoutParams(new Point(0, 0), 449,313,true));
		}
	
		return circlesView;
	}
	
	// calculateCircleMatrixByCenter crea una matrice con "dei posti" 
	// in cui le lettere possono essere posizionate
	private void calculateCircleMatrixByCenter(int _centerX,int _centerY, int charViewSize) 
	{
		// il centro + 9 posti attorno al centro

		//centro
		circleMatrixX[0] = _centerX; circleMatrixY[0] = _centerY;
				
		//sopra
		circleMatrixX[1] = _centerX; circleMatrixY[1] = _centerY-charViewSize;
		
		//sinistra
		circleMatrixX[2] = _centerX-30; circleMatrixY[2] = _centerY;
		//destra
		circleMatrixX[3] = _centerX+30; circleMatrixY[3] = _centerY;
		//sotto
		circleMatrixX[4] = _centerX; circleMatrixY[4] = _centerY+charViewSize;

		//soprasinistra
		circleMatrixX[5] = _centerX-30; circleMatrixY[5] = _centerY-charViewSize;
		//sopradestra
		circleMatrixX[6] = _centerX+30; circleMatrixY[6] = _centerY-charViewSize;
		//sottodestra
		circleMatrixX[7] = _centerX+30; circleMatrixY[7] = _centerY+charViewSize;
		//sottosinistra
		circleMatrixX[8] = _centerX-30; circleMatrixY[8] = _centerY+charViewSize;
		//su
		circleMatrixX[9] = _centerX; circleMatrixY[9] = _centerY-(charViewSize*2);
	}


	/**
	 * Builds one circle: a layout with one TextView per letter, placed in the slot order for the
	 * sequence length, plus the circle image at the given centre. It overwrites the shared slot
	 * arrays on every call.
	 */
	public CustomLayout createSingleCircle(ArrayList<String> sequence, int _centerX, int _centerY, int size, int charViewSize, int letterTextSize) 
	{
		int rotValue = 10;
		//name the circleView
		CustomLayout circleView = new CustomLayout(getContext(),true);
		
		//create the image of the circle from Android Drawable resources
		ImageView circle = new ImageView(getContext());
		circle.setImageResource(R.drawable.cerchio);
		
		//pass the parameters calculated before to the new matrix (of the single circle)
		calculateCircleMatrixByCenter(_centerX, _centerY, charViewSize); 		
		
		Random rand = new Random();
		
		for(int index=0; index<sequence.size(); index++) 
		{
			// Sequence lengths other than 1, 3, 5 and 10 leave the letter at (0, 0). With
			// charViewSize 36 and centre (200, 150), a three-letter sequence uses slots 1, 2 and
			// 3, at (200, 114), (170, 150) and (230, 150).
			int characterPositionX = 0;
			int characterPositionY= 0;

			// view del carattere
			TextView characterView = new TextView(getContext());
			characterView.setText(sequence.get(index));
			characterView.setTypeface(((MainActivity) getContext()).getApplicationFont());
			characterView.setTextColor(Color.rgb(157, 118, 107));
			characterView.setTextSize(letterTextSize);
			characterView.setGravity(Gravity.CENTER);

			int random;
			// Each letter gets a fixed tilt between -9 and 9 degrees. A zero-duration
			// RotateAnimation with fillAfter leaves the view at its end angle.
			boolean bool = rand.nextBoolean();
			if(bool)
				random = rand.nextInt(rotValue);
			else
				random = -rand.nextInt(rotValue);

			RotateAnimation rotateAnimation = new RotateAnimation(0, random);
			rotateAnimation.setDuration(0);
			rotateAnimation.setFillAfter(true);
			rotateAnimation.setRepeatCount(0);
			characterView.startAnimation(rotateAnimation);

			//indice della posizione della lettera nella matrice
			
			if(sequence.size()==1) {
				// sequenza di 1
				characterPositionX = circleMatrixX[positions_1.get(index)]; 
				characterPositionY = circleMatrixY[positions_1.get(index)]; 
			}
			else if(sequence.size()==3) {
				// sequenza di 3
				characterPositionX = circleMatrixX[positions_3.get(index)]; 
				characterPositionY = circleMatrixY[positions_3.get(index)];

			}
			else if(sequence.size()==5) {
				// sequenza di 5
				characterPositionX = circleMatrixX[positions_5.get(index)]; 
				characterPositionY = circleMatrixY[positions_5.get(index)];
			}
			else if(sequence.size()==10) {
				// sequenza di 10
				characterPositionX = circleMatrixX[positions_10.get(index)]; 
				characterPositionY = circleMatrixY[positions_10.get(index)]; 
			}

			circleView.addView(characterView, new CustomLayoutParams(characterPositionX,characterPositionY,charViewSize,charViewSize));
		}
		
		circleView.addView(circle, new CustomLayoutParams(_centerX,_centerY,size,size));
		
		
				
		return circleView;
	}
		
	//MARK: ----- GENERAZIONE SEQUENZE LETTERE----- 
	// generateRandomSequencesWithCharset crea sequenze univoche di seqLen caratteri
	// presi da charset
	public ArrayList<String> generateRandomSequencesWithCharset(int seqLen) 
	{
		// Returns as many distinct sequences as there are valid letters, each made of seqLen
		// distinct letters drawn at random; with 20 valid letters and seqLen 3, it yields 20
		// different three-letter strings. The inner loop ends only once seqLen different letters
		// are found, so the charset must hold at least seqLen letters. Repeated letters and
		// repeated sequences are simply drawn again.
		ArrayList<String> sequenceArray = new ArrayList<String>();
		Random rand = new Random();
		String currentSequence, singleChar;
		
		String baseCharset = validCharsetForChoosenCategories();
		while(sequenceArray.size() < baseCharset.length())
		{
			currentSequence = new String();
			
			while (currentSequence.length() < seqLen) 
			{
				int index = rand.nextInt(baseCharset.length()); //  0 <= index < baseCharset.length()
				singleChar = baseCharset.charAt(index) + "";
				
				if (!currentSequence.contains(singleChar))
				{
					currentSequence  = currentSequence + singleChar;
				}
			}
			
			if (!sequenceArray.contains(currentSequence))
			{
				sequenceArray.add(currentSequence);
			}
		}
		
		return sequenceArray;
	}
	
	/**
	 * Back works only in single-player and only before the hole is made. It returns to category
	 * choice and restores the chat and the main theme.
	 */
	@Override
	public void performBack() 
	{
		if(this.canHandleTouch && !multiplayerMode){
			CategoryChoiceView toView = new CategoryChoiceView(getContext());
			getViewGroupManager().presentViewGroup(toView,true);
			ChatManager.getInstance().showChatIfConnected();
			SoundPoolManager.getInstance().startMainTheme();

		}	
		
	}
	
	//MARK: ----- ANIMAZIONI -----
	@Override
	public void onAnimationEnd(Animation animation) {
		// The end of rot2 means the flip is done, and the view moves to its mode's game screen
		// with a delay of 2000. In multiplayer the observer is removed first, so this view
		// receives no further match events. The end of the slide-in sets the touch flag and, on
		// the hole maker's device, starts a three-second timer that makes the hole at a random
		// spot. The first half of the flip matches neither branch.
		Log.d(TAG, "onAnimationEnd");
		if(animation==rot2) {
			Log.d(TAG, "rot2");
			if(!multiplayerMode) {
				LocalGameView toView = new LocalGameView(getContext());
				getViewGroupManager().setAnimationDelay(2000);
				getViewGroupManager().presentViewGroup(toView, null);
				
			}
			else {
				MultiplayerGameView toView = new MultiplayerGameView(getContext());
				BDArenaConnector.getInstance().unregisterEventsObserver(getObserver());
				getViewGroupManager().setAnimationDelay(2000);
				getViewGroupManager().presentViewGroup(toView);
			}
		}
		else if(animation==anim){
			Log.d(TAG, "anim");
			canHandleTouch = true;

			if(multiplayerMode) 
			{
				if(auidHole==(((MainActivity) getContext()).matchManager.localAuid)) {
					CountDownTimer timer = new CountDownTimer(3000,3000)
					{
						public void onTick(long millisUntilFinished) {}
						public void onFinish() {
							createHole(null,-1,-1);	
						}
					};
					timer.start();

				}
			}

		}
	}

	@Override
	public void onAnimationRepeat(Animation animation){
	}

	@Override
	public void onAnimationStart(Animation animation) {
		
	}
	//----------
	
	private String validCharsetForChoosenCategories()
	{
		// Keeps each letter from a to z that every split category can serve. A split category
		// needs a file under words_definitions/<prefix> in the app files folder whose lower-case
		// name contains "_<letter>.txt". Categories that are not split never exclude a letter, so
		// with none of them, or with no categories, all 26 letters remain. If list() returns null
		// for a folder, no letter passes for that category.
		MatchManager matchManager = MatchManager.getInstance();
		String baseCharset = new String("abcdefghijklmnopqrstuvwxyz");
		String validCharset = new String();
		
		int categoryNum = matchManager.matchCategories.size();
		File filesDir = getContext().getFilesDir();
		String [][] fileLists = new String[categoryNum][];

		// Ricavo l'elenco dei files validi
		// per ogni categoria
		for (int i = 0; i < categoryNum; i++)
		{
			Category cat = matchManager.matchCategories.get(i);
			String filePath = "words_definitions/" + cat.getDictionaryPrefix();
			
			// Each folder listing is read once, before the letter loop, and then reused for all 26
			// letters.
			fileLists[i] = new File(filesDir, filePath).list();
			
		}
		
		//per ogni carattere dell'alfabeto base
		for (int i = 0; i < baseCharset.length(); i++)
		{
			String letter = baseCharset.substring(i, i+1);
			boolean isInAllCategories = true;
			
			//per ogni categoria
			for (int j = 0; j < categoryNum; j++)
			{
				Category category = matchManager.matchCategories.get(j);
				if(category.isDictionarySplitted())
				{
					// controllo l'elenco dei files validi
					// cercando il nome del file col carattere dato
					String[] files = fileLists[j];
					String charsToMatch = "_" + letter + ".txt";
					boolean fileFounded = false;
					
					if (files != null)
					{
						for (int k = 0; k < files.length; k++)
						{
							String filename = files[k].toLowerCase(); 
							if (filename.contains(charsToMatch))
							{
								fileFounded = true;
								break;
							}
						}
					}
					
					if (!fileFounded)
					{
						isInAllCategories = false;
						break;
					}
				}
			}
			
			// se per tutte le categorie
			// esiste un file col carattere dato
			// il carattere lo consideriamo un
			// carattere "valido" per il match
			if (isInAllCategories)
			{
				validCharset = validCharset + letter;
			}
		}
	
		
		return validCharset;
	}

    /**
     * Listens to arena events while this view is shown. Connection loss and failed requests show
     * the error alert, the hole maker's letter message builds the hole on this device, and a
     * departing hole maker can pass the task to the local player.
     */
    private class Observer extends BDArenaConnectorAdapter
    {
        @Override
        public void arenaPlayConnectionEstablished()
        {
        }
        @Override
        public void arenaPlayConnectionDidClose()
        {
        	showConnectionFailedAlert();
        }
        
        @Override
        public void arenaPlayConnectionFailed(BDArenaError error)
        {
        	showConnectionFailedAlert();
        }
        
        
        /**
         * Handles the hole maker's message. "location" must be a string such as "(120.0, 80.0)"
         * and "sequence" a non-empty JSON array of letters. Stripping the first and last
         * characters and splitting on ", " gives 120 and 80 after truncation. Malformed content is
         * dropped silently, and the letters are stored in the match manager before createHole
         * builds the circles.
         */
        @Override
        public void arenaPlayNewMessageReceivedInMatch(BDArenaPlayConnector connector, String message, BDArenaPlayerData fromPlayer, int matchId)
        {
        	PlayerMessage messageFromPlayer = new PlayerMessage(message);

        	String methodName = messageFromPlayer.getMethodName();
        	if(methodName !=null && methodName.equalsIgnoreCase(PlayerMessageCreator.SEND_LETTER_MESSAGE_METHOD))
        	{
        		Object locationParam = messageFromPlayer.getParamFromMessage("location");
        		Object sequenceParam = messageFromPlayer.getParamFromMessage("sequence");
        		if (!(locationParam instanceof String) || !(sequenceParam instanceof JSONArray))
        		{
        			return;
        		}
        		String position = (String) locationParam;
        		if (position.length() < 2)
        		{
        			return;
        		}
        		try
        		{
        			JSONArray sequenceArray = (JSONArray) sequenceParam;
        			if (sequenceArray.length() == 0)
        			{
        				return;
        			}
        			String letterSequence = "";    		
        			ArrayList<String> lettersArray = new ArrayList<String>();
        			for (int i=0; i < sequenceArray.length(); i++){
        				letterSequence = letterSequence + sequenceArray.getString(i);
        				lettersArray.add(sequenceArray.getString(i));
        			}
        			String []positions = position.substring(1, position.length() - 1).split(", ");
        			if (letterSequence.length() == 0 || positions.length < 2)
        			{
        				return;
        			}

        			int holeX = (int)Float.parseFloat(positions[0]);
        			int holeY = (int)Float.parseFloat(positions[1]);
        			((MainActivity) HoleView.this.getContext()).matchManager.matchLetters = lettersArray;
        			createHole(letterSequence,holeX,holeY);
        		}
        		catch (JSONException e) {
        		}
        		catch (NumberFormatException e) {
        		}
        		
        	}
        	
        }
          
        /**
         * After the player is removed, if that player was the hole maker, mustHole picks a new
         * one. When the new hole maker is the local player, the hole is made at once at a random
         * spot.
         */
        @Override
		public void arenaPlayPlayerLeftMatch(BDArenaPlayConnector connector, int playerAuid, int matchId) {
			((MainActivity) HoleView.this.getContext()).matchManager.removePlayerFromMatch(playerAuid);
			if(playerAuid == auidHole && mustHole())
			{
				createHole(null,-1,-1);
			}
			
		}
	    
	    @Override
		public void arenaPlayRequestDidFail(BDArenaPlayConnector playConnector, BDArenaError error) {
	        showConnectionFailedAlert();
		}
    }
        
    /**
     * Sends the first sequence and the hole position to all players in the current match;
     * receivers handle it in the Observer.
     */
    private void sendSequenceAndPosition(String sequence,int centerX, int centerY)
    {
    	String message =  PlayerMessageCreator.createSendLetterMessage(sequence,centerX,centerY);
		BDArenaConnector.getInstance().getPlayConnector().sendMessageToAllPlayersInMatch(message,((MainActivity) getContext()).matchManager.matchId);
    }
    
    /**
     * Asks the match manager for the hole maker's AUID and stores it. Returns whether that AUID
     * belongs to the local player, as reported by the arena connector.
     */
    private boolean mustHole()
    {
    	auidHole = ((MainActivity) getContext()).matchManager.multiplayerStart();
    	
    	return auidHole == BDArenaConnector.getInstance().getLocalPlayerData().getAuid();
    }
    
	/**
	 * Every connection failure ends here; hiding the alert leads to the home screen through
	 * hideAlertEnd.
	 */
	private void showConnectionFailedAlert()
	{
		failedAlert = new AlertViewCustom(getContext(), this, "Attenzione", "Si è verificato un errore nella connessione, riprovare più tardi.", new String[]{"ok"}, 0, this, false);
		failedAlert.setAlertCallback(this);
		failedAlert.show();
	}
	
	/**
	 * Leaves after the error, removing the observer before the home view is shown.
	 */
	@Override
	public void hideAlertEnd(AlertViewCustom alert)
	{
		if (alert == failedAlert)
		{
			BDArenaConnector.getInstance().unregisterEventsObserver(getObserver());
			HomeView home = new HomeView(this.getContext());
			getViewGroupManager().presentViewGroup(home, true);
		}
	}
	
	/**
	 * Button 0, the only button, hides the alert, and hiding in turn triggers hideAlertEnd.
	 */
	@Override
	public void onAlertButtonClick(AlertViewCustom alert, int index)
	{
		if (alert == failedAlert && index == 0)
		{
			failedAlert.hide();
		}
	}

}//fine
