/*
 * Drives FuelDispatchActivity as a user would, against a local FuelApiServer, with the app signed
 * in for station 1. Each test scans a customer and then a vehicle, fills the form and saves. A
 * customer scan is awaited through its progress dialog; a vehicle scan through a toast, or through
 * the filled fuel type and container list. The tests cover a posted dispatch that lowers the tank,
 * a second pair of scans that replaces the container list, and scans or saves that the screen
 * refuses.
 */
package com.tormedor.fuelcontrol.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.jaredrummler.materialspinner.MaterialSpinner;
import com.tormedor.fuelcontrol.R;
import com.tormedor.fuelcontrol.Screens;

import fuelapi.FuelApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 6: a fuel dispatch, from the customer's and the vehicle's scans to the posted record. */
@RunWith(RobolectricTestRunner.class)
public class FuelDispatchActivityTest {
    private FuelApiServer server;
    private FuelDispatchActivity activity;

    @Before
    public void openDispatch() throws Exception {
        // A server of its own for each test, stopped in @After; signedIn points the app's main URL
        // at it.
        server = new FuelApiServer();
        Screens.signedIn(server.url(), "1");
        activity = Robolectric.buildActivity(FuelDispatchActivity.class).setup().get();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Waits for this scan's answer: the progress HUD that the scan shows is dismissed on every answer. */
    private void scanCustomer(String code) throws Exception {
        Screens.tap(activity, R.string.scan_customer_button);
        Screens.scanFor(activity, code);
        Screens.await(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    private void scanVehicle(String code) throws Exception {
        // The await below ends on any toast, so an earlier toast left over would end it at once.
        ShadowToast.reset();
        Screens.tap(activity, R.string.scan_vehicle_button);
        Screens.scanFor(activity, code);
        MaterialSpinner containers = activity.findViewById(R.id.container_spinner);
        // Ends on a refusal toast, or once the containers are listed and the fuel type is filled;
        // && binds tighter than ||.
        Screens.await(() -> Screens.toast() != null || containers.getItems() != null && !text(R.id.edt_fuel_type).isEmpty());
    }

    private void fill(String mileage, String amount, boolean verified) {
        ((EditText) activity.findViewById(R.id.edt_mileage)).setText(mileage);
        ((EditText) activity.findViewById(R.id.edt_amount)).setText(amount);
        ((CheckBox) activity.findViewById(R.id.chk_verification)).setChecked(verified);
    }

    @Test
    public void dispatchIsPostedAndTheTankDrops() throws Exception {
        scanCustomer("31");
        assertEquals("500", text(R.id.edt_balance));
        scanVehicle("VH-501");
        assertEquals("501", text(R.id.edt_vehicle_id));
        assertEquals("Toyota Hilux", text(R.id.edt_make_model));
        assertEquals("ABC-123", text(R.id.edt_plates));
        assertEquals("Diesel", text(R.id.edt_fuel_type));
        MaterialSpinner containers = activity.findViewById(R.id.container_spinner);
        // Only containers of the vehicle's fuel are offered, and the first is the one the dispatch
        // below draws from.
        assertEquals("[Diesel Tank A, Diesel Tank C]", containers.getItems().toString());

        fill("12000", "50", true);
        Screens.tap(activity, R.string.save);
        // Saving posts the dispatch, and the screen finishes once the server has answered.
        Screens.await(activity::isFinishing);
        assertEquals("50.0 Lts dispatched from Diesel Tank A", Screens.toast());

        // The tank shows 600.0 on the dashboard before any dispatch; less the 50 litres
        // dispatched, that gives 550.0.
        assertEquals("Diesel Tank A 550.0/1000.00 .Lts",
                MainActivityTest.firstContainerAfterBack(Screens.next(activity, FuelDispatchActivity.class)));
    }

    @Test
    public void anotherVehicleOfAnotherFuelListsOnlyItsOwnContainers() throws Exception {
        scanCustomer("31");
        scanVehicle("VH-501");
        scanCustomer("33");
        scanVehicle("VH-502");
        MaterialSpinner containers = activity.findViewById(R.id.container_spinner);
        // The diesel list is still there from the first vehicle, so the wait is for the gasoline
        // fuel type and a gasoline container, not just any list.
        Screens.await(() -> text(R.id.edt_fuel_type).equals("Gasoline") && containers.getItems().toString().contains("Gasoline"));
        assertEquals("[Gasoline Tank B]", containers.getItems().toString());
    }

    @Test
    public void scansOutOfOrderOrOfAnotherVehicleOrWithNoBalanceAreRefused() throws Exception {
        // A balance that is no number takes no customer
        scanCustomer("34");
        // With no customer taken, the vehicle scan is refused with the scan_customer toast.
        scanVehicle("VH-501");
        assertEquals(activity.getString(R.string.scan_customer), Screens.toast());

        scanCustomer("32");
        // Customer 32 has a zero balance, and a save after it is refused even with the form filled
        // and checked.
        assertEquals(activity.getString(R.string.balance_zero), Screens.toast());
        fill("12000", "50", true);
        Screens.tap(activity, R.string.save);
        assertEquals(activity.getString(R.string.show_error), Screens.toast());

        scanCustomer("31");
        // VH-502 does not belong to customer 31, so it is refused and its make and model stay
        // empty.
        scanVehicle("VH-502");
        assertEquals(activity.getString(R.string.id_not_matched), Screens.toast());
        assertEquals("", text(R.id.edt_make_model));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void saveWithoutVerificationOrMileagePostsNothing() throws Exception {
        scanCustomer("31");
        scanVehicle("VH-501");
        fill("12000", "50", false);
        Screens.tap(activity, R.string.save);
        assertEquals(activity.getString(R.string.show_verfication), Screens.toast());
        // A blank mileage with the box checked gives the generic error toast instead.
        fill("", "50", true);
        Screens.tap(activity, R.string.save);
        assertEquals(activity.getString(R.string.show_error), Screens.toast());
        assertFalse(activity.isFinishing());
        // Neither save finished the screen or started another one.
        assertNull(org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity());
    }
}
