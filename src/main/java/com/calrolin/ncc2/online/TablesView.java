/*
 * Shows the online arena's table list, lets the player filter it by seat count and register at a
 * table, and hands off to the match screen when a match begins. Both constructors register an
 * Observer with the shared connector singleton and then build the layout. If no connection was
 * passed in, onEntranceEnd connects behind a loading alert, and the connection event starts
 * polling. Polling is driven by replies: a Timer requests the list once after one second, and each
 * received list is filtered into row maps for the ListView before the next one-shot Timer is
 * scheduled. performBack and the match-start handler both stop the timer and remove the observer
 * before presenting another screen.
 */
package com.calrolin.ncc2.online;

import android.content.Context;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.calrolin.bdarenaconnector.BDArenaConnector;
import com.calrolin.bdarenaconnector.core.BDArenaConnectorAdapter;
import com.calrolin.bdarenaconnector.core.BDArenaPlayConnector;
import com.calrolin.bdarenaconnector.data.BDArenaMatchData;
import com.calrolin.bdarenaconnector.data.BDArenaPlayerData;
import com.calrolin.bdarenaconnector.data.BDArenaTableData;
import com.calrolin.bdarenaconnector.exception.BDArenaError;
import com.calrolin.ncc2.CustomLayout;
import com.calrolin.ncc2.HomeView;
import com.calrolin.ncc2.MainActivity;
import com.calrolin.ncc2.SinglePlayer.HoleView;
import com.calrolin.ncc2.matchmanager.Category;
import com.calrolin.ncc2.matchmanager.MatchManager;
import com.calrolin.ncc2.onlinemodules.TableFilterButton;
import com.calrolin.ncc2.resultsmodules.CustomSimpleAdapter;
import com.calrolin.ncc2.ui.utils.ImageFetcher;
import com.calrolin.ncc2.utils.AlertCallbackInterface;
import com.calrolin.ncc2.utils.AlertViewButtonInterface;
import com.calrolin.ncc2.utils.AlertViewCustom;
import com.calrolin.ncc2lite.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own row binder, filter-button click listener and alert button and hide callback, so
 * all those events land in the methods below.
 */
public class TablesView extends CustomLayout implements SimpleAdapter.ViewBinder,View.OnClickListener,AlertViewButtonInterface,AlertCallbackInterface {

	/**
	 * Row maps backing the list adapter; the adapter is built on this very list, so reloads clear
	 * and refill it in place.
	 */
	private ArrayList<HashMap<String,Object>> arrayMapTables = new ArrayList<HashMap<String,Object>>();
	
	/**
	 * currentListTables holds the last list received from the server and is null until the first
	 * one arrives; filteredListTables is the subset that passes the selected filter.
	 */
	private ArrayList<BDArenaTableData> currentListTables,filteredListTables;
	
	/**
	 * filter_selected is one of "all", "2", "3", "5", "10" or "super"; it is set only by onClick
	 * and matched case-insensitively in filteringTablesAndReload.
	 */
	private String filter_selected = "all",nickname = "";
	
	private ListView tablesList;
	private CustomLayout viewContainer,tableFilters;
	private ImageView backView;
	private TextView viewTitle,viewSubtitle,playerName;
	private TableFilterButton filter_all,filter_2,filter_3,filter_5,filter_10,filter_super;
	private ImageView infoTable;
	private TextView connectedPlayersText,currentMatchesText,connectedPlayers,currentMatches;
	
	private TablesTimerTask listTablesTask;
	private Timer tablesTimer;
	
	private AlertViewCustom connectionAlert,failedAlert,registrationAlert,unregistrationAlert;
	
	/**
	 * Id of the table last sent a registration request, cleared when an unregistration request is
	 * sent; it follows requests sent, not server replies.
	 */
	private String registeredTable = null;
	
	/**
	 * True when the caller passed an existing connection: initView then starts polling at once and
	 * onEntranceEnd skips connecting.
	 */
	private boolean alreadyConnected = false;
	
	/**
	 * Set once a match starts so that a table list arriving afterwards does not schedule another
	 * poll.
	 */
	private boolean matchStarted = false;
	
