/*
 * Gson model for an app update notice: titles, message, button labels, store address, version
 * codes, and force and display flags. Each JSON key maps to a private field through
 * SerializedName, with plain getters and setters. If a key is missing, its field keeps the Java
 * default: null for text, false for the booleans, 0 for the count.
 */
package com.evvezo.telex_landmark.model;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class AppUpdate{

	@SerializedName("update_button")
	private String updateButton;

	@SerializedName("skip_button")
	private String skipButton;

	/**
	 * Version codes arrive as text and are never converted here. A numeric comparison must parse
	 * them first, because string order puts "10" before "9".
	 */
	@SerializedName("version_code_min")
	private String versionCodeMin;

	@SerializedName("message")
	private String message;

	@SerializedName("title")
	private String title;

	/**
	 * Kept exactly as received; no date parsing or format check happens in this class.
	 */
	@SerializedName("update_date")
	private String updateDate;

	@SerializedName("version_code_current")
	private String versionCodeCurrent;

	/**
	 * Decoded as a JSON boolean; a key that is absent leaves it false.
	 */
	@SerializedName("is_force_update")
	private boolean isForceUpdate;

	@SerializedName("next_button")
	private String nextButton;

	@SerializedName("is_update")
	private boolean isUpdate;

	@SerializedName("storeURL")
	private String storeURL;

	@SerializedName("current_version_name")
	private String currentVersionName;

	/**
	 * Plain int, so a missing key reads as 0.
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
	 * Prints each field under its JSON key, with every value in quotes, including the booleans and
	 * the count. A null string prints as null.
	 */
	@Override
 	public String toString(){
		return 
			"AppUpdate{" + 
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
