/*
 * Shows the details of one arena table and waits there until its match starts. The constructor
 * builds the layout, fills the static labels from the table's params JSON, registers an Observer
 * with the BDArenaConnector singleton, and schedules an immediate players request on a one-shot
 * Timer. Each players-list reply refreshes the count and the list, then schedules the next
 * request, so polling goes on until the observer is removed. On match start the Observer copies
 * players, letter count, categories and match id into the activity's matchManager and presents a
 * HoleView. Back, match start and the failure alert's ok button each unregister the observer
 * before leaving.
 */
package com.calrolin.ncc2.online;

import android.content.Context;
import android.graphics.Point;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.calrolin.bdarenaconnector.BDArenaConnector;
import com.calrolin.bdarenaconnector.core.BDArenaConnectorAdapter;
import com.calrolin.bdarenaconnector.core.BDArenaPlayConnector;
import com.calrolin.bdarenaconnector.data.BDArenaMatchData;
import com.calrolin.bdarenaconnector.data.BDArenaPlayerData;
import com.calrolin.bdarenaconnector.data.BDArenaTableData;
import com.calrolin.bdarenaconnector.ui.BDRoundedImageView;
import com.calrolin.ncc2.CustomLayout;
import com.calrolin.ncc2.HomeView;
import com.calrolin.ncc2.MainActivity;
import com.calrolin.ncc2.SinglePlayer.HoleView;
import com.calrolin.ncc2.matchmanager.Category;
import com.calrolin.ncc2.matchmanager.MatchManager;
import com.calrolin.ncc2.resultsmodules.CustomSimpleAdapter;
import com.calrolin.ncc2.ui.utils.ImageFetcher;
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

public class InfoTableView extends CustomLayout implements SimpleAdapter.ViewBinder, AlertViewButtonInterface
{
    /**
     * Acts on three connector events. It is registered in the constructor and unregistered by
     * removeArenaCallback.
     */
    private class Observer extends BDArenaConnectorAdapter
    {
        @Override
        public void arenaPlayConnectionDidClose()
        {
            // The alert's ok button sends the user back to HomeView through onAlertButtonClick.
            showConnectionFailedAlert();
        }
        
        @Override
        public void arenaPlayPlayersListReceived(BDArenaPlayConnector connector, List<BDArenaPlayerData> players, String tableId)
        {
            InfoTableView.this.registeredPlayers.setText("" + players.size());
            // playersMap is the same list the adapter was built on. It is cleared and refilled in
            // place so that loadPlayersList only has to notify the adapter.
            playersMap.clear();
            
            for (int i = 0; i < players.size(); i++)
            {
                HashMap<String, String> map = new HashMap<String, String>();
                // The keys "nickname" and "icon" must match the keys array in loadPlayersList, or
                // the row views stay empty.
                map.put("nickname", players.get(i).getNickname());
                map.put("icon", players.get(i).getAvatarImageThumb());
                playersMap.add(map);
            }
            
            InfoTableView.this.loadPlayersList();
            
            // A fresh Timer is needed because PlayersTimer cancels the previous one, and a
            // cancelled java.util.Timer cannot schedule again. The zero delay sends the next
            // request as soon as a reply arrives.
            playersTimer = new Timer();
            playersTimer.schedule(new PlayersTimer(), 0);
        }
        