	private Observer observer;
	private BDArenaConnector arenaConnector;
	
	/**
	 * Guards against overlapping requests: set while the registration alert is up and cleared in
	 * hideAlertEnd when that alert finishes hiding.
	 */
	public boolean registeringToTable = false;
	
	public boolean unregisteringToTable = false;
	
	/**
	 * Only stored and returned here, for callers to read and write.
	 */
	private boolean showingAlreadyRegisteredAlert = false;
	
	/**
	 * Set by stopTimerTables so that the list handler stops rescheduling polls.
	 */
	private boolean timerStopped = false;
	
	/**
	 * Registers the observer before initView; with alreadyConnected left false, onEntranceEnd
	 * makes the connection later.
	 */
	public TablesView(Context context) {
		super(context);
		
		arenaConnector = BDArenaConnector.getInstance();
		
		observer = getObserver();
		
		arenaConnector.registerEventsObserver(observer);

		initView();
		
	}
	
	/**
	 * isConnected must be stored before initView, since initView reads it to decide whether to
	 * start polling immediately.
	 */
	public TablesView(Context context,boolean isConnected) {
		super(context);
		
		alreadyConnected = isConnected;
		
		arenaConnector = BDArenaConnector.getInstance();
		
		observer = getObserver();
		
		arenaConnector.registerEventsObserver(observer);

		initView();
				
	}
	
	/**
	 * Creates the Observer on first use and returns the same one afterwards, so
	 * removeArenaCallback unregisters the very instance that was registered.
	 */
	private Observer getObserver(){
		
		if (observer == null)
			observer = new Observer();
		
		return observer;
	}
	
	/**
	 * One-shot task: each instance requests the list once, and the reply handler schedules the
	 * next one.
	 */
	private class TablesTimerTask extends TimerTask{

		@Override
		public void run() {
			loadTablesList();	
		}
		
	}
	
	/**
	 * Shows a cancellable loading alert, then asks the play connector to connect; the outcome
	 * arrives as an Observer event (established, failed or closed).
	 */
	private void connectToArena()
	{
		

		connectionAlert = new AlertViewCustom(getContext(),this,"caricamento","",new String[]{"annulla"},0,this,true);
		
		connectionAlert.show();
		
		arenaConnector = BDArenaConnector.getInstance();
		arenaConnector.getPlayConnector().connect();		
	}
	
	/**
	 * Because failedAlert is never reset, at most one failure alert is shown per view, shared with
	 * showClientNotAllowedAlert; the loading alert is hidden first so the two do not stack.
	 */
	private void showConnectionFailedAlert()
	{
		if (failedAlert == null){
			
			if (connectionAlert != null)
				connectionAlert.hide();
			
			failedAlert = new AlertViewCustom(getContext(),this,"Attenzione","Si è verificato un errore nella connessione, riprovare più tardi.",new String[]{"ok"},0,this,false);
			failedAlert.show();
		}
	}
	
	private void loadTablesList(){
		arenaConnector.getPlayConnector().getTablesList();
	}
	
	/**
	 * A request is sent only when no registration or unregistration alert is pending. With
	 * showAlert true a blocking alert is shown and registeringToTable is set, so a second call
	 * before that alert hides does nothing; with showAlert false the request is sent but no flag
	 * is set, so repeat calls are not blocked.
	 */
	public void registerToTable(String tableId,boolean showAlert){
		
		if (!registeringToTable && !unregisteringToTable){
			registeredTable = tableId;
			
			arenaConnector.getPlayConnector().registerToTableWithId(tableId);
		}
				
		if (showAlert && !registeringToTable && !unregisteringToTable){
		
			registrationAlert = new AlertViewCustom(getContext(),this,"Registrazione","",null,0,null,true);
			registrationAlert.setAlertCallback(this);
			registrationAlert.show();
			
			registeringToTable = true;
		}
	}
	
