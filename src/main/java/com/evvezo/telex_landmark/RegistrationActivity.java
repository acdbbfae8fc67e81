/*
 * Decides at launch between the home screen and registration. onCreate sends a logged-in user
 * straight to SideMenuActivity. Only otherwise does it publish itself in getContext, build the
 * form and ask for SMS permission. The register button needs a non-empty mobile number; register
 * then writes every field to Store_pref and posts the number to the server on the shared Volley
 * queue. The answer arrives in the success listener, which marks the app as waiting for the SMS
 * only when responseStatus is exactly "Success". A network or HTTP failure only shows a toast.
 */
package com.evvezo.telex_landmark;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.evvezo.telex_landmark.util.MarshMallowPermission;
import com.evvezo.telex_landmark.util.Store_pref;
import com.evvezo.telex_landmark.util.Utilities;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * The launcher. A logged-in user goes on to the home screen. Anyone else registers: the profile is
 * stored in Store_pref and the server is asked to send a code by SMS, which SmsReceiver verifies.
 */
public class RegistrationActivity extends Activity {

    /** The running registration screen, which SmsReceiver finishes once the user is logged in. */
    public static Activity getContext;

    /**
     * Form fields, bound in onCreate. They stay null for a logged-in user, because onCreate
     * returns before binding them.
     */
    EditText etMobileNo, etEmail, etCity, etNativePlace, etAge, etGender;
    Button btnRegister;
    Store_pref mStore_pref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mStore_pref = new Store_pref(this);
        if (mStore_pref.getIsUserLoggedin()) {
            // A fresh start of the app: HomeFragment logs this visit.
            mStore_pref.setisFromSplashScreen(true);
            startActivity(new Intent(this, SideMenuActivity.class));
            // finish takes this screen off the back stack, so it is not behind the home screen.
            // The return skips the layout, the permission request and the getContext assignment.
            finish();
            return;
        }
        // Set only for a user who still has to register, before the layout is built.
        getContext = this;
        setContentView(R.layout.activity_registration);
        getActionBar().setTitle("Registration");

        etMobileNo = (EditText) findViewById(R.id.et_mobile_no);
        etEmail = (EditText) findViewById(R.id.et_email);
        etCity = (EditText) findViewById(R.id.et_city);
        etNativePlace = (EditText) findViewById(R.id.et_native_place);
        etAge = (EditText) findViewById(R.id.et_age);
        etGender = (EditText) findViewById(R.id.et_gender);
        btnRegister = (Button) findViewById(R.id.btn_register);

        // The code comes by SMS, which SmsReceiver reads.
        MarshMallowPermission permission = new MarshMallowPermission(this);
        // The form does not wait for the answer; register can be sent with or without the grant.
        if (!permission.checkPermissionForReceiveSMS()) {
            permission.requestPermissionForReceiveSMS();
        }

        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the mobile number is required. The other fields may be left empty and are
                // stored as empty strings; a number made only of spaces still passes this check.
                if (etMobileNo.getText().toString().equals("")) {
                    etMobileNo.setError("Please enter your mobile number");
                } else {
                    // Clears an error left by an earlier empty submit.
                    etMobileNo.setError(null);
                    register();
                }
            }
        });
    }

    private void register() {
        String mobile = etMobileNo.getText().toString();
        // The profile is saved before the request is sent, so it is kept even when the request
        // fails. A second tap overwrites it and sends another request.
        mStore_pref.setMobileNumber(mobile);
        mStore_pref.setEmail(etEmail.getText().toString());
        mStore_pref.setCity(etCity.getText().toString());
        mStore_pref.setNativePlace(etNativePlace.getText().toString());
        mStore_pref.setAge(etAge.getText().toString());
        mStore_pref.setGender(etGender.getText().toString());

        String requestUrl = "https://api-server.example/admin/Users/V2sendActivationCode";
        // Form-encoded body holding only the number; the other profile fields are not sent. For
        // example, "+91 98765" is encoded as "%2B91+98765".
        final String requestBody = "mobile=" + URLEncoder.encode(mobile);
        Log.e("sendActivationCode URL: ", requestUrl);

        RequestQueue requestQueue = Utilities.getRequestQueue(this);
        // A StringRequest sends no body unless getParams is overridden, so getBody is overridden
        // here. Volley's default body content type is form-urlencoded, which matches the body.
        StringRequest request = new StringRequest(Request.Method.POST, requestUrl,
                sendActivationCode_ReqSuccessListener(), sendActivationCode_ReqErrorListener()) {
            @Override
            public byte[] getBody() {
                return requestBody.getBytes(StandardCharsets.UTF_8);
            }
        };
        // Volley delivers either listener on the main thread when the answer arrives.
        requestQueue.add(request);
    }

    private Response.ErrorListener sendActivationCode_ReqErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                Toast.makeText(RegistrationActivity.this, "Server Error!Please try again later.", Toast.LENGTH_SHORT).show();
            }
        };
    }

    private Response.Listener<String> sendActivationCode_ReqSuccessListener() {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    Log.i("sendActivationCode response", response);
                    JSONObject jsonObject = new JSONObject(response);
                    // getString throws when responseStatus or responseMessage is missing, and the
                    // catch below only logs, so the user then sees no toast. A status other than
                    // exactly "Success" leaves the flag unchanged but still shows the server's
                    // message.
                    if (jsonObject.getString("responseStatus").equals("Success")) {
                        // Set only on a successful answer; nothing in this class clears it.
                        mStore_pref.setIsWaitingForSms(true);
                    }
                    Toast.makeText(RegistrationActivity.this, jsonObject.getString("responseMessage"), Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    Log.e("sendActivationCode data parsing err", "" + e.getLocalizedMessage());
                    e.printStackTrace();
                }
            }
        };
    }
}
