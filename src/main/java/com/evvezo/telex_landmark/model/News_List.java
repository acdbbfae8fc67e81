/*
 * ActiveAndroid model for table NewsList, with one row per news item. The item's group id, group
 * name and group colour are copied into its own row, so showing an item needs no lookup of the
 * NewsGroup table. All values are stored as text and pass unchanged through getters and setters,
 * none of which converts or checks them.
 */
package com.evvezo.telex_landmark.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "NewsList")
public class News_List extends Model {

    /**
     * The news id goes in column NewsId, apart from the numeric row id that Model manages.
     * getNewsId and setNewsId use this column.
     */
    @Column(name = "NewsId")
    public String id;

    /**
     * Uses the same column name as the group id in NewsGroup, but here it is a column of the
     * NewsList table.
     */
    @Column(name = "NewsGroupId")
    public String news_group_id;

    @Column(name = "NewsGroupName")
    public String news_group_name;

    @Column(name = "NewsGroupTextColor")
    public String news_group_textcolor;

    /**
     * Post time is stored as text, so sorting by this column orders it as strings, not as times.
     */
    @Column(name = "PostTime")
    public String post_time;

    @Column(name = "ShareText")
    public String share_text;

    /**
     * Kept in a separate column from ShareText, and each has its own getter and setter.
     */
    @Column(name = "ShareTextNew")
    public String share_text_new;

    @Column(name = "TextColor")
    public String text_color;

    @Column(name = "ContentType")
    public String content_type;

    /**
     * Saved in column FileUrl but read and written through getContentUrl and setContentUrl.
     */
    @Column(name = "FileUrl")
    public String content_url;

    /**
     * Stored in column ThumbnailUrl; getContentThumbUrl and setContentThumbUrl access it.
     */
    @Column(name = "ThumbnailUrl")
    public String content_thumb_url;


    public void setNewsId(String model_id) {
        this.id = model_id;
    }

    public String getNewsId() {
        return id;
    }

    public void setNewsGroupId(String news_group_id) {
        this.news_group_id = news_group_id;
    }

    public String getNewsGroupId() {
        return news_group_id;
    }

    public void setNewsGroupName(String news_group_name) {
        this.news_group_name = news_group_name;
    }

    public String getNewsGroupName() {
        return news_group_name;
    }

    public void setNewsGroupTextColor(String news_group_textcolor) {
        this.news_group_textcolor = news_group_textcolor;
    }

    public String getNewsGroupTextColor() {
        return news_group_textcolor;
    }

    public void setPostTime(String post_time) {
        this.post_time = post_time;
    }

    public String getPostTime() {
        return post_time;
    }

    public void setShareText(String share_text) {
        this.share_text = share_text;
    }

    public String getShareText() {
        return share_text;
    }

    public void setShareTextNew(String share_text_new) {
        this.share_text_new = share_text_new;
    }

    public String getShareTextNew() {
        return share_text_new;
    }

    public void setTextColor(String text_color) {
        this.text_color = text_color;
    }

    public String getTextColor() {
        return text_color;
    }

    public void setContentType(String content_type) {
        this.content_type = content_type;
    }

    public String getContentType() {
        return content_type;
    }

    public void setContentUrl(String content_url) {
        this.content_url = content_url;
    }

    public String getContentUrl() {
        return content_url;
    }

    public void setContentThumbUrl(String content_thumb_url) {
        this.content_thumb_url = content_thumb_url;
    }

    public String getContentThumbUrl() {
        return content_thumb_url;
    }

}
