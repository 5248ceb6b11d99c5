/*
 * Supplies a results list from a list of string maps, choosing each row's layout by its "type"
 * key: "title", "letter" or "word". Each call to getView inflates a new layout instead of reusing
 * convertView. Every row shows its "text" value in the application font. Title rows after the
 * first get a 20 dp top gap. Word rows show a report icon, wired to a SignalButtonListener, only
 * when the list is flagged as holding wrong words and the row belongs to the local player or names
 * no player. Every row is disabled, so none acts as a selectable list item.
 */
package com.calrolin.ncc2.resultsmodules;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calrolin.bdarenaconnector.ui.BDRoundedImageView;
import com.calrolin.ncc2.CustomLayout;
import com.calrolin.ncc2.MainActivity;
import com.calrolin.ncc2.matchmanager.MatchManager;
import com.calrolin.ncc2.ui.utils.ImageFetcher;
import com.calrolin.ncc2.utils.ApplicationUtils;
import com.calrolin.ncc2lite.R;

import java.util.ArrayList;
import java.util.HashMap;

public class ListResultsAdapter extends BaseAdapter 
{
	
	
	private Context context;
	private CustomLayout parentView;
    
	private ArrayList<HashMap<String, String>> resultsArray;
	/**
	 * Set once by the constructor; it gates whether any word row can offer the report icon.
	 */
	private boolean wrongWord;
	
	
	public ListResultsAdapter(Context context, CustomLayout parentView, ArrayList<HashMap<String, String>> dataToDisplay, boolean isWordWrong)
	{
		super();
		
		this.context = context;
        this.resultsArray = dataToDisplay;
        this.parentView = parentView;
        this.wrongWord = isWordWrong;
	}
	
	
	public ImageFetcher getImageFetcher()
	{
		return ((MainActivity)context).mImageFetcher;
	}
	
	
	public int getCount() 
	{
		return this.resultsArray.size();
	}

	
	public Object getItem(int position) 
	{
		return this.resultsArray.get(position);
	}

	
	public long getItemId(int position) 
	{
		// Every row reports id 0.
		return 0;
	}

	
	public View getView(int position, View convertView, ViewGroup parent)
	{
		RelativeLayout resultItem = null;
		
		// retrieve the item to show
		HashMap<String, String> currentItem = resultsArray.get(position);
		
		String type = currentItem.get("type");
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// The comparison ignores case, so a "Title" type selects the same layout as "title".
		if(type.equalsIgnoreCase("title"))
		{
			resultItem = (RelativeLayout)inflater.inflate(R.layout.results_title, null);
			
			String url = currentItem.get("url");
			BDRoundedImageView image = (BDRoundedImageView)resultItem.findViewById(R.id.icon_row);
			
			// The avatar loads only online; otherwise GONE removes its space from the title row.
			if(MatchManager.getInstance().mode == MatchManager.GameMode.multi_online)
				getImageFetcher().loadImage(url, image);
			else
				image.setVisibility(View.GONE);
		}
		else if(type.equalsIgnoreCase("letter"))
		{
			resultItem = (RelativeLayout)inflater.inflate(R.layout.results_letter, null);
		}
		else if(type.equalsIgnoreCase("word"))
		{
			resultItem = (RelativeLayout)inflater.inflate(R.layout.results_word, null);
			
			boolean showSignal = false;
			
			if(currentItem.containsKey("player"))
			{
				String playerAuid = currentItem.get("player");
				
				// The stored player string is compared with localAuid written in decimal; for
				// example, localAuid 42 matches only "42".
				if(playerAuid.equalsIgnoreCase(Integer.valueOf(MatchManager.getInstance().localAuid).toString()))
					showSignal = true;
			}
			else
				showSignal = true;
			
			ImageView signal_icon = (ImageView)resultItem.findViewById(R.id.signal_icon);
			
			// Hidden rows use INVISIBLE, which keeps the icon's space, unlike the GONE used for
			// the title avatar.
			if(wrongWord && showSignal)
				signal_icon.setOnClickListener(new SignalButtonListener(parentView, currentItem));
			else
				signal_icon.setVisibility(View.INVISIBLE);
		}
		
		
		TextView text = (TextView)resultItem.findViewById(R.id.item_text);
		text.setTypeface(((MainActivity)context).getApplicationFont());
		
		text.setText(currentItem.get("text"));
		
		// The first title skips the extra margin so the list starts flush at the top.
		if(type.equalsIgnoreCase("title") && position > 0)
		{
			RelativeLayout itemContainer = (RelativeLayout)resultItem.findViewById(R.id.itemContainer);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)itemContainer.getLayoutParams();	
			// The margin is written into the container's existing params object; the int cast
			// drops any fractional pixel.
			params.topMargin = (int)ApplicationUtils.convertDpToPixel(20, context);	// 20 is the gap = 20dip here
		}
		
		
		return resultItem;
	}

	
	/**
	 * Returns false for every position, so taps only reach views with their own listeners, such as
	 * the signal icon.
	 */
	public boolean isEnabled(int position) 
    {
        return (false);
    }

	
}