	/**
	 * Mirrors registerToTable for unregistration: same guard, but the flag it sets is
	 * unregisteringToTable, cleared when the unregistration alert hides.
	 */
	public void unregisterFromTable(String tableId,boolean showAlert){
		
		if (!registeringToTable && !unregisteringToTable){
			registeredTable = null;
			
			arenaConnector.getPlayConnector().unregisterFromTableWithId(tableId);
		}
				
		if (showAlert && !registeringToTable && !unregisteringToTable){
		
			unregistrationAlert = new AlertViewCustom(getContext(),this,"Cancellazione","",null,0,null,true);
			unregistrationAlert.setAlertCallback(this);
			unregistrationAlert.show();
			
			unregisteringToTable = true;
		}
	}
	
	/**
	 * Returns the first table in the last received list that the server marks as registered, or
	 * null if none is; a list must have arrived first.
	 */
	public BDArenaTableData getRegisteredTable(){
		
		BDArenaTableData table = null;
		
		for (BDArenaTableData tableData : currentListTables) {
			if (tableData.isAlreadyRegistered()){
				table = tableData;
				break;
			}
		}
		
		return table;		
	}
	
	public String getRegisteredTableId(){
		return registeredTable;
	}
	
	public void setShowingAlreadyRegistered(boolean val){
		showingAlreadyRegisteredAlert = val;
	}
	
