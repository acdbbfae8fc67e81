/*
 * Exercises the news screens through SideMenuActivity: the first menu tile opens the list of
 * categories, a category opens its news list, and a row opens its media screen. setUp starts
 * Backend, marks the user as logged in in Store_pref and builds the activity, so every test starts
 * at the home menu. groups and news follow that path and wait until each list has rows; Backend
 * serves three categories and 13 news items. The offline tests clear the active network and then
 * expect what earlier online loads cached.
 */
package com.evvezo.telex_landmark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evvezo.telex_landmark.htmltextview.HtmlTextView;
import com.evvezo.telex_landmark.htmltextview.NumberSpan;
import com.evvezo.telex_landmark.model.News_List;
import com.evvezo.telex_landmark.util.Store_pref;

import java.net.ServerSocket;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class NewsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private SideMenuActivity home;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        // Set before the activity is built, so it starts as it would for a logged-in user.
        new Store_pref(app).setIsUserLoggedin(true);
        home = Robolectric.buildActivity(SideMenuActivity.class).setup().get();
    }

    private ListView groups() throws Exception {
        ((GridView) home.findViewById(R.id.gridView_menu)).performItemClick(null, 0, 0);
        // Categories load asynchronously, so this waits until the list is in the layout and has
        // rows.
        Backend.waitFor("the news categories", () -> count(R.id.listView) > 0);
        return home.findViewById(R.id.listView);
    }

    private ListView news(ListView groups, int position) throws Exception {
        // The position doubles as the item id.
        groups.performItemClick(null, position, position);
        Backend.waitFor("the news", () -> count(R.id.newslist) > 0);
        return home.findViewById(R.id.newslist);
    }

    private int count(int listId) {
        ListView list = home.findViewById(listId);
        // Gives 0 while the list is not in the layout yet, so wait conditions can run before the
        // screen appears instead of failing.
        return list == null ? 0 : list.getAdapter().getCount();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private void goOffline() {
        // With no active network the app counts as offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    @Test
    public void categoriesShowAllFirstWithUnreadCountsAndOpeningOneClearsIt() throws Exception {
        // Unread counts by category id, both kept as strings: category "2" has 3 unread.
        HashMap<String, String> unread = new HashMap<>();
        unread.put("2", "3");
        new Store_pref(app).setNewsGroupIdMap(unread);

        ListView groups = groups();
        // Four rows: "All" first, then the three categories from Backend, with Events at position
        // 2.
        assertEquals(4, groups.getAdapter().getCount());
        View all = groups.getAdapter().getView(0, null, groups);
        assertEquals("All", text(all, R.id.tv_group_name));
        // The "All" row never shows a count.
        assertEquals(View.GONE, all.findViewById(R.id.tv_unread_count).getVisibility());
        View events = groups.getAdapter().getView(2, null, groups);
        assertEquals("Events", text(events, R.id.tv_group_name));
        assertEquals("3", text(events, R.id.tv_unread_count));
        assertEquals(0xFF2E7D32, ((TextView) events.findViewById(R.id.tv_group_name)).getCurrentTextColor());

        // Opening Events must drop its count. Since the map held only category 2, an empty map
        // shows it was cleared.
        ListView news = news(groups, 2);
        assertEquals("Events", home.getTitle().toString());
        assertTrue(new Store_pref(app).getNewsGroupIdMap().isEmpty());
        // Only items of group "2" may appear, and there are four of them.
        for (int i = 0; i < news.getAdapter().getCount(); i++) {
            assertEquals("2", ((News_List) news.getAdapter().getItem(i)).news_group_id);
        }
        assertEquals(4, news.getAdapter().getCount());
    }

    @Test
    public void allNewsPagesInOnScrollAndRefreshStartsAgainFromPageOne() throws Exception {
        ListView news = news(groups(), 0);
        // Each check scrolls to the last row, so the scroll listener asks for the next page; this
        // repeats until all 13 items are in.
        Backend.waitFor("every page", () -> {
            news.setSelection(news.getAdapter().getCount() - 1);
            return news.getAdapter().getCount() == 13;
        });
        // Kept to show that a refresh builds a new adapter instead of reusing this one.
        ListAdapter paged = news.getAdapter();

        // The action_settings menu item triggers the refresh.
        shadowOf(home).clickMenuItem(R.id.action_settings);
        Backend.waitFor("page 1 and the pages after it again", () -> {
            news.setSelection(news.getAdapter().getCount() - 1);
            // The wait accepts 13 or more and the assertion then requires exactly 13. A refresh
            // that appended to the old rows would give 26 and fail.
            return news.getAdapter() != paged && news.getAdapter().getCount() >= 13;
        });
        assertEquals(13, news.getAdapter().getCount());
        // Ids run from 13 down to 1: newest first, starting again from page one.
        for (int i = 0; i < 13; i++) {
            assertEquals(String.valueOf(13 - i), ((News_List) news.getAdapter().getItem(i)).id);
        }
    }

    @Test
    public void aPageThatFailsToLoadIsAskedForAgainOnTheNextScroll() throws Exception {
        ListView news = news(groups(), 0);
        View progress = home.findViewById(R.id.progressBar1);
        String proxyPort = System.getProperty("http.proxyPort");
        // Binds a free port and closes it at once, so the port refuses connections. Pointing the
        // HTTP proxy port there makes the next page request fail until the property is restored.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        try {
            // Calls the scroll listener directly, saying all 5 of 5 rows are visible, which puts
            // the end in view and asks for the next page.
            shadowOf(news).getOnScrollListener().onScroll(news, 0, 5, 5);
            // The spinner shows while the page loads and must hide again once the request fails.
            assertEquals(View.VISIBLE, progress.getVisibility());
            Backend.waitFor("the failure", () -> progress.getVisibility() == View.GONE);
        } finally {
            System.setProperty("http.proxyPort", proxyPort);
        }
        // Scrolling after the failure must request the same page again; the first 10 ids stay 13
        // down to 4.
        Backend.waitFor("page 2", () -> {
            news.setSelection(news.getAdapter().getCount() - 1);
            return news.getAdapter().getCount() >= 10;
        });
        for (int i = 0; i < 10; i++) {
            assertEquals(String.valueOf(13 - i), ((News_List) news.getAdapter().getItem(i)).id);
        }
    }

    @Test
    public void rowsShowEachTypeAndOpenItsScreen() throws Exception {
        ListView news = news(groups(), 0);
        ListAdapter rows = news.getAdapter();

        // Row 0 is text news: its HTML goes to share_text, and the plain fallback is hidden. Two
        // NumberSpans mean a numbered list with two entries was rendered.
        View text = rows.getView(0, null, news);
        assertEquals(View.VISIBLE, text.findViewById(R.id.share_text).getVisibility());
        assertEquals(View.GONE, text.findViewById(R.id.share_text_old).getVisibility());
        Spanned html = (Spanned) ((TextView) text.findViewById(R.id.share_text)).getText();
        assertEquals(2, html.getSpans(0, html.length(), NumberSpan.class).length);
        assertEquals("Community", text(text, R.id.tv_groupname));
        // Dates read as day-month-year, a 12-hour time with AM or PM, then IST.
        assertEquals("15-12-2026 06:30 PM IST", text(text, R.id.text_post_date));
        assertEquals(View.GONE, text.findViewById(R.id.news_thum_image).getVisibility());

        View photo = rows.getView(1, null, news);
        assertEquals("15-12-2026 12:05 PM IST", text(photo, R.id.text_post_date));
        assertEquals("14-12-2026 08:15 AM IST", text(rows.getView(2, null, news), R.id.text_post_date));
        assertEquals("14-12-2026 12:40 AM IST", text(rows.getView(3, null, news), R.id.text_post_date));
        // Row 1 loads its thumbnail asynchronously; the spinner hides once it arrives.
        Backend.waitFor("the thumbnail", () -> photo.findViewById(R.id.progressBarImageloading).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, photo.findViewById(R.id.news_thum_image).getVisibility());
        // Rows 2 to 4 are audio, video and PDF news, and each shows its type's placeholder
        // drawable.
        int[] placeholders = {R.drawable.audio_placeholder, R.drawable.video_placeholder, R.drawable.pdf_placeholder};
        for (int i = 0; i < 3; i++) {
            ImageView thumb = rows.getView(i + 2, null, news).findViewById(R.id.news_thum_image);
            assertEquals(placeholders[i], shadowOf(thumb.getDrawable()).getCreatedFromResId());
        }

        // Rows 1 to 3 start an activity each; row 4 opens NewsPDFFragment in the frame container
        // instead.
        Class<?>[] screens = {FullScreenPhotoViewerActivity.class, NewsAudioPlayActivity.class, NewsVideoPlayActivity.class};
        for (int i = 0; i < 3; i++) {
            news.performItemClick(null, i + 1, i + 1);
            Intent started = shadowOf(home).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
        }
        news.performItemClick(null, 4, 4);
        Backend.waitFor("the PDF screen", () -> home.getFragmentManager().findFragmentById(R.id.frame_container)
                instanceof com.evvezo.telex_landmark.fragment.NewsPDFFragment);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aTapOnALinkOpensItAndATapBesideItIsLeftToTheRow() throws Exception {
        ListView news = news(groups(), 0);
        View row = news.getAdapter().getView(0, null, news);
        // Measured and laid out at 480 px wide, so the text has a Layout to map taps to
        // characters.
        row.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        row.layout(0, 0, 480, row.getMeasuredHeight());
        HtmlTextView html = row.findViewById(R.id.share_text);
        Spanned spanned = (Spanned) html.getText();
        URLSpan link = spanned.getSpans(0, spanned.length(), URLSpan.class)[0];
        Layout layout = html.getLayout();
        // One character inside the link, to stay clear of its edge.
        int offset = spanned.getSpanStart(link) + 1;
        // Layout coordinates become view coordinates by adding the total padding; the +1 on y puts
        // the tap just inside the line.
        float x = layout.getPrimaryHorizontal(offset) + html.getTotalPaddingLeft();
        float y = layout.getLineTop(layout.getLineForOffset(offset)) + html.getTotalPaddingTop() + 1;

        assertTrue(tap(html, x, y));
        assertEquals("http://newsportal.example/hall", shadowOf(home).getNextStartedActivity().getData().toString());
        // A tap at x 1 on the last line misses any link. The view must not consume the down there,
        // so the list row can take it, and nothing is started.
        assertFalse(tap(html, 1, layout.getLineTop(layout.getLineCount() - 1) + html.getTotalPaddingTop() + 1));
        assertEquals(null, shadowOf(home).getNextStartedActivity());
    }

    /**
     * Returns whether the down was consumed; the up follows 50 ms later, which makes it a tap.
     */
    private static boolean tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        boolean down = view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        return down;
    }

    @Test
    public void offlineTheCachedCategoriesAndNewsShow() throws Exception {
        ListView online = groups();
        // Opening category 1 while online caches the categories and that category's news.
        int cachedNews = news(online, 1).getAdapter().getCount();

        goOffline();
        // A new activity built after going offline holds nothing in memory, so both lists must
        // come from the cache.
        home = Robolectric.buildActivity(SideMenuActivity.class).setup().get();
        ListView groups = groups();
        assertEquals(4, groups.getAdapter().getCount());
        assertEquals("All", ((com.evvezo.telex_landmark.model.NewsGroup) groups.getAdapter().getItem(0)).group_name);
        assertEquals(cachedNews, news(groups, 1).getAdapter().getCount());
    }

    @Test
    public void offlineWithNothingCachedTellsTheUser() throws Exception {
        goOffline();
        ((GridView) home.findViewById(R.id.gridView_menu)).performItemClick(null, 0, 0);
        // The categories screen loads asynchronously; without a network it shows the no-connection
        // panel and hides the main layout.
        Backend.waitFor("the categories screen", () -> home.findViewById(R.id.RelativeNoInterNetConnection) != null);
        assertEquals(View.VISIBLE, home.findViewById(R.id.RelativeNoInterNetConnection).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.MainLayout).getVisibility());
    }

    @Test
    public void offlineNewsThatWereNeverCachedTellTheUser() throws Exception {
        // The categories are cached, but the news of "All" was never loaded, so opening it offline
        // has to raise the alert.
        ListView groups = groups();
        goOffline();
        groups.performItemClick(null, 0, 0);
        Backend.waitFor("the alert", () -> ShadowDialog.getLatestDialog() != null);
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.no_offline_news_available_msg), shadowOf(alert).getMessage().toString());
    }
}
