/*
 * Shows a dashboard of one fuel station's containers in a two-column grid, with header texts and a
 * speed-dial menu. The data comes from one of two sources, picked in onCreate. When the "refresh"
 * extra is true, getRefreshData fetches the station with a Volley GET using the fuel id stored in
 * preferences. Otherwise getFuelStationDetail parses the JSON text passed in the "list" extra.
 * Both paths read the same shape: an array whose first object holds FuelStationName and
 * FuelContainers. Each path turns every container into a FuelContainerModel and shows it through
 * CustomAdapter.
 */
package com.tormedor.fuelcontrol.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;
import com.tormedor.fuelcontrol.R;
import com.tormedor.fuelcontrol.adapter.CustomAdapter;
import com.tormedor.fuelcontrol.model.FuelContainerModel;
import com.tormedor.fuelcontrol.utils.PreferencesHelper;
import com.tormedor.fuelcontrol.utils.Utils;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.leinardi.android.speeddial.SpeedDialActionItem;
import com.leinardi.android.speeddial.SpeedDialView;

import de.hdodenhof.circleimageview.CircleImageView;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {

    RecyclerView recyclerView;
    CircleImageView profile_image;
    /**
     * Both loaders append models to this list, and nothing in this class clears it.
     */
    ArrayList<FuelContainerModel> containerModelArrayList=new ArrayList<>();
    CustomAdapter adapter;
    TextView txt_dispatcherName;
    TextView txt_plantName;
    TextView txt_fuelStation;
    private String employeeName;
    private String plantName;
    private String fuelStationName;
    /**
     * JSON text taken from the "list" intent extra. It is parsed only when "refresh" is false.
     */
    String list;
    private KProgressHUD progressHUD;
    SpeedDialView speedDialView;
    String profile_pic;
    private String fuel_id;
    boolean refreshData=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        PreferencesHelper.initHelper(this);

        profile_image=findViewById(R.id.profile_pic);
        recyclerView=findViewById(R.id.recycler_view);
        txt_dispatcherName=findViewById(R.id.txt_dispatcher);
        txt_plantName=findViewById(R.id.txt_plantName);
        txt_fuelStation=findViewById(R.id.txt_stationName);
        speedDialView=findViewById(R.id.speedDial);


        speedDialView.inflate(R.menu.speed_dial_menu);

        list=getIntent().getStringExtra("list");
        refreshData=getIntent().getBooleanExtra("refresh",false);

        speedDialView.setOnActionSelectedListener(new SpeedDialView.OnActionSelectedListener() {
            @Override
            public boolean onActionSelected(SpeedDialActionItem actionItem) {
                if (actionItem.getId() == R.id.action_logout) {
                    //Logout
                    PreferencesHelper.getInstance().setValue("dispacther", false);
                    Toasty.success(getApplicationContext(), getString(R.string.action_logout_text)).show();
                    startActivity(new Intent(getApplicationContext(),DispatcherQRActivity.class));
                    finish();
                    overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
                } else if (actionItem.getId() == R.id.action_fueldispatch) {
                    startActivity(new Intent(getApplicationContext(),FuelDispatchActivity.class));
                    overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
                }else if (actionItem.getId() == R.id.action_receipt) {
                    // The photo held in Utils.encodedImage is cleared before ReceiptActivity
                    // opens, so it starts without a photo from an earlier receipt.
                    Utils.encodedImage=null;
                    startActivity(new Intent(getApplicationContext(),ReceiptActivity.class));
                    overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
                }
                return false;
            }});

        // getRefreshData replaces this HUD with a new one, so only getFuelStationDetail uses this
        // instance.
        progressHUD = KProgressHUD.create(this);

        // The stored "fuel_value" id is appended to the refresh URL, and the fetch's error handler
        // clears it.
        fuel_id=PreferencesHelper.getInstance().getStringValue("fuel_value",null);
        profile_pic=PreferencesHelper.getInstance().getStringValue(Utils.PROFILE, null);
        employeeName=PreferencesHelper.getInstance().getStringValue("employeeName", null);


        if (profile_pic!=null){
            // The profile picture is stored in preferences as Base64 text and decoded to a bitmap
            // here.
            profile_image.setImageBitmap(Utils.convertBase64ToBitmap(profile_pic));

        }
        // Refresh takes precedence over the list extra. When refresh is false and no list was
        // passed, nothing is loaded and the grid stays empty.
        if (refreshData){
            Log.e("Yes","Refresj");
            getRefreshData(fuel_id);
        }else if (list!=null) {
            Log.e("No","Refresh");
            getFuelStationDetail();
        }


    }
    public void getFuelStationDetail(){
        progressHUD.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel(getString(R.string.fuel_progress_text))
                .setCancellable(true)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f)
                .show();
        try {
            // Expected input looks like
            // [{"FuelStationName":"North","FuelContainers":[{"FuelContainerName":"T1","Capacity":1000,"CurrentLevel":250,"Active":true}]}].
            // That example yields one model with total capacity 1000 and current capacity 250.
            // Only element 0 is read, and any missing key throws JSONException.
            JSONArray data=new JSONArray(list);
            JSONObject object=data.getJSONObject(0);
            fuelStationName=object.getString("FuelStationName");
            JSONArray array=object.getJSONArray("FuelContainers");
            for (int i=0; i<array.length(); i++){
                JSONObject jsonObject=array.getJSONObject(i);
                FuelContainerModel model=new FuelContainerModel();
                model.setContainerName(jsonObject.getString("FuelContainerName"));
                model.setTotalCapacity(jsonObject.getDouble("Capacity"));
                model.setCurrentCapacity(jsonObject.getDouble("CurrentLevel"));
                model.setActive(jsonObject.getBoolean("Active"));
                containerModelArrayList.add(model);
            }
            // The layout manager, decoration and adapter are set only when at least one container
            // was parsed. An empty FuelContainers array leaves the grid unset.
            if (containerModelArrayList.size()>0){
                RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(this, 2);
                recyclerView.setLayoutManager(mLayoutManager);
                // The decoration is given the same column count, 2, as the GridLayoutManager
                // above, plus a spacing of 10 converted by dpToPx.
                recyclerView.addItemDecoration(new GridSpacingItemDecoration(2, GridSpacingItemDecoration.dpToPx(10,  this), true));
                recyclerView.setItemAnimator(new DefaultItemAnimator());
                adapter=new CustomAdapter(this, containerModelArrayList);
                recyclerView.setAdapter(adapter);

            }

            // The header texts are filled only for non-null values, so any missing value keeps
            // whatever text the layout already shows.
            if (employeeName!=null){
                txt_dispatcherName.setText(employeeName);

            }
            if (fuelStationName!=null){
                txt_fuelStation.setText(fuelStationName);
            }
            if (plantName!=null){
                txt_plantName.setText(plantName);
            }
           progressHUD.dismiss();
        } catch (JSONException e) {
            progressHUD.dismiss();
            e.printStackTrace();
            Toasty.error(getApplicationContext(), getString(R.string.show_error)).show();

        }
    }
    public void  getRefreshData(String fuel_id){
        // A new HUD is built for each refresh call instead of reusing the one from onCreate.
        progressHUD = KProgressHUD.create(this);
        progressHUD.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel(getString(R.string.fuel_progress_text))
                .setCancellable(true)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f)
                .show();
        String url=PreferencesHelper.getInstance().getStringValue(Utils.SP_MAINURL,null);
        if (url!=null && !url.startsWith("http")) {
            url="https://"+url+Utils.FUEL_API+ fuel_id;
        }else {
            url=url+Utils.FUEL_API+ fuel_id;
        }
        // Volley calls these listeners on the main thread, so they update the views directly.
        JsonArrayRequest request=new JsonArrayRequest(Request.Method.GET, url, null, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                try {
                    // The response is parsed the same way as in getFuelStationDetail, taking the
                    // station from element 0 of the array.
                    JSONObject object=response.getJSONObject(0);
                    fuelStationName=object.getString("FuelStationName");
                    JSONArray array=object.getJSONArray("FuelContainers");
                    for (int i=0; i<array.length(); i++){
                        JSONObject jsonObject=array.getJSONObject(i);
                        FuelContainerModel model=new FuelContainerModel();
                        model.setContainerName(jsonObject.getString("FuelContainerName"));
                        model.setTotalCapacity(jsonObject.getDouble("Capacity"));
                        model.setCurrentCapacity(jsonObject.getDouble("CurrentLevel"));
                        model.setActive(jsonObject.getBoolean("Active"));
                        containerModelArrayList.add(model);
                    }
                    if (containerModelArrayList.size()>0){
                        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(MainActivity.this, 2);
                        recyclerView.setLayoutManager(mLayoutManager);
                        recyclerView.addItemDecoration(new GridSpacingItemDecoration(2, GridSpacingItemDecoration.dpToPx(10,  MainActivity.this), true));
                        recyclerView.setItemAnimator(new DefaultItemAnimator());
                        adapter=new CustomAdapter(MainActivity.this, containerModelArrayList);
                        recyclerView.setAdapter(adapter);

                    }

                    if (employeeName!=null){
                        txt_dispatcherName.setText(employeeName);

                    }
                    if (fuelStationName!=null){
                        txt_fuelStation.setText(fuelStationName);
                    }
                    if (plantName!=null){
                        txt_plantName.setText(plantName);
                    }
                    progressHUD.dismiss();
                } catch (JSONException e) {
                    progressHUD.dismiss();
                    e.printStackTrace();
                    Toasty.error(getApplicationContext(), getString(R.string.show_error)).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Dispatcher Error", "Is" + error.getMessage());
                progressHUD.dismiss();
                Toasty.error(getApplicationContext(), getString(R.string.show_error)).show();
                // After a failed fetch the stored fuel id is removed, so the next refresh is built
                // with a null id.
                PreferencesHelper.getInstance().setValue("fuel_value",null);


            }
        });
        // A new Volley queue is created on each call, and the request is added to it.
        RequestQueue requestQueue= Volley.newRequestQueue(this);
        requestQueue.add(request);

    }
}
