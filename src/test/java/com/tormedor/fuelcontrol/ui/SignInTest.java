/*
 * Walks the two sign-in scanners against a local FuelApiServer. A QR shown to DispatcherQRActivity
 * looks up the badge, stores the employee in PreferencesHelper and opens FuelStationQRActivity.
 * That screen's QR looks up the station and opens MainActivity with the station as a JSON list.
 * Permissions are granted up front and the main URL points the app at this test's server. A
 * refused code must leave the preferences unset and the screen open for another scan.
 */
package com.tormedor.fuelcontrol.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.tormedor.fuelcontrol.R;
import com.tormedor.fuelcontrol.Screens;
import com.tormedor.fuelcontrol.utils.PreferencesHelper;
import com.tormedor.fuelcontrol.utils.Utils;

import fuelapi.FuelApiServer;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Jobs 2 and 3: the dispatcher's badge, then the station's QR. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    /**
     * One PreferencesHelper instance serves both the test and the activities, so values set here
     * are what the screens read.
     */
    private final PreferencesHelper preferences = PreferencesHelper.getInstance();
    private FuelApiServer server;

    @Before
    public void settings() throws Exception {
        server = new FuelApiServer();
        // With every permission granted, the Permissions stub calls onGranted straight away
        // instead of asking the activity.
        Screens.grantPermissions();
        // The port is only known once the server runs, so this must follow its creation.
        preferences.setValue(Utils.SP_MAINURL, server.url());
        preferences.setValue("saved", true);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void activeBadgeSignsInThenIsSkipped() throws Exception {
        DispatcherQRActivity activity = Robolectric.buildActivity(DispatcherQRActivity.class).setup().get();
        // Badge 7 belongs to an active dispatcher named Ana Lopez in the server's records, as the
        // asserts below show.
        Screens.showQr(activity, "7");
        Screens.await(activity::isFinishing);

        assertEquals("Ana Lopez", preferences.getStringValue("employeeName", null));
        assertEquals("7", preferences.getStringValue("employee_Id", null));
        assertNotNull(preferences.getStringValue(Utils.PROFILE, null));
        // This stored flag is what lets a later DispatcherQRActivity skip the scan.
        assertTrue(preferences.getBooleanValue("dispacther", false));
        assertEquals(FuelStationQRActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Only create() runs here, and the stored flag alone sends it on to the station screen,
        // with no QR shown.
        DispatcherQRActivity again = Robolectric.buildActivity(DispatcherQRActivity.class).create().get();
        assertEquals(FuelStationQRActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void inactiveOrUnknownBadgeIsRefusedAndScanningGoesOn() throws Exception {
        DispatcherQRActivity activity = Robolectric.buildActivity(DispatcherQRActivity.class).setup().get();
        // Each refused badge must leave the scanner working. The CodeScanner stub drops frames
        // after a decode until startPreview is called again, so the second badge is only answered
        // if the activity restarts the preview.
        for (String badge : new String[]{"8", "404"}) {
            // Clears the previous badge's toast, so the wait below is for this badge's own answer.
            ShadowToast.reset();
            Screens.showQr(activity, badge);
            Screens.await(() -> Screens.toast() != null);
            assertEquals(activity.getString(R.string.show_error), Screens.toast());
        }
        assertFalse(preferences.getBooleanValue("dispacther", false));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void knownStationOpensItsDashboard() throws Exception {
        // Sets the state a dispatcher scan leaves behind, so the station screen greets the
        // employee by name.
        preferences.setValue("dispacther", true);
        preferences.setValue("employeeName", "Ana Lopez");
        FuelStationQRActivity activity = Robolectric.buildActivity(FuelStationQRActivity.class).setup().get();
        // The greeting is welcome_back with the name appended directly, with nothing between them.
        assertEquals(activity.getString(R.string.welcome_back) + "Ana Lopez", Screens.toast());

        Screens.showQr(activity, "1");
        Screens.await(activity::isFinishing);
        // fuel_value keeps the scanned station id.
        assertEquals("1", preferences.getStringValue("fuel_value", null));
        Intent dashboard = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), dashboard.getComponent().getClassName());
        // The list extra is the server's answer for the station: a JSON array holding the one
        // matching record.
        assertEquals("North Station", new JSONArray(dashboard.getStringExtra("list")).getJSONObject(0).getString("FuelStationName"));
        // The default given here is true, so this passes only if the screen itself put refresh as
        // false.
        assertFalse(dashboard.getBooleanExtra("refresh", true));
    }

    @Test
    public void unknownStationIsRefusedAndScanningGoesOn() throws Exception {
        FuelStationQRActivity activity = Robolectric.buildActivity(FuelStationQRActivity.class).setup().get();
        // For an unknown station the server answers 200 with an empty array, not a 404, and the
        // screen must still refuse it.
        Screens.showQr(activity, "9");
        Screens.await(() -> Screens.toast() != null);
        assertEquals(activity.getString(R.string.show_error), Screens.toast());
        assertNull(preferences.getStringValue("fuel_value", null));
        assertFalse(activity.isFinishing());

        // This is the same activity with no reset, so station 2 succeeds only if scanning
        // restarted after the refusal.
        Screens.showQr(activity, "2");
        Screens.await(activity::isFinishing);
        assertEquals("2", preferences.getStringValue("fuel_value", null));
    }
}
