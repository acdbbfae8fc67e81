/*
 * Handles incoming SMS broadcasts: onReceive joins the message parts, drops the whole broadcast
 * unless every part's sender contains TELEXM (case-insensitive), and takes the last six characters
 * as the code. It hands that code to verifyOTPAPICall, which builds a form body from the code, the
 * device id and profile fields kept in Store_pref, and posts it through the shared Volley queue.
 * The response listeners run later and use mStorePref and mContext, which onReceive sets on each
 * broadcast, so onReceive must have run first. On success the user is marked logged in and
 * SideMenuActivity is started.
 */
package com.evvezo.telex_landmark.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.SmsMessage;
import android.util.Log;
import android.widget.Toast;

import com.evvezo.telex_landmark.RegistrationActivity;
import com.evvezo.telex_landmark.SideMenuActivity;
import com.evvezo.telex_landmark.util.Store_pref;
import com.evvezo.telex_landmark.util.Utilities;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * BroadcastReceiver to wait for SMS messages. Picks the OTP out of SMS
 * messages from the gateway and sends it to the server for verification.
 */
public class SmsReceiver extends BroadcastReceiver {

    private static final String TAG = SmsReceiver.class.getSimpleName();

    /**
     * Sender id of the SMS gateway.
     */
    public static final String SMS_ORIGIN = "TELEXM";

    public static final String OTP_DELIMITER = ":";

    /**
     * Preferences wrapper recreated on every broadcast; it is read for the request body and
     * written by the success listener.
     */
    Store_pref mStorePref;

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle data = intent.getExtras();
        mStorePref=new Store_pref(context);
        mContext = context;