        @Override
        public void arenaPlayMatchDidStart(BDArenaPlayConnector connector,
                BDArenaMatchData matchInfo)
        {
            ArrayList<Category> categories = new ArrayList<Category>();            
            int numLetters;
            
            try
            {
                // The table params are parsed again here. Each id in "categories" is matched
                // without regard to case against allCategories, and ids with no match are dropped.
                // For example, ids ["a","B"] against known ids "A" and "C" keep only "A".
                JSONObject tableDataObject = new JSONObject(table.getParams());
                ArrayList<Category> allCategories = ((MainActivity)InfoTableView.this.getContext()).matchManager.allCategories;

                JSONArray categoriesArray = tableDataObject.getJSONArray("categories");
                for (int i = 0; i < categoriesArray.length(); i++)
                {
                    // Each entry must be a JSON string. Any other type throws a
                    // ClassCastException, which the catch below handles.
                    String category_id = (String)categoriesArray.get(i);
                    
                    for (int j = 0; j < allCategories.size(); j++)
                    {
                        if (allCategories.get(j).getId().equalsIgnoreCase(category_id))
                        {
                            categories.add(allCategories.get(j));
                            break;
                        }
                    }
                }
                
                // num_letters is stored as a string and parsed, so "5" gives 5. A missing key or a
                // non-numeric value throws.
                String strNumLetters = tableDataObject.getString("num_letters");

                numLetters = Integer.parseInt(strNumLetters);
            }
            catch (Exception e)
            {
                showConnectionFailedAlert();
                return;
            }
            
            ((MainActivity)InfoTableView.this.getContext()).matchManager.onlinePlayers = (ArrayList<BDArenaPlayerData>)matchInfo.getPlayers();
            ((MainActivity)InfoTableView.this.getContext()).matchManager.letters = numLetters;
            ((MainActivity)InfoTableView.this.getContext()).matchManager.matchCategories.clear();
            ((MainActivity)InfoTableView.this.getContext()).matchManager.matchCategories.addAll(categories);
            ((MainActivity)InfoTableView.this.getContext()).matchManager.matchId = matchInfo.getMatchID();
            // maxPlayers comes from the table rather than from the match data.
            MatchManager.getInstance().maxPlayers = table.getMaxPlayers();
            
            HoleView holeView = new HoleView(InfoTableView.this.getContext(), true);
            // Unregistering first stops further players-list replies from restarting the polling
            // timer after this view is gone.
            InfoTableView.this.removeArenaCallback();
            getViewGroupManager().presentViewGroup(holeView);
        }
    }
    
    /**
     * Runs on the Timer's own thread, not the UI thread. Its timer has no other task, so it is
     * cancelled, which ends the thread, and the field is cleared.
     */
    private class PlayersTimer extends TimerTask
    {
        @Override
        public void run()
        {
            playersTimer.cancel();
            playersTimer = null;
            loadPlayers();
        }
    }
    
    /**
     * Supplies the displayed name, the params JSON, the max player count and the table id used for
     * player requests.
     */
    private BDArenaTableData table;
    
    //Background
    private CustomLayout viewContainer;
    private ImageView backView;
    
    //Content
    private TextView tableName;
    private TextView categories;
    private TextView numLetters;
    private TextView numPlayers;
    private TextView registeredPlayers;
    private ScrollView scrollCategories;
    
    /**
     * Row data for the players list, with one map per player holding "nickname" and "icon". It is
     * reused across replies.
     */
    private ArrayList<HashMap<String, String>> playersMap = new ArrayList<HashMap<String, String>>();
    private ListView listPlayers;
    private BDArenaConnector arenaConnector;
    private Observer observer;
    private String nickname;
    /**
     * Holds the pending one-shot request. It is replaced on each reply, cleared by
     * PlayersTimer.run, and cancelled by stopPlayersTimer if set.
     */
    private Timer playersTimer;
    /**
     * Kept so onAlertButtonClick can recognise this alert.
     */
    private AlertViewCustom failedAlert;
    
    /**
     * Requires the context to be a MainActivity.
     */
    public ImageFetcher getImageFetcher()
    {
        return ((MainActivity)getContext()).mImageFetcher;
    }
    
