/*
 * Builds the outgoing JSON strings for the match actions: letters placed at a cell, a word judged
 * good or wrong together with its category, and match termination. Each method fills a fresh
 * PlayerMessage and returns its serialised text.
 */
package com.calrolin.ncc2.onlinemodules;

import com.calrolin.ncc2.matchmanager.Category;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlayerMessageCreator {
	public static String SEND_LETTER_MESSAGE_METHOD = "SET_HOLE_AND_LETTERS";
	public static String SEND_TERMINATE_MATCH_METHOD = "TERMINATE_MATCH";
	public static String SEND_GOOD_WORD_METHOD = "SET_GOOD_WORD";
	public static String SEND_WRONG_WORD_METHOD = "SET_WRONG_WORD";
	
	public static String createSendLetterMessage(String sequence, int positionX, int positionY){
		PlayerMessage sendLetterMessage = new PlayerMessage();
		sendLetterMessage.setMethodName(SEND_LETTER_MESSAGE_METHOD);
		// The location is a plain string, not a JSON array: x 3 and y 7 give "{3, 7}". The
		// sequence below becomes one string per char, so "CAT" yields ["C","A","T"].
		sendLetterMessage.putParamToMessage("location", "{"+positionX+", "+positionY+"}");
		JSONArray sequenceLetters = new JSONArray();
		char[] chars = sequence.toCharArray();
		for(int i=0; i<sequence.length(); i++){			
			sequenceLetters.put(new String(chars, i, 1));
		}
		sendLetterMessage.putParamToMessage("sequence", sequenceLetters);
		return sendLetterMessage.getJSONString();
	}
	
	public static String createSendResultsMessage(boolean good, Category category, String word, String letter){
		PlayerMessage sendWordMessage = new PlayerMessage();
		if(good){
			sendWordMessage.setMethodName(SEND_GOOD_WORD_METHOD);
		}
		else{
			sendWordMessage.setMethodName(SEND_WRONG_WORD_METHOD);
		}
		JSONObject categoryObject = new JSONObject();
		// If a put throws, the category object keeps the fields added before it and is still sent.
		try {
			categoryObject.put("name_id", category.getId());
			categoryObject.put("dictionaryPrefix", category.getDictionaryPrefix());
			categoryObject.put("dictionaryIsSplitted", category.isDictionarySplitted());
			categoryObject.put("nameLabel", category.getName());
		} catch (JSONException e) {}
		sendWordMessage.putParamToMessage("category", categoryObject);
		sendWordMessage.putParamToMessage("word", word);
		sendWordMessage.putParamToMessage("letter", letter);
		return sendWordMessage.getJSONString();
	}

	public static String createSendTerminateMatchMessage(){
		PlayerMessage sendTerminateMatch = new PlayerMessage();
		sendTerminateMatch.setMethodName(SEND_TERMINATE_MATCH_METHOD);
		// Carries only the method name and an empty params object.
		return sendTerminateMatch.getJSONString();
	}			
}
