/*
 * Stores each player's correct and wrong words in two maps keyed by player id, plus one saved time
 * in seconds. createResultsStore must register the players first, since addWordResult drops
 * results for ids that have no list.
 */
package com.calrolin.ncc2.matchmanager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeMap;

public class ResultsManager {

	public static class WordResult {
		
		public WordResult(String _word, String _letter, Category _category) {
			word = _word;
			letter = _letter;
			category = _category;
		}
		
		public String word;
		public String letter;
		public Category category;
	}
	
	private TreeMap<Integer, ArrayList<WordResult>> correctWords = new TreeMap<Integer, ArrayList<WordResult>>();
	private TreeMap<Integer, ArrayList<WordResult>> wrongWords = new TreeMap<Integer, ArrayList<WordResult>>();
	private int savedTime;
	
	/**
	 * Key for the local player, distinct from MatchManager.undefined (-1).
	 */
	public static final int localUser = -2;
	
	/**
	 * Clears both maps but leaves savedTime unchanged.
	 */
	public void resetResults() {
		correctWords.clear();
		wrongWords.clear();
	}
	
	public void createResultsStore(Set<Integer> users) {
		
		resetResults();
		
		Iterator<Integer> iter = users.iterator();
		
		Integer user;
		
		while(iter.hasNext()) {
			
			user = iter.next();
			
			correctWords.put(user, new ArrayList<WordResult>());
			wrongWords.put(user, new ArrayList<WordResult>());
		}
	}
	
	public void removePlayerResults(Integer user) {
		
		correctWords.remove(user);
		wrongWords.remove(user);
	}
	
	public void addWordResult(Integer user, WordResult res, boolean isCorrect) {
		
		ArrayList<WordResult> words = null;
		
		if(isCorrect) {
			words = correctWords.get(user);
		} else {
			words = wrongWords.get(user);
		}
		
		// A result for a user with no list, whether removed by removePlayerResults or never
		// registered, is dropped without error.
		if(words!=null) words.add(res);
	}
	
	public ArrayList<WordResult> getCorrectWordResults(Integer user) {
		// Returns the stored list itself, so changes made by the caller show here. Returns null
		// for an unknown user.
		return correctWords.get(user);
	}
	
	public ArrayList<WordResult> getWrongWordResults(Integer user) {
		return wrongWords.get(user);
	}
	
	public int getSavedTime() {
		return savedTime;
	}
	
	public void setSavedTime(int seconds) {
		savedTime = seconds;
	}
}
