package com.calrolin.ncc2.utils;

/**
 * For owners that must know when an alert's hide animation has ended.
 */
public interface AlertCallbackInterface {
	
	/**\brief Callback that is called when the AlertView have ended its hide animation.
	 * 
	 * @param alert @type AlertViewCustom
	 * 	A reference to the current AlertView
	 */
	public void hideAlertEnd(AlertViewCustom alert);		
}