    /**
     * The context must be a MainActivity, since the font and the image fetcher are read through
     * casts. The child positions are given as CustomLayoutParams within a 480 by 320 container.
     */
    public InfoTableView(Context context, BDArenaTableData _table, String _nickname)
    {
        super(context);
        
        table = _table;
        nickname = _nickname;
        
        viewContainer = new CustomLayout(context, true);
        
        backView = new ImageView(context);
        backView.setImageResource(R.drawable.table_info_back);
        viewContainer.addView(backView,
                new CustomLayoutParams(240, 160, 480, 320));
        
        tableName = new TextView(context);
        tableName.setTextSize(18);
        tableName.setTextColor(context.getResources().getColor(R.color.light_brown));
        tableName.setTypeface(((MainActivity)context).getApplicationFont());
        tableName.setText(_table.getSymbolicName());
        viewContainer.addView(tableName, new CustomLayoutParams(new Point(40, 34), 480, 20));
        
        categories = new TextView(context);
        categories.setTextSize(12);
        categories.setTextColor(context.getResources().getColor(R.color.light_brown));
        categories.setTypeface(((MainActivity)context).getApplicationFont());
        categories.setPadding(0, 0, 10, 0);
        
        numPlayers = new TextView(context);
        numPlayers.setTextSize(12);
        numPlayers.setTextColor(context.getResources().getColor(R.color.light_brown));
        numPlayers.setTypeface(((MainActivity)context).getApplicationFont());
        numPlayers.setSingleLine();
        numPlayers.setText("" + _table.getMaxPlayers());
        
        numLetters = new TextView(context);
        numLetters.setTextSize(12);
        numLetters.setTextColor(context.getResources().getColor(R.color.light_brown));
        numLetters.setTypeface(((MainActivity)context).getApplicationFont());
        numLetters.setSingleLine();
        
        registeredPlayers = new TextView(context);
        registeredPlayers.setTextSize(12);
        registeredPlayers.setTextColor(context.getResources().getColor(R.color.light_brown));
        registeredPlayers.setTypeface(((MainActivity)context).getApplicationFont());
        registeredPlayers.setSingleLine();
        
        scrollCategories = new ScrollView(context);
        scrollCategories.addView(categories);
        
        viewContainer.addView(scrollCategories, new CustomLayoutParams(new Point(50, 85), 180, 50));
        viewContainer.addView(numPlayers, new CustomLayoutParams(new Point(300, 77), 100, 20));
        viewContainer.addView(numLetters, new CustomLayoutParams(new Point(300, 105), 100, 20));
        viewContainer.addView(registeredPlayers, new CustomLayoutParams(new Point(300, 132), 100, 20));
        
        listPlayers = new ListView(context);
        listPlayers.setCacheColorHint(0);
        listPlayers.setDividerHeight(0);
        viewContainer.addView(listPlayers, new CustomLayoutParams(new Point(45, 175), 300, 100));
        
        addView(viewContainer, new CustomLayoutParams(new Point(0, 0), 480, 320));
        
        // Must run after the categories and numLetters views exist, because it writes their text.
        loadTablesData();
        arenaConnector = BDArenaConnector.getInstance();
        observer = getObserver();
        // The observer is registered before the first request is scheduled, so the reply to that
        // request is received.
        arenaConnector.registerEventsObserver(observer);
      
        playersTimer = new Timer();        
        playersTimer.schedule(new PlayersTimer(), 0);
    }
    
    /**
     * Creates the Observer lazily and keeps it, so registration and unregistration use the same
     * instance.
     */
    private Observer getObserver()
    {
        if (observer == null)
            observer = new Observer();
        
        return observer;
    }
    
    /**
     * Joins the matched category names with ", ", adding the separator only when the text is
     * already non-empty, so unmatched ids leave no stray comma. For example, names "Fruits" and
     * "Cities" give "Fruits, Cities". Any exception is swallowed. In that case both labels keep
     * their old text, because the two setText calls come last.
     */
    private void loadTablesData()
    {
        try
        {
            JSONObject tableDataObject = new JSONObject(table.getParams());
            
            ArrayList<Category> allCategories = ((MainActivity)this.getContext()).matchManager.allCategories;
            String categoriesString = "";
            
            JSONArray categoriesArray = tableDataObject.getJSONArray("categories");
            for (int i = 0; i < categoriesArray.length(); i++)
            {
                Category selected = null;
                String category_id = (String)categoriesArray.get(i);

                for (int j = 0; j < allCategories.size(); j++)
                {
                    if (allCategories.get(j).getId().equalsIgnoreCase(category_id))
                    {
                        selected = allCategories.get(j);
                        break;
                    }
                }
                
                if (selected != null)
                {
                    if (categoriesString.length() > 0)
                        categoriesString += ", ";
                    
                    categoriesString += selected.getName();
                }
            }
            
            String strNumLetters = tableDataObject.getString("num_letters");
            
            numLetters.setText(strNumLetters);
            categories.setText(categoriesString);
        }
        catch (Exception e)
        {
        }
    }
    
