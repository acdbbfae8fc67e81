/*
 * Drives the home window through Robolectric, with the user marked logged in and the backend
 * running. One test taps each grid item through open and checks the resulting fragment, loaded
 * URL, title or started activity. Another checks that the settings check boxes persist into a new
 * SideMenuActivity. A third checks the feedback form's validation and the mail chooser it starts.
 */
package com.evvezo.telex_landmark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Fragment;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;

import com.evvezo.telex_landmark.fragment.NewsGroupListFragment;
import com.evvezo.telex_landmark.fragment.SettingFragment;
import com.evvezo.telex_landmark.util.Constant;
import com.evvezo.telex_landmark.util.Store_pref;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        Backend.start();
        // Set before every test, so SideMenuActivity's screens run as for a registered user.
        new Store_pref(app).setIsUserLoggedin(true);
    }

    /** Goes back to the grid, as the back key does, and taps the item. */
    private static Fragment open(SideMenuActivity home, int position) {
        // On the first call the back stack is empty and the pop does nothing; after that it
        // removes the screen opened by the previous call.
        home.getFragmentManager().popBackStackImmediate();
        ((GridView) home.findViewById(R.id.gridView_menu)).performItemClick(null, position, position);
        // Fragment commits run later, so this runs them now and the new fragment is in the
        // container before it is read.
        home.getFragmentManager().executePendingTransactions();
        return home.getFragmentManager().findFragmentById(R.id.frame_container);
    }

    @Test
    public void eachGridItemOpensItsScreen() {
        SideMenuActivity home = Robolectric.buildActivity(SideMenuActivity.class).setup().get();
        assertTrue(open(home, 0) instanceof NewsGroupListFragment);
        // Title and expected link for positions 1 to 10, in grid order. The titles must match
        // R.array.home_menu.
        String[][] portals = {{"Blood Group Book", Constant.LINK_BLOOD_BOOK}, {"Address Book", Constant.LINK_ADDRESS_BOOK},
                {"Address Form", Constant.LINK_ADDRESS_FORM}, {"Directory", Constant.LINK_DIRECTORY},
                {"Vanita Search", Constant.LINK_VANITA_BOOK}, {"Vanita Form", Constant.LINK_VANITA_FORM},
                {"Melap Search", Constant.LINK_MELAP_BOOK}, {"Melap New Form", Constant.LINK_MELAP_NEW_FORM},
                {"Melap Modification Form", Constant.LINK_MELAP_MODIFICATION_FORM}, {"Utility", Constant.LINK_UTILITY}};
        for (int i = 0; i < portals.length; i++) {
            // The fragment's view is the WebView itself, so getView can be cast directly.
            WebView web = (WebView) open(home, i + 1).getView();
            // Robolectric's WebView shadow records the last URL passed to loadUrl.
            assertEquals(portals[i][1], shadowOf(web).getLastLoadedUrl());
            assertEquals(portals[i][0], home.getTitle().toString());
        }
        assertTrue(open(home, 11) instanceof SettingFragment);
        // The returned fragment is not checked, because feedback opens an activity instead.
        open(home, 12);
        // getNextStartedActivity gives the intent of the activity the tap started.
        assertEquals(FeedBackActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void settingsKeepBothBoxesAcrossARestart() {
        SideMenuActivity home = Robolectric.buildActivity(SideMenuActivity.class).setup().get();
        // The show-notifications box starts checked when nothing is stored yet.
        CheckBox show = open(home, 11).getView().findViewById(R.id.chbx_notification_show);
        assertTrue(show.isChecked());
        show.performClick();

        // A second activity in the same test reads the same stored preferences, as it would after
        // a restart.
        home = Robolectric.buildActivity(SideMenuActivity.class).setup().get();
        Fragment settings = open(home, 11);
        assertFalse(((CheckBox) settings.getView().findViewById(R.id.chbx_notification_show)).isChecked());
        // The sound box was not touched and keeps its default of checked.
        assertTrue(((CheckBox) settings.getView().findViewById(R.id.chbx_notification_sound)).isChecked());
        // Checks the stored value directly, not only the box.
        assertFalse(new Store_pref(app).get_is_notification_show());
    }

    @Test
    public void feedbackRefusesAnEmptyNameAndMailsAFilledForm() {
        FeedBackActivity feedback = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        // With an empty name, the form sets an error and starts no activity.
        feedback.findViewById(R.id.btn_send).performClick();
        assertNotNull(((EditText) feedback.findViewById(R.id.et_name)).getError());
        assertNull(shadowOf(feedback).getNextStartedActivity());

        ((EditText) feedback.findViewById(R.id.et_name)).setText("Asha");
        ((EditText) feedback.findViewById(R.id.et_mobile_no)).setText("9876500002");
        ((EditText) feedback.findViewById(R.id.et_note)).setText("Please add a sports category.");
        feedback.findViewById(R.id.btn_send).performClick();
        Intent chooser = shadowOf(feedback).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The mail intent is wrapped in the chooser's EXTRA_INTENT.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto", mail.getData().getScheme());
        // Compared against the app's own R.string.email resource, so the test follows that value.
        assertEquals(app.getString(R.string.email), mail.getData().getSchemeSpecificPart());
        // Only the notes line of the mail body is asserted.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Notes: Please add a sports category."));
    }
}
