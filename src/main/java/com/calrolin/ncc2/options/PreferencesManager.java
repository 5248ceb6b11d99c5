/*
 * Keeps the game's sound options, the set of used category IDs, achievement flags and counters,
 * and two JSON-backed maps in one SharedPreferences file, all reached through a single shared
 * instance. The constructor reads every stored value into a field once. After that, getters answer
 * from those fields, and each setter changes one field and then calls savePreferences, which
 * writes every field back and commits. createInstance must run before getInstance returns anything
 * but null. The two maps are parsed from JSON strings when loaded and turned back into JSON by the
 * toJSON methods when set.
 */
package com.calrolin.ncc2.options;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PreferencesManager {
	/// Shared variables
	private static PreferencesManager 	instance;
	private SharedPreferences 			_prefs;
	/**
	 * One editor, created at the end of the constructor and reused by every write; each write puts
	 * values on it and commits at once.
	 */
	private SharedPreferences.Editor 	_prefEditor;
	
	/// Options
	private boolean						_music;
	private boolean						_effects;
	private boolean						_categories_need_update;
	/**
	 * JSON array text of category IDs, such as ["a","b"]; null when the key was never stored, and
	 * the empty string after removeAllUsedCategories.
	 */
	private String 						_usedCategories;

	/// Achievements
	private boolean						_firstMatch;
	private boolean						_firstMatchOnline;
	private boolean						_maxWordLength;
	private boolean						_minWordLength;
	private boolean						_lastMinute;
	private int							_numMatches;
	private int							_numMatchesOnline;
	private int 						_successMatches;
	private int 						_consecutiveMatches;
	private long						_lastTimestamp;
	private boolean						_consecutiveMatchesAchievements;
	private int 						_consecutiveWonOnline;
	private boolean						_consecutiveWonAchievement;
	private int 						_consecutiveSecond;
	private boolean						_consecutiveSecondAchievement;
	
	private int							_totalPoints;
	
	private int							_nightMatches;
	
	private int							_wonOnline;
	private boolean						_10_success_match;
	private boolean						_1vs1WonMatch;
	private boolean						_10WonMatch;
	private boolean						_creditsPress;
	private boolean						_calrolinNames;
	private boolean						_fantasyAward;
	private int							_noobOnlineMatches;
	private boolean						_maxPointsAchievement;
	
	/**
	 * Parsed form of the stored main-node JSON: "today" maps to a string, and "itemIds" maps to an
	 * ArrayList of maps, each holding "count" (Integer), "itemId" and "showSkipAfterSecs"
	 * (String). Null when nothing parseable was stored.
	 */
	private HashMap<String, Object>		_preferencesMainNodeKey;
	/**
	 * Same shape as the main-node map, but keyed by "checksum" and "settings".
	 */
	private HashMap<String, Object>		_preferencesFrequencyCapKey;

	private Context						_context;
	
	/**
	 * Only createInstance calls this. The PREFERENCES_ key constants are declared at the bottom of
	 * the class, but as instance field initializers they are set before this body runs, so they
	 * can be used here. Each missing key falls back to its default: sound options on, every flag
	 * false, every counter zero.
	 */
	private PreferencesManager(final Context pContext) {
		
		_context = pContext;
		_prefs = _context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);

		_music = _prefs.getBoolean(PREFERENCES_MUSIC, true);
		_effects = _prefs.getBoolean(PREFERENCES_EFFECTS, true);
		_usedCategories = _prefs.getString(PREFERENCES_USED_CATEGORIES, null);
		_categories_need_update = _prefs.getBoolean(PREFERENCES_NEED_UPDATE, false);
		_firstMatch = _prefs.getBoolean(PREFERENCES_FIRST_MATCH, false);
		_firstMatchOnline = _prefs.getBoolean(PREFERENCES_FIRST_MATCH_ONLINE, false);
		_totalPoints = _prefs.getInt(PREFERENCES_TOTAL_POINTS, 0);
		_10_success_match = _prefs.getBoolean(PREFERENCES_10_SUCCESS_MATCH, false);
		_maxWordLength = _prefs.getBoolean(PREFERENCES_MAX_WORD_LENGTH, false);
		_minWordLength = _prefs.getBoolean(PREFERENCES_MIN_WORD_LENGTH, false);
		_lastMinute = _prefs.getBoolean(PREFERENCES_LAST_MINUTE, false);
		_numMatches = _prefs.getInt(PREFERENCES_NUM_MATCH, 0);
		_numMatchesOnline = _prefs.getInt(PREFERENCES_NUM_MATCH_ONLINE, 0);
		_successMatches = _prefs.getInt(PREFERENCES_SUCCESS_MATCH, 0);
		_consecutiveMatches = _prefs.getInt(PREFERENCES_CONSECUTIVE_MATCHES, 0);
		_lastTimestamp = _prefs.getLong(PREFERENCES_LAST_TIMESTAMP, 0);
		_consecutiveMatchesAchievements = _prefs.getBoolean(PREFERENCES_CONSECUTIVE_MATCHES_ACHIEVEMENT, false);
		_nightMatches = _prefs.getInt(PREFERENCES_NIGHT_MATCHES, 0);
		_wonOnline = _prefs.getInt(PREFERENCES_WON_ONLINE, 0); 
		_consecutiveWonAchievement = _prefs.getBoolean(PREFERENCES_CONSECUTIVE_WON_ACHIEVEMENT, false);
		_consecutiveWonOnline = _prefs.getInt(PREFERENCES_CONSECUTIVE_WON_ONLINE, 0);
		_consecutiveSecond = _prefs.getInt(PREFERENCES_CONSECUTIVE_SECOND, 0);
		_consecutiveSecondAchievement = _prefs.getBoolean(PREFERENCES_CONSECUTIVE_SECOND_ACHIEVEMENT, false);
		_1vs1WonMatch = _prefs.getBoolean(PREFERENCES_1_VS_1_WON_MATCH, false);
		_10WonMatch = _prefs.getBoolean(PREFERENCES_10_WON_MATCH, false);
		_creditsPress = _prefs.getBoolean(PREFERENCES_CREDITS, false);
		_calrolinNames = _prefs.getBoolean(PREFERENCES_CALROLIN_NAMES, false);
		_fantasyAward = _prefs.getBoolean(PREFERENCES_FANTASY_AWARD, false);
		_noobOnlineMatches = _prefs.getInt(PREFERENCES_NOOB_ONLINE, 0);
		_maxPointsAchievement = _prefs.getBoolean(PREFERENCES_MAX_POINTS_ACHIEVEMENT, false);
		
		// The maps are stored as JSON strings; null means none was stored, and the loaders then
		// leave the map fields null.
		String mainNodeKeyjson = _prefs.getString(PREFERENCES_MAIN_NODE_KEY, null);
		loadPreferencesMainNodeKey(mainNodeKeyjson);
		
		String freqCapKeyjson = _prefs.getString(PREFERENCES_FREQUENCY_CAP_KEY, null);
		loadPreferencesFrequencyCapKey(freqCapKeyjson);

		// The editor is made last, after all reads, and savePreferences and the two map setters
		// write through it.
		_prefEditor = _prefs.edit();
	}
	
	/**
	 * Rebuilds the main-node map from JSON such as
	 * {"today":"x","itemIds":[{"itemId":"a","count":2}]}, giving "today" = "x" and one node with
	 * count 2, itemId "a" and showSkipAfterSecs null. Absent item fields become 0 or null.
	 * Exceptions are swallowed. The map is assigned before the array is read, so a missing
	 * "itemIds" leaves a map holding only "today", while unparseable text leaves the field null.
	 */
	@SuppressWarnings("unchecked")
	private void loadPreferencesMainNodeKey(String json){
		
		if(json != null){
	
			try {
									
				JSONObject jsonResponse = new JSONObject(json);
				
				_preferencesMainNodeKey = new HashMap<String, Object>();
				
				_preferencesMainNodeKey.put("today", jsonResponse.optString("today", null));
				
				JSONArray jsonItemIds = jsonResponse.getJSONArray("itemIds");
				
				ArrayList<HashMap<String, Object>> nodes = new ArrayList<HashMap<String, Object>>();
					
		        for (int i=0;i<jsonItemIds.length();i++) {
					JSONObject jsonIt = jsonItemIds.getJSONObject(i);
					
					HashMap<String, Object> currNode = new HashMap<String, Object>();
					
					currNode.put("count", jsonIt.optInt("count", 0));
					currNode.put("itemId", jsonIt.optString("itemId", null));
					currNode.put("showSkipAfterSecs", jsonIt.optString("showSkipAfterSecs", null));
					
					nodes.add(currNode);
				}
		        
		        _preferencesMainNodeKey.put("itemIds", nodes);
	
			} catch (JSONException ex) {
	
			} catch (Exception e) {
	
			}
		}
	}
	
	/**
	 * Mirrors loadPreferencesMainNodeKey for the frequency-cap map, reading "checksum" and the
	 * "settings" array with the same three item fields and the same handling of absent fields and
	 * exceptions.
	 */
	@SuppressWarnings("unchecked")
	private void loadPreferencesFrequencyCapKey(String json){
		
		if(json != null){
	
			try {
									
				JSONObject jsonResponse = new JSONObject(json);
				
				_preferencesFrequencyCapKey = new HashMap<String, Object>();
				
				_preferencesFrequencyCapKey.put("checksum", jsonResponse.optString("checksum", null));
				
				JSONArray jsonItemIds = jsonResponse.getJSONArray("settings");
				
				ArrayList<HashMap<String, Object>> nodes = new ArrayList<HashMap<String, Object>>();
					
		        for (int i=0;i<jsonItemIds.length();i++) {
					JSONObject jsonIt = jsonItemIds.getJSONObject(i);
					
					HashMap<String, Object> currNode = new HashMap<String, Object>();
					
					currNode.put("count", jsonIt.optInt("count", 0));
					currNode.put("itemId", jsonIt.optString("itemId", null));
					currNode.put("showSkipAfterSecs", jsonIt.optString("showSkipAfterSecs", null));
					
					nodes.add(currNode);
				}
		        
		        _preferencesFrequencyCapKey.put("settings", nodes);
	
			} catch (JSONException ex) {
	
			} catch (Exception e) {
	
			}
		}
	}
	
	/**
	 * Builds the instance on the first call only; later calls return that instance and ignore
	 * their context.
	 */
	public static PreferencesManager createInstance(final Context pContext) {
		
		if (instance == null) {
			instance = new PreferencesManager(pContext);
		}
		return instance;
	}
	
	/**
	 * Returns null until createInstance has run.
	 */
	public static PreferencesManager getInstance() {
		return instance;
	}
	
	/**
	 * Like every setter below, this stores the value in its field and then calls savePreferences,
	 * which rewrites all fields, not only this one, and commits.
	 */
	public void setMusicOn(boolean music) {
		
		_music = music;
		
		savePreferences();
	}
	
	public void setEffectsOn(boolean effects) {
		
		_effects = effects;
		
		savePreferences();
	}
	
	public void setCategoriesNeedUpdate(boolean need) {
		
		_categories_need_update = need;
		
		savePreferences();
	}
	
	public boolean getCategoriesNeedUpdate() {
		return _categories_need_update;
	}

	/**
	 * Merges one ID into the stored list. It parses the current JSON array into a TreeSet, adds
	 * the ID and writes the set back, so the list ends up sorted with no duplicates. Example:
	 * stored ["b","a"] plus "a" becomes ["a","b"]. A null or empty string starts from an empty
	 * set. If parsing throws, the exception is swallowed and nothing is saved.
	 */
	public void addUsedCategory(String categoryID) {
		try {

			TreeSet<String> newCatSet = new TreeSet<String>();
			
			if (_usedCategories != null && _usedCategories.length() > 0) {
				JSONArray oldCatArray = new JSONArray(_usedCategories);
				
				for (int i = 0; i < oldCatArray.length(); ++i)
				{
					String catID = oldCatArray.getString(i);
					newCatSet.add(catID);
				}
			}
			
			newCatSet.add(categoryID);
			
			// Building the array from the TreeSet lists the IDs in the set's sorted order.
			JSONArray newCatArray = new JSONArray(newCatSet);
			String newCatString = newCatArray.toString();
			
			_usedCategories = newCatString;
			
			savePreferences();

		} catch (Exception e) {

		}
	}

	/**
	 * Replaces the whole list with the given IDs in list order; duplicates are kept because no set
	 * is used. A null list changes nothing, while an empty list stores []. When a list already
	 * existed, removeAllUsedCategories first commits the empty string, so two commits happen.
	 */
	public void addUsedCategories(List<String> categoriesId) {
		
		if(categoriesId != null){
			
			if(_usedCategories != null){
				this.removeAllUsedCategories();
			}
			
			try {
				
				JSONArray savingCategories = new JSONArray();
				
				for(int i = 0; i < categoriesId.size(); i++)
					savingCategories.put(categoriesId.get(i));
				
				_usedCategories = savingCategories.toString();
				
				savePreferences();
				
			} catch (Exception e) {
				
			}
		}
	}
	
	/**
	 * Rebuilds the list without any entry equal to categoryID when case is ignored, so removing
	 * "abc" also drops "ABC". The TreeSet leaves the result sorted. A null stored string yields
	 * []. An empty stored string makes the JSONArray constructor throw; the exception is swallowed
	 * and nothing is saved.
	 */
	public void removeUsedCategory(String categoryID) {
		try {

			TreeSet<String> newCatSet = new TreeSet<String>();
			
			if (_usedCategories != null) {
				JSONArray oldCatArray = new JSONArray(_usedCategories);
				
				for (int i = 0; i < oldCatArray.length(); ++i)
				{
					String catID = oldCatArray.getString(i);
					if (!catID.equalsIgnoreCase(categoryID))
					{
						newCatSet.add(catID);
					}
				}
			}
			
			JSONArray newCatArray = new JSONArray(newCatSet);
			String newCatString = newCatArray.toString();
			
			_usedCategories = newCatString;
			
			savePreferences();

		} catch (Exception e) {

		}
	}
	
	public void removeAllUsedCategories() {
		// Stores the empty string rather than null, which getUsedCategories turns into an empty
		// set.
		_usedCategories = "";
		savePreferences();
	}
	
	public boolean isMusicOn() {
		return _music;
	}
	
	public boolean isEffectsOn() {
		return _effects;
	}
	
	/**
	 * Rereads the stored string, replacing the cached field, then parses it into a sorted set.
	 * Returns null only when the key was never stored. Example: "" makes the JSONArray constructor
	 * throw after the set has been created, so an empty set is returned; a failure partway through
	 * returns the IDs read so far.
	 */
	public TreeSet<String> getUsedCategories() {
		
		_usedCategories = _prefs.getString(PREFERENCES_USED_CATEGORIES, null);
		
		TreeSet<String> categories = null;
		
		if (_usedCategories != null) {
			try {
				
				categories = new TreeSet<String>();
				
				JSONArray oldCatArray = new JSONArray(_usedCategories);
				
				for (int i = 0; i < oldCatArray.length(); ++i)
				{
					String catID = oldCatArray.getString(i);
					categories.add(catID);
				}
			} catch (Exception e) {
				
			}
		}
		
		return categories;
	}
	
	public boolean getFirstMatch() {
		return _firstMatch;
	}
	
	public void setFirstMatch() {
		
		_firstMatch = true;
		
		savePreferences();
	}
	
	public boolean getFirstMatchOnline() {
		return _firstMatchOnline;
	}
	
	public void setFirstMatchOnline() {
		
		_firstMatchOnline = true;
		
		savePreferences();
	}
	
	public boolean getMaxWordLength() {
		return _maxWordLength;
	}
	
	public void setMaxWordLength() {
		
		_maxWordLength = true;
		
		savePreferences();
	}
	
	public boolean getMinWordLength() {
		return _minWordLength;
	}
	
	public void setMinWordLength() {
		
		_minWordLength = true;
		
		savePreferences();
	}
	
	public boolean getLastMinute() {
		return _lastMinute;
	}
	
	public void setLastMinute() {
		
		_lastMinute = true;
		
		savePreferences();
	}
	
	public int getTotalPoints() {
		return _totalPoints;
	}
	
	/**
	 * Adds points to the running total instead of replacing it; a total of 120 with points 30
	 * gives 150. A negative argument lowers the total.
	 */
	public void setTotalPoints(int points) {
		
		_totalPoints += points;
		
		savePreferences();
	}
	
	public int getNumMatch() {
		return _numMatches;
	}
	
	public void incrementNumMatch() {
				
		_numMatches++;
		
		savePreferences();
	}
	
	
	public int getNumMatchOnline() {
		return _numMatchesOnline;
	}
	
	public void incrementNumMatchOnline() {
		
		_numMatchesOnline++;
		
		savePreferences();
	}
	
	
	public int getSuccessMatches() {
		return _successMatches;
	}
	
	public void incrementSuccessMatches() {
				
		_successMatches++;
		
		savePreferences();
	}
	
	public void resetSuccessMatches() {
				
		_successMatches = 0;
		
		savePreferences();
	}
	
	
	public boolean get10SuccessMatch() {
		return _10_success_match;
	}
	
	public void set10SuccessMatch() {
		
		_10_success_match = true;
		
		savePreferences();
	}
	
	
	/**
	 * Widens the int counter to long; the stored value is still an int.
	 */
	public long getConsecutiveMatches() {
		return _consecutiveMatches;
	}
	
	public void incrementConsecutiveMatches() {
				
		_consecutiveMatches++;
		
		savePreferences();
	}
	
	/**
	 * Restarts the counter at 1, unlike the other reset methods here, which use 0.
	 */
	public void resetConsecutiveMatches() {
		
		_consecutiveMatches = 1;
		
		savePreferences();
	}
	
	public long getLastTimestamp() {
		return _lastTimestamp;
	}
	
	public void setLastTimestamp(long timestamp) {
		
		_lastTimestamp = timestamp;
		
		savePreferences();
	}
	
	public boolean getConsecutiveMatchesAchievement() {
		return _consecutiveMatchesAchievements;
	}
	
	public void setConsecutiveMatchesAchievement() {
		
		_consecutiveMatchesAchievements = true;
		
		savePreferences();
	}
	
	public int getNightMatches() {
		return _nightMatches;
	}
	
	public void incrementNightMatches() {
		
		_nightMatches++;
		
		savePreferences();
	}
	
	public int getWonOnline() {
		return _wonOnline;
	}
	
	public void incrementWonOnline() {
				
		_wonOnline++;
		
		savePreferences();
	}
	
	public boolean getConsecutiveWonAchievement() {
		return _consecutiveWonAchievement;
	}
	
	public void setConsecutiveWonAchievement() {
		
		_consecutiveWonAchievement = true;
		
		savePreferences();
	}
	
	public int getConsecutiveWonOnline() {
		return _consecutiveWonOnline;
	}
	
	public void incrementConsecutiveWonOnline() {
				
		_consecutiveWonOnline++;
		
		savePreferences();
	}
	
	public void resetConsecutiveWonOnline() {
				
		_consecutiveWonOnline = 0;
		
		savePreferences();
	}
	
	public int getConsecutiveSecond() {
		return _consecutiveSecond;
	}
	
	public void incrementConsecutiveSecond() {
		
		_consecutiveSecond++;
		
		savePreferences();
	}
	
	public void resetConsecutiveSecond() {
				
		_consecutiveSecond = 0;
		
		savePreferences();
	}
	
	public boolean getConsecutiveSecondAchievement() {
		return _consecutiveSecondAchievement;
	}
	
	public void setConsecutiveSecondAchievement() {
		
		_consecutiveSecondAchievement = true;
		
		savePreferences();
	}
	
	public boolean get1vs1WonMatch() {
		return _1vs1WonMatch;
	}
	
	public void set1vs1WonMatch() {
		
		_1vs1WonMatch = true;
		
		savePreferences();
	}
	
	public boolean get10WonMatch() {
		return _10WonMatch;
	}
	
	public void set10WonMatch() {
		
		_10WonMatch = true;
		
		savePreferences();
	}

	public boolean getCreditsPress() {
		return _creditsPress;
	}
	
	public void setCreditsPress() {
		
		_creditsPress = true;
		
		savePreferences();
	}
	
	public boolean getCalrolinNames() {
		return _calrolinNames;
	}
	
	public void setCalrolinNames() {
		
		_calrolinNames = true;
		
		savePreferences();
	}
	
	public boolean getFantasyAward() {
		return _fantasyAward;
	}
	
	public void setFantasyAward() {
		
		_fantasyAward = true;
		
		savePreferences();
	}

	/**
	 * Returns the live map itself; changes made through it reach storage only once
	 * setPreferencesMainNodeKey is called with it.
	 */
	public HashMap<String, Object> getPreferencesMainNodeKey() {
		return _preferencesMainNodeKey;
	}
	
	public HashMap<String, Object> getPreferencesFrequencyCapKey() {
		return _preferencesFrequencyCapKey;
	}

	/**
	 * Keeps the given map as the field, writes only its JSON key and commits. A null map clears
	 * the field, and putString with null removes the key, so the next load leaves the map null.
	 * Only JSONException is caught; a map without an "itemIds" list throws from toJSONMainNode
	 * after the field has already been replaced.
	 */
	public void setPreferencesMainNodeKey(HashMap<String, Object> map){
		
		
		try {
			
			_preferencesMainNodeKey = map;
			
			if(map == null){
				_prefEditor.putString(PREFERENCES_MAIN_NODE_KEY, null);
			} else {
				_prefEditor.putString(PREFERENCES_MAIN_NODE_KEY, toJSONMainNode(map));
			}

			
			_prefEditor.commit();
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		
	}
	
	/**
	 * Works like setPreferencesMainNodeKey for the frequency-cap map, which toJSONPreferenceKey
	 * serializes.
	 */
	public void setPreferencesFrequencyCapKey(HashMap<String, Object> map){
		
		try {
			
			_preferencesFrequencyCapKey = map;
			
			if(map == null){
				_prefEditor.putString(PREFERENCES_FREQUENCY_CAP_KEY, null);
			} else {
				_prefEditor.putString(PREFERENCES_FREQUENCY_CAP_KEY, toJSONPreferenceKey(map));
			}

			_prefEditor.commit();
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		
	}
	
	public int getNoobOnline() {
		return _noobOnlineMatches;
	}
	
	public void incrementNoobOnline() {
		
		_noobOnlineMatches++;
		
		savePreferences();
	}
	
	public boolean getMaxPointAchievement() {
		return _maxPointsAchievement;
	}
	
	public void setMaxPointAchievement() {
		
		_maxPointsAchievement = true;
		
		savePreferences();
	}
	
	/**
	 * Inverse of loadPreferencesMainNodeKey: writes "today" plus an "itemIds" array of the three
	 * node fields. "itemIds" must hold an ArrayList of maps; a missing list throws
	 * NullPointerException and a different type fails the unchecked cast. JSONObject.put with a
	 * null value removes that name, so a null "today" is left out and reloads as null.
	 */
	@SuppressWarnings("unchecked")
	public String toJSONMainNode(HashMap<String, Object> map) throws JSONException{
		
		JSONObject obj = new JSONObject();
		
		obj.put("today", map.get("today"));
		
		JSONArray list = new JSONArray();
		
		for(HashMap<String, Object> node : (ArrayList<HashMap<String, Object>>) map.get("itemIds")){
			
			JSONObject item = new JSONObject();
			
			item.put("showSkipAfterSecs", node.get("showSkipAfterSecs"));
			item.put("count", node.get("count"));
			item.put("itemId", node.get("itemId"));
			
			list.put(item);
		}
		
		obj.put("itemIds", list);
		
		return obj.toString();
	}	
	
	/**
	 * Inverse of loadPreferencesFrequencyCapKey, following the same rules as toJSONMainNode but
	 * using "checksum" and "settings".
	 */
	@SuppressWarnings("unchecked")
	public String toJSONPreferenceKey(HashMap<String, Object> map) throws JSONException{
		
		JSONObject obj = new JSONObject();
		
		obj.put("checksum", map.get("checksum"));
		
		JSONArray list = new JSONArray();
		
		for(HashMap<String, Object> node : (ArrayList<HashMap<String, Object>>) map.get("settings")){
			
			JSONObject item = new JSONObject();
			
			item.put("showSkipAfterSecs", node.get("showSkipAfterSecs"));
			item.put("count", node.get("count"));
			item.put("itemId", node.get("itemId"));
			
			list.put(item);
		}
		
		obj.put("settings", list);
		
		return obj.toString();
	}
	
	/**
	 * Writes every scalar field, not only the one that changed, and commits synchronously, so each
	 * setter call costs one full commit. The two JSON maps are not written here; they are saved
	 * only by their own setters.
	 */
	private void savePreferences() {

		// Options
		
		_prefEditor.putBoolean(PREFERENCES_MUSIC, _music);
		_prefEditor.putBoolean(PREFERENCES_EFFECTS, _effects);
		_prefEditor.putString(PREFERENCES_USED_CATEGORIES, _usedCategories);
		_prefEditor.putBoolean(PREFERENCES_NEED_UPDATE, _categories_need_update);

		// Achievements
		
		_prefEditor.putBoolean(PREFERENCES_FIRST_MATCH, _firstMatch);
		_prefEditor.putBoolean(PREFERENCES_FIRST_MATCH_ONLINE, _firstMatchOnline);
		
		_prefEditor.putInt(PREFERENCES_TOTAL_POINTS, _totalPoints);
		_prefEditor.putBoolean(PREFERENCES_10_SUCCESS_MATCH, _10_success_match);
		
		_prefEditor.putBoolean(PREFERENCES_MAX_WORD_LENGTH, _maxWordLength);
		_prefEditor.putBoolean(PREFERENCES_MIN_WORD_LENGTH, _minWordLength);
		_prefEditor.putBoolean(PREFERENCES_LAST_MINUTE, _lastMinute);

		_prefEditor.putInt(PREFERENCES_NUM_MATCH, _numMatches);
		_prefEditor.putInt(PREFERENCES_NUM_MATCH_ONLINE, _numMatchesOnline);
		
		_prefEditor.putInt(PREFERENCES_SUCCESS_MATCH, _successMatches);
		
		_prefEditor.putLong(PREFERENCES_LAST_TIMESTAMP, _lastTimestamp);
		_prefEditor.putInt(PREFERENCES_CONSECUTIVE_MATCHES, _consecutiveMatches);
		_prefEditor.putBoolean(PREFERENCES_CONSECUTIVE_MATCHES_ACHIEVEMENT, _consecutiveMatchesAchievements);

		_prefEditor.putInt(PREFERENCES_NIGHT_MATCHES, _nightMatches);

		_prefEditor.putInt(PREFERENCES_WON_ONLINE, _wonOnline);
		_prefEditor.putInt(PREFERENCES_CONSECUTIVE_WON_ONLINE, _consecutiveWonOnline);
		_prefEditor.putBoolean(PREFERENCES_CONSECUTIVE_WON_ACHIEVEMENT, _consecutiveWonAchievement);
		_prefEditor.putInt(PREFERENCES_CONSECUTIVE_SECOND, _consecutiveSecond);
		_prefEditor.putBoolean(PREFERENCES_CONSECUTIVE_SECOND_ACHIEVEMENT, _consecutiveSecondAchievement);
		
		_prefEditor.putBoolean(PREFERENCES_10_WON_MATCH, _10WonMatch);
		_prefEditor.putBoolean(PREFERENCES_1_VS_1_WON_MATCH, _1vs1WonMatch);
		
		_prefEditor.putBoolean(PREFERENCES_CREDITS, _creditsPress);
		_prefEditor.putBoolean(PREFERENCES_CALROLIN_NAMES, _calrolinNames);
		_prefEditor.putBoolean(PREFERENCES_FANTASY_AWARD, _fantasyAward);
		
		_prefEditor.putInt(PREFERENCES_NOOB_ONLINE, _noobOnlineMatches);
		
		_prefEditor.putBoolean(PREFERENCES_MAX_POINTS_ACHIEVEMENT, _maxPointsAchievement);
		
		// commit writes to storage before returning.
		_prefEditor.commit();
	}
	
	// Preferences options
	
	private final String 		PREFERENCES_NAME = "NCC2Preferences";
	
	private final String		PREFERENCES_MUSIC = "NCC2Music";
	private final String		PREFERENCES_EFFECTS = "NCC2Effects";
	private final String		PREFERENCES_USED_CATEGORIES = "NCC2UsedCategories";
	private final String		PREFERENCES_NEED_UPDATE = "NCC2NeedUpdate";
	
	private final String		PREFERENCES_FIRST_MATCH = "NCC2FirstMatch";
	private final String		PREFERENCES_FIRST_MATCH_ONLINE = "NCC2FirstMatchOnline";
	private final String		PREFERENCES_TOTAL_POINTS = "NCC2TotalPoints";
	private final String		PREFERENCES_10_SUCCESS_MATCH = "NCC210SuccessMatch";
	
	private final String		PREFERENCES_MAX_WORD_LENGTH = "NCC2MaxWordLength";
	private final String		PREFERENCES_MIN_WORD_LENGTH = "NCC2MinWordLength";
	private final String		PREFERENCES_LAST_MINUTE = "NCC2LastMinute";
	private final String		PREFERENCES_NUM_MATCH = "NCC2NumMatch";
	private final String		PREFERENCES_NUM_MATCH_ONLINE = "NCC2NumMatchOnline";
	private final String		PREFERENCES_SUCCESS_MATCH = "NCC2SuccessMatch";

	private final String		PREFERENCES_CONSECUTIVE_MATCHES = "NCC2ConsecutiveMatches";
	private final String		PREFERENCES_LAST_TIMESTAMP = "NCC2LastTimestamp";
	private final String		PREFERENCES_CONSECUTIVE_MATCHES_ACHIEVEMENT = "NCC2ConsecutiveMatchesAchievement";
	
	private final String		PREFERENCES_NIGHT_MATCHES = "NCC2NightMatches";

	private final String		PREFERENCES_WON_ONLINE = "NCC2WonOnline";
	
	private final String		PREFERENCES_CONSECUTIVE_WON_ONLINE = "NCC2ConsecutiveWonOnline";
	private final String		PREFERENCES_CONSECUTIVE_WON_ACHIEVEMENT = "NCC2ConsecutiveWonAchievement";
	
	private final String		PREFERENCES_CONSECUTIVE_SECOND = "NCC2ConsecutiveSecond";
	private final String		PREFERENCES_CONSECUTIVE_SECOND_ACHIEVEMENT = "NCC2ConsecutiveSecondAchievement";

	private final String		PREFERENCES_1_VS_1_WON_MATCH = "NCC21VS1WonMatch";
	private final String		PREFERENCES_10_WON_MATCH = "NCC210WonMatch";

	private final String		PREFERENCES_CREDITS = "NCC2CreditsMatch";
	/**
	 * The stored key text differs from the field name; the text must stay as it is for existing
	 * data to load.
	 */
	private final String		PREFERENCES_CALROLIN_NAMES = "NCC2BitdromeNames";

	private final String		PREFERENCES_FANTASY_AWARD = "NCC2FantasyAward";
	
	private final String		PREFERENCES_NOOB_ONLINE = "NCC2NoobOnline";
	
	private final String		PREFERENCES_MAX_POINTS_ACHIEVEMENT = "NCC2MaxPointsAchievement";

	/**
	 * These two keys hold the JSON text of the two maps and do not use the NCC2 prefix the other
	 * keys use.
	 */
	private final String		PREFERENCES_MAIN_NODE_KEY = "PreferencesMainNodeKey";
	private final String		PREFERENCES_FREQUENCY_CAP_KEY = "PreferencesFrequencyCapKey";
}
