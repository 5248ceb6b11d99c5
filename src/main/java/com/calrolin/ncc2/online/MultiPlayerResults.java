/*
 * Works out the results of an online match for the results screen, from the MatchManager
 * singleton's players, categories and local auid and from its ResultsManager. All the work is done
 * once in the constructor by calculatePoints, and the getters only read the stored structures.
 * Each correct word scores its length, halved by integer division when another player has the same
 * word in the same category. Players are kept in descending score order, with a separate list of
 * distinct scores for positions. Correct and wrong words are laid out as row maps for list
 * adapters. replayPressed leaves the match and shows the tables list, and acts once only.
 */
package com.calrolin.ncc2.online;

import android.content.Context;
import android.graphics.Point;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrolin.bdarenaconnector.BDArenaConnector;
import com.calrolin.bdarenaconnector.data.BDArenaPlayerData;
import com.calrolin.ncc2.CustomLayout;
import com.calrolin.ncc2.MainActivity;
import com.calrolin.ncc2.ResultsModulesInterface;
import com.calrolin.ncc2.matchmanager.Category;
import com.calrolin.ncc2.matchmanager.MatchManager;
import com.calrolin.ncc2.matchmanager.ResultsManager;
import com.calrolin.ncc2.specialcampaign.SpecialCampaignManager;
import com.calrolin.ncc2lite.R;

import java.util.ArrayList;
import java.util.HashMap;

public class MultiPlayerResults implements ResultsModulesInterface {

    private Context context;
    private MatchManager matchManager;
    private ResultsManager resultsManager;
    /**
     * Maps each player's auid to their score, with one entry per online player.
     */
    private HashMap<Integer, Integer> pointsForPlayer = new HashMap<Integer, Integer>();
    /**
     * Reused as the running sum for the player being scored. getTotalPoints reads the map instead.
     */
    private int totalPoints;
    private int totalBonus;
    /**
     * Players ordered by descending score. On a tie, the player processed later is placed ahead of
     * the earlier one.
     */
    private ArrayList<BDArenaPlayerData> orderedPlayers = new ArrayList<BDArenaPlayerData>();
    /**
     * Distinct scores in descending order. Index plus one is the position shared by every player
     * with that score.
     */
    private ArrayList<Integer> orderedPoints = new ArrayList<Integer>();
    
    /**
     * Each player's block is a "title" row, followed by pairs of a "letter" row and a "word" row.
     */
    private ArrayList<HashMap<String, String>> correctWordsArray = new ArrayList<HashMap<String, String>>();
    private ArrayList<HashMap<String, String>> wrongWordsArray = new ArrayList<HashMap<String, String>>();
    
    /**
     * Makes both replay methods act only the first time, so repeated taps do not leave the match
     * twice.
     */
    private boolean isReplayAlreadyPressed = false;
    
    public MultiPlayerResults(Context context)
    {
        this.context = context;
        this.matchManager = MatchManager.getInstance();
        this.resultsManager = this.matchManager.resultsManager;
        this.calculatePoints(); 
    }
    
