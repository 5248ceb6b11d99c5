package com.calrolin.ncc2.resultsmodules;

import android.content.Context;
import android.widget.SimpleAdapter;

import java.util.List;
import java.util.Map;

/**
 * The SimpleAdapter of the results, tables, table-info and blacklist lists. Their ViewBinders bind
 * the values a plain SimpleAdapter can't show (table data, avatar urls, auids).
 */
public class CustomSimpleAdapter extends SimpleAdapter
{
	public CustomSimpleAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to)
	{
		super(context, data, resource, from, to);
	}
}
