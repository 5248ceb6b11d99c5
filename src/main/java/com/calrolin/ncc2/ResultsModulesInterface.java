/*
 * Declares what a results screen reads from its source: correct and wrong word lists as string
 * maps, indexed main result rows with points, icon and name, bonus and point totals, header and
 * footer layouts, positions and two replay entry points.
 */
package com.calrolin.ncc2;

import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.HashMap;

public interface ResultsModulesInterface {
	
	public ArrayList<HashMap<String, String>> getCorrectWordsResults();
	public ArrayList<HashMap<String, String>> getWrongWordsResults();	
	
	public int getMainResultsNumRows();
	public int getMainResultsItemPoints(int index);
	public String getMainResultsItemIcon(int index);
	public String getMainResultsItemName(int index);	
	public int getTotalBonus();
	public int getTotalPoints();
	public void replayPressed();
	public void replayPressed(LinearLayout container);	
	public CustomLayout getMainResultsPageHeader();
	public CustomLayout getMainResultsPageFooter();
	
	public int getCorrectWordsCount();
	public int getWrongWordsCount();	
	public int getMyPosition();
	public int getLastPosition();
}
