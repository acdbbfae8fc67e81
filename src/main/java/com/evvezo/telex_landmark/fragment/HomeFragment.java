/*
 * Shows the home screen as a grid of menu tiles built from string, icon and colour resource
 * arrays, and hands a tapped tile's position to the hosting SideMenuActivity. For a logged-in user
 * it posts a request asking whether the user is blocked. If the stored splash-screen flag is set,
 * it also posts a visit-log request. A blocked reply opens a dialog that can only be closed by
 * killing the app's process. A successful visit-log reply clears the splash flag, so later
 * creations of this fragment skip the visit log until the flag is set again.
 */
package com.evvezo.telex_landmark.fragment;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.evvezo.telex_landmark.R;
import com.evvezo.telex_landmark.SideMenuActivity;
import com.evvezo.telex_landmark.adapter.ImageAdapter;
import com.evvezo.telex_landmark.util.Store_pref;
import com.evvezo.telex_landmark.util.Utilities;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import org.json.JSONObject;

import java.util.concurrent.TimeUnit;

public class HomeFragment extends Fragment {

	GridView gridView;
	private String[] homeMenuItems;
	private TypedArray homeMenuIcons;
	int[] homemenu_back_color;
	Store_pref mStore_pref;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.home_activity, container,false);
		
		mStore_pref = new Store_pref(getActivity());
		homeMenuItems = getResources().getStringArray(R.array.home_menu);
		// The TypedArray goes straight to ImageAdapter, which reads the icons from it.
		homeMenuIcons = getResources().obtainTypedArray(R.array.homemenu_icons);
		homemenu_back_color = getResources().getIntArray(R.array.homemenu_back_color);
		
		gridView = (GridView) rootView.findViewById(R.id.gridView_menu);
		gridView.setAdapter(new ImageAdapter(getActivity(), homeMenuItems, homeMenuIcons, homemenu_back_color));
		// The host is cast to SideMenuActivity, so this fragment only works inside that activity;
		// any other host throws ClassCastException on the first tap.
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parentView, View itemView,
					int position, long id) {
				((SideMenuActivity) getActivity()).displayMenuItem(position);
				
			}});
		
		// Both network calls depend on the login flag, and the visit log also needs the splash
		// flag.
		if(mStore_pref.getIsUserLoggedin())
		{
			checkUserIsAuthorizedOrNot();

			if(mStore_pref.getisFromSplashScreen())
			{
				userVisitesCount();
			}
		}
		
		setHasOptionsMenu(true);
		getActivity().setTitle(getString(R.string.home));
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The title is set again on every resume, not only when the view is first created.
		getActivity().setTitle(getString(R.string.home));
	}

	private void checkUserIsAuthorizedOrNot() {

		// The device id and user id travel in the query string, and the POST carries no body.
		String API_URL = "http://newsportal.example/portaladmin/Users/api_checkUserBlockedorNot?device_id="+ Utilities.getDeviceId(getActivity())+"&mobileapp_userid="+mStore_pref.getuserId();

		Log.e("checkUserIsAuthorizedOrNot URL:>>>>",API_URL);
		// Volley's inbuilt classes
		RequestQueue reqQue = Utilities.getRequestQueue(getActivity());
		StringRequest request = new StringRequest(Request.Method.POST, // GET
																		// or
																		// POST
				API_URL, // the URL
				checkUserIsAuthorizedOrNot_ReqSuccessListener(), // the
																	// success
																	// callback
				checkUserIsAuthorizedOrNot_ReqErrorListener())// the error // callback
		{

		};

		// Each attempt times out after 15 seconds, and Volley retries up to 3 times, growing the
		// timeout by the 2.0 backoff multiplier each time.
		request.setRetryPolicy(new DefaultRetryPolicy(
				(int) TimeUnit.SECONDS.toMillis(15),
				3,
				2.0F));

		// Adding our request to the queue so that the request is initiated
		reqQue.add(request);
	}

	private Response.ErrorListener checkUserIsAuthorizedOrNot_ReqErrorListener() {
		return new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// A failed check is only printed, so the user is not blocked when the server
				// cannot be reached.
				error.printStackTrace();
			}

		};
	}

	private Response.Listener<String> checkUserIsAuthorizedOrNot_ReqSuccessListener() {
		return new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				try {
					Log.i("checkUserIsAuthorizedOrNot response", response);
					JSONObject jsonObj = new JSONObject(response);
					// Only a "Success" status is looked at, and any other status is ignored. A
					// missing userdetails or isblocked field throws JSONException, which the catch
					// below logs.
					if (jsonObj.getString("responseStatus").equals("Success")) {

						JSONObject userDetails = jsonObj.getJSONObject("userdetails");

						boolean isblocked = userDetails.getBoolean("isblocked");

						// A fragment that has left its activity has no window for the alert.
						if (isblocked && getActivity() != null) {
							show_alert();
						}

					}
				} catch (Exception e) {
					Log.e("checkUserIsAuthorizedOrNot data parsing err",""+e.getLocalizedMessage());
					e.printStackTrace();
				}
			}
		};
	}
	
	
	/**
	 * Builds a modal alert whose Ok button ends the whole app.
	 */
	public void show_alert(){
		 AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		 builder.setTitle("Alert!");
		 builder.setCancelable(false);
        builder.setMessage("You are not authorized to used this application.")
               .setCancelable(true)
               .setIcon(R.drawable.ic_launcher)
              .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            // Killing the process ends every activity at once, and the return
                            // after it is never reached.
                            android.os.Process.killProcess(android.os.Process.myPid());
                            return;
                        }
                });
        AlertDialog alert = builder.create();
        // This last setCancelable(false) on the created dialog overrides the builder's
        // setCancelable(true), so Back and outside touches cannot close it; only Ok can.
        alert.setCancelable(false);
        alert.show();
	}
	
	private void userVisitesCount() {

		// Sends the device type "android" along with the same device id and user id used by the
		// block check.
		String API_URL = "http://newsportal.example/portaladmin/Users/api_logUserVisitDetails?device_id="+ Utilities.getDeviceId(getActivity())+"&mobileapp_userid="+mStore_pref.getuserId()+"&device_type=android";

		Log.e("userVisitesCount URL: ",API_URL);
		// Volley's inbuilt classes
		RequestQueue reqQue = Utilities.getRequestQueue(getActivity());
		StringRequest request = new StringRequest(Request.Method.POST, // GET
																		// or
																		// POST
				API_URL, // the URL
				userVisitesCount_ReqSuccessListener(), // the
																	// success
																	// callback
				userVisitesCount_ReqErrorListener())// the error // callback
		{

		};

		request.setRetryPolicy(new DefaultRetryPolicy(
				(int) TimeUnit.SECONDS.toMillis(10),
				3,
				2.0F));

		// Adding our request to the queue so that the request is initiated
		reqQue.add(request);
	}

	private Response.ErrorListener userVisitesCount_ReqErrorListener() {
		return new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// The splash flag stays set after a failure, so the next creation of this fragment
				// while logged in sends the visit log again.
				error.printStackTrace();
			}

		};
	}

	private Response.Listener<String> userVisitesCount_ReqSuccessListener() {
		return new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				try {
					Log.i("userVisitesCount response", response);
					// Any reply body clears the flag, whatever it contains, so a visit is logged
					// once for each time the flag is set.
					mStore_pref.setisFromSplashScreen(false);
				} catch (Exception e) {
					Log.e("userVisitesCount data parsing err",""+e.getLocalizedMessage());
					e.printStackTrace();
				}
			}
		};
	}
	
	
}
