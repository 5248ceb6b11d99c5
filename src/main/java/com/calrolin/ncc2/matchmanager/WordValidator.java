package com.calrolin.ncc2.matchmanager;

import android.content.Context;

import com.calrolin.ncc2.utils.AchievementsManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.StringCharacterIterator;
import java.util.Arrays;

public class WordValidator {
	
	public static String formatInput(String _input) {
		
		String s = _input.trim().toLowerCase();
		
		char[] formattedString1 = new char[s.length()+100];
		char[] formattedString2 = new char[s.length()+100];
		char c;
		
		int j = 0;
		
		StringCharacterIterator stringIterator = new StringCharacterIterator(s);
		
		for(int i = 0; i < stringIterator.getEndIndex(); i++) {
			
			stringIterator.setIndex(i);
			c = stringIterator.current();
			
			if(c>=224 && c<=225) {
				
				//à->a'
				
				formattedString1[j] = 'a';
				j++;
				formattedString1[j] = '\'';
				
			} else if(c>=232 && c<=233) {
				
				//è->e'
				
				formattedString1[j] = 'e';
				j++;
				formattedString1[j] = '\'';
				
			} else if(c>=236 && c<=237) {
				
				//ì->i'
				
				formattedString1[j] = 'i';
				j++;
				formattedString1[j] = '\'';
				
			} else if(c>=242 && c<=243) {
				
				//ò->o'
				
				formattedString1[j] = 'o';
				j++;
				formattedString1[j] = '\'';
				
			} else if(c>=249 && c<=250) {
				
				//ù->u'
				
				formattedString1[j] = 'u';
				j++;
				formattedString1[j] = '\'';
				
			} else {
				
				formattedString1[j] = c;
			}
			
			j++;
		}
		
		int l = (new String(formattedString1)).trim().length();
		
		// replace all '-' with a space
		for(int i = 0; i < l; i++) {
			if(formattedString1[i] == '-')
				formattedString1[i] = ' ';
		}
		
		// remove all double spaces and more than double
		j = 0;
		
		for(int i = 0; i < l; i++) {
			
			if(formattedString1[i] == ' ') {
				
				formattedString2[j] = formattedString1[i];
				
				while(formattedString1[i] == ' ') i++;
				
				i--;
				
			} else {
				
				formattedString2[j] = formattedString1[i];
			}
			
			j++;
		}
		
		j = 0;
		
		Arrays.fill(formattedString1, '\u0000');
		
		l = (new String(formattedString2)).trim().length();
		
		for(int i = 0; i < l; i++) {
			
			formattedString1[j] = formattedString2[i];
			
			if(formattedString2[i] == '\'' && formattedString2[i+1] != ' ' && formattedString2[i+1] != '\u0000') {
				j++;
				formattedString1[j] = ' ';
			}
			
			j++;
		}
		
		return new String(formattedString1);
	}
	
	public static boolean isCorrectWord(Context context, String input, String letter, Category category) {
		
		String wordToCheck = input;
		String formattedInput = "";
		String filePath = "words_definitions/";
		InputStream is;
		String readedWord;
		
		boolean result = false;
		
		if(wordToCheck.length()!=0) {
			
			formattedInput = formatInput(wordToCheck);
			
			if(formattedInput.charAt(0)!=letter.toLowerCase().charAt(0)) {
				return false;
			}
			
			filePath += category.getDictionaryPrefix() + "/";

			if(!category.isDictionarySplitted()) {
				filePath += category.getDictionaryPrefix() + ".txt";
			} else {
				filePath += category.getDictionaryPrefix() + "_" + letter.toUpperCase() + ".txt";
			}
			
			try {
                is = new FileInputStream(new File(context.getFilesDir(), filePath));
                StringBuffer buffer = new StringBuffer();
                
                while(is.available()>0) {
                	buffer.delete(0, buffer.length());
                	int readedChar;
                	while ((readedChar = is.read()) != -1 && readedChar != 10) {
                		buffer.append((char) readedChar);
                	}
                	readedWord = new String(buffer);
                	if(readedWord.trim().equalsIgnoreCase(formattedInput.trim())) {
                		result = true;
                		break;
                	}
                }
                
                is.close();
                
                if(result)
                	AchievementsManager.getInstance().onCorrectWordInsert(formattedInput);
                
			} catch(IOException ioe) {
				return false;
			}
		} else {
			return false;
		}
		
		return result;
	}
}
