package com.evvezo.telex_landmark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Process;
import android.provider.Settings;
import android.widget.GridView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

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
        // This runs before every test, so the backend answers before any activity calls it.
        Backend.start();
    }

    private Activity launch() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // RegistrationActivity is built with the launch intent, taken here to be the launcher
        // screen.
        return Robolectric.buildActivity(RegistrationActivity.class, launch).setup().get();
    }

    @Test
    public void aNewUserStartsOnTheRegistrationForm() {
        Activity launcher = launch();
        assertFalse(launcher.isFinishing());
        assertNotNull(launcher.findViewById(R.id.et_mobile_no));
    }

    @Test
    public void aBlockedUserIsToldSoAndTheAppExits() throws Exception {
        // The alert appears only if this id is on the backend data's blocked list.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "blocked-device-1");
        new Store_pref(app).setIsUserLoggedin(true);
        Robolectric.buildActivity(SideMenuActivity.class).setup();
        // The alert comes only after the block check answers, so the test polls for it rather than
        // checking at once.
        Backend.waitFor("the alert", () -> ShadowDialog.getLatestDialog() != null);
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("You are not authorized to used this application.", shadowOf(alert).getMessage().toString());
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Robolectric records the kill instead of ending the test JVM, so wasKilled can be polled.
        Backend.waitFor("the exit", () -> ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void loggedInUserStartsOnTheHomeGridAndTheVisitIsLogged() throws Exception {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-start");
        new Store_pref(app).setIsUserLoggedin(true);

        Activity launcher = launch();
        // Robolectric only records the started intent; the test checks it and then builds that
        // activity itself below.
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(SideMenuActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(launcher.isFinishing());

        SideMenuActivity home = Robolectric.buildActivity(SideMenuActivity.class, next).setup().get();
        GridView grid = home.findViewById(R.id.gridView_menu);
        assertEquals(13, grid.getAdapter().getCount());

        // The test takes the clearing of this flag as the sign that the visit has been reported.
        Backend.waitFor("the visit", () -> !new Store_pref(app).getisFromSplashScreen());
        JSONArray visits = Backend.get("http://newsportal.example/records").getJSONArray("visits");
        // Only the last entry is checked, since earlier starts may have logged visits too.
        assertEquals("device-start", visits.getJSONObject(visits.length() - 1).getString("device_id"));
    }
}
