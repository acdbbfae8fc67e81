/*
 * Builds one row per NewsGroup in the given list. The adapter keeps a reference to that list, so
 * changes to it show after notifyDataSetChanged. Each row reads the unread map from Store_pref
 * afresh, so counts are current whenever rows are redrawn.
 */
package com.evvezo.telex_landmark.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evvezo.telex_landmark.R;
import com.evvezo.telex_landmark.model.NewsGroup;
import com.evvezo.telex_landmark.util.Store_pref;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A row per news group: its name in its colour ("none" or empty keeps the default) and the unread
 * count that push messages left for it in Store_pref, if any.
 */
public class NewsGroup_Adapter extends BaseAdapter {
    Activity activity;
    ArrayList<NewsGroup> mGroupList;

    public NewsGroup_Adapter(Activity activity, ArrayList<NewsGroup> groupList) {
        this.activity = activity;
        this.mGroupList = groupList;
    }

    @Override
    public int getCount() {
        return mGroupList.size();
    }

    @Override
    public Object getItem(int position) {
        return mGroupList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is never reused, so no earlier
        // colour or badge can carry over into this row.
        View view = LayoutInflater.from(activity).inflate(R.layout.news_group_row, parent, false);
        NewsGroup group = mGroupList.get(position);
        TextView tvGroupName = (TextView) view.findViewById(R.id.tv_group_name);
        TextView tvUnreadCount = (TextView) view.findViewById(R.id.tv_unread_count);

        tvGroupName.setText(group.group_name);
        String color = group.groupTextColor;
        // Color.parseColor accepts forms such as "#RRGGBB" or a colour name, and throws
        // IllegalArgumentException on anything else.
        if (color != null && !color.isEmpty() && !color.equals("none")) {
            tvGroupName.setTextColor(Color.parseColor(color));
        }

        // The map is keyed by group id and holds the count as text. A group missing from the map,
        // or a null map, shows no badge.
        HashMap<String, String> unreadCounts = new Store_pref(activity).getNewsGroupIdMap();
        if (unreadCounts != null && unreadCounts.containsKey(group.id)) {
            tvUnreadCount.setText(unreadCounts.get(group.id));
            tvUnreadCount.setVisibility(View.VISIBLE);
        } else {
            tvUnreadCount.setVisibility(View.GONE);
        }
        return view;
    }
}
