/*
 * Walks RegistrationActivity, started by the launcher intent, from the form to a login by SMS
 * code. Submitting the form stores its fields and marks the store as waiting for an SMS. The code
 * comes from Backend's SMS gateway, and receiveSms hands it back as an SMS_RECEIVED broadcast of
 * real PDUs, with septets packing the text as GSM 7-bit. Only a message from the expected sender
 * with the right code logs in and opens SideMenuActivity.
 */
package com.evvezo.telex_landmark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.provider.Telephony;
import android.widget.EditText;

import com.evvezo.telex_landmark.util.Store_pref;

import java.io.ByteArrayOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final Store_pref store = new Store_pref(app);
    private RegistrationActivity form;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        // The launcher intent starts the activity as a tap on the app icon would.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        form = Robolectric.buildActivity(RegistrationActivity.class, launch).setup().get();
    }

    private void type(int id, String text) {
        ((EditText) form.findViewById(id)).setText(text);
    }

    @Test
    public void aNewUserGetsInWithTheCodeThatTheGatewaySends() throws Exception {
        // RECEIVE_SMS must be the first permission asked for as soon as the form opens.
        assertEquals(Manifest.permission.RECEIVE_SMS, shadowOf(form).getLastRequestedPermission().requestedPermissions[0]);
        type(R.id.et_mobile_no, "9876500001");
        type(R.id.et_email, "asha@example.org");
        type(R.id.et_city, "Mumbai");
        type(R.id.et_native_place, "Porbandar");
        type(R.id.et_age, "25-35");
        type(R.id.et_gender, "Female");
        form.findViewById(R.id.btn_register).performClick();
        Backend.waitFor("the code request", store::isWaitingForSms);
        assertEquals("9876500001", store.getMobileNumber());
        assertEquals("Porbandar", store.geNativePlace());
        assertEquals("25-35", store.getAge());

        String sms = Backend.get("http://api-server.example/gateway/sms?mobile=9876500001").getString("body");
        // The code is the last six characters of the message body.
        String code = sms.substring(sms.length() - 6);
        // The right code from another sender must be ignored.
        receiveSms("AD-OFFERS", sms);
        // One more than the code, wrapped and zero-padded to six digits: "999999" becomes
        // "000000".
        String wrongCode = String.format("%06d", (Integer.parseInt(code) + 1) % 1000000);
        receiveSms("TELEXM", "Your Telex Landmark code is " + wrongCode);
        // The server refuses the wrong code, and the user stays logged out.
        Backend.waitFor("the refusal", () -> "Server Error!Please try again later.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(store.getIsUserLoggedin());

        receiveSms("TELEXM", sms);
        Backend.waitFor("the login", store::getIsUserLoggedin);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(SideMenuActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(form.isFinishing());
    }

    @Test
    public void anEmptyMobileNumberIsRefused() {
        form.findViewById(R.id.btn_register).performClick();
        assertNotNull(((EditText) form.findViewById(R.id.et_mobile_no)).getError());
        assertFalse(store.isWaitingForSms());
        // An unset mobile number reads back as "".
        assertEquals("", store.getMobileNumber());
    }

    @Test
    public void clearingTheUserDataDropsThePassword() {
        store.set_password("secret-1");
        store.Clear_data();
        assertEquals("", store.get_password());
    }

    /** Hands an SMS to the app as Android does: an SMS_RECEIVED broadcast of SMS-DELIVER PDUs. */
    private void receiveSms(String sender, String body) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0);                                  // the SMS centre's address is left out
        pdu.write(0x04);                               // SMS-DELIVER
        // For "TELEXM": 6 × 7 = 42 bits, and (42 + 3) / 4 = 11 semi-octets.
        pdu.write((sender.length() * 7 + 3) / 4);      // the sender's length in semi-octets
        pdu.write(0xD0);                               // an alphanumeric sender
        pdu.writeBytes(septets(sender));
        pdu.write(0);                                  // protocol
        pdu.write(0);                                  // GSM 7-bit text
        pdu.writeBytes(new byte[]{0x62, 0x21, 0x61, 0x01, 0x00, 0x00, 0x00});
        // For 7-bit text the length counts characters, not bytes.
        pdu.write(body.length());
        pdu.writeBytes(septets(body));
        Intent sms = new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)
                .putExtra("pdus", new Object[]{pdu.toByteArray()}).putExtra("format", "3gpp");
        app.sendBroadcast(sms);
        // Runs the receivers now, so the app has handled the SMS when this returns.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** GSM 7-bit packing; letters, digits, space and full stop have their ASCII values there. */
    private static byte[] septets(String text) {
        // Rounds up to whole bytes: 6 characters take 42 bits, so (42 + 7) / 8 = 6 bytes.
        byte[] packed = new byte[(text.length() * 7 + 7) / 8];
        for (int i = 0; i < text.length(); i++) {
            int bit = i * 7;
            // A character's low bits go in at its bit offset, and the byte cast drops whatever
            // passes bit 7.
            packed[bit / 8] |= (byte) (text.charAt(i) << (bit % 8));
            // At offset 2 or more the 7 bits cross into the next byte. For i = 2 the offset is 14
            // % 8 = 6: 2 bits land here, and the other 5 move to the next byte through a shift
            // right by 2.
            if (bit % 8 > 1) {
                packed[bit / 8 + 1] |= (byte) (text.charAt(i) >> (8 - bit % 8));
            }
        }
        return packed;
    }
}
