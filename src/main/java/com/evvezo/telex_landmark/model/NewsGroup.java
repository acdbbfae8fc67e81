/*
 * ActiveAndroid model for table NewsGroup. Each public field maps to the column named in its
 * annotation, and saving and querying come from Model. The created and modified columns have no
 * accessors, so they are read and written directly.
 */
package com.evvezo.telex_landmark.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "NewsGroup")
public class NewsGroup extends Model {
    @Column(name = "created")
    public String created;

    /**
     * The group id sits in its own NewsGroupId text column, apart from the numeric row id that
     * Model keeps. getGroupId returns this value, not the row key.
     */
    @Column(name = "NewsGroupId")
    public String id;

    @Column(name = "modified")
    public String modified;

    @Column(name = "NewsGroupName")
    public String group_name;

    /**
     * The colour is kept as raw text and is not parsed here.
     */
    @Column(name = "NewsGroupTextColor")
    public String groupTextColor;

    public void setGroupId(String id) {
        this.id = id;
    }

    public String getGroupId() {
        return id;
    }

    public void setGroupName(String groupName) {
        this.group_name = groupName;
    }

    public String getGroupName() {
        return group_name;
    }

    public void setGroupTextColor(String groupTextColor) {
        this.groupTextColor = groupTextColor;
    }

    public String getGroupTextColor() {
        return groupTextColor;
    }
}
