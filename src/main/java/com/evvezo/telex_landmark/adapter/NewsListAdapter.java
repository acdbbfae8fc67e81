/*
 * Fills a news list with one row per News_List item, choosing between an HTML and a plain text
 * view for the body and colouring it from the item's group colour or named text colour. It also
 * turns the item's "date time" string into a date plus 12-hour clock label and picks a thumbnail
 * by content type. Photo thumbnails load through Picasso, and a progress bar is shown until
 * Picasso's callback reports success or error. getView writes the shared DateStr and news_time
 * fields before building the label, so those fields only hold the last row's values.
 */
package com.evvezo.telex_landmark.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvezo.telex_landmark.R;
import com.evvezo.telex_landmark.htmltextview.HtmlTextView;
import com.evvezo.telex_landmark.model.News_List;
import com.evvezo.telex_landmark.util.TextViewPlus;
import com.crashlytics.android.Crashlytics;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Keeps the caller's list by reference and reads it on every getCount, getItem and getView call.
 */
public class NewsListAdapter extends BaseAdapter {
    Activity activity;
    List<News_List> mNews_lists;
    /**
     * Start as the placeholders "time" and "date" and are overwritten while a row is built; all
     * rows share the same two fields.
     */
    String news_time="time",DateStr="date";

    public NewsListAdapter(Activity act, List<News_List> mnews) {
        activity = act;
        this.mNews_lists = mnews;
    }

    @Override
    public int getCount() {
        return mNews_lists.size();
    }

