package com.evvezo.telex_landmark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.provider.Settings;
import android.widget.GridView;

import org.robolectric.RuntimeEnvironment;

import com.evvezo.telex_landmark.util.Store_pref;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        Backend.start();
    }

    @Test
    public void loggedInUserStartsOnTheHomeGridAndTheVisitIsLogged() throws Exception {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-start");
        new Store_pref(app).setIsUserLoggedin(true);

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity launcher = Robolectric.buildActivity(RegistrationActivity.class, launch).setup().get();
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(SideMenuActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(launcher.isFinishing());

        SideMenuActivity home = Robolectric.buildActivity(SideMenuActivity.class, next).setup().get();
        GridView grid = home.findViewById(R.id.gridView_menu);
        assertEquals(13, grid.getAdapter().getCount());

        Backend.waitFor("the visit", () -> !new Store_pref(app).getisFromSplashScreen());
        JSONArray visits = Backend.get("http://newsportal.example/records").getJSONArray("visits");
        assertEquals("device-start", visits.getJSONObject(visits.length() - 1).getString("device_id"));
    }
}