	public boolean getShowingAlreadyRegistered(){
		return showingAlreadyRegisteredAlert;
	}
	
	
	private void initView(){
		
		viewContainer = new CustomLayout(getContext(),true);
		
		backView = new ImageView(getContext());
		backView.setBackgroundResource(R.drawable.table_list_back);
		viewContainer.addView(backView, new CustomLayout.CustomLayoutParams(240,160,420,320,true));
		
		viewTitle = new TextView(getContext());
		viewTitle.setSingleLine();
		viewTitle.setTypeface(((MainActivity)getContext()).getApplicationFont());
		viewTitle.setTextSize(20);
		viewTitle.setTextColor(getContext().getResources().getColor(R.color.dark_brown));
		viewTitle.setText("Lista dei Tavoli");
		viewContainer.addView(viewTitle, new CustomLayout.CustomLayoutParams(new Point(55,50), 480, 20));
		
		viewSubtitle = new TextView(getContext());
		viewSubtitle.setSingleLine();
		viewSubtitle.setTypeface(((MainActivity)getContext()).getApplicationFont());
		viewSubtitle.setTextSize(10.5f);
		viewSubtitle.setTextColor(getContext().getResources().getColor(R.color.light_brown));
		// The blank run in the text leaves room for the question-mark icon placed on the same row
		// at x 95.
		viewSubtitle.setText("Premi      per leggere le informazioni sul tavolo");
		viewContainer.addView(viewSubtitle, new CustomLayout.CustomLayoutParams(new Point(55,71), 480, 15));
		
		infoTable = new ImageView(getContext());
		infoTable.setImageResource(R.drawable.question_mark);
		viewContainer.addView(infoTable, new CustomLayout.CustomLayoutParams(new Point(95,71), 15, 15,true));
		
		tableFilters = new CustomLayout(getContext(),true);
		
		filter_all = new TableFilterButton(getContext(),R.drawable.filter_tutti,R.drawable.filter_tutti_selected);
		filter_all.setOnClickListener(this);
		
		filter_2 = new TableFilterButton(getContext(),R.drawable.filter_2,R.drawable.filter_2_selected);
		filter_2.setOnClickListener(this);
		
		filter_3 = new TableFilterButton(getContext(),R.drawable.filter_3,R.drawable.filter_3_selected);
		filter_3.setOnClickListener(this);
		
		filter_5 = new TableFilterButton(getContext(),R.drawable.filter_5,R.drawable.filter_5_selected);
		filter_5.setOnClickListener(this);
		
		filter_10 = new TableFilterButton(getContext(),R.drawable.filter_10,R.drawable.filter_10_selected);
		filter_10.setOnClickListener(this);
		
		filter_super = new TableFilterButton(getContext(),R.drawable.filter_super,R.drawable.filter_super_selected);
		filter_super.setOnClickListener(this);
		
		// The six filter buttons sit side by side at 61-unit steps, from 0 to 305.
		filter_all.draw(tableFilters, 0, 0);
		filter_2.draw(tableFilters,61,0);
		filter_3.draw(tableFilters,122,0);
		filter_5.draw(tableFilters,183,0);
		filter_10.draw(tableFilters,244,0);
		filter_super.draw(tableFilters,305,0);
		
		// Matches the default filter_selected of "all".
		filter_all.setSelected(true);
		
		viewContainer.addView(tableFilters, new CustomLayout.CustomLayoutParams(new Point(53,88), 480, 25,true));
		
		playerName = new TextView(getContext());
		playerName.setSingleLine();
		playerName.setTypeface(((MainActivity)getContext()).getApplicationFont());
		playerName.setTextSize(14);
		playerName.setTextColor(getContext().getResources().getColor(R.color.dark_brown));
		playerName.setGravity(Gravity.CENTER);
		playerName.setEllipsize(TextUtils.TruncateAt.END);
		// Must come after playerName is created, since setNickname writes straight into that view.
		setNickname(BDArenaConnector.getInstance().getLocalPlayerData().getNickname());
		viewContainer.addView(playerName, new CustomLayout.CustomLayoutParams(new Point(70,262), 140, 15));		
	
		tablesList = new ListView(getContext());
		// A zero cache colour hint and zero divider height let the panel background show through
		// with no separators between rows.
		tablesList.setCacheColorHint(0);
		tablesList.setDividerHeight(0);
		viewContainer.addView(tablesList, new CustomLayout.CustomLayoutParams(new Point(55,115), 360, 115));
		
		connectedPlayersText = new TextView(getContext());
		connectedPlayersText.setSingleLine();
		connectedPlayersText.setTypeface(((MainActivity)getContext()).getApplicationFont());
		connectedPlayersText.setTextSize(12);
		connectedPlayersText.setTextColor(getContext().getResources().getColor(R.color.light_brown));
		connectedPlayersText.setText("giocatori connessi   | ");
		
		currentMatchesText = new TextView(getContext());
		currentMatchesText.setSingleLine();
		currentMatchesText.setTypeface(((MainActivity)getContext()).getApplicationFont());
		currentMatchesText.setTextSize(12);
		currentMatchesText.setTextColor(getContext().getResources().getColor(R.color.light_brown));
		currentMatchesText.setText("partite in corso");
			
		connectedPlayers = new TextView(getContext());
		connectedPlayers.setSingleLine();
		connectedPlayers.setTypeface(((MainActivity)getContext()).getApplicationFont());
		connectedPlayers.setTextSize(12);
		connectedPlayers.setTextColor(getContext().getResources().getColor(R.color.dark_brown));
		
		currentMatches = new TextView(getContext());
		currentMatches.setSingleLine();
		currentMatches.setTypeface(((MainActivity)getContext()).getApplicationFont());
		currentMatches.setTextSize(12);
		currentMatches.setTextColor(getContext().getResources().getColor(R.color.dark_brown));

		// Each count sits just left of its label (x 58 before 76, x 248 before 265), so each pair
		// reads as number then label.
		viewContainer.addView(connectedPlayersText, new CustomLayout.CustomLayoutParams(new Point(76,235), 180, 20));
		viewContainer.addView(currentMatchesText, new CustomLayout.CustomLayoutParams(new Point(265,235), 150, 20));
		viewContainer.addView(connectedPlayers, new CustomLayout.CustomLayoutParams(new Point(58,235), 150, 20));
		viewContainer.addView(currentMatches, new CustomLayout.CustomLayoutParams(new Point(248,235), 150, 20));
		
		addView(viewContainer, new CustomLayout.CustomLayoutParams(new Point(15,15), 480, 320,true));
		
		// With an existing connection the Observer's established handler skips scheduling, so the
		// first poll is scheduled here, one second after building.
		if (alreadyConnected){
			tablesTimer = new Timer();
			listTablesTask = new TablesTimerTask();
					
			tablesTimer.schedule(listTablesTask,1000);
		}
					
	}
	
	public void setNickname(String nickname)
	{
		this.nickname = nickname;
		playerName.setText(nickname);
	}
	
	public String getNickname()
	{
		return nickname;
	}
	
