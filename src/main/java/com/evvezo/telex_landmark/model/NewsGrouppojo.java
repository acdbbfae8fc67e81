/*
 * Serializable holder for a list of NewsGroup rows, plus a response code and a message, both as
 * text.
 */
package com.evvezo.telex_landmark.model;

import java.io.Serializable;
import java.util.ArrayList;

public class NewsGrouppojo implements Serializable {


    public ArrayList<NewsGroup> NewsGroup;
    public String ResponseCode;
    public String ResponseMsg;

}
