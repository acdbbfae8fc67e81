/*
 * Gson model describing a banner: its image address, version codes and year, update and force
 * flags, a status and a last update date. Each JSON key maps to a private field through
 * SerializedName, with simple accessors. A missing key leaves its field at the Java default, null
 * or false.
 */
package com.evvezo.telex_landmark.model;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class UpdateBanner{

	@SerializedName("is_force_update")
	private boolean isForceUpdate;

	/**
	 * The current and minimum codes are held as text, so comparing them as numbers needs parsing
	 * first; as strings, "10" sorts before "9".
	 */
	@SerializedName("banner_version_code_current")
	private String bannerVersionCodeCurrent;

	/**
	 * The year is kept as text, not as a number.
	 */
	@SerializedName("banner_version_year")
	private String bannerVersionYear;

	@SerializedName("is_update")
	private boolean isUpdate;

	/**
	 * The JSON key is imageURL itself rather than snake_case.
	 */
	@SerializedName("imageURL")
	private String imageURL;

	@SerializedName("banner_version_code_min")
	private String bannerVersionCodeMin;

	@SerializedName("status")
	private boolean status;

	/**
	 * Raw text with no date parsing or checking in this class.
	 */
	@SerializedName("last_update_date")
	private String lastUpdateDate;

	public void setIsForceUpdate(boolean isForceUpdate){
		this.isForceUpdate = isForceUpdate;
	}

	public boolean isIsForceUpdate(){
		return isForceUpdate;
	}

	public void setBannerVersionCodeCurrent(String bannerVersionCodeCurrent){
		this.bannerVersionCodeCurrent = bannerVersionCodeCurrent;
	}

	public String getBannerVersionCodeCurrent(){
		return bannerVersionCodeCurrent;
	}

	public void setBannerVersionYear(String bannerVersionYear){
		this.bannerVersionYear = bannerVersionYear;
	}

	public String getBannerVersionYear(){
		return bannerVersionYear;
	}

	public void setIsUpdate(boolean isUpdate){
		this.isUpdate = isUpdate;
	}

	public boolean isIsUpdate(){
		return isUpdate;
	}

	public void setImageURL(String imageURL){
		this.imageURL = imageURL;
	}

	public String getImageURL(){
		return imageURL;
	}

	public void setBannerVersionCodeMin(String bannerVersionCodeMin){
		this.bannerVersionCodeMin = bannerVersionCodeMin;
	}

	public String getBannerVersionCodeMin(){
		return bannerVersionCodeMin;
	}

	public void setStatus(boolean status){
		this.status = status;
	}

	public boolean isStatus(){
		return status;
	}

	public void setLastUpdateDate(String lastUpdateDate){
		this.lastUpdateDate = lastUpdateDate;
	}

	public String getLastUpdateDate(){
		return lastUpdateDate;
	}

	/**
	 * Labels each value with its JSON key and wraps it in quotes, booleans included. A null string
	 * prints as null.
	 */
	@Override
 	public String toString(){
		return 
			"UpdateBanner{" + 
			"is_force_update = '" + isForceUpdate + '\'' + 
			",banner_version_code_current = '" + bannerVersionCodeCurrent + '\'' + 
			",banner_version_year = '" + bannerVersionYear + '\'' + 
			",is_update = '" + isUpdate + '\'' + 
			",imageURL = '" + imageURL + '\'' + 
			",banner_version_code_min = '" + bannerVersionCodeMin + '\'' + 
			",status = '" + status + '\'' + 
			",last_update_date = '" + lastUpdateDate + '\'' + 
			"}";
		}
}