	/**
	 * Rebuilds the shown subset from currentListTables: "super" matches tables with 25 seats and
	 * each number matches its own seat count. For example, with filter "5", tables of 2, 5 and 25
	 * seats yield only the 5-seat one. currentListTables must be non-null, which onClick checks.
	 */
	private void filteringTablesAndReload(){
		
		// Emptied before refilling, otherwise each reload would append a second copy of every row.
		arrayMapTables.clear();
		
		filteredListTables = new ArrayList<BDArenaTableData>();
		
		BDArenaTableData table;
			
		for (int i = 0; i < currentListTables.size(); i++) {
			
			table = currentListTables.get(i);
			
			if (filter_selected.equalsIgnoreCase("all")){
				filteredListTables.add(table);
			}else if ((filter_selected.equalsIgnoreCase("2") && table.getMaxPlayers() == 2) ||
					  (filter_selected.equalsIgnoreCase("3") && table.getMaxPlayers() == 3) ||
					  (filter_selected.equalsIgnoreCase("5") && table.getMaxPlayers() == 5) ||
					  (filter_selected.equalsIgnoreCase("10") && table.getMaxPlayers() == 10) ||
					  (filter_selected.equalsIgnoreCase("super") && table.getMaxPlayers() == 25)){
					filteredListTables.add(table);
			}
			
		}
		
		reloadTablesList();
	}
	
	/**
	 * If the loading alert is still up (the first list after connecting), the list is filled only
	 * after its hide animation ends, and connectionAlert is nulled so later reloads take the
	 * direct path.
	 */
	private void reloadTablesList(){
		if (connectionAlert != null && connectionAlert.isAlertShown()){
			
			connectionAlert.hide(new Animation.AnimationListener() {
				
				public void onAnimationStart(Animation animation) {
					
				}
				
				public void onAnimationRepeat(Animation animation) {
					
				}
				
				public void onAnimationEnd(Animation animation) {
					
					connectionAlert = null;
					loadTablesInList();
				}
			});
			
		}else
			loadTablesInList();
	}
	
