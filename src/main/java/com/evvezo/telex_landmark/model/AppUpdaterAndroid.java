/*
 * Gson model with the same JSON keys and fields as the app update notice. It covers button labels,
 * message, title, store address, version codes, force and update flags, a display count and a
 * status. Fields are filled through their SerializedName keys and read back by simple accessors. A
 * key that is absent leaves its field at the Java default: null, false or 0.
 */
package com.evvezo.telex_landmark.model;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class AppUpdaterAndroid{

	@SerializedName("update_button")
	private String updateButton;

	@SerializedName("skip_button")
	private String skipButton;

	/**
	 * Both version codes are strings, so ordering them as numbers needs parsing first; compared as
	 * text, "10" sorts before "9".
	 */
	@SerializedName("version_code_min")
	private String versionCodeMin;

	@SerializedName("message")
	private String message;

	@SerializedName("title")
	private String title;

	/**
	 * Stored as raw text; nothing here parses or checks the date.
	 */
	@SerializedName("update_date")
	private String updateDate;

	@SerializedName("version_code_current")
	private String versionCodeCurrent;

	/**
	 * isIsForceUpdate reads this flag, and setIsForceUpdate writes it.
	 */
	@SerializedName("is_force_update")
	private boolean isForceUpdate;

	@SerializedName("next_button")
	private String nextButton;

	@SerializedName("is_update")
	private boolean isUpdate;

	/**
	 * The JSON key is storeURL itself, unlike the snake_case keys used by the other fields.
	 */
	@SerializedName("storeURL")
	private String storeURL;

	@SerializedName("current_version_name")
	private String currentVersionName;

	/**
	 * An int, so the value is 0 when the key is absent.
	 */
	@SerializedName("display_count")
	private int displayCount;

	@SerializedName("status")
	private boolean status;

	public void setUpdateButton(String updateButton){
		this.updateButton = updateButton;
	}

	public String getUpdateButton(){
		return updateButton;
	}

	public void setSkipButton(String skipButton){
		this.skipButton = skipButton;
	}

	public String getSkipButton(){
		return skipButton;
	}

	public void setVersionCodeMin(String versionCodeMin){
		this.versionCodeMin = versionCodeMin;
	}

	public String getVersionCodeMin(){
		return versionCodeMin;
	}

	public void setMessage(String message){
		this.message = message;
	}

	public String getMessage(){
		return message;
	}

	public void setTitle(String title){
		this.title = title;
	}

	public String getTitle(){
		return title;
	}

	public void setUpdateDate(String updateDate){
		this.updateDate = updateDate;
	}

	public String getUpdateDate(){
		return updateDate;
	}

	public void setVersionCodeCurrent(String versionCodeCurrent){
		this.versionCodeCurrent = versionCodeCurrent;
	}

	public String getVersionCodeCurrent(){
		return versionCodeCurrent;
	}

	public void setIsForceUpdate(boolean isForceUpdate){
		this.isForceUpdate = isForceUpdate;
	}

	public boolean isIsForceUpdate(){
		return isForceUpdate;
	}

	public void setNextButton(String nextButton){
		this.nextButton = nextButton;
	}

	public String getNextButton(){
		return nextButton;
	}

	public void setIsUpdate(boolean isUpdate){
		this.isUpdate = isUpdate;
	}

	public boolean isIsUpdate(){
		return isUpdate;
	}

	public void setStoreURL(String storeURL){
		this.storeURL = storeURL;
	}

	public String getStoreURL(){
		return storeURL;
	}

	public void setCurrentVersionName(String currentVersionName){
		this.currentVersionName = currentVersionName;
	}

	public String getCurrentVersionName(){
		return currentVersionName;
	}

	public void setDisplayCount(int displayCount){
		this.displayCount = displayCount;
	}

	public int getDisplayCount(){
		return displayCount;
	}

	public void setStatus(boolean status){
		this.status = status;
	}

	public boolean isStatus(){
		return status;
	}

	/**
	 * Labels each value with its JSON key and quotes it, booleans and the count included. Null
	 * strings appear as null.
	 */
	@Override
 	public String toString(){
		return 
			"AppUpdaterAndroid{" + 
			"update_button = '" + updateButton + '\'' + 
			",skip_button = '" + skipButton + '\'' + 
			",version_code_min = '" + versionCodeMin + '\'' + 
			",message = '" + message + '\'' + 
			",title = '" + title + '\'' + 
			",update_date = '" + updateDate + '\'' + 
			",version_code_current = '" + versionCodeCurrent + '\'' + 
			",is_force_update = '" + isForceUpdate + '\'' + 
			",next_button = '" + nextButton + '\'' + 
			",is_update = '" + isUpdate + '\'' + 
			",storeURL = '" + storeURL + '\'' + 
			",current_version_name = '" + currentVersionName + '\'' + 
			",display_count = '" + displayCount + '\'' + 
			",status = '" + status + '\'' + 
			"}";
		}
}
