/*
 * Lets the player choose which categories a single-player match will use, then starts the game
 * screen. The constructor builds one list row for each category in the match manager's full list.
 * It sets each row's starting tick from the categories saved in preferences and keeps every tick
 * in a map from category id to a boolean. Row taps flip that map and the tick image, and the view
 * binder reads the map whenever a row is drawn. Pressing play copies the ticked categories into
 * the match manager and preferences, then opens the game screen, or shows a warning alert when
 * nothing is ticked.
 */
package com.calrolin.ncc2.SinglePlayer;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.calrolin.ncc2.CustomButton;
import com.calrolin.ncc2.CustomLayout;
import com.calrolin.ncc2.MainActivity;
import com.calrolin.ncc2.matchmanager.Category;
import com.calrolin.ncc2.specialcampaign.SpecialImageView;
import com.calrolin.ncc2.utils.AlertViewButtonInterface;
import com.calrolin.ncc2.utils.AlertViewCustom;
import com.calrolin.ncc2lite.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeSet;

public class CategoryChoiceView extends CustomLayout implements AlertViewButtonInterface, SimpleAdapter.ViewBinder {
    private Context _context = null;
    private AlertViewCustom errorAlert;
    /**
     * True from the moment the play button shows the warning until onAlertButtonClick handles its
     * first button.
     */
    private boolean isShowingAlert=false;

    private ArrayList<Category> categories;
    /**
     * Maps each category id to whether it is ticked; filled for every category in the constructor,
     * changed by row taps and read by setViewValue and saveSelectedCategories.
     */
    private HashMap<String,Boolean> categorySelection;
    /**
     * Row data for the SimpleAdapter, one map per category in the same order as categories, so a
     * list position indexes both lists alike.
     */
    private ArrayList<HashMap<String, Object>> categoriesMap;

