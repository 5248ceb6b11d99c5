package com.calrolin.ncc2.utils;

/**
 * Gets the zero-based button index. The alert is not hidden for the caller; the implementation
 * must do it.
 */
public interface AlertViewButtonInterface {
	
	
	/**
	 * Notify to the caller the index of the touched button
	 * @param alert @type AlertViewCustom
	 * 	The current AlertView 
	 * @param optionIndex @type Int
	 * 	The index of the button touched (index of the array which starts from 0)
	 */
	public void onAlertButtonClick(AlertViewCustom alert, int optionIndex);
}