    /**
     * The first call creates a CustomSimpleAdapter over playersMap. Later calls only notify it,
     * which relies on the adapter still holding that same list.
     */
    public void loadPlayersList()
    {
        if (listPlayers.getAdapter() != null)
            ((BaseAdapter)listPlayers.getAdapter()).notifyDataSetChanged();
        else
        {           
            String[] keys = { "nickname", "icon" };
            CustomSimpleAdapter adapter = new CustomSimpleAdapter(getContext(), playersMap,
                    R.layout.info_table_player, keys, new int[] { R.id.player_nickname, R.id.player_icon });
            
            // Routes row binding through setViewValue, which applies the font and loads the icons.
            adapter.setViewBinder(this);
            
            listPlayers.setAdapter(adapter);
        }
    }
    
    /**
     * Stops polling and unregisters before returning to a new TablesView that carries the same
     * nickname.
     */
    public void performBack()
    {
        stopPlayersTimer();
        removeArenaCallback();
        
        TablesView tables = new TablesView(getContext(), true);
        tables.setNickname(nickname);
        
        getViewGroupManager().presentViewGroup(tables, true);
    }
    
    public void removeArenaCallback()
    {
        arenaConnector.unregisterEventsObserver(observer);
    }
    
    /**
     * TextViews get the app font and return false, so the adapter still sets their text. A
     * BDRoundedImageView has its icon URL loaded by the ImageFetcher and returns true, so the
     * default binding is skipped. Any other view returns false.
     */
    public boolean setViewValue(View view, Object data, String textRepresentation)
    {
        if (view instanceof TextView)
        {
            ((TextView)view).setTypeface(((MainActivity)getContext()).getApplicationFont());
            
            return false;
        }
        else if (view instanceof BDRoundedImageView)
        {
            BDRoundedImageView iconView = (BDRoundedImageView)view;
            ImageFetcher fetcher = getImageFetcher();
            fetcher.loadImage(data, iconView);
            
            return true;
        }
        
        return false;
    }
    
    /**
     * Cancels only a request that has not yet run. A reply already in flight would schedule a new
     * timer, which is why every caller also calls removeArenaCallback.
     */
    public void stopPlayersTimer()
    {
        if (playersTimer != null)
            playersTimer.cancel();
    }
    
    /**
     * The reply arrives through Observer.arenaPlayPlayersListReceived, which schedules the next
     * call.
     */
    public void loadPlayers()
    {
        arenaConnector.getPlayConnector().getPlayersListForTableWithId(table.getTableID());
    }
    
    //Internal Methods
    private void showConnectionFailedAlert()
    {
        failedAlert = new AlertViewCustom(getContext(), this,
                "Attenzione", "Si \ufffd verificato un errore nella connessione, riprovare pi\ufffd tardi.",
                new String[] { "ok" }, 0, this, false);
        
        failedAlert.show();
    }
    
    //AlertViewButtonInterface
    public void onAlertButtonClick(AlertViewCustom alert, int index)
    {
        // Only button 0 of the failure alert acts. It stops polling, unregisters and presents
        // HomeView.
        if (alert == failedAlert && index == 0)
        {
            stopPlayersTimer();
            removeArenaCallback();
            HomeView home = new HomeView(getContext());
            getViewGroupManager().presentViewGroup(home, true);
        }
    }
}
