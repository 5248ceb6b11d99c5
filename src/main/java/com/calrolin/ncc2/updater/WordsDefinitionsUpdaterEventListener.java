/*
 * Events that WordsDefinitionsUpdater sends to listeners registered through addEventListener:
 * connection outcomes, request errors, update status, file lists and the result of each file
 * action.
 */
package com.calrolin.ncc2.updater;

public interface WordsDefinitionsUpdaterEventListener {
	public void connectionEstablished(WordsDefinitionsUpdater updater);
	public void connectionFailed(WordsDefinitionsUpdater updater);
	public void connectionClosed(WordsDefinitionsUpdater updater);
	public void requestDidFail(WordsDefinitionsUpdater updater, Error e);
	public void categoriesNeedToUpdate(WordsDefinitionsUpdater updater);
	public void categoriesUpToDate(WordsDefinitionsUpdater updater);
	/**
	 * The order here is add, delete, update, while the alert processes add, update, delete.
	 */
	public void updateInfos(WordsDefinitionsUpdater updater, String[] filesToAdd, String[] filesToDelete, String[] filesToUpdate);
	public void updateActionTaskSuccessfullyPerformed(WordsDefinitionsUpdater updater);
	public void updateActionTaskFailed(WordsDefinitionsUpdater updater);
}
