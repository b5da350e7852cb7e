/*
 * Drives the receipt screen under Robolectric against a local FuelApiServer started fresh for each
 * test. open() waits for the vendor, fuel-type and container lists to arrive, takePhoto() answers
 * the camera intent with a small PNG, and fill() sets amount and rating before Save is tapped. The
 * tests check that a posted receipt raises its container's level and that the container list
 * follows the fuel type. They also check the refusals in the order they are reached, amount,
 * photo, rating and capacity, and that each new form needs its own photo.
 */
package com.tormedor.fuelcontrol.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.RatingBar;

import com.jaredrummler.materialspinner.MaterialSpinner;
import com.tormedor.fuelcontrol.R;
import com.tormedor.fuelcontrol.Screens;
import com.tormedor.fuelcontrol.utils.Utils;

import fuelapi.FuelApiServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 7: a fuel receipt, from the server's lists and the camera's photo to the posted record. */
@RunWith(RobolectricTestRunner.class)
public class ReceiptActivityTest {
    /**
     * A new server per test reads fuel-api.json again, so a level raised by one test's receipt
     * starts over in the next.
     */
    private FuelApiServer server;

    @Before
    public void signIn() throws Exception {
        server = new FuelApiServer();
        // Needs the server to exist first, since its port is picked when it starts and only url()
        // gives it.
        Screens.signedIn(server.url(), "1");
        // Utils.encodedImage is static and outlives any activity, so a photo kept from an earlier
        // test would otherwise let a save pass the photo check.
        Utils.encodedImage = null;
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static MaterialSpinner spinner(Activity activity, int id) {
        return activity.findViewById(id);
    }

    private static ReceiptActivity open() throws Exception {
        ReceiptActivity activity = Robolectric.buildActivity(ReceiptActivity.class).setup().get();
        MaterialSpinner containers = spinner(activity, R.id.container_spinner);
        // The lists come from the server after the activity starts, so a test reading or tapping a
        // spinner sooner would see null items; the plany spinner holds the vendor names, as the
        // first test shows.
        Screens.await(() -> containers.getItems() != null && spinner(activity, R.id.plany_spinner).getItems() != null);
        return activity;
    }

    /** Taps the camera icon; the camera app writes a photo to the Uri it was given and answers OK. */
    private static void takePhoto(ReceiptActivity activity) {
        activity.findViewById(R.id.select_image).performClick();
        // The click must have started an image-capture intent; getNextStartedActivity also takes
        // it off the shadow's queue.
        Intent camera = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The activity chose where the photo goes, and only that Uri is read back.
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        ByteArrayOutputStream photo = new ByteArrayOutputStream();
        // An 8 by 8 bitmap at quality 100 gives a tiny but real PNG for the screen to read.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, photo);
        // Robolectric's content resolver has no file behind the Uri, so the bytes are registered
        // for it before the result arrives.
        shadowOf(activity.getContentResolver()).registerInputStream(output, new ByteArrayInputStream(photo.toByteArray()));
        // The result Intent is empty, as with a camera given EXTRA_OUTPUT; the image exists only
        // at the Uri.
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, new Intent());
    }

    /**
     * Rating 0 is passed on purpose in one test to reach the rating check.
     */
    private static void fill(Activity activity, String amount, float rating) {
        ((EditText) activity.findViewById(R.id.edt_amount)).setText(amount);
        ((RatingBar) activity.findViewById(R.id.vendor_rating)).setRating(rating);
    }

    @Test
    public void receiptIsPostedAndTheTankRises() throws Exception {
        ReceiptActivity activity = open();
        // With Diesel selected first, only its containers are listed: A and C, not Gasoline Tank
        // B.
        assertEquals("[Fuel Supply Co, Petro Partners]", spinner(activity, R.id.plany_spinner).getItems().toString());
        assertEquals("[Diesel, Gasoline]", spinner(activity, R.id.box_spinner).getItems().toString());
        assertEquals("[Diesel Tank A, Diesel Tank C]", spinner(activity, R.id.container_spinner).getItems().toString());

        takePhoto(activity);
        assertEquals(activity.getString(R.string.image_taken), Screens.toast());
        assertNotNull(Utils.encodedImage);

        fill(activity, "100", 4);
        ((EditText) activity.findViewById(R.id.edt_comments)).setText("Full load");
        Screens.tap(activity, R.string.save);
        Screens.await(activity::isFinishing);
        // The server's move answer: Math.abs(100.0) prints as 100.0, followed by " Lts received
        // into " and the container name.
        assertEquals("100.0 Lts received into Diesel Tank A", Screens.toast());

        // The new form asks for a new photo
        ReceiptActivity next = Screens.next(activity, ReceiptActivity.class);
        // The same amount and rating, but no photo has been taken on this form.
        fill(next, "100", 4);
        Screens.tap(next, R.string.save);
        assertEquals(next.getString(R.string.upload_image), Screens.toast());
        // Tank A started at 600 of 1000, so one receipt of 100 shows 700.0.
        assertEquals("Diesel Tank A 700.0/1000.00 .Lts", MainActivityTest.firstContainerAfterBack(next));
    }

