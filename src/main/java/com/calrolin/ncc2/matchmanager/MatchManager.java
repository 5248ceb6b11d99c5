/*
 * Keeps the settings and state of one match in a single shared instance: mode, difficulty and
 * letter count (undefined until set), selected categories drawn from a fixed catalogue, online
 * players, the results store and the letters. createInstance must run once with the MainActivity
 * before getInstance returns anything but null. Category selection looks ids up in allCategories
 * ignoring case and, by default, mirrors each change into the activity's preference manager.
 * multiplayerStart and removePlayerFromMatch read and edit the onlinePlayers list.
 */
package com.calrolin.ncc2.matchmanager;

import android.content.Context;

import com.calrolin.bdarenaconnector.data.BDArenaPlayerData;
import com.calrolin.ncc2.MainActivity;
import com.calrolin.ncc2lite.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.TreeSet;

public class MatchManager {
	
	private static MatchManager instance = null;
	/**
	 * Sentinel for mode, difficulty and letters before they are chosen, and the result of
	 * multiplayerStart when there are no players.
	 */
	public final static int undefined = -1;
    public final static int NUMBER_OF_SECS_NORMAL = 15;
    public final static int NUMBER_OF_SECS_HARD = 6;
    public final static int NUMBER_OF_SECS_IMPOSSIBLE = 3;
	
	public final class GameMode {
		public static final int multi_online = 2;
		public static final int single = 1;
	}
	
	public final class GameLetters {
		public static final int letter_1 = 1;
		public static final int letter_3 = 3;
		public static final int letter_5 = 5;
		public static final int letter_10 = 10;
	}
	
	public final class GameDifficulty {
		public static final int normal = 1;
		public static final int hard = 2;
		public static final int impossible = 3;
	}
	
	/**
	 * Cast to MainActivity whenever preferences are updated, so it must be that activity.
	 */
	private Context _context;
	
	public int mode;
	public int difficulty;
	public int letters;
	
	public ArrayList<Category> matchCategories;
	public ArrayList<Category> allCategories;
	public ArrayList<BDArenaPlayerData> onlinePlayers;
	public ResultsManager resultsManager;
	/**
	 * Left null by the constructor. LetterContainer reads it directly, so it must be filled first.
	 */
	public ArrayList<String> matchLetters;
	
	public int localAuid;
	public int matchId;
	public int maxPlayers;
	
	public boolean categoryOnMemory = false;
	
	private MatchManager() {}
	
	private MatchManager(Context context) {
		_context = context;
		
		if(instance==null) {
			instance = this;
		}

		mode = undefined;
		difficulty = undefined;
		letters = undefined;
		matchCategories = new ArrayList<Category>();
		allCategories = new ArrayList<Category>();
		onlinePlayers = new ArrayList<BDArenaPlayerData>();
		resultsManager = new ResultsManager();
		
		// Fills allCategories so that lookups by id work as soon as the instance exists;
		// matchCategories starts empty.
		initCategories();
	}
	
	public static MatchManager getInstance() {
		return instance;
	}
	
	public static MatchManager createInstance(Context _context) {
		
		// Later calls return the existing instance and ignore their context argument.
		if(instance==null) {
			instance = new MatchManager(_context);
		}
		return instance;
	}
	
	/**
	 * Adds each saved id in the TreeSet's sorted order, so matchCategories follows that order, and
	 * unknown ids are skipped. The default updatePreferences of true means each added id is
	 * written back through addUsedCategory.
	 */
	public void loadPreferredCategories(TreeSet<String> _savedCategories) {
		
		Iterator<String> iter = _savedCategories.iterator();
		
		String tmpID = "";
		
		while(iter.hasNext()) {
			
			tmpID = iter.next();
			addCategoryToMatch(tmpID);
		}
	}
	
	public boolean containsCategory(String id) {
		
		for(Category cat : matchCategories) {
			
			if(cat.getId().equalsIgnoreCase(id))
				return true;
		}
		
		return false;
	}
	
	public boolean categoryExists(String id) {
		
		for(Category cat : allCategories) {
			
			if(cat.getId().equalsIgnoreCase(id))
				return true;
		}
		
		return false;
	}
	
	/**
	 * Searches only the selected categories, so a valid id that is not in the match gives null.
	 */
	public Category getCategory(String id) {
		
		Category cat = null;
		
		for(Iterator<Category> iterator = matchCategories.iterator(); iterator.hasNext();) {
			
			cat = iterator.next();
			
			if(cat.getId().equalsIgnoreCase(id)) {
				return cat;
			}
		}
		
		return null;
	}
	
	public void addCategoryToMatch(String id) {
		addCategoryToMatch(id, true);
	}
	
