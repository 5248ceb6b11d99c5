/*
 * Scores the local user's finished round and supplies the results screen through
 * ResultsModulesInterface. The constructor runs calculatePoints once, which fills the per-category
 * totals, the bonus and the two lists of display rows. The getters then only read these fields or
 * the match's category list, and the replay methods open a new HoleView no more than once per
 * instance.
 */
package com.calrolin.ncc2.SinglePlayer;

import android.content.Context;
import android.graphics.Point;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrolin.bdarenaconnector.BDArenaConnector;
import com.calrolin.ncc2.CustomLayout;
import com.calrolin.ncc2.MainActivity;
import com.calrolin.ncc2.ResultsModulesInterface;
import com.calrolin.ncc2.gamemodules.GameTimer;
import com.calrolin.ncc2.matchmanager.Category;
import com.calrolin.ncc2.matchmanager.MatchManager;
import com.calrolin.ncc2.matchmanager.ResultsManager;
import com.calrolin.ncc2.specialcampaign.SpecialCampaignManager;
import com.calrolin.ncc2lite.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Builds the results pages for the player stored under key ResultsManager.localUser: points per
 * category, a bonus, and the display rows of right and wrong words.
 */
public class SinglePlayerResults implements ResultsModulesInterface {

    /**
     * Category id to the summed length of that category's correct words; every match category gets
     * an entry, at least 0.
     */
    private HashMap<String, Integer> pointsForCategory = new HashMap<String, Integer>();
    /**
     * Display rows in order: a "title" row per category, then a "letter" and a "word" row per
     * answer, each a map with "text" and "type".
     */
    private ArrayList<HashMap<String, String>> correctWordsArray = new ArrayList<HashMap<String, String>>();
    private ArrayList<HashMap<String, String>> wrongWordsArray = new ArrayList<HashMap<String, String>>();
    private Context context;
    private MatchManager matchManager;
    private ResultsManager resultsManager;
    /**
     * After calculatePoints this already includes totalBonus.
     */
    private int totalPoints;
    private int totalBonus;
    private boolean isReplayAlreadyPressed = false;

    public SinglePlayerResults(Context context) {
        this.context = context;

        matchManager = MatchManager.getInstance();
        resultsManager = matchManager.resultsManager;
        calculatePoints();
    }

