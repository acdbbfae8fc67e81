/*
 * Hosts every screen of the main window in frame_container. onCreate puts HomeFragment there once;
 * a recreated activity keeps the restored fragments instead. displayMenuItem maps a grid position
 * to a screen and pushes it on the back stack, so Back returns to the grid. Permission answers are
 * passed on to the fragment in the container at the time they arrive.
 */
package com.evvezo.telex_landmark;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;

import com.evvezo.telex_landmark.fragment.HomeFragment;
import com.evvezo.telex_landmark.fragment.NewsGroupListFragment;
import com.evvezo.telex_landmark.fragment.SettingFragment;
import com.evvezo.telex_landmark.fragment.WebPortalFragment;
import com.evvezo.telex_landmark.util.Constant;

/**
 * The main window: the home grid first, then each screen that a grid item opens, on the back
 * stack of frame_container.
 */
public class SideMenuActivity extends Activity {

    /** The page that a news list starts from. */
    public static int page = 1;

    /** The web portals of the grid, from its second item on. */
    private static final String[] PORTAL_LINKS = {Constant.LINK_BLOOD_BOOK, Constant.LINK_ADDRESS_BOOK,
            Constant.LINK_ADDRESS_FORM, Constant.LINK_DIRECTORY, Constant.LINK_VANITA_BOOK,
            Constant.LINK_VANITA_FORM, Constant.LINK_MELAP_BOOK, Constant.LINK_MELAP_NEW_FORM,
            Constant.LINK_MELAP_MODIFICATION_FORM, Constant.LINK_UTILITY};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_side_menu);
        // On recreation the fragment manager restores the container and back stack, so adding
        // HomeFragment again would stack a second copy.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().replace(R.id.frame_container, new HomeFragment()).commit();
        }
    }

    /**
     * MarshMallowPermission asks in the activity's name: the answer goes on to the screen in front,
     * which asked for it.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // findFragmentById gives the fragment added last to the container, which is the one the
        // user sees.
        Fragment front = getFragmentManager().findFragmentById(R.id.frame_container);
        if (front != null) {
            front.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /** Opens the screen of the home grid's item at this position (R.array.home_menu). */
    public void displayMenuItem(int position) {
        // The title is read for every position, including feedback, which does not use it.
        String title = getResources().getStringArray(R.array.home_menu)[position];
        Fragment fragment;
        switch (position) {
            case 0:
                fragment = new NewsGroupListFragment();
                break;
            // Positions 11 and 12 follow the ten portals at positions 1 to 10.
            case 11:
                fragment = new SettingFragment();
                break;
            case 12:
                // Feedback opens as its own activity, so the title and the back stack stay as they
                // are.
                startActivity(new Intent(this, FeedBackActivity.class));
                return;
            default:
                Bundle data = new Bundle();
                data.putString(Constant.BUNDLE_TITLE, title);
                // The portal at position p is PORTAL_LINKS[p - 1]: position 1 gives
                // LINK_BLOOD_BOOK and position 10 gives LINK_UTILITY. The array order must match
                // R.array.home_menu, or a title would open a different portal. Only positions 1 to
                // 10 fit the array.
                data.putString(Constant.BUNDLE_LINKURL, PORTAL_LINKS[position - 1]);
                fragment = new WebPortalFragment();
                fragment.setArguments(data);
        }
        // WebPortalFragment also sets this title again in its own onResume.
        setTitle(title);
        // replace plus addToBackStack lets Back pop this entry and bring the grid back. HomeTest's
        // open helper relies on this.
        getFragmentManager().beginTransaction().replace(R.id.frame_container, fragment)
                .addToBackStack(null).commit();
    }
}