	/**
	 * Turns each filtered table into a row map keyed to the four views of table_item. The table
	 * object itself goes under the icon and button keys so setViewValue can attach listeners for
	 * it; a table with 3 registered of 5 seats shows "3/5".
	 */
	private void loadTablesInList(){
		
		for (int i = 0; i < filteredListTables.size(); i++) {
			
			HashMap<String,Object> mapTable = new HashMap<String,Object>();
			
			mapTable.put("info_table", filteredListTables.get(i));
			mapTable.put("sym_name", filteredListTables.get(i).getSymbolicName());
			mapTable.put("butt_registered", filteredListTables.get(i));
			
			String players = filteredListTables.get(i).getRegisteredPlayers() + "/" + filteredListTables.get(i).getMaxPlayers();
			
			mapTable.put("registered_players", players);
			
			arrayMapTables.add(mapTable);			
		}
		
		// The adapter is created once, on arrayMapTables; later reloads only notify it that the
		// list was refilled.
		if (tablesList.getAdapter() != null)
			((BaseAdapter)tablesList.getAdapter()).notifyDataSetChanged();
		else {
			
			String[] from = {"info_table","sym_name","butt_registered","registered_players"};
			
			CustomSimpleAdapter listTablesAdapter = new CustomSimpleAdapter(getContext(), 
													   	  					  arrayMapTables,R.layout.table_item, 
													   	  					  from, 
													   	  					  new int[] {R.id.info_icon,
													   	  					  			 R.id.table_name, 
													   	  					  			 R.id.reg_button,
													   	  					  			 R.id.registered_players });												 
			
			listTablesAdapter.setViewBinder(this);
			tablesList.setAdapter(listTablesAdapter);			
		}
		
	}
	
	
 	public ImageFetcher getImageFetcher(){
		return ((MainActivity)getContext()).mImageFetcher;
	}
	
	
	/**
	 * Under the ViewBinder contract, returning true tells the adapter the view is already bound
	 * and false lets it bind the value itself. The icon and register button are handled here;
	 * other views only get the app font and return false so the adapter still sets their text.
	 */
	public boolean setViewValue(View view, Object data,String textRepresentation) {
		
		boolean processState = false;
		
		if (view.getId() == R.id.info_icon){
			
			view.setOnClickListener(new InfoTableClickListener(this,(BDArenaTableData)data));
			
			processState = true;
		}
		else if (view.getId() == R.id.reg_button){
			
			ImageView reg_button = (ImageView)view;
			
				
				String params = ((BDArenaTableData)data).getParams();
				
				try {
					int num_letters = Integer.parseInt(new JSONObject(params).getString("num_letters"));			
				}
				catch (Exception e) {
				}
				
				// A registered table gets the unregister image with a small negative left padding,
				// otherwise the register image with even padding; both get a RegisterTableListener
				// for that table.
				if (((BDArenaTableData)data).isAlreadyRegistered()){
					
					
					reg_button.setImageResource(R.drawable.unreg_butt);
					reg_button.setPadding(-5, 0, 0, 0);
					
					reg_button.setOnClickListener(new RegisterTableListener(this, (BDArenaTableData)data));
					
					
				}else{

					reg_button.setImageResource(R.drawable.reg_butt);
					reg_button.setPadding(2, 2, 2, 2);
					
					reg_button.setOnClickListener(new RegisterTableListener(this, (BDArenaTableData)data));
					
					
				}
			
			processState = true;
			
		}
		else {
			if (view instanceof TextView){
				((TextView)view).setTypeface(((MainActivity)getContext()).getApplicationFont());
			}
		}
			
		return processState;
	}
	

	
	/**
	 * Filter clicks are ignored until the first table list has arrived, since filtering needs
	 * currentListTables. All buttons are deselected before the clicked one is selected, so exactly
	 * one stays selected.
	 */
	public void onClick(View v) {
		
		if (currentListTables != null)
		{
			deselectAllFilters();
			
			if (v == filter_all){
				filter_all.setSelected(true);
				filter_selected = "all";
			}else if (v == filter_2){
				filter_2.setSelected(true);
				filter_selected = "2";
			}else if (v == filter_3){
				filter_3.setSelected(true);
				filter_selected = "3";
			}else if (v == filter_5){
				filter_5.setSelected(true);
				filter_selected = "5";
			}else if (v == filter_10){
				filter_10.setSelected(true);
				filter_selected = "10";
			}else if (v == filter_super){
				filter_super.setSelected(true);
				filter_selected = "super";
			}
			
			filteringTablesAndReload();	
		}
	}	
	
	private void deselectAllFilters(){
		
		filter_all.setSelected(false);
		filter_2.setSelected(false);
		filter_3.setSelected(false);
		filter_5.setSelected(false);
		filter_10.setSelected(false);
		filter_super.setSelected(false);
	}
	
	
	/**
	 * The observer is removed first, so events the disconnect may raise no longer reach this view;
	 * then polling stops and the home screen replaces this one.
	 */
	@Override
	public void performBack() {
		
		removeArenaCallback();
		
		stopTimerTables();
		
		disconnectFromArena();
		
		HomeView home = new HomeView(getContext());
		getViewGroupManager().presentViewGroup(home,true);
	}
	
	/**
	 * Connects only when no connection was passed in, so the loading alert appears after the
	 * entrance animation.
	 */
	@Override
	public void onEntranceEnd() {
		
		getViewGroupManager().showADMob();
		
		if (!alreadyConnected)
			connectToArena();
	}

	
	/**
	 * timerStopped is set before cancelling so that the reply to a request already sent does not
	 * schedule a new poll.
	 */
	public void stopTimerTables(){
		
		if (tablesTimer != null){
			timerStopped = true;
			tablesTimer.cancel();
		}
		
	}
	
	/**
	 * Disconnects only when the play connector reports itself connected.
	 */
	public void disconnectFromArena(){
		
		if (arenaConnector != null && arenaConnector.getPlayConnector().isConnected())
			arenaConnector.getPlayConnector().disconnect();
		
	}
	
	public void removeArenaCallback(){
		if (arenaConnector != null)
			arenaConnector.unregisterEventsObserver(getObserver());
	}
	
