/*
 * Persists the app's user profile, login, notification and version settings in one private
 * SharedPreferences file named "Tele_Landmark_pref". Each setter opens a fresh editor through
 * open_editor, writes one key and commits synchronously, so the value is on disk before the setter
 * returns. Each getter reads the same key with a fixed default. The unread-count map for news
 * groups is the one structured value, stored as a Gson JSON string of a MapWrapper. Clear_data
 * blanks or removes the profile and token keys in a single commit and leaves the rest intact.
 */
package com.evvezo.telex_landmark.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.evvezo.telex_landmark.model.MapWrapper;
import com.google.gson.Gson;

import java.util.HashMap;

public class Store_pref {
    /**
     * Used only by the constructor, to open the preferences file.
     */
    Context context;
    SharedPreferences pref_master;
    /**
     * Replaced by every open_editor call. Each setter opens it and commits it within the same
     * call, so no edits are left pending between calls.
     */
    SharedPreferences.Editor editor_pref_master;

    public Store_pref(Context ctx1) {
        context = ctx1;
        pref_master = context.getSharedPreferences(
                "Tele_Landmark_pref", Context.MODE_PRIVATE);
    }

    public void open_editor() {
        // Must run before any put on editor_pref_master. Every setter calls it first, so the field
        // is never used while still null.
        editor_pref_master = pref_master.edit();
    }

    public String get_device_id() {
        return pref_master.getString("device_id", "");
    }

    public void set_device_id(String device_id) {
        open_editor();
        editor_pref_master.putString("device_id", device_id);
        // commit writes synchronously and returns whether it succeeded. That result is discarded
        // here and in every other setter.
        editor_pref_master.commit();
    }

    public String get_user_name() {
        return pref_master.getString("user_name", "");
    }

    public void set_user_name(String user_name) {
        open_editor();
        editor_pref_master.putString("user_name", user_name);
        editor_pref_master.commit();
    }

    public void setuserId(String userId) {
        open_editor();
        editor_pref_master.putString("userId", userId);
        editor_pref_master.commit();
    }

    public String getuserId() {
        return pref_master.getString("userId", "");
    }

    public void setNativePlace(String NativePlace) {
        open_editor();
        editor_pref_master.putString("NativePlace", NativePlace);
        editor_pref_master.commit();
    }

    public String geNativePlace() {
        return pref_master.getString("NativePlace", "");
    }

    public String getAge() {
        return pref_master.getString("Age","");
    }

    public void setAge(String Age) {
        open_editor();
        editor_pref_master.putString("Age", Age);
        editor_pref_master.commit();
    }
    public String getGender() {
        return pref_master.getString("Gender","");
    }

    public void setGender(String Gender) {
        open_editor();
        editor_pref_master.putString("Gender", Gender);
        editor_pref_master.commit();
    }

    public String getCity() {
        return pref_master.getString("City","");
    }

    public void setCity(String City) {
        open_editor();
        editor_pref_master.putString("City", City);
        editor_pref_master.commit();
    }

    public String getEmail() {
        return pref_master.getString("Email","");
    }

    public void setEmail(String Email) {
        open_editor();
        editor_pref_master.putString("Email", Email);
        editor_pref_master.commit();
    }

    public String getMobileNumber() {
        return pref_master.getString("MobileNumber","");
    }

    public void setMobileNumber(String MobileNumber) {
        open_editor();
        editor_pref_master.putString("MobileNumber", MobileNumber);
        editor_pref_master.commit();
    }






    public String get_password() {
        return pref_master.getString("password", "");
    }

    public void set_password(String password) {
        open_editor();
        editor_pref_master.putString("password", password);
        editor_pref_master.commit();
    }

    public boolean get_is_notification_show() {
        // Defaults to true, so notifications show until they are explicitly turned off; the sound
        // flag below works the same way.
        return pref_master.getBoolean("notification_show", true);
    }

    /**
     * A null Boolean throws when it is unboxed for putBoolean, and the same holds for
     * set_is_notification_sound and set_BAdgeCount.
     */
    public void set_is_notification_show(Boolean is_notification_show) {
        open_editor();
        editor_pref_master.putBoolean("notification_show",
                is_notification_show);
        editor_pref_master.commit();
    }

    public boolean get_is_notification_sound() {
        return pref_master.getBoolean("notification_sound", true);
    }

    public void set_is_notification_sound(Boolean is_notification_sound) {
        open_editor();
        editor_pref_master.putBoolean("notification_sound",
                is_notification_sound);
        editor_pref_master.commit();
    }

    public Integer get_AppVersion() {
        return pref_master.getInt("AppVersion", 0);
    }

    /**
     * A null Integer throws when it is unboxed for putInt.
     */
    public void set_AppVersion(Integer appVersion) {
        open_editor();
        editor_pref_master.putInt("AppVersion", appVersion);
        editor_pref_master.commit();
    }

    public String get_GCM_RegistrationID() {
        // The token lives under "notification_token", which Clear_data blanks.
        return pref_master.getString("notification_token", "");
    }

    public void set_GCM_RegistrationID(String token) {
        open_editor();
        editor_pref_master.putString("notification_token", token);
        editor_pref_master.commit();
    }

    public Integer get_BAdgeCount() {
        // Reads 0 before any count is stored. set_BAdgeCount overwrites rather than adds, so a
        // caller that wants to increment must read, add and set.
        return pref_master.getInt("badgeCount", 0);
    }

