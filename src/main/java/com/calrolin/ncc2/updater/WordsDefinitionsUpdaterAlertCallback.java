/*
 * Receives the one outcome the alert reports after hiding: success, abort or failure.
 */
package com.calrolin.ncc2.updater;

public interface WordsDefinitionsUpdaterAlertCallback {
	public void onUpdateSuccessfully(WordsDefinitionsUpdaterAlert alert);
	public void onUpdateAborted(WordsDefinitionsUpdaterAlert alert);
	public void onUpdateFailed(WordsDefinitionsUpdaterAlert alert);
}
