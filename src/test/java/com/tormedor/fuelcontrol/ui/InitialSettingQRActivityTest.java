/*
 * Shows settings QR codes to InitialSettingQRActivity and checks what they leave in the
 * preferences. A code of three parts split by "|" is stored as main URL, image URL and company id.
 * It sets the saved flag and moves on to DispatcherQRActivity, and a later launch goes straight
 * there. A code with fewer parts is refused, wipes those settings and leaves the scanner reading.
 */
package com.tormedor.fuelcontrol.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.tormedor.fuelcontrol.R;
import com.tormedor.fuelcontrol.Screens;
import com.tormedor.fuelcontrol.utils.PreferencesHelper;
import com.tormedor.fuelcontrol.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 1: the first-run settings QR. */
@RunWith(RobolectricTestRunner.class)
public class InitialSettingQRActivityTest {
    private final PreferencesHelper preferences = PreferencesHelper.getInstance();

    @Before
    public void grantCamera() {
        Screens.grantPermissions();
    }

    @Test
    public void settingsQrIsStoredAndOpensDispatcherSignInThenIsSkipped() throws Exception {
        InitialSettingQRActivity activity = Robolectric.buildActivity(InitialSettingQRActivity.class).setup().get();
        Screens.showQr(activity, "http://127.0.0.1:8080|http://127.0.0.1:8080/images|5");

        assertEquals("http://127.0.0.1:8080", preferences.getStringValue(Utils.SP_MAINURL, null));
        assertEquals("http://127.0.0.1:8080/images", preferences.getStringValue(Utils.SP_IMAGEURL, null));
        assertEquals("5", preferences.getStringValue(Utils.SP_COMPANY_ID, null));
        assertTrue(preferences.getBooleanValue("saved", false));
        assertTrue(activity.isFinishing());
        assertEquals(DispatcherQRActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Only create runs on this second screen, yet it already finishes and starts the sign-in,
        // since the settings were saved.
        InitialSettingQRActivity again = Robolectric.buildActivity(InitialSettingQRActivity.class).create().get();
        assertTrue(again.isFinishing());
        assertEquals(DispatcherQRActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void qrWithoutThreePartsClearsTheSettingsAndScansAgain() throws Exception {
        InitialSettingQRActivity activity = Robolectric.buildActivity(InitialSettingQRActivity.class).setup().get();
        Screens.showQr(activity, "http://127.0.0.1:8080|http://127.0.0.1:8080/images");

        assertEquals(activity.getString(R.string.show_error), Screens.toast());
        // The two-part code removes all three keys rather than keeping the parts it did have, so
        // each reads back as null.
        assertNull(preferences.getStringValue(Utils.SP_MAINURL, null));
        assertNull(preferences.getStringValue(Utils.SP_IMAGEURL, null));
        assertNull(preferences.getStringValue(Utils.SP_COMPANY_ID, null));
        // saved reads false even with a default of true, so the key holds false rather than being
        // unset.
        assertFalse(preferences.getBooleanValue("saved", true));
        assertFalse(activity.isFinishing());

        // The preview was started again, so the next code is read.
        Screens.showQr(activity, "a|b|c");
        // a|b|c has three parts, so it is taken and sets the flag.
        assertTrue(preferences.getBooleanValue("saved", false));
    }
}