    @Override
    public Object getItem(int position) {
        return mNews_lists.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it changes when items move in the list.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Every call inflates a fresh row and holder and ignores convertView, so no text, colour
        // or visibility carries over from another item's row.
        final ViewHolder holder = new ViewHolder();

        final LayoutInflater inflater = LayoutInflater
                .from(activity);
        View view = inflater.inflate(R.layout.news_list_row,
                null);
        holder.news_thum_image = (ImageView) view
                .findViewById(R.id.news_thum_image);
        holder.share_text = (HtmlTextView) view
                .findViewById(R.id.share_text);
        holder.share_text_old = (TextViewPlus) view
                .findViewById(R.id.share_text_old);
        holder.text_post_date = (TextView) view
                .findViewById(R.id.text_post_date);

        holder.tv_groupname = (TextView) view
                .findViewById(R.id.tv_groupname);
        holder.progressBarImageloading = (ProgressBar) view.findViewById(R.id.progressBarImageloading);

        // The literal string "null" counts as missing, the same as a Java null, and falls through
        // to the plain share_text view.
        if(mNews_lists.get(position).share_text_new!=null && !mNews_lists.get(position).share_text_new.equals("null"))
        {
            holder.share_text.setHtml(mNews_lists.get(position).share_text_new);
            holder.share_text_old.setVisibility(View.GONE);

            // The date label is anchored below whichever text view stays visible, because the
            // other one is GONE and takes no space.
            RelativeLayout.LayoutParams layoutParams =  new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.BELOW, holder.share_text.getId());
            holder.text_post_date.setLayoutParams(layoutParams);
        }else {
            holder.share_text_old.setText(
                    mNews_lists.get(position).share_text);
            holder.share_text.setVisibility(View.GONE);

            RelativeLayout.LayoutParams layoutParams =  new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.BELOW, holder.share_text_old.getId());
            holder.text_post_date.setLayoutParams(layoutParams);
        }

        if(mNews_lists.get(position).news_group_name!=null && !mNews_lists.get(position).news_group_name.equals("null"))
        {
            Log.e("name not null",position+" "+mNews_lists.get(position).news_group_name+"--");
            holder.tv_groupname.setText(mNews_lists.get(position).news_group_name);
            // The group id is stored as the label's tag so code holding the view can read it back.
            holder.tv_groupname.setTag(mNews_lists.get(position).news_group_id);
            // The colour string goes to Color.parseColor, which accepts forms such as "#RRGGBB"
            // and throws IllegalArgumentException for anything it cannot read, and that exception
            // leaves getView. One value colours the group label's background and both body text
            // views.
            if(mNews_lists.get(position).news_group_textcolor!=null && !mNews_lists.get(position).news_group_textcolor.equals("null"))
            {
                Log.e("color not null",position+" "+mNews_lists.get(position).news_group_textcolor+"--");
                holder.tv_groupname.setBackgroundColor(Color.parseColor(mNews_lists.get(position).news_group_textcolor));
                holder.share_text.setTextColor(Color.parseColor(mNews_lists.get(position).news_group_textcolor));
                holder.share_text_old.setTextColor(Color.parseColor(mNews_lists.get(position).news_group_textcolor));
            }
            else
            {
                Log.e("color null",position+" "+mNews_lists.get(position).news_group_textcolor+"--");
            }
        }
        else {
            Log.e("name null",position+" "+mNews_lists.get(position).news_group_name+"--");
            holder.tv_groupname.setVisibility(View.GONE);

            // Without a group, only the names Blue, Red, Green and Purple map to colour resources.
            // Any other name, or an empty one, keeps the layout's default text colour.
            if(mNews_lists.get(position).text_color!=null && !mNews_lists.get(position).text_color.equals("")) {
                if (mNews_lists.get(position).text_color.equals("Blue")) {
                    holder.share_text.setTextColor(activity.getResources().getColor(R.color.blue));
                    holder.share_text_old.setTextColor(activity.getResources().getColor(R.color.blue));
                } else if (mNews_lists.get(position).text_color.equals("Red")) {
                    holder.share_text.setTextColor(activity.getResources().getColor(R.color.red));
                    holder.share_text_old.setTextColor(activity.getResources().getColor(R.color.red));
                } else if (mNews_lists.get(position).text_color.equals("Green")) {
                    holder.share_text.setTextColor(activity.getResources().getColor(R.color.green));
                    holder.share_text_old.setTextColor(activity.getResources().getColor(R.color.green));
                } else if (mNews_lists.get(position).text_color.equals("Purple")) {
                    holder.share_text.setTextColor(activity.getResources().getColor(R.color.purple));
                    holder.share_text_old.setTextColor(activity.getResources().getColor(R.color.purple));
                }
            }
        }
        Log.e("news list size",""+mNews_lists.size());
        String entireDateTimeStr=mNews_lists.get(position).post_time;

        // post_time must hold a date and a time separated by a space. A value with no space makes
        // date_time[1] throw ArrayIndexOutOfBoundsException.
        String[] date_time= entireDateTimeStr.split(" ");
        String postTime_date= date_time[0];
        String postTimeStr=date_time[1];


        Date date;

        try {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-mm-dd");
            date = formatter.parse(postTime_date);
            SimpleDateFormat newFormat = new SimpleDateFormat("dd-mm-yyyy");
            DateStr = newFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }


        // Only the hour and minute fields are used, and any seconds field after them is ignored.
        String[] time= postTimeStr.split(":");
        String hour= time[0];
        String min=time[1];

        String zone;
        if(Integer.parseInt(hour)>=12){
            // Maps 12 to 23 onto 12, 1 … 11. For example 12 gives 12 and 13 gives 1, both labelled
            // PM.
            hour=(Integer.parseInt(hour)-1)%12+1+"";
            zone = "PM";
            // Numbers below 10 get a leading zero. Hour 1 and minute 5 become "01:05 PM".
            news_time= String.valueOf((Integer.parseInt(hour)<10 ?"0" + Integer.parseInt(hour) : Integer.parseInt(hour)))+":"+String.valueOf((Integer.parseInt(min)<10 ?"0" + Integer.parseInt(min) : Integer.parseInt(min)))+" "+zone;
        }
        else{
            // Maps 0 to 11 onto 12, 1 … 11. For example 0 gives 12 AM and 9 gives 9, which is
            // shown as "09".
            hour=(Integer.parseInt(hour)+11)%12+1+"";
            zone = "AM";
            news_time=  String.valueOf((Integer.parseInt(hour)<10 ?"0" + Integer.parseInt(hour) : Integer.parseInt(hour)))+":"+String.valueOf((Integer.parseInt(min)<10 ?"0" + Integer.parseInt(min) : Integer.parseInt(min)))+" "+zone;
        }

        // The date and time are shown exactly as parsed, followed by a fixed "IST" suffix; no
        // time-zone conversion takes place.
        holder.text_post_date.setText(DateStr+" "+news_time+" "+"IST");

        // A content type other than these five leaves the thumbnail the layout declares. A null
        // content_type throws here.
        if (mNews_lists.get(position).content_type
                .equals("text")) {
            holder.news_thum_image.setVisibility(View.GONE);
        } else if (mNews_lists.get(position).content_type
                .equals("audio")) {
            holder.news_thum_image
                    .setImageResource(R.drawable.audio_placeholder);
        } else if (mNews_lists.get(position).content_type
                .equals("video")) {
            holder.news_thum_image
                    .setImageResource(R.drawable.video_placeholder);
        }else if (mNews_lists.get(position).content_type
                .equals("pdf")) {
            holder.news_thum_image
                    .setImageResource(R.drawable.pdf_placeholder);
        } else if (mNews_lists.get(position).content_type
                .equals("photo")) {
            try {
                if(mNews_lists!=null && mNews_lists.get(position)!=null) {
                    // Only spaces are percent-encoded, so "a b.jpg" becomes "a%20b.jpg", and every
                    // other character is passed through unchanged.
                    String thumbUrl = mNews_lists.get(position).content_thumb_url.replaceAll(" ", "%20");

                    // An empty URL starts no load, and the progress bar keeps the visibility the
                    // layout gives it.
                    if(!thumbUrl.isEmpty()){
                        holder.progressBarImageloading.setVisibility(View.VISIBLE);
                        // Picasso shows the loading drawable while fetching and noimageavailable
                        // on failure. The callback hides the progress bar in both cases, which is
                        // why holder is final and captured.
                        Picasso.with(activity)
                                .load(thumbUrl)
                                .placeholder(R.drawable.loading)
                                .error(R.drawable.noimageavailable)
                                .into(holder.news_thum_image, new Callback() {
                                    @Override public void onSuccess() {
                                        holder.progressBarImageloading.setVisibility(View.GONE);
                                    }

                                    @Override public void onError() {
                                        holder.progressBarImageloading.setVisibility(View.GONE);
                                    }
                                });
                    }
                }
            } catch (Exception e) {
                // Any exception in the photo branch is sent to Crashlytics and printed, and the
                // row is still returned without the thumbnail.
                Crashlytics.logException(e);
                e.printStackTrace();
            }
        }

        return view;
    }

    private String GetHeader(String url) {
        URLConnection uc = null;
        try {
            uc = new URL(url).openConnection();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        String size = uc.getHeaderField("Content-Length");
        int file_size=((Integer.parseInt(size) / 1024));

        return  String.valueOf(file_size)+" KB";
    }


    /**
     * Holds the child views of one inflated row, so the Picasso callback can reach that row's
     * progress bar after getView has returned.
     */
    class ViewHolder {
        public ImageView news_thum_image;
        public TextView text_post_date;
        public HtmlTextView share_text;
        TextViewPlus share_text_old;
        public TextView tv_groupname;
        ProgressBar progressBarImageloading;
    }


}
