/*
 * Checks for an active, connected network through ConnectivityManager, and shows an alert with a
 * single dismiss button. The two methods are independent: show_alert does not check the network
 * itself.
 */
package com.evvezo.telex_landmark.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.evvezo.telex_landmark.R;

/**
 * Tells whether the device has a connected network, and tells the user when it has none. The
 * alert needs an Activity context.
 */
public class ConnectionDetector {
    private final Context context;

    public ConnectionDetector(Context context) {
        this.context = context;
    }

    public boolean isConnectingToInternet() {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service and a missing active network both count as offline. A
        // network that is still connecting also returns false, because isConnected needs a
        // finished connection.
        NetworkInfo info = connectivity == null ? null : connectivity.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public AlertDialog show_alert() {
        // show() is called here, so the dialog is already visible when it is returned; the caller
        // may keep it in order to dismiss it.
        return new AlertDialog.Builder(context)
                .setTitle(R.string.no_internet_connection_title)
                .setMessage(R.string.no_internet_connection_msg)
                .setIcon(R.drawable.ic_launcher)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .show();
    }
}