    public CategoryChoiceView(Context context) {
        super(context);
        _context = context;

        canHandleTouch = true;
        // Ids of the categories saved last time; when this set is null, every category starts
        // ticked.
        TreeSet<String> preferredCategories = ((MainActivity) _context).prefManager.getUsedCategories();
        categorySelection = new HashMap<String, Boolean>();

        // TITLE
        ImageView title = new ImageView(context);
        title.setImageResource(R.drawable.cat_titolo);
        title.setScaleType(ScaleType.FIT_XY);
        // Swings the title between -5 and +5 degrees about its own centre; with 800 ms per sweep
        // and reverse repeat, one full back-and-forth takes 1600 ms and never stops.
        RotateAnimation anim = new RotateAnimation(-5.0f, +5.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setRepeatCount(Animation.INFINITE);
        anim.setRepeatMode(Animation.REVERSE);
        anim.setDuration(800);
        title.startAnimation(anim);
        this.addView(title, new CustomLayoutParams(159, 41, 175, 51));

        // ALPHIE
        SpecialImageView alphie = new SpecialImageView(context);
        alphie.setImageResource(R.drawable.moccio2, "moccio2");
        alphie.setScaleType(ScaleType.FIT_XY);
        this.addView(alphie, new CustomLayoutParams(361, 163, 219, 256));

        // FOGLIO
        ImageView foglio2 = new ImageView(context);
        foglio2.setImageResource(R.drawable.foglio2);
        foglio2.setScaleType(ScaleType.FIT_XY);
        this.addView(foglio2, new CustomLayoutParams(154, 188, 259, 229));

        // FOGLIO CAT
        ImageView foglio_cat = new ImageView(context);
        foglio_cat.setImageResource(R.drawable.foglio_cat);
        foglio_cat.setScaleType(ScaleType.FIT_XY);
        this.addView(foglio_cat, new CustomLayoutParams(135, 184, 231, 227));

        //ALERT
        errorAlert = new AlertViewCustom(this.getContext(), this, "Attenzione!!", "Devi selezionare almeno una categoria con cui giocare.", new String[]{"ok"}, 300, this, false);

        //PLAY BUTTON
        CustomButton play_button = new CustomButton(context);
        play_button.setBackgroundResource(R.drawable.play_butt);
        play_button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs before the size check so the match manager's list reflects the current
                // ticks, even when none are ticked and the list ends up empty.
                saveSelectedCategories();
                if(((MainActivity)_context).matchManager.matchCategories.size()>0) {
                    // One game screen per press: a second tap finds the button off.
                    v.setEnabled(false);
                    playButtonSound();
                    HoleView view = new HoleView(getContext());
                    getViewGroupManager().presentViewGroup(view);
                }else{
                    if(!isShowingAlert) { // Avoid showing the alert more than once
                        errorAlert.show();
                        isShowingAlert=true;
                    }
                }
            }
        });
        this.addView(play_button, new CustomLayoutParams(133, 274, 209, 34));

        //TABLE
        categories = ((MainActivity) getContext()).matchManager.allCategories;
        categoriesMap = new ArrayList<HashMap<String, Object>>();
        // Example: with saved ids {"geo"} and categories whose ids are "GEO" and "art", the
        // case-insensitive compare ticks "GEO" and leaves "art" unticked.
        for (int i = 0; i < categories.size(); i++) {
            HashMap<String, Object> categoryMap = new HashMap<String, Object>();
            categoryMap.put("name", categories.get(i).getName());
            categoryMap.put("id", categories.get(i).getId());
            categoriesMap.add(categoryMap);

            if (preferredCategories != null) {
                boolean foundCategory = false;
                for (String id : preferredCategories) {
                    if (id.equalsIgnoreCase(categories.get(i).getId())) {
                        foundCategory = true;
                        break;
                    }
                }
                categorySelection.put(categories.get(i).getId(), foundCategory);
            } else {
                categorySelection.put(categories.get(i).getId(), true);
            }
        }
        // The "name" value goes to the row's text and the "id" value to the check image, so
        // setViewValue receives the category id as data for the check view.
        String[] keys = {"name", "id"};

        ListView categoryList = new ListView(context);
        // A zero hint is a transparent colour, so the list does not paint a solid colour behind
        // its rows while scrolling.
        categoryList.setCacheColorHint(0);
        SimpleAdapter categoryListAdapter = new SimpleAdapter(this.getContext(), categoriesMap, R.layout.category_item, keys, new int[]{R.id.category_name, R.id.category_check});
        categoryListAdapter.setViewBinder(this);
        categoryList.setAdapter(categoryListAdapter);
        categoryList.setDividerHeight(0);
        categoryList.setSelector(R.drawable.category_list_selector);
        categoryList.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                ImageView check = (ImageView) view.findViewById(R.id.category_check);
                // The position maps straight into categories because the adapter rows were built
                // in the same order.
                boolean isSelected = categorySelection.get(categories.get(position).getId());
                // The map and the visible tick change together, so the row updates without
                // redrawing the adapter; when a row view is reused, setViewValue restores its tick
                // from the map.
                if (isSelected) {
                    check.setVisibility(View.INVISIBLE);
                    categorySelection.put(categories.get(position).getId(), false);
                } else {
                    check.setVisibility(View.VISIBLE);
                    categorySelection.put(categories.get(position).getId(), true);
                }
            }

        });
        addView(categoryList, new CustomLayoutParams(133, 167, 207, 170));
    }

    /**
     * Collects the ticked categories in list order, stores their ids through the preference
     * manager, and replaces the match manager's category list with them, clearing it first so
     * earlier choices do not remain. An empty selection still goes through all three steps.
     */
    private void saveSelectedCategories() {
        ArrayList<String> selectedCategoryIds = new ArrayList<String>();
        ArrayList<Category> selectedCategories = new ArrayList<Category>();

        for (int i = 0; i < this.categories.size(); i++) {
            if (this.categorySelection.get(categories.get(i).getId())) {
                selectedCategoryIds.add(this.categories.get(i).getId());
                selectedCategories.add(this.categories.get(i));
            }
        }

        ((MainActivity) getContext()).prefManager.addUsedCategories(selectedCategoryIds);
        ((MainActivity) getContext()).matchManager.matchCategories.clear();
        ((MainActivity) getContext()).matchManager.matchCategories.addAll(selectedCategories);
    }

    @Override
    public void performBack() {
        // Hides a visible warning before leaving, then replaces this view with the difficulty
        // screen, passing true to presentViewGroup as the other back paths do.
        if (this.errorAlert.isAlertShown()) {
            this.errorAlert.hide();
        }
        DifficultyView difficulty = new DifficultyView(this.getContext());
        getViewGroupManager().presentViewGroup(difficulty, true);
    }

    @Override
    public void onAlertButtonClick(AlertViewCustom alert, int index) {
        // Only the warning's first button, its single "ok", is handled; clearing the flag lets the
        // play button show the warning again.
        if (alert == this.errorAlert && index == 0) {
            this.errorAlert.hide();
            this.isShowingAlert = false;
        }
    }


    @Override
    public boolean setViewValue(View view, Object data, String textRepresentation) {

        // Returning false after setting the font lets SimpleAdapter still write the category name
        // into the text view.
        if (view instanceof TextView) {
            ((TextView) view).setTypeface(((MainActivity) getContext()).getApplicationFont());
        } else {
            // For the check image, the id in data picks the tick state; returning true stops
            // SimpleAdapter from binding the id string to the image itself.
            if (view.getId() == R.id.category_check) {
                boolean isSelected = categorySelection.get(data);
                if (isSelected) {
                    view.setVisibility(View.VISIBLE);
                } else {
                    view.setVisibility(View.INVISIBLE);
                }
                return true;
            }
        }
        // Any other view falls back to SimpleAdapter's default binding.
        return false;
    }
}