        // A broadcast without extras carries no message parts, so nothing is done.
        if (data != null) {
            try {
                // The SMS broadcast carries its raw parts as byte arrays under the pdus key.
                Object[] pdus = (Object[]) data.get("pdus");
                // A long SMS comes in several parts: the code ends the whole message.
                String message = "";

                // Bodies are appended in arrival order; one part from another sender ends the
                // whole broadcast, even if earlier parts matched.
                for (int i = 0; i < pdus.length; i++) {
                    SmsMessage smsMessage = SmsMessage.createFromPdu((byte[]) pdus[i]);
                    String sender = smsMessage.getDisplayOriginatingAddress();
                    message += smsMessage.getDisplayMessageBody();

                    Log.e(TAG, "Received SMS, Sender: " + sender);

                    // if the SMS is not from our gateway, ignore the message
                    if (!sender.toLowerCase().contains(SMS_ORIGIN.toLowerCase())) {
                        Log.e(TAG, "SMS is not for our app!");
                        return;
                    }
                }

                // The code is taken only after all parts are joined, so a code split across two
                // parts is still read whole.
                String verificationCode = getVerificationCode(message);

                // send OTP to the server for verification
                verifyOTPAPICall(verificationCode,context);

                Log.e(TAG, "OTP received");
            } catch (Exception e) {
                // Any failure while parsing or building the request, including a message shorter
                // than six characters, ends here, and no request is sent.
                e.printStackTrace();
                Log.e(TAG, "Exception: " + e.getMessage());
            }
        }
    }

    /**
     * Returns null for an empty message and the trailing six characters otherwise. For "Your code
     * is 123456" (length 19) it takes substring(13), which gives "123456". Fewer than six
     * characters makes substring throw, and onReceive catches that.
     */
    private String getVerificationCode(String message) {
        String code = null;

        // the OTP is the last 6 characters of the message
        if (message.length() > 0) {
            code = message.substring(message.length() - 6);
        }
        return code;
    }

    /**
     * Set by onReceive and used by both listeners to show toasts and start the activity once the
     * response arrives.
     */
    Context mContext;
    private void verifyOTPAPICall(String verificationCode,Context context) {

        // Values are joined below as key=value pairs separated by &; the profile fields are
        // URL-encoded, while the device id, code and token are used as they are.
        String deviceIDParam = "device_id=" + Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);

        final String mobileParam = "mobile=" + URLEncoder.encode(mStorePref.getMobileNumber());

        String codeParam = "activation_code=" + verificationCode;


        final String deviceTypeParam="device_type=" + "android";

        //Get Firebase token
        final String registrationIdParam = "notification_token=" + mStorePref.get_GCM_RegistrationID();

        String cityParam="city="+ URLEncoder.encode(mStorePref.getCity());
        final String emailParam="email="+URLEncoder.encode(mStorePref.getEmail());
        final String nativePlaceParam="native_place="+URLEncoder.encode( mStorePref.geNativePlace());
        String ageGroupParam="age_group="+URLEncoder.encode(mStorePref.getAge());
        final String genderParam="gender="+URLEncoder.encode(mStorePref.getGender());

        // The code and the profile go in the body of the request, over TLS.
        final String requestUrl = "https://api-server.example/admin/Users/V2codeVerification";
        final String requestBody = deviceIDParam + "&" + mobileParam + "&" +
                codeParam  + "&" + deviceTypeParam + "&" + registrationIdParam
              +"&"+  cityParam+"&"+emailParam+"&"+nativePlaceParam+"&"+ageGroupParam +"&"+ genderParam ;

        Log.e("verifyOTPAPICall URL: ", requestUrl);

        RequestQueue requestQueue = Utilities.getRequestQueue(context);
        // getBody is overridden because the base Request builds a body only from getParams, which
        // is not overridden here; Volley's default body content type is form-urlencoded, which
        // matches this string.
        StringRequest requestReq = new StringRequest(Request.Method.POST,
                requestUrl, verifyOTPAPICall_ReqSuccessListener(), verifyOTPAPICall_ReqErrorListener()) {
            @Override
            public byte[] getBody() {
                return requestBody.getBytes(StandardCharsets.UTF_8);
            }
        };
        // The first timeout is 20 s, with up to 3 retries, and each timeout grows by twice itself:
        // 20 s, 60 s, 180 s, then 540 s across the four attempts.
        requestReq.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                3,
                2.0f));

        requestQueue.add(requestReq);

    }

    /**
     * Any network or HTTP error shows the same generic toast, using the context saved by the
     * latest onReceive.
     */
    private Response.ErrorListener verifyOTPAPICall_ReqErrorListener() {

        return new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                Toast.makeText(mContext, "Server Error!Please try again later.", Toast.LENGTH_SHORT).show();
            }
        };
    }

    private Response.Listener<String> verifyOTPAPICall_ReqSuccessListener() {

        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    Log.i("verifyOTPAPICall response", response);

                    // The reply must be JSON with a responseStatus key; a non-JSON body or a
                    // missing key throws and ends in the catch below with only a log.
                    JSONObject jsonObject = new JSONObject(response);

                    if (jsonObject.getString("responseStatus").equals("Success")) {

                        // Login is recorded before the navigation steps, so the stored flag is set
                        // even if starting the activity throws.
                        mStorePref.setIsUserLoggedin(true);

                        Toast.makeText(mContext, jsonObject.getString("responseMessage"), Toast.LENGTH_SHORT).show();

                        // NEW_TASK is needed because mContext may not be an activity; CLEAR_TOP
                        // removes activities above an existing SideMenuActivity.
                        Intent sideMenu_Intent = new Intent();
                        sideMenu_Intent.setClass(mContext, SideMenuActivity.class);
                        sideMenu_Intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        sideMenu_Intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(sideMenu_Intent);

                      // Closes the registration screen held in RegistrationActivity.getContext
                      // after the new screen has been started.
                      RegistrationActivity.getContext.finish();

                    } else {


                        // Any status other than Success gets the generic toast and leaves the
                        // login flag unchanged.
                        Toast.makeText(mContext, "Server Error!Please try again later.", Toast.LENGTH_SHORT).show();

                    }
                } catch (Exception e) {
                    Log.e("verifyOTPAPICall data parsing err", "" + e.getLocalizedMessage());
                    e.printStackTrace();
                }

            }
        };
    }

}
