/*
 * Handles a tap on a table entry. Tapping a table already joined unregisters from it. Otherwise
 * the table's required categories are checked against MatchManager, and then the user is either
 * registered directly or asked to swap from the table held now. The parent must be a TablesView,
 * since every path casts to it; the registration flags and the alert-showing flag live there and
 * are shared with its other callers.
 */
package com.calrolin.ncc2.online;

import android.view.View;

import com.calrolin.bdarenaconnector.data.BDArenaTableData;
import com.calrolin.ncc2.CustomLayout;
import com.calrolin.ncc2.matchmanager.MatchManager;
import com.calrolin.ncc2.utils.AlertViewButtonInterface;
import com.calrolin.ncc2.utils.AlertViewCustom;

import org.json.JSONArray;
import org.json.JSONObject;

public class RegisterTableListener implements View.OnClickListener , AlertViewButtonInterface{
	private BDArenaTableData table;
	private CustomLayout parent;
	private BDArenaTableData registeredTable;
	private String registeredTableId;
	private AlertViewCustom alreadyRegisteredAlert;
	
	
	public RegisterTableListener(CustomLayout view, BDArenaTableData table){
		this.table = table;
		this.parent = view;
	}
	

	@Override
	public void onClick(View v) {
		if(table.isAlreadyRegistered()){
			((TablesView)parent).unregisterFromTable(table.getTableID(), true);
		}
		else{
			//check if the user is allowed to play to the table
			try{
				// The table params must be JSON with a categories array. A missing key, bad JSON
				// or a non-string entry throws and lands in the catch below, which shows the same
				// alert. An empty array passes.
				JSONArray categoriesArray = new JSONObject(table.getParams()).getJSONArray("categories");
				for(int i=0; i<categoriesArray.length(); i++){
					String category_id = (String)categoriesArray.get(i);
					if(!MatchManager.getInstance().categoryExists(category_id)){
						showNotAllowedToPlayAlert();
						return;
					}
				}
			}
			catch(Exception e){
				showNotAllowedToPlayAlert();
				return;
			}
			
			
			registeredTable = ((TablesView)parent).getRegisteredTable();
			registeredTableId = ((TablesView)parent).getRegisteredTableId();
			if( registeredTable != null ){ // Alert, sono già registrato a un tavolo
				showAlreadyRegisteredAlert(table, registeredTable);
			}
			else{
				// A known id without a table object leaves the click with no effect.
				if( registeredTableId == null){ // OK, posso registrarmi subito senza toccare la lista
					((TablesView)parent).registerToTable(table.getTableID(),true);
				}
			}
		}
	}
	
	public void showAlreadyRegisteredAlert(BDArenaTableData table, BDArenaTableData registeredTable){
		// Skipped while a register or unregister is running or another swap alert is open, so a
		// double tap yields only one dialog.
		if(!((TablesView)parent).registeringToTable && !((TablesView)parent).unregisteringToTable && !((TablesView)parent).getShowingAlreadyRegistered()){
			((TablesView)parent).setShowingAlreadyRegistered(true);
			alreadyRegisteredAlert = new AlertViewCustom(parent.getContext(),parent,"attenzione","Sei già registrato al tavolo "+registeredTable.getSymbolicName()+". Vuoi cancellarti da questo e registrarti al tavolo "+table.getSymbolicName()+"?",new String[]{"si","no"},450,this,false);
			alreadyRegisteredAlert.show();
		}
	}

	public void showNotAllowedToPlayAlert() {
		AlertViewCustom alert = new AlertViewCustom(parent.getContext(), parent, "Aggiornamento!!", "Per giocare a questo tavolo devi aggiornare l'applicazione all'ultima versione!", 
				new String[] { "ok"}, 300, null, false);	
		alert.show();
	}
	
	
	@Override
	public void onAlertButtonClick(AlertViewCustom alert,int index) {
		alreadyRegisteredAlert.hide();
		// Index 0 is the first button, the yes choice. Any other button, or a different alert,
		// only clears the remembered table.
		if(alert == alreadyRegisteredAlert && index == 0){
			//non dobbiamo aggiornare la lista quindi passiamo false
			((TablesView)parent).unregisterFromTable(registeredTable.getTableID(),false);
			((TablesView)parent).registerToTable(table.getTableID(), false);
		}
		else{
			registeredTable = null;
		}
		((TablesView)parent).setShowingAlreadyRegistered(false);
	}

}
