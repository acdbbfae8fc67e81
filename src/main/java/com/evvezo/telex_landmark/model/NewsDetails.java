/*
 * Container for a list of News_List records, held in a public field.
 */
package com.evvezo.telex_landmark.model;

import java.util.List;

public class NewsDetails {

    public List<News_List> News_List;

}
