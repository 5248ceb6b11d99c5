/*
 * Gives an empty body for every WordsDefinitionsUpdaterEventListener method, so a listener can
 * extend it and override only the events it handles, as WordUpdaterThread does.
 */
package com.calrolin.ncc2.updater;

public class WordsDefinitionsUpdaterEventAdapter implements WordsDefinitionsUpdaterEventListener {

	/**
	 * An event that a subclass does not override is ignored without any effect.
	 */
	@Override
	public void connectionEstablished(WordsDefinitionsUpdater updater) {
		
	}

	@Override
	public void connectionFailed(WordsDefinitionsUpdater updater) {
		
	}

	@Override
	public void connectionClosed(WordsDefinitionsUpdater updater) {
		
	}

	@Override
	public void requestDidFail(WordsDefinitionsUpdater updater, Error e) {
		
	}

	@Override
	public void categoriesNeedToUpdate(WordsDefinitionsUpdater updater) {
		
	}

	@Override
	public void categoriesUpToDate(WordsDefinitionsUpdater updater) {
		
	}
	
	@Override
	public void updateInfos(WordsDefinitionsUpdater updater, String[] filesToAdd, String[] filesToDelete, String[] filesToUpdate) {
		
	}
	
	@Override
	public void updateActionTaskSuccessfullyPerformed(WordsDefinitionsUpdater updater) {
		
	}
	
	@Override
	public void updateActionTaskFailed(WordsDefinitionsUpdater updater) {
		
	}
}
