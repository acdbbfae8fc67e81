/*
 * Shows a scrolling list of news items for one group, or for every group when the NewsGroupId
 * argument is "-1". Items are fetched page by page over HTTP with Volley and cached in the
 * ActiveAndroid News_List table. onCreateView binds the ListView to mNews_List through
 * NewsListAdapter. Bindview then either requests the current page or, when offline, fills the list
 * from the cache. Scrolling to the end requests the next page, appends it and saves it, with page
 * and isLoading shared by the scroll listener and the load-more callbacks; tapping a row opens a
 * photo, audio or video activity, or stacks a NewsPDFFragment.
 */
package com.evvezo.telex_landmark.fragment;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.evvezo.telex_landmark.FullScreenPhotoViewerActivity;
import com.evvezo.telex_landmark.NewsAudioPlayActivity;
import com.evvezo.telex_landmark.NewsVideoPlayActivity;
import com.evvezo.telex_landmark.R;
import com.evvezo.telex_landmark.SideMenuActivity;
import com.evvezo.telex_landmark.adapter.NewsListAdapter;
import com.evvezo.telex_landmark.model.News_List;
import com.evvezo.telex_landmark.util.ConnectionDetector;
import com.evvezo.telex_landmark.util.Store_pref;
import com.evvezo.telex_landmark.util.Utilities;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewsListFragment extends Fragment {

    /**
     * Guards the scroll listener against sending more requests. Only the load-more path sets or
     * clears it, so a full reload through NewsList leaves it as it was.
     */
    private boolean isLoading = false;
    ProgressBar progressBar1;
    ListView newslist;
    NewsListAdapter objAdapter;

    Store_pref obj_Store_pref;
    ProgressDialog Dialog;
    ConnectionDetector mConnectionDetector;
    /**
     * Backing list for the adapter and the source for item clicks, which index it by list
     * position. NewsList's success path can replace it with a new list and then rebinds a new
     * adapter to that list.
     */
    List<News_List> mNews_List;

    /**
     * Last page number requested. It starts as a copy of the static SideMenuActivity.page, so
     * later changes here do not write back to that field.
     */
    int page;
    /**
     * NewsGroupId "-1" selects the all-groups endpoint and the unfiltered cache query; any other
     * value filters by that group.
     */
    String NewsGroupId, NewsGroupName;

    String id;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.newslist, container, false);

        newslist = (ListView) rootView.findViewById(R.id.newslist);
        progressBar1 = (ProgressBar) rootView.findViewById(R.id.progressBar1);
        setHasOptionsMenu(true);

        mNews_List = new ArrayList<News_List>();
        objAdapter = new NewsListAdapter(getActivity(), mNews_List);
        newslist.setAdapter(objAdapter);
        objAdapter.notifyDataSetChanged();

        page = SideMenuActivity.page;

        // Both arguments must be supplied by the caller. NewsGroupId is compared with equals
        // throughout, so a missing id fails at the first comparison.
        NewsGroupId = getArguments().getString("NewsGroupId");
        NewsGroupName = getArguments().getString("NewsGroupName");


        getActivity().setTitle(NewsGroupName);

        // Initialization has to run before Bindview, which uses the connection detector and
        // progress dialog it creates.
        Initialization();
        Bindview(rootView);

        setHasOptionsMenu(true);
        return rootView;
    }

    private void Initialization() {

        obj_Store_pref = new Store_pref(getActivity());
        mConnectionDetector = new ConnectionDetector(getActivity());
        Dialog = new ProgressDialog(getActivity());
        Dialog.setMessage("Loading...");
        Dialog.setCancelable(false);

    }

    /**
     * Loads the first data and installs the scroll and click listeners. Online, the current page
     * is requested and shown when the response arrives. Offline, cached rows are read with the
     * newest NewsId first; if there are none, an alert is shown and this fragment is popped off
     * the back stack.
     */
    private void Bindview(View rootView) {


        if (mConnectionDetector.isConnectingToInternet()) {

            NewsList();
        } else {

            List<News_List> mNews_List1;
            if(NewsGroupId.equals("-1")) {
                mNews_List1 = new Select().from(News_List.class).orderBy("NewsId DESC").execute();
            } else {
                mNews_List1 = new Select().from(News_List.class).where("NewsGroupId = ?", NewsGroupId).orderBy("NewsId DESC").execute();
            }

            if (mNews_List1.size() > 0) {
                mNews_List.addAll(mNews_List1);
                objAdapter.notifyDataSetChanged();
            } else {
                show_alert(getActivity(), getActivity().getResources().getString(R.string.no_internet_connection_title), getActivity().getResources().getString(R.string.no_offline_news_available_msg));
                // popBackStack only queues the removal, so the rest of this method still runs and
                // attaches the listeners.
                getFragmentManager().popBackStack();
            }


        }

        newslist.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstItemPosition, int visibleItemCount, int totalItemCount) {

                // Nothing is loaded while the list is empty, so an offline cache miss or a first
                // page still in flight sends no load-more request.
                if (objAdapter == null) return;
                if (objAdapter.getCount() == 0) return;

                // Paging stops after page 6. With page at 5 the test passes, page becomes 6 and
                // that page is requested; after that, page <= 5 fails. Offline, scrolling loads
                // nothing.
                if (mConnectionDetector.isConnectingToInternet() && page <= 5) {
                    // The last row is visible when the first position plus the visible count
                    // reaches the total. For example, rows 18 to 24 of 25 give 18 + 7 = 25.
                    if (firstItemPosition + visibleItemCount >= totalItemCount && !isLoading) {

                        progressBar1.setVisibility(View.VISIBLE);
                        // isLoading returns to false once the page has come or its request
                        // failed, which keeps repeated scroll callbacks from stacking requests for
                        // the same page.
                        isLoading = true;
                        // Incremented before the request is built, because LoadMoreNewsList reads
                        // page to form its URL.
                        page += 1;
                        Log.i("page", page + "==");

                        LoadMoreNewsList();
                    }
                }

            }
        });

        Log.e("news list>>>","On click bind");

        // The tapped position indexes mNews_List directly, so the adapter must be built on that
        // same list. Content types other than the four below are ignored.
        newslist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.e("news list>>>","On click " + position);
                if (mNews_List.get(position).content_type.equals("photo")) {
                    Log.e("news list>>>","On click pic" + position);
                    show_photo(position);
                } else if (mNews_List.get(position).content_type.equals("audio")) {
                    Log.e("news list>>>","On click audio" + position);
                    play_audio(position);
                } else if (mNews_List.get(position).content_type.equals("video")) {
                    Log.e("news list>>>","On click video" + position);
                    play_video(position);
                } else if (mNews_List.get(position).content_type.equals("pdf")) {
                    Log.e("news list>>>","On click pdf" + position);
                    ShowPDF(position);
                }
            }
        });

    }

    /**
     * Requests the page held in page for the chosen group. The non-cancelable progress dialog
     * blocks the screen until one of the two listeners dismisses it.
     */
    private void NewsList() {

        Dialog.show();
        // Each call adds to the app's one request queue.
        RequestQueue queue = Utilities.getRequestQueue(getActivity());
        String newsListUrl = "";

        if (NewsGroupId.equals("-1")) {
            newsListUrl = "http://news-portal.example/newsadmin/News/apiGetNews?page=" + page;
        } else {
            newsListUrl = "http://news-portal.example/newsadmin/News/apiGetNewsGroupWise?page=" + page + "&newsGroupId=" + NewsGroupId;
        }

        Log.i("news list url", newsListUrl);

        StringRequest request_news_list = new StringRequest(
                Request.Method.GET,
                newsListUrl,
                NewsList_request_ReqSuccessListener(),
                NewsList_request_ReqErrorListener());
        // Timeout of 10000 ms with up to 3 retries. Volley grows the timeout by the backoff
        // multiplier of 2 on each retry, so the attempts wait about 10, 30, 90 and 270 seconds.
        request_news_list.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                3,
                2.0f));
        queue.add(request_news_list);
    }

    /**
     * Dismisses the dialog and shows a toast; the list keeps whatever it already held.
     */
    private Response.ErrorListener NewsList_request_ReqErrorListener() {
        return new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Dialog.dismiss();
                error.printStackTrace();
                // The toast is skipped once the fragment is detached, because getActivity then
                // returns null.
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "Sever Error! Try after sometime!", Toast.LENGTH_LONG).show();
                }
            }
        };
    }

    /**
     * Parses the News_List array into new rows, replaces the cache for a single group, and rebinds
     * the adapter when rows came back.
     */
    private Response.Listener<String> NewsList_request_ReqSuccessListener() {
        return new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.i("news list response", response);
                try {

                    // getJSONArray and getString throw when a key is missing. That ends parsing in
                    // the outer catch, where only the dialog is dismissed.
                    JSONObject jsonObject_news = new JSONObject(response);
                    JSONArray mJsonArray_news = jsonObject_news.getJSONArray("News_List");
                    if (mJsonArray_news.length() > 0) {

                        // A fresh list replaces the field, so the adapter built in onCreateView no
                        // longer sees it. The block below binds a new adapter to this list, and
                        // later appends in LoadMoreNewsList go to this list.
                        mNews_List = new ArrayList<News_List>();

                        for (int i = 0; i < mJsonArray_news.length(); i++) {

                            News_List news = new News_List();

                            JSONObject news_obj = mJsonArray_news.getJSONObject(i);

                            news.setNewsId(news_obj.getString("id"));
                            news.setNewsGroupId(news_obj.getString("news_group_id"));

                            news.setNewsGroupName(news_obj.getString("news_group_name"));
                            news.setNewsGroupTextColor(news_obj.getString("news_group_textcolor"));

                            news.setPostTime(news_obj.getString("post_time"));

                            news.setShareText(news_obj.getString("share_text"));
                            news.setShareTextNew(news_obj.getString("share_text_new"));
                            news.setTextColor(news_obj.getString("text_color"));

                            news.setContentType(news_obj.getString("content_type"));
                            news.setContentUrl(news_obj.getString("content_url"));
                            news.setContentThumbUrl(news_obj.getString("content_thumb_url"));

                            mNews_List.add(news);
                        }

                    } else {
                        // With an empty array, mNews_List keeps the rows it already held, and
                        // those are the rows the cache steps below act on.
                        Toast.makeText(getActivity(), "No data Found", Toast.LENGTH_LONG).show();

                    }

                    Log.e("online mNews_List size:", "" + mNews_List.size() + " ");
                    // For a single group, that group's cached rows are deleted and the current
                    // list is saved in their place, so offline use shows the latest fetched page.
                    // The all-groups view leaves the table untouched here.
                    try {
                        if(!NewsGroupId.equals("-1")) {
                            new Delete().from(News_List.class).where("NewsGroupId = ?", NewsGroupId).execute();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if(!NewsGroupId.equals("-1")) {
                        for (News_List news : mNews_List) {
                            news.save();
                        }
                    }

                    // When the list is empty, this step is skipped and the previous adapter stays
                    // bound.
                    if (mNews_List.size() > 0) {
                        objAdapter = new NewsListAdapter(getActivity(), mNews_List);
                        newslist.setAdapter(objAdapter);
                        objAdapter.notifyDataSetChanged();
                    }

                    Dialog.dismiss();
                } catch (Exception e) {
                    Dialog.dismiss();
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Fetches the page already advanced by the scroll listener. It uses Volley's default retry
     * policy and no blocking dialog; the footer progress bar shows activity instead.
     */
    private void LoadMoreNewsList() {
        RequestQueue queue = Utilities.getRequestQueue(getActivity());

        String newsListUrl = "";

        if (NewsGroupId.equals("-1")) {
            newsListUrl = "http://news-portal.example/newsadmin/News/apiGetNews?page=" + page;
        } else {
            newsListUrl = "http://news-portal.example/newsadmin/News/apiGetNewsGroupWise?page=" + page + "&newsGroupId=" + NewsGroupId;
        }

        Log.i("load more news list url", newsListUrl);

        StringRequest request_load_more = new StringRequest(
                Request.Method.GET,
                newsListUrl,
                LoadMoreNewsList_ReqSuccessListener(),
                LoadMoreNewsList_ReqErrorListener());

        queue.add(request_load_more);
    }

    /**
     * Hides the footer bar and releases isLoading, so the next scroll to the end can try again.
     */
    private Response.ErrorListener LoadMoreNewsList_ReqErrorListener() {
        return new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                progressBar1.setVisibility(View.GONE);
                // The page that failed is asked for again on the next scroll.
                page -= 1;
                isLoading = false;
            }
        };
    }

    /**
     * Appends the parsed rows to mNews_List and saves each one to the cache, whichever group is
     * shown. It then refreshes the current adapter, which holds mNews_List.
     */
    private Response.Listener<String> LoadMoreNewsList_ReqSuccessListener() {
        return new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.i("load more news list response", response);
                try {

                    JSONObject jObj = new JSONObject(response);
                    ArrayList<News_List> results = new ArrayList<News_List>();

                    JSONArray array_news = jObj.getJSONArray("News_List");

                    if (array_news.length() > 0) {
                        for (int i = 0; i < array_news.length(); i++) {

                            News_List news = new News_List();

                            JSONObject news_obj = array_news.getJSONObject(i);

                            news.setNewsId(news_obj.getString("id"));
                            news.setNewsGroupId(news_obj.getString("news_group_id"));

                            news.setNewsGroupName(news_obj.getString("news_group_name"));
                            news.setNewsGroupTextColor(news_obj.getString("news_group_textcolor"));

                            news.setPostTime(news_obj.getString("post_time"));

                            news.setShareText(news_obj.getString("share_text"));
                            news.setShareTextNew(news_obj.getString("share_text_new"));
                            news.setTextColor(news_obj.getString("text_color"));

                            news.setContentType(news_obj.getString("content_type"));
                            news.setContentUrl(news_obj.getString("content_url"));
                            news.setContentThumbUrl(news_obj.getString("content_thumb_url"));

                            results.add(news);

                        }
                    }
                    // An empty array adds nothing, yet isLoading is still cleared below and page
                    // is not stepped back. The next scroll to the end therefore asks for the
                    // following page.
                    mNews_List.addAll(results);
                    Log.i("mNews_List size:", mNews_List.size() + " ");

                    for (News_List news : results) {
                        news.save();
                    }

                    // After the refresh, the row just below the previously first visible row is
                    // placed at the top. For example, first visible row 20 becomes 21.
                    int currentPosition = newslist.getFirstVisiblePosition();
                    objAdapter.notifyDataSetChanged();
                    newslist.setSelectionFromTop(currentPosition + 1, 0);
                    isLoading = false;

                    progressBar1.setVisibility(View.GONE);

                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        };
    }

    /**
     * Spaces in content_url become %20 before the URL is handed on, as in the three methods below;
     * other characters pass unchanged.
     */
    private void show_photo(int position) {
        Intent intent = new Intent(getActivity(), FullScreenPhotoViewerActivity.class);
        intent.putExtra("photo_url", mNews_List.get(position).content_url.replaceAll(" ", "%20"));
        getActivity().startActivity(intent);
    }

    private void play_audio(int position) {
        Intent intent = new Intent(getActivity(), NewsAudioPlayActivity.class);
        intent.putExtra("audio_url", mNews_List.get(position).content_url.replaceAll(" ", "%20"));
        getActivity().startActivity(intent);
    }

    private void play_video(int position) {
        Intent intent = new Intent(getActivity(), NewsVideoPlayActivity.class);
        intent.putExtra("video_url", mNews_List.get(position).content_url.replaceAll(" ", "%20"));
        getActivity().startActivity(intent);
    }

    /**
     * The PDF fragment is added over this one in frame_container rather than replacing it, and it
     * goes on the back stack. Popping it returns to this list as it was left.
     */
    private void ShowPDF(int position) {
        try {
            Bundle b = new Bundle();
            b.putString("pdf_url", mNews_List.get(position).content_url.replaceAll(" ", "%20"));

            NewsPDFFragment frag = new NewsPDFFragment();
            frag.setArguments(b);

            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.add(R.id.frame_container, frag);
            ft.addToBackStack(null);
            ft.commit();

            Log.e("news list>>>","PDF open");


        } catch (Exception e) {
            // Exceptions are reported to Crashlytics and otherwise ignored, leaving the list on
            // screen.
            Crashlytics.logException(e);
            e.printStackTrace();
        }

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Clearing first drops items that the activity or other fragments added, so only the main
        // menu is shown.
        menu.clear();
        getActivity().getMenuInflater().inflate(R.menu.main, menu);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // The settings item acts as a refresh: page resets to 1 and the first page is refetched
        // when online. Offline, the tap is consumed with no effect.
        if (id == R.id.action_settings) {

            page = 1;
            if (mConnectionDetector.isConnectingToInternet()) {
                NewsList();
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().setTitle(NewsGroupName);
    }

    /**
     * Shows a cancelable alert whose single Ok button only closes it. It is public and works with
     * any Context passed in.
     */
    public void show_alert(Context context, String title, String message_body) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        // Set Dialog Title
        builder.setTitle(title);
        // Set Dialog Message
        builder.setMessage(message_body)
                .setCancelable(true)
                .setIcon(R.drawable.ic_launcher)

                        // Positive button
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alertDialog = builder.create();

        // Show Alert Message
        alertDialog.show();
    }

}