    @Test
    public void pickingAnotherFuelTypeReplacesTheContainers() throws Exception {
        ReceiptActivity activity = open();
        MaterialSpinner fuelTypes = spinner(activity, R.id.box_spinner);
        // Position 0 of the drop-down is Gasoline, as the next line checks, because the list
        // leaves out the selected Diesel.
        fuelTypes.getListView().performItemClick(null, 0, 0);
        assertEquals("Gasoline", fuelTypes.getText().toString());
        MaterialSpinner containers = spinner(activity, R.id.container_spinner);
        // Container names load again from the server for the new fuel type, so the check has to
        // wait.
        Screens.await(() -> containers.getItems().toString().equals("[Gasoline Tank B]"));
    }

    @Test
    public void incompleteOrOverfillingReceiptIsRefused() throws Exception {
        ReceiptActivity activity = open();
        Screens.tap(activity, R.string.save);
        // An empty amount stops the save first, as an error on the field rather than a toast.
        assertEquals(activity.getString(R.string.enter_amount_error), ((EditText) activity.findViewById(R.id.edt_amount)).getError().toString());

        fill(activity, "100", 4);
        Screens.tap(activity, R.string.save);
        // Amount and rating are set, but there is no photo yet.
        assertEquals(activity.getString(R.string.upload_image), Screens.toast());

        takePhoto(activity);
        fill(activity, "100", 0);
        Screens.tap(activity, R.string.save);
        // The photo is taken now, so rating 0 is the next thing refused.
        assertEquals(activity.getString(R.string.rating_zero), Screens.toast());

        // Diesel Tank A holds 600 of 1000
        fill(activity, "401", 4);
        // 600 held plus 401 is 1001, past the 1000 capacity.
        Screens.tap(activity, R.string.save);
        assertEquals(activity.getString(R.string.limit_exceed), Screens.toast());

        // Saved while another fuel type's containers load
        MaterialSpinner fuelTypes = spinner(activity, R.id.box_spinner);
        // Selecting Gasoline sends a new container request, and tapping Save at once, before the
        // answer, gives show_error.
        fuelTypes.getListView().performItemClick(null, 0, 0);
        Screens.tap(activity, R.string.save);
        assertEquals(activity.getString(R.string.show_error), Screens.toast());

        // An upload that fails keeps what was entered
        Screens.await(() -> spinner(activity, R.id.container_spinner).getItems().toString().equals("[Gasoline Tank B]"));
        // Stopping the server makes the receipt post fail once the Gasoline list is in.
        server.stop();
        fill(activity, "100", 4);
        Screens.tap(activity, R.string.save);
        // The last toast is still show_error from the save above, so a different toast marks the
        // answer to this failed post.
        Screens.await(() -> !Screens.toast().equals(activity.getString(R.string.show_error)));
        // The amount is still there and the activity did not finish, unlike after the successful
        // save in the first test.
        assertEquals("100", ((EditText) activity.findViewById(R.id.edt_amount)).getText().toString());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void receiptOpenedFromTheDashboardStartsWithNoPhoto() throws Exception {
        // A photo taken on one form sets the static Utils.encodedImage before the dashboard opens
        // another form.
        takePhoto(open());
        // The station screen starts the dashboard with a JSON list and refresh false; here list is
        // empty and refresh is true.
        MainActivity dashboard = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("list", "").putExtra("refresh", true)).setup().get();
        Screens.speedDial(dashboard, R.id.action_receipt);
        ReceiptActivity receipt = Screens.next(dashboard, ReceiptActivity.class);
        Screens.await(() -> spinner(receipt, R.id.container_spinner).getItems() != null);
        fill(receipt, "100", 4);
        Screens.tap(receipt, R.string.save);
        // The form opened from the dashboard must not inherit the earlier photo, so Save asks for
        // one.
        assertEquals(receipt.getString(R.string.upload_image), Screens.toast());
    }
}
