/*
 * Supplies the home grid's cells from three parallel arrays. menuItems sets the count, and
 * position n takes the n-th title, icon and colour; a cell view is reused when the grid passes one
 * back.
 */
package com.evvezo.telex_landmark.adapter;

import android.app.Activity;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvezo.telex_landmark.R;

/**
 * The home grid: one cell per menu item, with the icon and background colour at the same
 * position.
 */
public class ImageAdapter extends BaseAdapter {
    Activity activity;
    String[] menuItems;
    TypedArray menuIcons;
    /**
     * menuIcons and backColors need at least as many entries as menuItems, since getCount uses
     * only the length of menuItems.
     */
    int[] backColors;

    public ImageAdapter(Activity activity, String[] menuItems, TypedArray menuIcons, int[] backColors) {
        this.activity = activity;
        this.menuItems = menuItems;
        this.menuIcons = menuIcons;
        this.backColors = backColors;
    }

    @Override
    public int getCount() {
        return menuItems.length;
    }

    @Override
    public Object getItem(int position) {
        return menuItems[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell keeps its old icon, text and colour until they are set again, so all
        // three are set on every call.
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(activity).inflate(R.layout.home_menu_item, parent, false);
        }
        ((ImageView) view.findViewById(R.id.img_menu_icon)).setImageDrawable(menuIcons.getDrawable(position));
        ((TextView) view.findViewById(R.id.tv_menu_title)).setText(menuItems[position]);
        view.setBackgroundColor(backColors[position]);
        return view;
    }
}
