/*
 * Opens the detail screen for one arena table when a table entry is tapped, and hands control from
 * the tables list to that screen.
 */
package com.calrolin.ncc2.online;

import android.view.View;

import com.calrolin.bdarenaconnector.data.BDArenaTableData;
import com.calrolin.ncc2.CustomLayout;

public class InfoTableClickListener implements View.OnClickListener
{
    private BDArenaTableData table;
    private CustomLayout view;
    
    public InfoTableClickListener(CustomLayout theView, BDArenaTableData theTable)
    {
        table = theTable;
        view = theView;
    }
    
    /**
     * The parameter shadows the field, so the owning layout is reached through this.view. That
     * layout must be a TablesView, or the casts throw ClassCastException.
     */
    public void onClick(View view)
    {
        // The info view is built before the tables view's timer and arena callback are stopped. It
        // takes the nickname from the tables view, so a later return to the list can restore it.
        InfoTableView info = new InfoTableView(this.view.getContext(), table, ((TablesView)this.view).getNickname());
        ((TablesView)this.view).stopTimerTables();
        ((TablesView)this.view).removeArenaCallback();
        this.view.getViewGroupManager().presentViewGroup(info);
    }
}
