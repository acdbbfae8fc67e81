/*
 * Wraps Android runtime permission checks and requests for one activity. The check methods report
 * whether a permission is already granted. The request methods open the system dialog, whose
 * answer arrives later in the activity's onRequestPermissionsResult under the matching request
 * code. checkAndRequestPermissions combines both steps for write storage.
 */
package com.evvezo.telex_landmark.util;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.READ_SMS;
import static android.Manifest.permission.RECEIVE_SMS;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

public class MarshMallowPermission {

    /**
     * Distinct request codes let onRequestPermissionsResult tell which request it is answering.
     */
    public static final int WriteAndReadExternalStorage_PERMISSION_REQUEST_CODE = 1;
    public static final int RECEIVE_SMS_PERMISSION_REQUEST_CODE = 2;
    public static final int WRITE_EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE = 3;
    public static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 4;


    /**
     * Serves as the context for the checks and as the activity that receives the request results.
     */
    Activity activity;


    public MarshMallowPermission(Activity activity) {
        this.activity = activity;
    }

    /**
     * Looks only at WRITE_EXTERNAL_STORAGE, so it gives the same result as
     * checkPermissionForCreateFile.
     */
    public boolean checkPermissionForWriteAndReadExternalStorage() {

        int result = ContextCompat.checkSelfPermission(activity, WRITE_EXTERNAL_STORAGE);

        if (result == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;

        }

    }

    public boolean checkPermissionForReceiveSMS() {

        int result = ContextCompat.checkSelfPermission(activity, RECEIVE_SMS);

        return result == PackageManager.PERMISSION_GRANTED;
    }

    //file
    public boolean checkPermissionForCreateFile() {

        int result = ContextCompat.checkSelfPermission(activity, WRITE_EXTERNAL_STORAGE);
        return result == PackageManager.PERMISSION_GRANTED;

    }
    //sms
    public boolean checkPermissionForReadSMS() {

        int result = ContextCompat.checkSelfPermission(activity, READ_SMS);
        return result == PackageManager.PERMISSION_GRANTED;

    }


    public void requestPermissionForWriteFile() {

        // shouldShowRequestPermissionRationale is true after an earlier denial without "don't ask
        // again". Both branches request the permission; the first one also shows an explanatory
        // toast.
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, WRITE_EXTERNAL_STORAGE)) {
Toast.makeText(activity,"Write SDCard permission needed for Melap Form Modification. Please allow in App Settings for additional functionality.", Toast.LENGTH_LONG).show();
            ActivityCompat.requestPermissions(activity, new String[]{WRITE_EXTERNAL_STORAGE}, WRITE_EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE);
        } else {
            ActivityCompat.requestPermissions(activity, new String[]{WRITE_EXTERNAL_STORAGE}, WRITE_EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE);
        }
    }

    public void requestPermissionForWriteAndReadExternalStorage() {

        // Unlike the other request methods, the rationale branch only shows a toast and does not
        // request, so after one denial this method no longer opens the dialog.
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, WRITE_EXTERNAL_STORAGE)) {

            Toast.makeText(activity, "Please goto the setting and allow for Write External storage permission", Toast.LENGTH_LONG).show();

        } else {

            // Both storage permissions are asked for in one dialog under code 1.
            ActivityCompat.requestPermissions(activity, new String[]{WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE}, WriteAndReadExternalStorage_PERMISSION_REQUEST_CODE);

        }

    }

    public void requestPermissionForReceiveSMS() {

        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, RECEIVE_SMS)) {
            Toast.makeText(activity, "Receive SMS permission needed for automatic OTP verification. Please allow in App Settings for additional functionality.", Toast.LENGTH_LONG).show();
            ActivityCompat.requestPermissions(activity, new String[]{RECEIVE_SMS}, RECEIVE_SMS_PERMISSION_REQUEST_CODE);
        } else {
            ActivityCompat.requestPermissions(activity, new String[]{RECEIVE_SMS}, RECEIVE_SMS_PERMISSION_REQUEST_CODE);
        }
    }

    /**
     * Returns true when write storage is already granted. Otherwise it starts a request under code
     * 4 and returns false at once, before the user answers.
     */
    public boolean checkAndRequestPermissions() {

        int permissionWriteExternalCheck = ContextCompat.checkSelfPermission(activity, WRITE_EXTERNAL_STORAGE);

        List<String> listPermissionsNeeded = new ArrayList<String>();

        if (permissionWriteExternalCheck != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(WRITE_EXTERNAL_STORAGE);
        }
        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(activity, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), REQUEST_ID_MULTIPLE_PERMISSIONS);
            return false;
        }
        return true;
    }
}