	/**
	 * Shares failedAlert with showConnectionFailedAlert, so only the first of the two failure
	 * alerts is shown.
	 */
	private void showClientNotAllowedAlert(){
		if (failedAlert == null){
			
			if (connectionAlert != null)
				connectionAlert.hide();
			
			failedAlert = new AlertViewCustom(getContext(),this,"Attenzione!!","Per giocare Online devi aggiornare l'applicazione all'ultima versione!",new String[]{"ok"},0,this,false);
			failedAlert.show();
		}
	}
	
	
	/**
	 * Index 0 is the only button on these alerts. Registering this view as the hide callback
	 * before hiding makes hideAlertEnd run, which leads back to the home screen.
	 */
	public void onAlertButtonClick(AlertViewCustom alert, int index) {
	
		if (alert == connectionAlert && index == 0){
			
			if (connectionAlert.isAlertShown()){
				connectionAlert.setAlertCallback(this);
				connectionAlert.hide();
				
				
			}
			
		}else if (alert == failedAlert && index == 0){
			
			if (failedAlert.isAlertShown()){
				
				failedAlert.setAlertCallback(this);
				failedAlert.hide();
			}
		}
		
	}
	
	
	/**
	 * Dismissing the loading or failure alert returns home through performBack; the registration
	 * alerts only clear their busy flag, which lets registerToTable and unregisterFromTable send
	 * again.
	 */
	public void hideAlertEnd(AlertViewCustom alert) {
		
		if (alert == connectionAlert || alert == failedAlert){
			
			performBack();

		}else if (alert == registrationAlert){
			
			registeringToTable = false;
			
		}else if (alert == unregistrationAlert){
			
			unregisteringToTable = false;
			
		}
		
	}

	
	
	/**
	 * Connector events for this view; it is registered in the constructors and removed by
	 * removeArenaCallback.
	 */
	private class Observer extends BDArenaConnectorAdapter {
		
		public void arenaPlayConnectionEstablished() {
			
			// When a connection was passed in, initView has already scheduled the first poll. The
			// local player's auid is also stored in the match manager here.
			if (!alreadyConnected){
				
				tablesTimer = new Timer();
				listTablesTask = new TablesTimerTask();
				tablesTimer.schedule(listTablesTask,1000);
				
				((MainActivity)getContext()).matchManager.localAuid = BDArenaConnector.getInstance().getLocalPlayerData().getAuid();
			}
			
		}
			
		/**
		 * Player lists are ignored on this screen.
		 */
		public void arenaPlayPlayersListReceived(BDArenaPlayConnector connector,	List<BDArenaPlayerData> players, String tableId) {}
		
		/**
		 * A closed connection is treated like a failure.
		 */
		public void arenaPlayConnectionDidClose() {
			showConnectionFailedAlert();
		}
		
		public void arenaPlayConnectionFailed(BDArenaError error) {
			// 508: client version no longer allowed to play online
			if (error.getCode() == 508)
				showClientNotAllowedAlert();
			else
				showConnectionFailedAlert();
		}	
	
		/**
		 * Updates the counters, stores and filters the new list, then schedules the next poll one
		 * second later. The cast expects the connector to hand over an ArrayList.
		 */
		public void arenaPlayTablesListReceived(BDArenaPlayConnector connector, List<BDArenaTableData> listTables, int activeMatches, int activePlayers) {
			
				connectedPlayers.setText("" + activePlayers);
				currentMatches.setText("" + activeMatches);
				
				currentListTables = (ArrayList<BDArenaTableData>) listTables;
				
				filteringTablesAndReload();
				
				if (!matchStarted && !timerStopped){
				
					// The last timer has run its only task; cancelling it ends its thread.
					tablesTimer.cancel();
					// A cancelled Timer refuses new tasks and a TimerTask cannot be scheduled
					// twice, so each poll needs a fresh pair; requests never overlap because the
					// next one is scheduled only after a reply.
					tablesTimer = new Timer();
					listTablesTask = new TablesTimerTask();
					tablesTimer.schedule(listTablesTask,1000);
				}
			
		}
				