	public void addCategoryToMatch(String id, boolean updatePreferences) {
		
		Category selectedCategory = null;
		
		for(Category cat : allCategories) {
			
			if(cat.getId().equalsIgnoreCase(id)) {
				selectedCategory = cat;
				break;
			}
		}
		
		// contains uses Category.equals, so an id already selected under any letter case is not
		// added twice. Preferences are touched only when the list actually changes, and they
		// receive the caller's spelling of the id, not the category's own id.
		if(selectedCategory != null && !matchCategories.contains(selectedCategory)) {
			
			matchCategories.add(selectedCategory);
			
			if(updatePreferences) 
				((MainActivity)_context).prefManager.addUsedCategory(id);
		}
	}
	
	public void removeCategoryFromMatch(String id) {
		removeCategoryFromMatch(id, true);
	}
	
	public void removeCategoryFromMatch(String id, boolean updatePreferences) {
		
		Category selectedCategory = null;
		
		for(Category cat : allCategories) {
			
			if(cat.getId().equalsIgnoreCase(id)) {
				selectedCategory = cat;
				break;
			}
		}
		
		// remove also uses Category.equals, dropping the selected entry whose id matches ignoring
		// case.
		if(selectedCategory != null && matchCategories.contains(selectedCategory)) {
			
			matchCategories.remove(selectedCategory);
			
			if(updatePreferences) 
				((MainActivity)_context).prefManager.removeUsedCategory(id);
		}
	}
	
	public int multiplayerStart() {
		
		// 0 marks that no minimum has been found yet.
		int minAuid = 0;
		
		if(onlinePlayers==null || onlinePlayers.size()<=0)
			return undefined;
		else {
			
			for(int i = 0; i < onlinePlayers.size(); i++) {
				
				// Keeps the smallest auid. For auids 7, 3, 9 the value goes 7, 3, 3, and 3 is
				// returned. An auid of 0 reads as unset, so for 0, 5 the result is 5.
				if(onlinePlayers.get(i).getAuid()<minAuid || minAuid==0) {
					minAuid = onlinePlayers.get(i).getAuid();
				}
			}
		}
		
		return minAuid;
	}
	
	/**
	 * Edits only onlinePlayers; per-player results are removed separately through
	 * ResultsManager.removePlayerResults.
	 */
	public void removePlayerFromMatch(int auid) {
		
		for(int i = 0; i < onlinePlayers.size(); i++) {
			if(onlinePlayers.get(i).getAuid()==auid) {
				onlinePlayers.remove(i);
			}
		}
	}
	
	/**
	 * The id is matched against saved preferences. The dictionary prefix names the folder under
	 * words_definitions in the files dir (the assets' copy that the updater keeps current) that
	 * the word checker reads, which is why "citta" maps to "comuni". All are split, so each letter
	 * has its own prefix_LETTER.txt file.
	 */
	private void initCategories() {
		
		// Arguments follow the Category constructor: id, dictionary prefix, split flag, display
		// name, description, drawable. Lookups by id stop at the first case-insensitive match, so
		// ids here must differ ignoring case.
		allCategories.add(new Category("nomi", "nomi", true, "Nomi", "propri italiani", R.drawable.nomi));
		allCategories.add(new Category("cose", "cose", true, "Cose", "", R.drawable.cose));
		allCategories.add(new Category("animali", "animali", true, "Animali", "", R.drawable.animali));
		allCategories.add(new Category("citta", "comuni", true, "Comuni", "d'Italia", R.drawable.comuni));
		allCategories.add(new Category("cantanti", "cantanti_e_gruppi", true, "Cantanti e gruppi", "italiani (cognome)", R.drawable.cantanti));
		allCategories.add(new Category("stati", "stati", true, "Stati", "del mondo", R.drawable.stati));
		allCategories.add(new Category("mestieri", "mestieri", true, "Mestieri", "", R.drawable.mestieri));
		allCategories.add(new Category("frutta", "frutta", true, "Frutta e verdura", "", R.drawable.frutta));
		allCategories.add(new Category("fiori", "fiori_piante", true, "Fiori e piante", "", R.drawable.fiori));
		allCategories.add(new Category("colori", "colori", true, "Colori", "", R.drawable.colori));
		allCategories.add(new Category("capitali", "capitali", true, "Capitali", "del mondo", R.drawable.capitali));
		allCategories.add(new Category("calciatori", "calciatori", true, "Calciatori", "italiani (cognome)", R.drawable.calciatori));
		allCategories.add(new Category("sport", "sport", true, "Sport", "", R.drawable.sport));
		allCategories.add(new Category("attori", "attori", true, "Attori", "famosi (cognome)", R.drawable.attori));
		allCategories.add(new Category("serie_tv", "serie_tv", true, "Serie TV", "", R.drawable.serie));
		allCategories.add(new Category("strumenti_musicali", "strumenti_musicali", true, "Strumenti musicali", "", R.drawable.strumenti));
		allCategories.add(new Category("cartoni_animati", "cartoni_animati", true, "Cartoni animati", "", R.drawable.cartoni));
	}
}