    /**
     * The steps run in order: score each player, insert them into orderedPlayers, derive
     * orderedPoints from that order, then build the word rows.
     */
    private void calculatePoints()
    {
        ArrayList<Category> categories = this.matchManager.matchCategories;

        for (int i = 0; i < this.matchManager.onlinePlayers.size(); i++)
        {
            pointsForPlayer.put(this.matchManager.onlinePlayers.get(i).getAuid(), 0);
        }
                
        for (int i = 0; i < this.matchManager.onlinePlayers.size(); i++)
        {
            int playerAUID = this.matchManager.onlinePlayers.get(i).getAuid();
            totalPoints = 0;
                        
            ArrayList<ResultsManager.WordResult> correctWords = this.resultsManager.getCorrectWordResults(playerAUID);
            this.resultsManager.getWrongWordResults(playerAUID);
            
            if (correctWords != null)
            {
                for (int j = 0; j < correctWords.size(); j++)
                {
                    boolean found = false;
                    ResultsManager.WordResult result = correctWords.get(j);
                    // The base score is the word length. "Roma" scores 4 alone and 2 if shared,
                    // and a shared 5-letter word scores 2.
                    int word_length = result.word.length();
                    
                    for (int x = 0; x < this.matchManager.onlinePlayers.size(); x++)
                    {
                        int otherPlayerAUID = this.matchManager.onlinePlayers.get(x).getAuid();
                        if (otherPlayerAUID != playerAUID)
                        {
                            ArrayList<ResultsManager.WordResult> otherCorrectWords = this.resultsManager.getCorrectWordResults(otherPlayerAUID);
                            // A player with no correct-word list shares no word.
                            if (otherCorrectWords == null)
                                continue;
                            
                            for (ResultsManager.WordResult res:otherCorrectWords)
                            {
                                // A word counts as shared only when both the category id and the
                                // word match, ignoring case. The same word in a different category
                                // is not shared.
                                if (res.category.getId().equalsIgnoreCase(result.category.getId()) && res.word.equalsIgnoreCase(result.word))
                                {
                                    found = true;
                                    break;
                                }
                            }
                        }
                    }
                    
                    // The halving is applied once, however many other players share the word.
                    if (found)
                        word_length = word_length / 2;
                    
                    totalPoints += word_length;
                }
            }
            
            pointsForPlayer.put(playerAUID, totalPoints);
            
            boolean inserted = false;
            
            // Insertion sort: the player goes in front of the first ranked player whose score is
            // not higher. With scores processed as A=5, B=8, C=5, the order is B, C, A.
            if (orderedPlayers.size() != 0)
            {
                for (int y = 0; y < orderedPlayers.size(); y++)
                {
                    if (totalPoints >= pointsForPlayer.get(orderedPlayers.get(y).getAuid()))
                    {
                        inserted = true;
                        orderedPlayers.add(y, this.matchManager.onlinePlayers.get(i));
                        break;
                    }
                }
                
                if (inserted == false)
                {
                    orderedPlayers.add(this.matchManager.onlinePlayers.get(i));
                }
            }
            else
            {
                orderedPlayers.add(this.matchManager.onlinePlayers.get(i));
            }
        }
    
        // Scores are word lengths, so they are never negative and -1 cannot match the first one.
        // For scores 8, 5, 5, 3 the list becomes [8, 5, 3].
        int lastPoint = -1;
        
        for (int y = 0; y < orderedPlayers.size(); y++)
        {
            int thisPoint = pointsForPlayer.get(orderedPlayers.get(y).getAuid());
            if (thisPoint != lastPoint)
            {
                orderedPoints.add(thisPoint);
                lastPoint = thisPoint;
            }
        }
        
        // With no players there is still one entry, so getLastPosition counts one position.
        if (orderedPoints.size() == 0)
        {
            orderedPoints.add(0);
        }
        
        // results word correct/wrong array
        
        for (int y = 0; y < MatchManager.getInstance().onlinePlayers.size(); y++)
        {
            int playerAUID = this.matchManager.onlinePlayers.get(y).getAuid();
            
            ArrayList<ResultsManager.WordResult> correctWords = this.resultsManager.getCorrectWordResults(playerAUID);
            ArrayList<ResultsManager.WordResult> wrongWords = this.resultsManager.getWrongWordResults(playerAUID);
            
            boolean insertedPlayerCorrect = false;
            boolean insertedPlayerWrong = false;
            
            // Iterating over categories first groups each player's rows by category, in
            // matchCategories order. Words whose category is not in matchCategories still count
            // toward the score but get no row.
            for (int i = 0; i < categories.size(); i++)
            {
                if (correctWords != null)
                {
                    for (int j = 0; j < correctWords.size(); j++)
                    {
                        ResultsManager.WordResult result = correctWords.get(j);
                        if (result.category.getId().equalsIgnoreCase(categories.get(i).getId()))
                        {
                            // The title row is added just before the player's first matching row,
                            // so a player with no listed words gets no block.
                            if (insertedPlayerCorrect == false)
                            {
                                insertedPlayerCorrect = true;
                                
                                HashMap<String, String> resTitle = new HashMap<String, String>();
                                resTitle.put("url", MatchManager.getInstance().onlinePlayers.get(y).getAvatarImageThumb());
                                resTitle.put("text", MatchManager.getInstance().onlinePlayers.get(y).getNickname());
                                resTitle.put("type", "title");
                                
                                correctWordsArray.add(resTitle);
                            }
                            
                            HashMap<String, String> resItemLetter = new HashMap<String, String>();
                            // The letter row joins the category name and the letter used for that
                            // word.
                            resItemLetter.put("text", result.category.getName() + " con la " + result.letter);
                            resItemLetter.put("type", "letter");
                            
                            correctWordsArray.add(resItemLetter);
                            
                            HashMap<String, String> resItemWord = new HashMap<String, String>();
                            resItemWord.put("text", result.word);
                            resItemWord.put("type", "word");
                            
                            correctWordsArray.add(resItemWord);
                        }
                    }
                }
                
                if (wrongWords != null)
                {
                    for (int j = 0; j < wrongWords.size(); j++)
                    {
                        ResultsManager.WordResult result = wrongWords.get(j);
                        // Wrong results with empty text are not listed.
                        if (result.category.getId().equalsIgnoreCase(categories.get(i).getId()) && result.word.length() > 0)
                        {
                            if (insertedPlayerWrong == false)
                            {
                                insertedPlayerWrong = true;
                                
                                HashMap<String, String> resTitle = new HashMap<String, String>();
                                resTitle.put("url", MatchManager.getInstance().onlinePlayers.get(y).getAvatarImageThumb());
                                resTitle.put("text", MatchManager.getInstance().onlinePlayers.get(y).getNickname());
                                resTitle.put("type", "title");
                                
                                wrongWordsArray.add(resTitle);
                            }
                            
                            HashMap<String, String> resItemLetter = new HashMap<String, String>();
                            resItemLetter.put("text", result.category.getName() + " con la " + result.letter);
                            resItemLetter.put("type", "letter");
                            
                            wrongWordsArray.add(resItemLetter);
                            
                            HashMap<String, String> resItemWord = new HashMap<String, String>();
                            resItemWord.put("text", result.word);
                            // Wrong-word rows also carry the letter, the category name and the
                            // player's auid as a string.
                            resItemWord.put("letter", result.letter);
                            resItemWord.put("category", result.category.getName());
                            resItemWord.put("player", Integer.valueOf(playerAUID).toString());
                            resItemWord.put("type", "word");
                            
                            wrongWordsArray.add(resItemWord);
                        }
                    }
                }
            }
        }
    }
    