		/**
		 * The registration success, already-registered and not-registered replies all just close
		 * the registration alert, whose hide then clears registeringToTable.
		 */
		public void arenaPlayRegistrationToTableSuccessfullyCompleted( BDArenaPlayConnector connector, String tableId, String matchId) {
		
			if (registrationAlert != null && registrationAlert.isAlertShown()){
				registrationAlert.hide();
			}
		}
		
		public void arenaPlayAlreadyRegisteredToTable(BDArenaPlayConnector connector,String tableId) {
			
			if (registrationAlert != null && registrationAlert.isAlertShown()){
				registrationAlert.hide();
			}
		}
		
		/**
		 * Success and failure both close the unregistration alert, which clears
		 * unregisteringToTable.
		 */
		public void arenaPlayUnregistrationSuccessfullyCompletedFromTable( BDArenaPlayConnector connector, String tableId) {
			
			if (unregistrationAlert != null && unregistrationAlert.isAlertShown()){
				unregistrationAlert.hide();
			}
		}
		
		public void arenaPlayUnregistrationFailedFromTable( BDArenaPlayConnector connector, String tableId) {
			
			if (unregistrationAlert != null && unregistrationAlert.isAlertShown()){
				unregistrationAlert.hide();
			}
		}
		
		public void arenaPlayNotRegisteredToTable(BDArenaPlayConnector connector, String tableId) {
			if (registrationAlert != null && registrationAlert.isAlertShown()){
				registrationAlert.hide();
			}
		}
		
		/**
		 * Reads category ids and the letter count from the match params JSON. Each id is matched
		 * case-insensitively against allCategories, and unknown ids are skipped; for example,
		 * params {"categories":["a","x"],"num_letters":"5"} with only "a" known yield one category
		 * and 5 letters.
		 */
		public void arenaPlayMatchDidStart(BDArenaPlayConnector playConnector,
				BDArenaMatchData matchInfo) {
			
			int num_letters = 0;
			
			ArrayList<Category> categories = new ArrayList<Category>();
			
			try {	
				JSONObject jsonObject = new JSONObject(matchInfo.getParams());
				
				
				ArrayList<Category> allCategories = ((MainActivity)getContext()).matchManager.allCategories;
				
				JSONArray json_categories = jsonObject.getJSONArray("categories"); 
				
				for (int i = 0; i < json_categories.length(); i++) {
					
					String category_id = (String) json_categories.get(i);
					
					for (int cat = 0; cat < allCategories.size(); cat++) {
						
						if (allCategories.get(cat).getId().equalsIgnoreCase(category_id)){
							categories.add(allCategories.get(cat));
							break;
						}
						
					}
					
				}
				
				num_letters = Integer.parseInt(jsonObject.getString("num_letters"));
				
			} catch (Exception e) {
				
				// Any parse problem (a missing key, a non-numeric letter count, a non-string id)
				// shows the failure alert and returns before matchStarted is set, so polling goes
				// on.
				showConnectionFailedAlert();
				return;
			}
			
			// Set before the timer is stopped so that a late list reply does not reschedule
			// polling.
			matchStarted = true;
			
			((MainActivity)getContext()).matchManager.onlinePlayers = (ArrayList<BDArenaPlayerData>) matchInfo.getPlayers();
			((MainActivity)getContext()).matchManager.letters = num_letters;
			((MainActivity)getContext()).matchManager.matchCategories.clear();
			((MainActivity)getContext()).matchManager.matchCategories.addAll(categories);
			((MainActivity)getContext()).matchManager.matchId = matchInfo.getMatchID();
			MatchManager.getInstance().maxPlayers = matchInfo.getMaxPlayers();
			
			HoleView holeView = new HoleView(getContext(),true);
			
			// Polling stops and the observer is removed before the match screen is presented, so
			// this view no longer reacts to arena events.
			stopTimerTables();
			
			removeArenaCallback();
			
			getViewGroupManager().presentViewGroup(holeView);
			
		}
		
		/**
		 * Any failed request is reported with the generic failure alert.
		 */
		public void arenaPlayRequestDidFail(BDArenaPlayConnector connector, BDArenaError error) {
			showConnectionFailedAlert();
		}	
		
		

	}
	
}
