/*
 * Opens MainActivity, the station dashboard, against a local FuelApiServer once signedIn has set
 * up station 1. The dashboard is reached by scanning the station QR as FuelStationQRActivity does,
 * or by a refresh intent. The static helpers container, layOut and firstContainerAfterBack are
 * shared with FuelDispatchActivityTest, which reads the first container after going back from a
 * dispatch. The tests check the grid of containers and its gauges, a refresh that reloads or, on
 * failure, forgets the station, and the speed dial's logout, dispatch and receipt actions.
 */
package com.tormedor.fuelcontrol.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ekn.gruzer.gaugelibrary.HalfGauge;
import com.ekn.gruzer.gaugelibrary.Range;
import com.tormedor.fuelcontrol.R;
import com.tormedor.fuelcontrol.Screens;
import com.tormedor.fuelcontrol.utils.PreferencesHelper;

import de.hdodenhof.circleimageview.CircleImageView;

import fuelapi.FuelApiServer;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Jobs 4 and 5: the station dashboard, and logging out from its speed dial. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final PreferencesHelper preferences = PreferencesHelper.getInstance();
    private FuelApiServer server;

    @Before
    public void signIn() throws Exception {
        server = new FuelApiServer();
        Screens.signedIn(server.url(), "1");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The dashboard as FuelStationQRActivity opens it. */
    private MainActivity openFromStationScan() throws Exception {
        FuelStationQRActivity station = Robolectric.buildActivity(FuelStationQRActivity.class).setup().get();
        // Code "1" names the same station that signedIn chose; the scan screen finishes once the
        // server answers and has started the dashboard.
        Screens.showQr(station, "1");
        Screens.await(station::isFinishing);
        return Screens.next(station, MainActivity.class);
    }

    /** The text and gauge of each container shown, once the grid has them. */
    static String container(MainActivity activity, int position) {
        RecyclerView grid = activity.findViewById(R.id.recycler_view);
        // findViewHolderForAdapterPosition returns null for a row that has not been laid out, so
        // callers run layOut first.
        View cell = grid.findViewHolderForAdapterPosition(position).itemView;
        return ((TextView) cell.findViewById(R.id.container_name)).getText() + " "
                + ((TextView) cell.findViewById(R.id.textView2)).getText();
    }

    /** Waits for the grid's containers and lays them out on a phone-sized screen. */
    static void layOut(MainActivity activity) throws Exception {
        RecyclerView grid = activity.findViewById(R.id.recycler_view);
        Screens.await(() -> grid.getAdapter() != null);
        // The grid is not laid out by itself here, so it is measured and laid out at 1080x1920
        // once an adapter is set; without this no row has a view holder.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
    }

    /** Back from a dispatch or receipt screen: the refreshed dashboard's first container. */
    static String firstContainerAfterBack(Activity screen) throws Exception {
        // Going back starts a new MainActivity, which Screens.next builds and sets up, so it loads
        // its containers again.
        screen.onBackPressed();
        MainActivity dashboard = Screens.next(screen, MainActivity.class);
        layOut(dashboard);
        return container(dashboard, 0);
    }

    @Test
    public void dashboardShowsTheStationsContainersInAGrid() throws Exception {
        MainActivity activity = openFromStationScan();
        layOut(activity);
        RecyclerView grid = activity.findViewById(R.id.recycler_view);

        // Two columns, so the three containers fill one row and half of a second.
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(3, grid.getAdapter().getItemCount());
        assertEquals("Diesel Tank A 600.0/1000.00 .Lts", container(activity, 0));
        // Diesel Tank C has a capacity of 500.00, so each cell shows its own container's numbers,
        // not the first one's.
        assertEquals("Diesel Tank C 450.0/500.00 .Lts", container(activity, 2));
        assertEquals("Ana Lopez", ((TextView) activity.findViewById(R.id.txt_dispatcher)).getText().toString());
        assertEquals("North Station", ((TextView) activity.findViewById(R.id.txt_stationName)).getText().toString());
        assertNotNull(((CircleImageView) activity.findViewById(R.id.profile_pic)).getDrawable());

        // Three bands that meet and end at the capacity
        HalfGauge gauge = grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.halfGauge);
        // Band bounds are doubles, so the joins between bands are compared within 1e-9 rather than
        // exactly.
        List<Range> bands = gauge.getRanges();
        assertEquals(3, bands.size());
        assertEquals(0, bands.get(0).getFrom(), 0);
        assertEquals(bands.get(0).getTo(), bands.get(1).getFrom(), 1e-9);
        assertEquals(bands.get(1).getTo(), bands.get(2).getFrom(), 1e-9);
        assertEquals(1000, bands.get(2).getTo(), 1e-9);

        // Rows bound again, as after a scroll, keep just their own three bands
        grid.getAdapter().notifyDataSetChanged();
        // Laying out again rebinds the visible rows after notifyDataSetChanged.
        layOut(activity);
        gauge = grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.halfGauge);
        assertEquals(3, gauge.getRanges().size());
    }

    @Test
    public void refreshReloadsFromTheServer() throws Exception {
        // An empty list extra with refresh set makes the dashboard fetch the station from the
        // server rather than take its data from the intent.
        Intent intent = new Intent().putExtra("list", "").putExtra("refresh", true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        layOut(activity);
        assertEquals("Diesel Tank A 600.0/1000.00 .Lts", container(activity, 0));
        assertEquals("North Station", ((TextView) activity.findViewById(R.id.txt_stationName)).getText().toString());
    }

    @Test
    public void failedRefreshForgetsTheStation() throws Exception {
        // Stopping the server before the screen opens makes the refresh request fail.
        server.stop();
        Intent intent = new Intent().putExtra("list", "").putExtra("refresh", true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        Screens.await(() -> Screens.toast() != null);
        assertEquals(activity.getString(R.string.show_error), Screens.toast());
        // fuel_value reads null, so the station that signedIn stored is gone.
        assertNull(preferences.getStringValue("fuel_value", null));
    }

    @Test
    public void logOutFromTheSpeedDial() throws Exception {
        MainActivity activity = openFromStationScan();
        Screens.speedDial(activity, R.id.action_logout);
        // A default of true still reads false, so logout wrote the dispacther flag as false; it
        // also shows the logout toast and returns to the dispatcher sign-in.
        assertFalse(preferences.getBooleanValue("dispacther", true));
        assertEquals(activity.getString(R.string.action_logout_text), Screens.toast());
        assertTrue(activity.isFinishing());
        assertEquals(DispatcherQRActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void speedDialOpensDispatchAndReceipt() throws Exception {
        MainActivity activity = openFromStationScan();
        Screens.speedDial(activity, R.id.action_fueldispatch);
        assertEquals(FuelDispatchActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // getNextStartedActivity took the dispatch start off the queue, so this check sees only
        // the receipt start.
        Screens.speedDial(activity, R.id.action_receipt);
        assertEquals(ReceiptActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
