/*
 * Backs a spinner with pairs of an integer and a country name, showing only the name (second) in
 * both the closed view and the drop-down rows. Drop-down rows that are CheckedTextViews show a
 * check mark on the position the caller sets with setSelectedItemPosition, not on the spinner's
 * own selection. Drop-down theming is passed to ThemedSpinnerAdapter.Helper, and getPosition finds
 * a row by its name.
 */
package com.jalvinix.avonsmc.presentation.view.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.LayoutRes;
import android.support.v4.util.Pair;
import android.support.v7.widget.ThemedSpinnerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.jalvinix.avonsmc.R;

/**
 * 
 * This is a custom adapter implementation of the {@link android.widget.ArrayAdapter} with {@link ThemedSpinnerAdapter} interface implemented.
 *
 */
public class CountrySpinnerAdapter extends ArrayAdapter<Pair<Integer, String>> implements ThemedSpinnerAdapter {
    private final ThemedSpinnerAdapter.Helper mDropDownHelper;

    /**
     * The same array given to the ArrayAdapter superclass, kept for the name search in
     * getPosition.
     */
    private Pair<Integer, String>[] mObjects;
    /**
     * The row shown as checked in the drop-down; defaults to the first row.
     */
    private int selectedItemPosition = 0;

    public CountrySpinnerAdapter(Context context, int resource, Pair<Integer, String>[] objects) {
        super(context, resource, objects);
        this.mObjects = objects;
        mDropDownHelper = new ThemedSpinnerAdapter.Helper(context);
    }

    /**
     * A method to construct a new instance.
     *
     * @param context context
     * @param data array of pairs holding an integer id and the country name
     * @param textViewResId layout resource id
     * @return a new {@link CountrySpinnerAdapter}
     */
    public static CountrySpinnerAdapter createFromResource(Context context, Pair<Integer, String>[] data, @LayoutRes int textViewResId) {
        return new CountrySpinnerAdapter(context, textViewResId, data);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);

        // Replaces the text ArrayAdapter set from the pair's toString with just the country name.
        if(view != null && view instanceof TextView) {
            ((TextView) view).setText(getItem(position).second);
        }

        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View view = super.getDropDownView(position, convertView, parent);
        CheckedTextView check = null;

        final View v = view.findViewById(android.R.id.text1);
        if(v != null && v instanceof CheckedTextView) {
            check = (CheckedTextView) v;
            check.setText(getItem(position).second);

            // The check mark and background are applied only when the row has no check drawable
            // yet, so recycled views keep the ones they already have.
            if(check.getCheckMarkDrawable() == null) {
                check.setCheckMarkDrawable(R.drawable.check_mark_selector);
                check.setBackgroundResource(R.drawable.country_spinner_dropdown_item_background);
            }
        }

        // Both branches set the state because a recycled row may still be checked from an earlier
        // position.
        if(position == selectedItemPosition) {
            if(check != null) {
                check.setChecked(true);
            }
        } else {
            if(check != null) {
                check.setChecked(false);
            }
        }

        return view;
    }

    public void setSelectedItemPosition(int position) {
        this.selectedItemPosition = position;
    }

    @Override
    public void setDropDownViewTheme(Resources.Theme theme) {
        mDropDownHelper.setDropDownViewTheme(theme);
    }

    @Override
    public Resources.Theme getDropDownViewTheme() {
        return mDropDownHelper.getDropDownViewTheme();
    }

    /**
     * Linear, case-sensitive search by exact name that skips pairs with a null name. Returns the
     * first matching index, or -1 when no pair matches.
     */
    public int getPosition(String item) {
        for(int i = 0; i < mObjects.length; i++){
            if(mObjects[i].second != null && mObjects[i].second.equals(item)){
                return i;
            }
        }

        return -1;
    }
}
