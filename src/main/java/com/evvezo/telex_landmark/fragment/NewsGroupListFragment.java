/*
 * Shows a list of news groups, fetched from the web service with Volley when online and read from
 * the local ActiveAndroid table when offline. onCreateView binds one shared mGroupList to the
 * adapter, then bindView picks a path. Online, getDataFromSetver queues a request whose success
 * callback passes the body to fillList, which parses it, rewrites the cache and puts a synthetic
 * "All" entry first. Offline, the cached rows are shown behind the same "All" entry. Tapping a row
 * opens NewsListFragment with that group's id and name as arguments.
 */
package com.evvezo.telex_landmark.fragment;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvezo.telex_landmark.R;
import com.evvezo.telex_landmark.adapter.NewsGroup_Adapter;
import com.evvezo.telex_landmark.model.NewsGroup;
import com.evvezo.telex_landmark.util.ConnectionDetector;
import com.evvezo.telex_landmark.util.Store_pref;
import com.evvezo.telex_landmark.util.Utilities;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewsGroupListFragment extends Fragment {

	ListView mListView;
	NewsGroup_Adapter mNewsGroup_adapter;
	ProgressBar progressBarLoading;
	String SERVER_URL, url;
	/**
	 * Backs the adapter and is indexed by click position in both listeners, so its order must
	 * match the rows shown, with "All" at index 0.
	 */
	ArrayList<NewsGroup> mGroupList;
	ConnectionDetector mConnectionDetector;
	RelativeLayout MainLayout, mRelativeNoInterNetConnection;
	TextView tvNoInternetMsg, tvErrMsg;
	Store_pref mStore_pref;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.news_group, container, false);
		// Needed so onCreateOptionsMenu is called for this fragment, where the menu is cleared.
		setHasOptionsMenu(true);
		getActivity().setTitle(getString(R.string.news_categories));
		mStore_pref = new Store_pref(getActivity());

		mGroupList = new ArrayList<NewsGroup>();

		mConnectionDetector = new ConnectionDetector(getActivity());
		mListView = (ListView) view.findViewById(R.id.listView);

		// The adapter wraps this same list instance, so the offline path can add items and just
		// call notifyDataSetChanged.
		mNewsGroup_adapter = new NewsGroup_Adapter(getActivity(), mGroupList);
		mListView.setAdapter(mNewsGroup_adapter);
		bindView(view);

		return view;

	}

	private String getDeviceID() {
		return Settings.Secure.getString(getActivity().getContentResolver(),
				Settings.Secure.ANDROID_ID);
	}

	private void bindView(View v) {
		progressBarLoading = (ProgressBar) v
				.findViewById(R.id.progressBarLoading);
		MainLayout = (RelativeLayout) v.findViewById(R.id.MainLayout);
		mRelativeNoInterNetConnection = (RelativeLayout) v
				.findViewById(R.id.RelativeNoInterNetConnection);
		tvErrMsg = (TextView) v.findViewById(R.id.tvErrMsg);
		tvNoInternetMsg = (TextView) v.findViewById(R.id.tvNoInternetMsg);
		tvErrMsg.setVisibility(View.GONE);
		mRelativeNoInterNetConnection.setVisibility(View.GONE);
		progressBarLoading.setVisibility(View.VISIBLE);
		// The connectivity check decides between the server fetch and the cached data.
		if (mConnectionDetector.isConnectingToInternet()) {
			getDataFromSetver();
		} else {
			progressBarLoading.setVisibility(View.GONE);

			// Offline: show the groups cached in the local database
			List<NewsGroup> mGroupTempData = new Select().from(NewsGroup.class)
					.execute();

			// The "All" row with id "-1" is added only if the cache has rows. For example, 3
			// cached groups give 4 rows, and position 0 opens "All".
			if (mGroupTempData.size() > 0) {
				NewsGroup mNewsGroup = new NewsGroup();
				mNewsGroup.id = "-1";
				mNewsGroup.group_name = "All";
				mNewsGroup.groupTextColor = "none";
				mGroupList.add(mNewsGroup);

				mGroupList.addAll(mGroupTempData);
				mNewsGroup_adapter.notifyDataSetChanged();

				// This listener is set only on the offline path. The online path sets its own
				// listener in fillList.
				mListView
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								Bundle data = new Bundle();
								data.putString("NewsGroupId",
										mGroupList.get(position).id);
								data.putString("NewsGroupName",
										mGroupList.get(position).group_name);

								NewsListFragment mNewsListFragment = new NewsListFragment();
								mNewsListFragment.setArguments(data);

								// Here the list fragment is added on top of this one, while the
								// online listener replaces it. Both go on the back stack.
								FragmentTransaction mFragmentTransaction = getFragmentManager()
										.beginTransaction();
								mFragmentTransaction.add(R.id.frame_container,
										mNewsListFragment);
								mFragmentTransaction.addToBackStack(null);
								mFragmentTransaction.commit();

							}
						});
			} else {
				// With no connection and an empty cache, the list is hidden and the no-internet
				// panel is shown.
				MainLayout.setVisibility(View.GONE);
				mRelativeNoInterNetConnection.setVisibility(View.VISIBLE);

			}
		}
	}

	public void getDataFromSetver() {

		SERVER_URL = getResources().getString(R.string.webservice_url);
		url = SERVER_URL + "do=getAllNewsGroup";
		Log.i("url", "" + url);

		// Connectivity is checked again because this public method can be called apart from
		// bindView.
		if (mConnectionDetector.isConnectingToInternet()) {

			progressBarLoading.setVisibility(View.VISIBLE);
			RequestQueue queue = Utilities.getRequestQueue(getActivity());
			StringRequest request = new StringRequest(Method.GET, url,
					ReqSuccessListener(), Error_Listner());
			// Uses a 5000 ms timeout, one retry and a backoff multiplier of 1, so the retry also
			// waits 5000 ms.
			queue.add(request).setRetryPolicy(
					new DefaultRetryPolicy(5000, 1, 1f));
		} else {

			mRelativeNoInterNetConnection.setVisibility(View.VISIBLE);
			MainLayout.setVisibility(View.GONE);
			progressBarLoading.setVisibility(View.GONE);

		}
	}

	private Response.ErrorListener Error_Listner() {
		return new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				error.printStackTrace();
				progressBarLoading.setVisibility(View.GONE);
				MainLayout.setVisibility(View.GONE);
				mRelativeNoInterNetConnection.setVisibility(View.VISIBLE);
				// A server error reuses the no-internet panel but sets a different message.
				tvNoInternetMsg.setText("Sever Error! Try after sometime!");
			}
		};
	}

	private Response.Listener<String> ReqSuccessListener() {

		return new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {

				progressBarLoading.setVisibility(View.GONE);
				Log.i("Newws group response", response);
				tvErrMsg.setVisibility(View.GONE);
				fillList(response);

			}
		};
	}

	public void fillList(String response) {
		try {
			// Leading and trailing whitespace is trimmed before parsing.
			response = response.trim();

			JSONObject mJsonObject = new JSONObject(response);

			// Groups are parsed only when ResponseCode is "1". Any other code adds nothing and
			// falls through to the size check below.
			if (mJsonObject.getString("ResponseCode").equals("1")) {

				JSONArray mJsonArray = mJsonObject.getJSONArray("NewsGroup");

				if (mJsonArray.length() > 0) {

					for (int i = 0; i < mJsonArray.length(); i++) {
						NewsGroup mNewsGroup = new NewsGroup();
						// mJsonObject is reused for each array element, since the outer object is
						// no longer read.
						mJsonObject = mJsonArray.getJSONObject(i);
						mNewsGroup.setGroupId(mJsonObject.getString("id"));
						mNewsGroup.setGroupName(mJsonObject
								.getString("group_name"));
						mNewsGroup.setGroupTextColor(mJsonObject
								.getString("groupTextColor"));

						// Parsed groups are appended to mGroupList, which is not cleared first.
						mGroupList.add(mNewsGroup);
					}

				}
			}

			// mGroupList is never null here, so the no-data branch runs exactly when nothing was
			// parsed or added earlier.
			if (mGroupList != null && mGroupList.size() > 0) {

				// Replace the cached groups with the fresh server list
				try {

					// A failed delete is only logged, and the groups are still saved afterwards.
					new Delete().from(NewsGroup.class).execute();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Saving happens before "All" is inserted, so the synthetic entry never reaches
				// the cache.
				for (NewsGroup group : mGroupList) {
					group.save();

				}

				NewsGroup mNewsGroup = new NewsGroup();
				mNewsGroup.setGroupId("-1");
				mNewsGroup.setGroupName("All");
				mNewsGroup.setGroupTextColor("");
				// Online, "All" gets an empty text color, while the offline path uses "none".
				mGroupList.add(0, mNewsGroup);
				// A new adapter is set instead of notifying the old one. Both wrap the same list.
				mNewsGroup_adapter = new NewsGroup_Adapter(getActivity(),
						mGroupList);
				mListView.setAdapter(mNewsGroup_adapter);

				mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						// Removes the tapped group's id from the map kept by Store_pref and writes
						// the map back. Nothing changes if the map is null or lacks that id.
						HashMap<String, String> mSaved_HashMap = mStore_pref
								.getNewsGroupIdMap();
						if (mSaved_HashMap != null) {
							if (mSaved_HashMap.containsKey(mGroupList
									.get(position).id)) {
								mSaved_HashMap.remove(mGroupList.get(position).id);
								mStore_pref.setNewsGroupIdMap(mSaved_HashMap);
							}
						}

						Bundle data = new Bundle();
						// The strings go under the same keys the offline listener uses with
						// putString, so NewsListFragment gets the same argument names.
						data.putSerializable("NewsGroupId",
								mGroupList.get(position).id);
						data.putSerializable("NewsGroupName",
								mGroupList.get(position).group_name);
						NewsListFragment mNewsListFragment = new NewsListFragment();
						mNewsListFragment.setArguments(data);
						getFragmentManager().beginTransaction()
								.replace(R.id.frame_container, mNewsListFragment)
								.addToBackStack(null).commit();
					}
				});

			} else {
				// This runs when the list is empty, so a "no data" message is shown instead of
				// rows.
				progressBarLoading.setVisibility(View.GONE);
				tvErrMsg.setVisibility(View.VISIBLE);
				tvErrMsg.setText(getResources().getString(
						R.string.msg_no_data));
			}
		} catch (Exception e) {
			e.printStackTrace();
			// A malformed or unexpected response (a JSON error, for example) lands here and shows
			// the same "no data" message.
			tvErrMsg.setVisibility(View.VISIBLE);
			tvErrMsg.setText(getResources().getString(
					R.string.msg_no_data));
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// The title is set again because another fragment may have changed it before this one
		// returns from the back stack.
		getActivity().setTitle(getString(R.string.news_categories));
	}


	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// Clears any items already in the menu, so this screen shows none.
		menu.clear();
	}
}