    @Override
    public CustomLayout getMainResultsPageHeader()
    {
        CustomLayout mainPageHeader = new CustomLayout(context);
        TextView titleText = new TextView(context);
        
        titleText.setTypeface(((MainActivity)context).getApplicationFont());
        titleText.setTextColor(context.getResources().getColor(R.color.dark_brown));
        titleText.setTextSize(25);
        titleText.setText("risultati");
        
        mainPageHeader.addView(titleText, new CustomLayout.CustomLayoutParams(new Point(30, 10), 400, 30));
        
        return mainPageHeader;
    }

    @Override
    public CustomLayout getMainResultsPageFooter()
    {        
        return null;
    }

    @Override
    public int getMainResultsNumRows()
    {
        // One row per player, in ranking order.
        return this.orderedPlayers.size();
    }

    @Override
    public String getMainResultsItemIcon(int position)
    {
        return this.orderedPlayers.get(position).getAvatarImageThumb();
    }

    @Override
    public String getMainResultsItemName(int position)
    {
        return this.orderedPlayers.get(position).getNickname();
    }

    @Override
    public int getMainResultsItemPoints(int position)
    {
        // The score of the player at that rank, read from pointsForPlayer.
        return this.pointsForPlayer.get(this.orderedPlayers.get(position).getAuid());
    }

    @Override
    public int getCorrectWordsCount()
    {        
        // The count includes title and letter rows. One player with two correct words gives 1 + 2
        // × 2 = 5.
        return this.correctWordsArray.size();
    }

    @Override
    public ArrayList<HashMap<String, String>> getCorrectWordsResults()
    {
        return this.correctWordsArray;
    }

    @Override
    public int getWrongWordsCount()
    {
        return this.wrongWordsArray.size();
    }

    @Override
    public ArrayList<HashMap<String, String>> getWrongWordsResults()
    {
        return this.wrongWordsArray;
    }

    @Override
    public int getTotalPoints()
    {
        // localAuid must be one of the online players, or the null lookup fails when it is
        // unboxed.
        return this.pointsForPlayer.get(MatchManager.getInstance().localAuid);
    }

    @Override
    public int getTotalBonus()
    {
        return this.totalBonus;
    }

    /**
     * Returns one plus the index of the local score among the distinct scores, or 0 if it is not
     * found. With [8, 5, 3] and a local score of 5 the result is 2, even when two players have 8.
     */
    @Override
    public int getMyPosition()
    {
        int position = 0;
        
        for (int i = 0; i < this.orderedPoints.size(); i++)
        {
            if (this.orderedPoints.get(i).intValue() == this.pointsForPlayer.get(this.matchManager.localAuid).intValue())
            {
                position = i + 1;
                break;
            }
        }
        
        return position;
    }

    @Override
    public int getLastPosition()
    {        
        // The number of distinct scores, which is at least 1.
        return this.orderedPoints.size();
    }
    
    /**
     * Leaves the current match by matchId and presents a TablesView set to the local player's
     * nickname.
     */
    public void replayPressed()
    {
        if (!isReplayAlreadyPressed)
        {
            isReplayAlreadyPressed = true;
            TablesView view = new TablesView(context, true);
            view.setNickname(BDArenaConnector.getInstance().getLocalPlayerData().getNickname());
            BDArenaConnector.getInstance().getPlayConnector().leaveMatchWithId(MatchManager.getInstance().matchId);
            ((MainActivity)context).viewGroupManager.presentViewGroup(view);
        }
    }
    
    /**
     * Same as replayPressed(). When customization is active and keep-adv is off, it presents the
     * tables view directly. Otherwise it passes the view and the banner to
     * removeViewGroupAndShowAlert.
     */
    @Override
    public void replayPressed(LinearLayout _bannerView)
    {
        if (!isReplayAlreadyPressed)
        {
            isReplayAlreadyPressed = true;
            TablesView view = new TablesView(context, true);
            view.setNickname(BDArenaConnector.getInstance().getLocalPlayerData().getNickname());
            BDArenaConnector.getInstance().getPlayConnector().leaveMatchWithId(MatchManager.getInstance().matchId);
            
            if (SpecialCampaignManager.getInstance().isCustomizationActivated() && !SpecialCampaignManager.getInstance().isKeepAdvEnabled())
            {
                ((MainActivity)context).viewGroupManager.presentViewGroup(view);
            }
            else
            {
                ((MainActivity)context).viewGroupManager.removeViewGroupAndShowAlert(view, _bannerView, false);
            }
        }
    }

}
