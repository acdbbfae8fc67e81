/*
 * Holds app-wide string constants: the public downloads path, the FCM topic names, keys for values
 * passed between screens, and web page addresses.
 */
package com.evvezo.telex_landmark.util;

import android.os.Environment;

import java.io.File;

public class Constant {

    /**
     * Computed once when the class loads; the trailing separator lets callers append a file name
     * directly. All fields here are public, static and not final, so any code can reassign them at
     * run time.
     */
    public static String FILE_STORAGE_DIRECTORY_PATH = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
            + File.separator;

    // topic names
    public static String TOPIC_NEWS_ANDROID = "news_android";
    public static String TOPIC_DEBUG_ANDROID = "debug_android";

    /**
     * Keys under which values are put into and read from Bundles or intent extras.
     */
    public static String BUNDLE_TITLE = "title";
    public  static  String BUNDLE_LINKURL ="linkUrl";
    public  static  String BUNDLE_FROM ="from";
    public static String BUNDLE_SPLASHACTIVITY = "splashActivity";
    /**
     * Plain web page addresses, grouped by the portal that serves them.
     */
    public static String LINK_BLOOD_BOOK="http://portal-one.example/bgb.aspx";
    public static String LINK_VANITA_BOOK="http://www.portal-two.example/searchvanita.php";
    public static String LINK_VANITA_FORM="http://www.portal-two.example/vanita_registration.php";
    public static String LINK_UTILITY="http://www.portal-three.example/";
    public static String LINK_ADDRESS_BOOK="http://portal-one.example/ab.aspx";
    public static String LINK_ADDRESS_FORM="http://portal-one.example/FamilyMember.aspx";
    public static String LINK_MELAP_BOOK="http://www.portal-two.example/melap_search.php";
    public static String LINK_MELAP_NEW_FORM="http://www.portal-two.example/melap_reg_new.php";
    public static String LINK_MELAP_MODIFICATION_FORM="http://www.portal-two.example/melap_reg_step1.php";
    public static String LINK_DIRECTORY="http://portal-one.example/pd.aspx";
    public static String MAIN="main";
    public static String HOME="Home";
    public static String NEWS="News";

}
