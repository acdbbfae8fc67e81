/*
 * Wraps one string-to-string HashMap so it can travel where a Serializable is needed. The setter
 * keeps the very map it is given, and the getter hands back that same reference.
 */
package com.evvezo.telex_landmark.model;

import java.io.Serializable;
import java.util.HashMap;

public class MapWrapper implements Serializable {

	private HashMap<String, String> myMap;

	public void setGroupUnreadcount(HashMap<String, String> myMap) {
		this.myMap = myMap;
	}

	public HashMap<String, String> getGroupUnreadcount() {
		return myMap;
	}
}