    private void calculatePoints() {
        totalPoints = 0;
        ArrayList<Category> categories = matchManager.matchCategories;
        ArrayList<ResultsManager.WordResult> correctWords = resultsManager.getCorrectWordResults(ResultsManager.localUser);
        ArrayList<ResultsManager.WordResult> wrongWords = resultsManager.getWrongWordResults(ResultsManager.localUser);

        for (int i = 0;i < categories.size();i++) {
            pointsForCategory.put(categories.get(i).getId(), 0);
        }
        // A correct word earns one point per character, so "mela" adds 4 both to its category and
        // to the total.
        for (int i = 0;i < correctWords.size();i++) {
            ResultsManager.WordResult result = correctWords.get(i);
            int word_length = result.word.length();
            int actValue = pointsForCategory.get(result.category.getId());
            actValue += word_length;
            totalPoints += word_length;
            pointsForCategory.put(result.category.getId(),actValue);
        }
        // The bonus applies only when every sheet, categories × letters, was answered correctly.
        if (correctWords.size() == matchManager.matchCategories.size() * matchManager.letters) {
            int timeAvailable = 0;
            int levelFactor = 0;
            switch (matchManager.difficulty) {
                case MatchManager.GameDifficulty.normal:
                    timeAvailable = matchManager.letters * MatchManager.NUMBER_OF_SECS_NORMAL;
                    timeAvailable = timeAvailable * matchManager.matchCategories.size();
                    levelFactor = 1;
                    break;
                case MatchManager.GameDifficulty.hard:
                    timeAvailable = matchManager.letters * MatchManager.NUMBER_OF_SECS_HARD;
                    timeAvailable = timeAvailable * matchManager.matchCategories.size();
                    levelFactor = 2;
                    break;
                case MatchManager.GameDifficulty.impossible:
                    timeAvailable = matchManager.letters * MatchManager.NUMBER_OF_SECS_IMPOSSIBLE;
                    timeAvailable = timeAvailable * matchManager.matchCategories.size();
                    levelFactor = 3;
                    break;
                default:
                    break;
            }
            // Elapsed milliseconds are the round's length minus the saved remaining time.
            int timeElapsed = (timeAvailable * 1000) - resultsManager.getSavedTime();
            // A percentage below 1 counts as 1, so the division stays finite. With timeAvailable 0
            // it is NaN, which casts to 0.
            int timeElapsedPerc = (int)(((float)timeElapsed/(float)(timeAvailable * 1000)) * 100);
            // Faster rounds give larger bonuses: with 60 s available, 15000 ms saved and 30
            // points, elapsed is 45000 ms, or 75%, so the bonus is 30 / 75 × 100 = 40, times
            // levelFactor 2 on hard, or 80; an unknown difficulty gives levelFactor 0 and no
            // bonus.
            totalBonus = (int)((((float)totalPoints/(float)Math.max(timeElapsedPerc, 1)) * 100)*levelFactor);
            // The bonus never goes below 0.
            if (totalBonus < 0) {
                totalBonus = 0;
            }
        } else {
            totalBonus = 0;
        }
        totalPoints += totalBonus;

        // Rows follow the match's category order, not the order the words were entered, and
        // category ids are compared ignoring case.
        for (int i = 0;i < categories.size();i++) {
            boolean inserted = false;
            for (int j = 0;j < correctWords.size();j++) {
                ResultsManager.WordResult result = correctWords.get(j);
                if (result.category.getId().equalsIgnoreCase(categories.get(i).getId())) {
                    if (!inserted) {
                        inserted = true;
                        HashMap<String,String> resTitle = new HashMap<String, String>();
                        resTitle.put("text", categories.get(i).getName());
                        resTitle.put("type", "title");
                        correctWordsArray.add(resTitle);
                    }
                    HashMap<String,String> resItemLetter = new HashMap<String, String>();
                    resItemLetter.put("text", "con la " + result.letter);
                    resItemLetter.put("type", "letter");
                    correctWordsArray.add(resItemLetter);

                    HashMap<String,String> resItemWord = new HashMap<String, String>();
                    resItemWord.put("text", result.word);
                    resItemWord.put("type", "word");
                    correctWordsArray.add(resItemWord);
                }
            }
            inserted = false;
            for (int j = 0;j < wrongWords.size();j++) {
                ResultsManager.WordResult result = wrongWords.get(j);
                // Empty entries are left out of the wrong-word list, and a category whose entries
                // are all empty gets no title row.
                if (result.category.getId().equalsIgnoreCase(categories.get(i).getId()) && result.word.length() > 0) {
                    if (!inserted) {
                        inserted = true;
                        HashMap<String,String> resTitle = new HashMap<String, String>();
                        resTitle.put("text", categories.get(i).getName());
                        resTitle.put("type", "title");
                        wrongWordsArray.add(resTitle);
                    }
                    HashMap<String,String> resItemLetter = new HashMap<String, String>();
                    resItemLetter.put("text", "con la " + result.letter);
                    resItemLetter.put("type", "letter");
                    wrongWordsArray.add(resItemLetter);

                    HashMap<String,String> resItemWord = new HashMap<String, String>();
                    resItemWord.put("text", result.word);
                    // Wrong-word rows also carry the letter and category id, which the
                    // correct-word rows lack.
                    resItemWord.put("letter", result.letter);
                    resItemWord.put("category", result.category.getId());
                    resItemWord.put("type", "word");
                    wrongWordsArray.add(resItemWord);
                }
            }
        }
    }

    @Override
    public CustomLayout getMainResultsPageHeader() {
        CustomLayout mainPageHeader = new CustomLayout(context);

        TextView timeRemainingText = new TextView(context);
        timeRemainingText.setTypeface(((MainActivity)context).getApplicationFont());
        timeRemainingText.setTextColor(context.getResources().getColor(R.color.light_brown));
        timeRemainingText.setTextSize(22.0f);
        timeRemainingText.setText("tempo");
        mainPageHeader.addView(timeRemainingText, new CustomLayout.CustomLayoutParams(new Point(30, 5), 100, 30));

        TextView timeRemainingTextRem = new TextView(context);
        timeRemainingTextRem.setTypeface(((MainActivity)context).getApplicationFont());
        timeRemainingTextRem.setTextColor(context.getResources().getColor(R.color.light_brown));
        timeRemainingTextRem.setTextSize(11f);
        timeRemainingTextRem.setText("risparmiato");
        mainPageHeader.addView(timeRemainingTextRem, new CustomLayout.CustomLayoutParams(new Point(30, 25),100,30));

        TextView timeRemaining = new TextView(context);
        timeRemaining.setTypeface(((MainActivity)context).getApplicationFont());
        timeRemaining.setTextColor(context.getResources().getColor(R.color.dark_brown));
        timeRemaining.setTextSize(15.0f);
        // The saved remaining milliseconds, which the header labels "tempo risparmiato".
        int timeSaved = ((MainActivity) context).matchManager.resultsManager.getSavedTime();
        String timeInStr = GameTimer.getTimeFromMillis(timeSaved);
        timeRemaining.setText(timeInStr);
        mainPageHeader.addView(timeRemaining, new CustomLayout.CustomLayoutParams(new Point(200, 15), 100, 30));

        return mainPageHeader;
    }

