/*
 * Walks the user through an optional dictionary update. onEntranceEnd shows an alert asking
 * whether to update, and hideAlertEnd runs once an alert has finished hiding and picks the next
 * step. Declining goes straight to HomeView, while accepting opens a WordsDefinitionsUpdaterAlert
 * whose callbacks report the outcome. Success shows a closing alert that also goes home once
 * hidden; failure or abort go home at once. Back presses act on whichever alert is showing,
 * checked in a fixed order.
 */
package com.calrolin.ncc2;

import android.content.Context;

import com.calrolin.ncc2.updater.WordsDefinitionsUpdaterAlert;
import com.calrolin.ncc2.updater.WordsDefinitionsUpdaterAlertCallback;
import com.calrolin.ncc2.utils.AlertCallbackInterface;
import com.calrolin.ncc2.utils.AlertViewButtonInterface;
import com.calrolin.ncc2.utils.AlertViewCustom;

public class CategoriesUpdateView extends CustomLayout implements AlertViewButtonInterface, AlertCallbackInterface, WordsDefinitionsUpdaterAlertCallback
{
	private AlertViewCustom needUpdateAlert;
	private AlertViewCustom updateSuccessAlert;
	private WordsDefinitionsUpdaterAlert wordsDefinitionUpdateAlert;
	
	/**
	 * Only the accept button sets this; hideAlertEnd reads it to choose between the updater and
	 * HomeView.
	 */
	private boolean updateStarted = false;
	
	public CategoriesUpdateView(Context context) 
	{
		super(context);
	}

	@Override
	public void onEntranceEnd() 
	{
		needUpdateAlert = new AlertViewCustom(getContext(), CategoriesUpdateView.this, "Aggiornamento!!", "E' disponibile l'aggiornamento del dizionario delle definizioni!\n vuoi aggiornare adesso?", new String[]{"no, non ora", "si"}, 380, this, false);
		// Registering this view as callback is what makes hideAlertEnd run after hide(); without
		// it the flow would stop at this alert.
		needUpdateAlert.setAlertCallback(CategoriesUpdateView.this);
		needUpdateAlert.show();
		
	}
	
	@Override
	public void performBack() 
	{
		// The updater alert is checked first, and back asks it to abort rather than hiding it.
		if(wordsDefinitionUpdateAlert != null && wordsDefinitionUpdateAlert.isAlertShown())
		{
			wordsDefinitionUpdateAlert.setUpdateAborted();
		}
		else if(needUpdateAlert != null && needUpdateAlert.isAlertShown())
		{
			needUpdateAlert.hide();
		}
		else if(updateSuccessAlert != null && updateSuccessAlert.isAlertShown())
		{
			updateSuccessAlert.hide();
		}
	}
	
	@Override
	public void onAlertButtonClick(AlertViewCustom alert, int buttonIndex) 
	{
		if(alert == needUpdateAlert)
		{
			// Index 1 is the second label. It must be recorded before hide() so that hideAlertEnd
			// sees it.
			if(buttonIndex == 1)
			{
				updateStarted = true;
			}
			needUpdateAlert.hide();
		}
		else if(alert == updateSuccessAlert )
		{ 
			if(buttonIndex == 0)
			{
				if(updateSuccessAlert != null && updateSuccessAlert.isAlertShown())
				{
					updateSuccessAlert.hide();
				}
			}
		}
	}

	@Override
	public void hideAlertEnd(AlertViewCustom alert) 
	{
		if(alert == needUpdateAlert)
		{
			if(!updateStarted)
			{
				goHomeView();
			}
			else
			{
				wordsDefinitionUpdateAlert = new WordsDefinitionsUpdaterAlert(getContext(), CategoriesUpdateView.this, this);
				wordsDefinitionUpdateAlert.show();
			}
		}
		else if(alert == updateSuccessAlert)
		{
			goHomeView(); 
		}
	}
	
	private void goHomeView()
	{
		HomeView home = new HomeView(CategoriesUpdateView.this.getContext());
		getViewGroupManager().presentViewGroup(home); 
	}

	@Override
	public void onUpdateSuccessfully(WordsDefinitionsUpdaterAlert sender) 
	{
		updateSuccessAlert = new AlertViewCustom(getContext(), this, "Fatto!", "Il dizionario è stato aggiornato! Buon divertimento con NCC2 online!", new String[]{"chiudi"}, 300, this, false);
		updateSuccessAlert.setAlertCallback(CategoriesUpdateView.this);
		updateSuccessAlert.show();
		
	}


	@Override
	public void onUpdateFailed(WordsDefinitionsUpdaterAlert sender) 
	{
		goHomeView();
		
	}

	@Override
	public void onUpdateAborted(WordsDefinitionsUpdaterAlert sender) 
	{
		goHomeView();
	}
}