    public void set_BAdgeCount(Integer count) {
        open_editor();
        editor_pref_master.putInt("badgeCount", count);
        editor_pref_master.commit();
    }

    public boolean get_sync_GCM_ID() {
        // Unlike the login and topic flags, this defaults to true before anything is stored.
        return pref_master.getBoolean("SyncGCM", true);
    }

    public void set_sync_GCM_ID(boolean sync) {
        open_editor();
        editor_pref_master.putBoolean("SyncGCM", sync);
        editor_pref_master.commit();
    }

    public HashMap<String, String> getNewsGroupIdMap() {
        // Stays null when nothing is stored, when the JSON holds no map, or when parsing throws.
        HashMap<String, String> newsgroupmap = null;
        String streamedIds = null;
        try {
            Gson gson = new Gson();
            streamedIds = pref_master.getString("GroupUnreadcount", "");
            // With nothing stored the read gives "", which Gson parses to null. mapWrapper is then
            // null and the method returns null rather than an empty map.
            MapWrapper mapWrapper = gson.fromJson(streamedIds, MapWrapper.class);
            if (mapWrapper != null) {
                newsgroupmap = mapWrapper.getGroupUnreadcount();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return newsgroupmap;
    }

    public void setNewsGroupIdMap(HashMap<String, String> mapList) {
        open_editor();
        Gson gson = new Gson();
        // Creating wrapper:
        MapWrapper mapWrapper = new MapWrapper();
        // A null mapList is accepted. Gson omits null fields by default, so the stored JSON is
        // "{}" and getNewsGroupIdMap later returns null.
        mapWrapper.setGroupUnreadcount(mapList);
        // Converting to JSON:
        String jsonString = gson.toJson(mapWrapper);
        // Storing it into SharedPreferences
        editor_pref_master.putString("GroupUnreadcount", jsonString);
        editor_pref_master.commit();
    }
    public boolean getIsUserLoggedin(){
        // Clear_data does not touch this key, so the flag keeps its value after clearing until
        // setIsUserLoggedin is called.
        return pref_master.getBoolean("UserLogIn", false);
    }

    public void setIsUserLoggedin(boolean b){
        open_editor();
        editor_pref_master.putBoolean("UserLogIn", b);
        editor_pref_master.commit();
    }

    public boolean getisFromSplashScreen(){
        return pref_master.getBoolean("isFromSplashScreen", false);
    }

    public void setisFromSplashScreen(boolean b){
        open_editor();
        editor_pref_master.putBoolean("isFromSplashScreen", b);
        editor_pref_master.commit();
    }

    public String getLastDownloadedFileName(){
        return pref_master.getString("pdffilename", "");
    }

    public void setLastDownloadedFileName(String str){
        open_editor();
        editor_pref_master.putString("pdffilename", str);
        editor_pref_master.commit();
    }

    /**
     * Read back through isWaitingForSms, which uses the same "IsWaitingForSms" key and defaults to
     * false.
     */
    public void setIsWaitingForSms(boolean isWaitingForSms) {
        open_editor();
        editor_pref_master.putBoolean("IsWaitingForSms", isWaitingForSms);
        editor_pref_master.commit();
    }
    public boolean getIsTopicSubscribed(){
        return pref_master.getBoolean("IsTopicSubscribed", false);
    }

    public void setIsTopicSubscribed(boolean isTopicsubscribed) {
        open_editor();
        editor_pref_master.putBoolean("IsTopicSubscribed", isTopicsubscribed);
        editor_pref_master.commit();
    }

    public boolean isWaitingForSms() {
        return pref_master.getBoolean("IsWaitingForSms", false);
    }

    public void setBannerVersionCode(int versionCode) {
        open_editor();
        editor_pref_master.putInt("bannerVersionCode", versionCode);
        editor_pref_master.commit();
    }
    public  int getBannerVersionCode() {
        // Returns 0 before any banner version has been stored.
        return pref_master.getInt("bannerVersionCode", 0);
    }
    /**
     * All changes below land in a single commit. Blanked string keys read back as "", the same as
     * the getters' defaults. "IsTopicSubscribed" and "password" are removed, so their getters fall
     * back to false and "".
     * Keys not listed here keep their current values.
     */
    public void Clear_data() {
        open_editor();
        // With userId blanked, getuserId returns "", the same value it gives before any user is
        // stored.
        editor_pref_master.putString("userId", "");
        // No getter in this class reads centerId, switch_value or access_token; they are blanked
        // all the same.
        editor_pref_master.putString("centerId", "");
        editor_pref_master.putString("switch_value", "");
        editor_pref_master.putString("access_token", "");
        editor_pref_master.putString("NativePlace", "");
        editor_pref_master.putString("Age", "");
        editor_pref_master.putString("Gender", "");
        editor_pref_master.putString("City", "");
        editor_pref_master.putString("Email", "");
        editor_pref_master.putString("MobileNumber", "");
        editor_pref_master.putString("pdffilename", "");
        // With the token blanked, get_GCM_RegistrationID returns "" until set_GCM_RegistrationID
        // stores a new one.
        editor_pref_master.putString("notification_token", "");
        editor_pref_master.remove("IsTopicSubscribed");
        editor_pref_master.remove("password");
        editor_pref_master.commit();
    }
}
