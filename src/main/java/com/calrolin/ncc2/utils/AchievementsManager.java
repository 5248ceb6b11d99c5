/*
 * Tracks play statistics and one-time achievement flags, all kept in the shared
 * PreferencesManager. There are two entry points: onMatchComplete after each finished match and
 * onCorrectWordInsert after each accepted word. Each one fans out to small checks that read and
 * update counters and flags there, and most flags are only set while still unset. createInstance
 * must run before getInstance returns anything but null, and PreferencesManager.getInstance must
 * already be ready, because the constructor fetches it. creditsPressed works on its own, setting a
 * preference and reporting an achievement through the arena connector.
 */
package com.calrolin.ncc2.utils;

import android.content.Context;

import com.calrolin.bdarenaconnector.BDArenaConnector;
import com.calrolin.bdarenaconnector.core.BDArenaConnectorAdapter;
import com.calrolin.bdarenaconnector.data.BDArenaAchievementData;
import com.calrolin.bdarenaconnector.exception.BDArenaError;
import com.calrolin.ncc2.options.PreferencesManager;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class AchievementsManager {
	
	/**
	 * Holds every counter and flag this class reads or writes; the class keeps no counters of its
	 * own.
	 */
	private PreferencesManager prefManager;
	
	//achievements ID
	private static final String INIZIAZIONE = "1333922";
	private static final String SFIDA_IL_MONDO = "1333932";
	private static final String LUNGHEZZA_11_E_OLTRE = "1333942";
	private static final String CURIOSONE = "1333952";
	private static final String TAVOLO_1_SU_10 = "1333962";
	private static final String CLINT_EASTWOOD = "1333972";
	private static final String NOOB = "1333982";
	private static final String A_UN_PASSO_DALLA_META = "1333992";
	private static final String IMBATTIBILE = "1334002";
	private static final String CAMPIONE = "1334012";
	private static final String NOTTAMBULO = "1334022";
	private static final String PREMIO_FEDELTA = "1334032";
	private static final String PERFEZIONISTA = "1334042";
	private static final String INSTANCABILE = "1334052";
	private static final String CORTISSIMA = "1334092";
	private static final String PROFESSIONISTA = "1334082";
	private static final String LAST_MINUTE = "1334072";
	private static final String AFFEZIONATO = "1334062";
	private static final String OMONIMIA	= "1334102";
	private static final String PREMIO_FANTASIA = "1334112";
	
	//leaderboard ID
	private static final String LEADERBOARD_NORMALE = "969126";
	private static final String LEADERBOARD_DIFFICILE = "969136";
	private static final String LEADERBOARD_IMPOSSIBILE = "969146";
	private static final String LEADERBOARD_VITTORIE_ONLINE = "969156";
	private static final String LEADERBOARD_PARTITE_ONLINE = "969166";
	
	/**
	 * Null until createInstance runs; each createInstance call replaces it.
	 */
	private static AchievementsManager instance;
	
	public static AchievementsManager createInstance(Context ctx){
		instance = new AchievementsManager(ctx);
		return instance;
	}
	
	public static AchievementsManager getInstance(){
		return instance;
	}
	
	/**
	 * The Context argument is not used; only the shared preferences manager is captured.
	 */
	private AchievementsManager(Context ctx){
		prefManager = PreferencesManager.getInstance();
	}

	
	/**
	 * Check which achievements has to be unlocked
	 * @param online
	 * @param totPoints
	 * @param remainingMillis
	 * @param bonus
	 * @param position
	 * @param numPlayers
	 * @param maxPlayer
	 * @param lastPosition
	 * @param difficulty
	 */
	public void onMatchComplete(boolean online, int totPoints, int remainingMillis, int bonus, int position, int numPlayers, int maxPlayer, boolean lastPosition, int difficulty){
		
		// These four checks run for every match, online or single, before the branch below.
		verifyFirstMatch();
		updateTotalPoints(totPoints);
		consecutiveMatchesVerify();
		incrementNightMatches();
		if (online){
			verifyFirstMatchOnline();
			incrementNumMatchOnline();
			// Position 1 counts as a win; the table-size wins need maxPlayer to be exactly 2 or
			// 10, so other sizes only add to the online win count.
			if (position==1){
				incrementWonOnline();
				if (maxPlayer==2)
					online1vs1WonMatch();
				else if (maxPlayer==10)
					online10WonMatch();
			}					
			// Both calls get the same win flag, position==1.
			leaderboardOnline(position==1);
			updateConsecutiveOnline(position==1);
			// Any position other than 2 resets the seconds streak, so a win breaks it too.
			consecutiveSecond(position);
			if (lastPosition){
				incrementNoobMatches();
			}
		}else{
			// Single-player matches only: the near-timeout check, the match count and the bonus
			// streak.
			oneSecRemaining(remainingMillis);
			incrementNumMatch();
			incrementSuccessMatches(bonus);
			leaderboardSingle(totPoints, difficulty);
		}
	}
	
	//Leaderboard management 
	private void leaderboardSingle(int totPoints, int difficulty) {
		
	}
	
	private void leaderboardOnline(boolean vittoria) {
		
	}
	
	//verify if all the parameters match with the achievement's ones
	public void onCorrectWordInsert(String word){
		// All four checks run on every word, independently of one another.
		maxWordLength(word);
		minWordLength(word);
		verifyCalrolinNames(word);
		verifyFantasyAward(word);
	}
	
	/**
	 * Check if it's the first match
	 */
	public void verifyFirstMatch(){
		if (!prefManager.getFirstMatch()){
			prefManager.setFirstMatch();
		}
	}
	
	/**
	 * Check if it's the first online match
	 */
	public void verifyFirstMatchOnline(){
		if (!prefManager.getFirstMatchOnline()){
			prefManager.setFirstMatchOnline();
		}
	}
	
	/**
	 * Word longer than 11 characters
	 * @param word
	 */
	public void maxWordLength(String word){
		// Measured after trimming, so " abcdefghijkl " counts as 12 and qualifies; a word of
		// exactly 11 does not.
		if (word.trim().length() > 11 && !prefManager.getMaxWordLength()){
			prefManager.setMaxWordLength();
		}
	}
	
	public void minWordLength(String word){
		// A whitespace-only word trims to length 0 and also passes this test; a null word throws
		// NullPointerException from trim.
		if (word.trim().length() < 3 && !prefManager.getMinWordLength()){
			prefManager.setMinWordLength();
		}
	}
	
	/**
	 * Update total points counter
	 * @param pointsToAdd
	 */
	public void updateTotalPoints(int pointsToAdd){
		// Hands this match's points to the store, then reads the total back; the 10000 threshold
		// is inclusive.
		prefManager.setTotalPoints(pointsToAdd);
		
		if (prefManager.getTotalPoints() >= 10000 && !prefManager.getMaxPointAchievement()){
			prefManager.setMaxPointAchievement();
		}
		else if (prefManager.getTotalPoints() < 10000 && !prefManager.getMaxPointAchievement()){
			float progress = ( (float) prefManager.getTotalPoints()/10000) * 100;
		}
	}

	/**
	 * One sec remaining in a single game
	 * @param millisecs
	 */
	public void oneSecRemaining(int millisecs){
	
		// Both bounds are strict: 0 ms left (time ran out) and exactly 1000 ms do not qualify.
		if (millisecs > 0 && millisecs < 1000 && !prefManager.getLastMinute()){
			prefManager.setLastMinute();
		}
	}
	
	
	/**
	 * Increment single matches counter
	 */
	public void incrementNumMatch(){
		// Increments before reading, so the first match reads back as 1.
		prefManager.incrementNumMatch();
		if (prefManager.getNumMatch() == 50){
		}
		else if (prefManager.getNumMatch() < 50){
			float progress = ( (float) prefManager.getNumMatch()/50) * 100;
		}
	}
	
	/**
	 * Increment online matches counter
	 */
	public void incrementNumMatchOnline(){
		prefManager.incrementNumMatchOnline();
		if (prefManager.getNumMatchOnline() == 50){
		}
		else if (prefManager.getNumMatchOnline() < 50){
			float progress = ( (float) prefManager.getNumMatchOnline()/50) * 100;
		}
	}
	
	/**
	 * Update success matches counter
	 * @param bonus
	 */
	public void incrementSuccessMatches(int bonus){
		
		// Once the ten-match flag is set nothing changes. A positive bonus extends the streak,
		// zero resets it, and a negative bonus leaves it untouched.
		if (!prefManager.get10SuccessMatch()){
			if (bonus > 0){
				prefManager.incrementSuccessMatches();
				// Equality rather than >= sets the flag when the streak reaches exactly 10.
				if (prefManager.getSuccessMatches() == 10){
					prefManager.set10SuccessMatch();
				}
			}else if(bonus == 0)
				prefManager.resetSuccessMatches();
		}
	}
	
	/*
	 * Update consecutive matches counter
	 */
	public void consecutiveMatchesVerify(){
		
		// Counts consecutive calendar days with at least one match, comparing day-of-year and year
		// in the default time zone.
		if (!prefManager.getConsecutiveMatchesAchievement()){
			long timestamp = prefManager.getLastTimestamp();
		
			// A zero timestamp means no match has been recorded yet, which leads to the else
			// branch that starts a new streak.
			if (timestamp != 0){
				GregorianCalendar myDate = new GregorianCalendar();
				myDate.setTimeInMillis(timestamp);
				int lastDay = myDate.get(Calendar.DAY_OF_YEAR);
				int lastYear = myDate.get(Calendar.YEAR);
				
				GregorianCalendar myActualDate = new GregorianCalendar();
				int actualDay = myActualDate.get(Calendar.DAY_OF_YEAR);
				int actualYear = myActualDate.get(Calendar.YEAR);
				
				if(lastYear == actualYear){//same year in the timestamps, check the day
					// A second match on the same day changes nothing, not even the stored
					// timestamp, so a day counts once.
					if (actualDay != lastDay){
						prefManager.setLastTimestamp(myActualDate.getTimeInMillis());
						// Example: last day 40 and today 41 extends the streak; today 43 resets
						// it, and so does a negative gap from a clock set back.
						if (actualDay - lastDay == 1){
							prefManager.incrementConsecutiveMatches();
							// Checked with equality, so the flag is set once, on the seventh day.
							if (prefManager.getConsecutiveMatches() == 7){
								prefManager.setConsecutiveMatchesAchievement();
							}
						}else{
							prefManager.resetConsecutiveMatches();
						}
					}
					
				}//verify timestamp's years
				else if (actualYear > lastYear && actualYear - lastYear == 1){//actualYear bigger than lastyear
					prefManager.setLastTimestamp(myActualDate.getTimeInMillis());
					// The last day is 366 in a leap year and 365 otherwise; isLeapYear takes the
					// stored year as its argument.
					if (actualDay == 1 && ((myDate.isLeapYear(lastYear) && lastDay == 366) || (!myDate.isLeapYear(lastYear) && lastDay == 365) )){
						prefManager.incrementConsecutiveMatches();
						if (prefManager.getConsecutiveMatches() == 7){
							prefManager.setConsecutiveMatchesAchievement();
						}
					}else{
						prefManager.resetConsecutiveMatches();
					}
						
				}else{
					// Two or more years later, or a clock set back: the streak starts again today.
					prefManager.setLastTimestamp(myActualDate.getTimeInMillis());
					prefManager.resetConsecutiveMatches();
				}
			}else{
				// First recorded match: stamps the current time and starts the streak from zero.
				GregorianCalendar myActualDate = new GregorianCalendar();
				prefManager.setLastTimestamp(myActualDate.getTimeInMillis());
				prefManager.resetConsecutiveMatches();
			}
		}
	}
	
	/**
	 * Update night matches counter
	 */
	public void incrementNightMatches(){
		
		GregorianCalendar myActualDate = new GregorianCalendar();
		// Hours 1 through 5 inclusive, so 01:00 to 05:59 local time counts as a night match.
		if (myActualDate.get(GregorianCalendar.HOUR_OF_DAY) >= 1 
			&& myActualDate.get(GregorianCalendar.HOUR_OF_DAY) <= 5){
			prefManager.incrementNightMatches();
			if (prefManager.getNightMatches() == 3){
			}
			else if (prefManager.getNightMatches() < 3){
				float progress = ( (float) prefManager.getNightMatches()/3) * 100;
			}
		}
		
	}
	
	/**
	 * Online matches won counter 
	 */
	public void incrementWonOnline(){
		
		prefManager.incrementWonOnline();
		if (prefManager.getWonOnline() == 20){
		}
		else if (prefManager.getWonOnline() < 20){
			float progress = ( (float) prefManager.getWonOnline()/20) * 100;
		}
	}
	
	/**
	 * Update consecutive online won matches counter
	 * @param result
	 */
	public void updateConsecutiveOnline(boolean result){
		// A win extends the streak and any other result resets it; the flag needs exactly 10 and
		// is set only once.
		if (result){
			prefManager.incrementConsecutiveWonOnline();
			if (prefManager.getConsecutiveWonOnline() == 10 && !prefManager.getConsecutiveWonAchievement()){
				prefManager.setConsecutiveWonAchievement();
			}
		}else{
			prefManager.resetConsecutiveWonOnline();
		}
	}
	
	public void consecutiveSecond(int position){
			
		// Second place extends the streak; exactly three in a row sets the flag once.
		if (position == 2){
				prefManager.incrementConsecutiveSecond();
				if (prefManager.getConsecutiveSecond() == 3 && !prefManager.getConsecutiveSecondAchievement()){
					prefManager.setConsecutiveSecondAchievement();
				}
		}else{
			prefManager.resetConsecutiveSecond();
		}
	}
	
	//1vs1 victory
	public void online1vs1WonMatch(){
		if (!prefManager.get1vs1WonMatch()){
			prefManager.set1vs1WonMatch();
		}
	}
	
	//1vs10 victory
	public void online10WonMatch(){
		if (!prefManager.get10WonMatch()){
			prefManager.set10WonMatch();
		}
	}
	
	/**
	 * Check achievement for clicking Credits button 
	 */
	public void creditsPressed(){
		// The preference is set locally first, whatever the later report does.
		prefManager.setCreditsPress();
		// Registers a new observer on every call; it leaves once the report is answered. Both
		// overrides otherwise only delegate to the adapter.
		BDArenaConnector.getInstance().registerEventsObserver(new BDArenaConnectorAdapter() {
			

			@Override
			public void arenaAchievementsReportAchievementSuccessfullyCompletedWithData(
					BDArenaAchievementData achievementData) {
				super.arenaAchievementsReportAchievementSuccessfullyCompletedWithData(achievementData);
				BDArenaConnector.getInstance().unregisterEventsObserver(this);
			}
			
			@Override
			public void arenaAchievementsReportAchievementDidFailWithError(
					BDArenaError error) {
				super.arenaAchievementsReportAchievementDidFailWithError(error);
				BDArenaConnector.getInstance().unregisterEventsObserver(this);
			}
			
		});

		// The observer above is registered before this call, so it is in place when the report is
		// sent; the id and 100.0F progress go to the connector unchanged.
		BDArenaConnector.getInstance().getAchievementsConnector().reportAchievement(19, 100.0F);
	}
	
	/**
	 * Check achievement for inserting a Calrolin name
	 */
	public void verifyCalrolinNames(String word){
	
			// Trimmed, case-insensitive comparison against three fixed names; any one of them
			// qualifies.
			boolean matchFound = false;
			if (word.trim().equalsIgnoreCase("mario"))
				matchFound = true;
			else if (word.trim().equalsIgnoreCase("paolo"))
				matchFound = true;
			else if (word.trim().equalsIgnoreCase("giorgio"))
				matchFound = true;
			
			if (matchFound && !prefManager.getCalrolinNames()){
				prefManager.setCalrolinNames();
			}
	}

	/**
	 * Check Fantasy Prize Award achievement
	 */
	public void verifyFantasyAward(String word){
	
		// Trimmed, case-insensitive match against a single fixed word.
		if (word.trim().equalsIgnoreCase("domodossola")){
			if (!prefManager.getFantasyAward()){
				prefManager.setFantasyAward();
			}
		}
	}
	
	/**
	 * Counter for online matches finished in last position
	 */
	public void incrementNoobMatches(){
		// The counter grows on every last-place online finish.
		prefManager.incrementNoobOnline();
		if (prefManager.getNoobOnline() == 5){
		}
	}
}