    @Override
    public CustomLayout getMainResultsPageFooter() {
        CustomLayout mainPageFooter = new CustomLayout(context);

        TextView bonusText = new TextView(context);
        bonusText.setTypeface(((MainActivity)context).getApplicationFont());
        bonusText.setTextColor(context.getResources().getColor(R.color.dark_brown));
        bonusText.setTextSize(22.0f);
        bonusText.setText("bonus");
        mainPageFooter.addView(bonusText, new CustomLayout.CustomLayoutParams(new Point(30, 15), 100,50));

        TextView bonusPoints = new TextView(context);
        bonusPoints.setTypeface(((MainActivity)context).getApplicationFont());
        bonusPoints.setTextColor(context.getResources().getColor(R.color.light_brown));
        bonusPoints.setTextSize(22.0f);
        bonusPoints.setText(totalBonus + "");
        mainPageFooter.addView(bonusPoints, new CustomLayout.CustomLayoutParams(new Point(200, 15), 100,50));

        return mainPageFooter;
    }

    @Override
    public int getMainResultsNumRows() {
        return matchManager.matchCategories.size();
    }

    @Override
    public String getMainResultsItemIcon(int position) {
        // Every row shows the same avatar, the local player's; a NullPointerException anywhere in
        // the lookup leaves the icon null.
        String icon = null;
        try {
            icon = BDArenaConnector.getInstance().getLocalPlayerData().getAvatarImageThumb();
        } catch (NullPointerException e) {
        }
        return icon;
    }

    @Override
    public String getMainResultsItemName(int position) {
        return matchManager.matchCategories.get(position).getName();
    }

    @Override
    public int getMainResultsItemPoints(int position) {
        // Unboxing is safe for match categories because calculatePoints stored an entry for each
        // of them.
        return pointsForCategory.get(matchManager.matchCategories.get(position).getId());
    }

    @Override
    public int getCorrectWordsCount() {
        return correctWordsArray.size();
    }

    @Override
    public ArrayList<HashMap<String, String>> getCorrectWordsResults() {
        return correctWordsArray;
    }

    @Override
    public int getWrongWordsCount() {
        return wrongWordsArray.size();
    }

    @Override
    public ArrayList<HashMap<String, String>> getWrongWordsResults() {
        return wrongWordsArray;
    }

    @Override
    public int getTotalPoints() {
        return totalPoints;
    }

    @Override
    public int getTotalBonus() {
        return totalBonus;
    }

    @Override
    public int getMyPosition() {
        // With one player there is a single position, 0.
        return 0;
    }

    @Override
    public void replayPressed() {
        // The flag blocks a second tap from presenting a second HoleView.
        if (isReplayAlreadyPressed) {
            return;
        }
        isReplayAlreadyPressed = true;
        HoleView view = new HoleView(context);
        ((MainActivity)context).viewGroupManager.presentViewGroup(view);
    }

    @Override
    public int getLastPosition() {
        return 0;
    }

    @Override
    public void replayPressed(LinearLayout _bannerView) {
        if (isReplayAlreadyPressed) {
            return;
        }
        isReplayAlreadyPressed = true;
        HoleView view = new HoleView(context);

        // With customization on and ads not kept, the new view is presented directly; otherwise
        // the banner is passed along so the view is presented through removeViewGroupAndShowAlert.
        if (SpecialCampaignManager.getInstance().isCustomizationActivated() && !SpecialCampaignManager.getInstance().isKeepAdvEnabled()) {
            ((MainActivity)context).viewGroupManager.presentViewGroup(view);
        } else {
            ((MainActivity)context).viewGroupManager.removeViewGroupAndShowAlert(view, _bannerView, false);
        }
    }
}
