/*
 * Records a fuel receipt by loading vendors and fuel types from a configurable server, then
 * loading the containers for the chosen fuel type, taking a camera photo and posting a JSON
 * receipt. The fuel-type response triggers the first container load, and each later fuel-type
 * selection reloads the containers. The photo is kept as a Base64 string in the static
 * Utils.encodedImage, which saveSettings reads and clearTheForm resets, so it is shared across
 * instances of this screen. The selected index of each spinner is used as an index into the
 * matching list, so each list must keep the order of the adapter built from it.
 */
package com.tormedor.fuelcontrol.ui;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.tormedor.fuelcontrol.R;
import com.tormedor.fuelcontrol.model.FuelContainerModel;
import com.tormedor.fuelcontrol.model.FuelTypeModel;
import com.tormedor.fuelcontrol.model.VendorModel;
import com.tormedor.fuelcontrol.utils.PreferencesHelper;
import com.tormedor.fuelcontrol.utils.Utils;
import com.jaredrummler.materialspinner.MaterialSpinner;
import com.kaopiz.kprogresshud.KProgressHUD;

import es.dmoral.toasty.Toasty;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every request URL starts from the server address saved under Utils.SP_MAINURL, and the three
 * lists below hold the rows shown in the spinners.
 */
public class ReceiptActivity extends AppCompatActivity {

    MaterialSpinner vendorSpinner,fuelSpinner,containerSpinner;
    /**
     * Filled only by getVendorDetail and never cleared, so it holds exactly one server answer only
     * while that method runs once per instance.
     */
    ArrayList<VendorModel> vendorModelArrayList=new ArrayList<>();
    ArrayList<FuelTypeModel> fuelTypeModelArrayList=new ArrayList<>();
    /**
     * Rebuilt on every container fetch, and read by saveSettings for the container id, unit id and
     * both capacity values.
     */
    ArrayList<FuelContainerModel> containerModelArrayList=new ArrayList<>();
    /**
     * Station id read from the "fuel_value" preference and appended to the container URL.
     */
    private String fuel_id;
    RatingBar ratingBar;
    EditText edt_comments,edt_amount;
    Bitmap bitmap;
    ImageView selectImage;
    /**
     * Created in onCreate and replaced in sendDataToServer, so the response callbacks dismiss
     * whichever HUD was shown last.
     */
    KProgressHUD dialog ;

    /**
     * Request code that onActivityResult matches to recognise the camera's answer.
     */
    private static final int TAKE_PHOTO_CODE = 101;

    /**
     * Set just before the camera is launched and read back in onActivityResult to load the
     * full-size photo.
     */
    private Uri imageUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);


        PreferencesHelper.initHelper(this);
        vendorSpinner =findViewById(R.id.plany_spinner);
        fuelSpinner = findViewById(R.id.box_spinner);
        containerSpinner=findViewById(R.id.container_spinner);
        ratingBar=findViewById(R.id.vendor_rating);
        edt_amount =findViewById(R.id.edt_amount);
        edt_comments=findViewById(R.id.edt_comments);
        selectImage=findViewById(R.id.select_image) ;
        getSupportActionBar().setTitle("Settings");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        this.dialog= KProgressHUD.create(this);

        // A black icon means a photo is already stored in the shared static field, for example one
        // taken before this instance was created; otherwise the icon is grey.
        if(Utils.encodedImage!=null){
            Drawable drawable = AppCompatResources.getDrawable(this, R.drawable.ic_camera_alt_black_24dp);
            selectImage.setImageDrawable(drawable);
        }
        else{
            Drawable drawable = AppCompatResources.getDrawable(this, R.drawable.ic_camera_alt_grey_24dp);
            selectImage.setImageDrawable(drawable);
        }

        // Both requests are asynchronous, and the fuel-type response goes on to start the
        // container request.
        getVendorDetail();
        getFuelDetail();
        // Volley delivers responses on the main thread, which is busy running onCreate, so fuel_id
        // is set before any response callback can read it.
        fuel_id=PreferencesHelper.getInstance().getStringValue("fuel_value",null);



//Image View

        selectImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Inserting an empty MediaStore row gives a content URI, and EXTRA_OUTPUT makes
                // the camera write the full-size picture there instead of returning only a
                // thumbnail.
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.TITLE, "New Picture");
                values.put(MediaStore.Images.Media.DESCRIPTION, "From your Camera");
                imageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                startActivityForResult(cameraIntent, TAKE_PHOTO_CODE);
            }
        });

        fuelSpinner.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(MaterialSpinner view, int position, long id, Object item) {

                // The position indexes fuelTypeModelArrayList directly, which holds because the
                // adapter was built from that same list.
                getFuelStationDetail(fuel_id,fuelTypeModelArrayList.get(position).getFuelTypeId());
            }
        });


    }


    /**
     * Fetches the station's data and keeps only the containers whose FuelTypeId equals fuelTypeId;
     * for example, fuelTypeId "2" matches a container with FuelTypeId 2 because
     * Integer.toString(2) is "2", but a value such as "02" would match nothing.
     */
    public void getFuelStationDetail(String fuel_id,String fuelTypeId){
   dialog.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
           .setLabel(getString(R.string.fuel_progress_text))
           .setCancellable(true)
           .setAnimationSpeed(2)
           .setDimAmount(0.5f)
           .show();

        // Emptied at once so that, while the request is in flight, the containers of the previous
        // fuel type are no longer in the list.
        containerModelArrayList.clear();

        String IPAddress=PreferencesHelper.getInstance().getStringValue(Utils.SP_MAINURL,null);
        String ServerURL="";
        if(IPAddress!=null&&!IPAddress.startsWith("http")) {
            ServerURL = "https://" + IPAddress + Utils.FUEL_API+fuel_id;
        }
        else {
            ServerURL = IPAddress + Utils.FUEL_API+fuel_id;
        }
        Log.e("URL","is "+ServerURL);
        JsonArrayRequest arrayRequest = new JsonArrayRequest(Request.Method.GET, ServerURL, null,
                new Response.Listener<JSONArray>() {

                    @Override
                    public void onResponse(JSONArray response) {

                        // Emptied again so that an earlier fuel type's late answer is not mixed in.
                        containerModelArrayList.clear();
                        try {
                            // Only the first element of the answer is read; an empty array throws
                            // JSONException here, which is caught and leaves the container list
                            // empty.
                            JSONObject json_fuel = response.getJSONObject(0);

                            JSONArray jsonArray = json_fuel.getJSONArray("FuelContainers");
                            for (int i = 0; i < jsonArray.length(); i++) {

                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                String fuelId = Integer.toString(jsonObject.getInt("FuelTypeId"));
                                if(fuelId.equals(fuelTypeId)) {
                                    FuelContainerModel fuelContainerModel = new FuelContainerModel();
                                    fuelContainerModel.setContainer_id(jsonObject.getString("FuelContainerId"));
                                    fuelContainerModel.setContainerName(jsonObject.getString("FuelContainerName"));
                                    fuelContainerModel.setTotalCapacity(jsonObject.getDouble("Capacity"));
                                    fuelContainerModel.setCurrentCapacity(jsonObject.getDouble("CurrentLevel"));
                                    fuelContainerModel.setActive(jsonObject.getBoolean("Active"));
                                    fuelContainerModel.setFuelTypeId(jsonObject.getInt("FuelTypeId"));
                                    fuelContainerModel.setUOMId(jsonObject.getString("UOMId"));
                                    containerModelArrayList.add(fuelContainerModel);
                                }
                            }
                            // A new adapter is built for each answer, so the spinner always shows
                            // the list as it was just rebuilt.
                            ArrayAdapter<FuelContainerModel> arrayAdapter=new ArrayAdapter<>(getApplicationContext(),android.R.layout.simple_list_item_1,containerModelArrayList);
                            containerSpinner.setAdapter(arrayAdapter);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Placed after the catch so that the HUD also closes when parsing fails.
                        dialog.dismiss();
                    }

                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("Dispatcher Error", "Is"+error.getMessage());
                        dialog.dismiss();
                    }
                }
        );
        // A new request queue is created for each call.
        Volley.newRequestQueue(this).add(arrayRequest);

    }
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The up arrow in the action bar closes this screen.
        if(item.getItemId() == android.R.id.home)
            finish();
        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {

        super.onActivityResult(requestCode, resultCode, data);

        Log.e("Request"+requestCode, "Result"+resultCode);

        // A cancelled capture leaves any previously stored photo in place.
        if (requestCode == TAKE_PHOTO_CODE && resultCode == Activity.RESULT_OK) {
            try {
                // The photo is read from the URI the camera wrote to and encoded into the shared
                // static field, where saveSettings later looks for it.
                Bitmap thumbnail = MediaStore.Images.Media.getBitmap(
                        getContentResolver(), imageUri);
                String encodedImage=Utils.encodeImage(thumbnail);
                Utils.encodedImage=encodedImage;
                Toasty.success(getApplicationContext(),getString(R.string.image_taken)).show();
            } catch (Exception e) {
                // Any failure while decoding or encoding is only logged, and the stored image
                // stays as it was.
                e.printStackTrace();
            }
        }

    }



    /**
     * Loads all vendors into vendorModelArrayList and the vendor spinner; a failed request leaves
     * both empty and shows no message.
     */
    public void getVendorDetail(){

        String IPAddress=PreferencesHelper.getInstance().getStringValue(Utils.SP_MAINURL,null);
        String ServerURL="";
        if(IPAddress!=null&&!IPAddress.startsWith("http")) {
            ServerURL = "https://" + IPAddress + Utils.VENDOR_API;
        }
        else {
            ServerURL = IPAddress + Utils.VENDOR_API;
        }

        JsonArrayRequest arrayRequest = new JsonArrayRequest(Request.Method.GET, ServerURL, null,
                new Response.Listener<JSONArray>() {

                    @Override
                    public void onResponse(JSONArray response) {

                        try {
                            for (int i = 0; i < response.length(); i++) {
                                JSONObject jsonObject = response.getJSONObject(i);
                                VendorModel vendorModel = new VendorModel();
                                vendorModel.setVendorId(jsonObject.getString("VendorId"));
                                vendorModel.setVendorName(jsonObject.getString("VendorName"));
                                // The rating is kept as the server's string, not as a number.
                                vendorModel.setRating(jsonObject.getString("Rating"));
                                vendorModel.setTaxId(jsonObject.getString("TaxId"));
                                vendorModelArrayList.add(vendorModel);

                            }
                            ArrayAdapter<VendorModel> arrayAdapter=new ArrayAdapter<>(getApplicationContext(),android.R.layout.simple_list_item_1,vendorModelArrayList);
                            vendorSpinner.setAdapter(arrayAdapter);


                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.e("Error","is "+e.getMessage());
                        }


                    }

                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }
        );
        Volley.newRequestQueue(this).add(arrayRequest);

    }


    /**
     * Loads the fuel types, fills the fuel spinner, and then starts the first container load for
     * the selected type.
     */
    public void getFuelDetail(){
        String IPAddress=PreferencesHelper.getInstance().getStringValue(Utils.SP_MAINURL,null);
        String ServerURL="";
        if(IPAddress!=null&&!IPAddress.startsWith("http")) {
            ServerURL = "https://" + IPAddress + Utils.FUEL_TYPE_API;
        }
        else {
            ServerURL = IPAddress + Utils.FUEL_TYPE_API;
        }
        JsonArrayRequest arrayRequest = new JsonArrayRequest(Request.Method.GET, ServerURL, null,
                new Response.Listener<JSONArray>() {

                    @Override
                    public void onResponse(JSONArray response) {

                        try {
                            for (int i = 0; i < response.length(); i++) {
                                JSONObject jsonObject = response.getJSONObject(i);
                                FuelTypeModel fuelTypeModel = new FuelTypeModel();
                                fuelTypeModel.setFuelTypeId(jsonObject.getString("FuelTypeId"));
                                fuelTypeModel.setFuelTypeName(jsonObject.getString("FuelTypeName"));
                                fuelTypeModelArrayList.add(fuelTypeModel);

                            }
                            ArrayAdapter<FuelTypeModel> arrayAdapter=new ArrayAdapter<>(getApplicationContext(),android.R.layout.simple_list_item_1,fuelTypeModelArrayList);
                            fuelSpinner.setAdapter(arrayAdapter);
                            // The containers are loaded straight after the types arrive, so the
                            // container spinner is filled without the user having to pick a fuel
                            // type first.
                            getFuelStationDetail(fuel_id, fuelTypeModelArrayList.get(fuelSpinner.getSelectedIndex()).getFuelTypeId());

                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.e("Error","is "+e.getMessage());
                        }


                    }

                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                    }
                }
        );
        Volley.newRequestQueue(this).add(arrayRequest);

    }


    /**
     * The HUD is closed here, in onPause and in onResume, so that it does not stay on screen when
     * the activity is paused, returns or is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(dialog.isShowing())
        dialog.dismiss();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(dialog.isShowing())
            dialog.dismiss();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(dialog.isShowing())
            dialog.dismiss();
    }

    /**
     * Checks the amount, the photo and the rating in that order and stops at the first one missing
     * with a single message, then checks the container's capacity before the receipt is built.
     */
    public void saveSettings(View view) {

        String base64=Utils.encodedImage;

        // Only emptiness is checked here; input that is not a number, such as ".", fails later in
        // Double.valueOf and is reported by the catch below.
        if(edt_amount.getText().toString().length()==0){
            edt_amount.setError(getString(R.string.enter_amount_error));
            return;
        }
        else if(base64==null){
            Toasty.error(getApplicationContext(),getString(R.string.upload_image)).show();
        return;
        }
        else if(ratingBar.getRating()==0){
            Toasty.error(getApplicationContext(),getString(R.string.rating_zero)).show();
            return;
        }

        // The timestamp is formatted to the second in the device's default time zone.
        String DATE_FORMAT_1 = "yyyy-MM-dd HH:mm:ss";
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT_1, Locale.getDefault());
        String currentDateandTime = sdf.format(new Date());
        JSONObject receiptObject= new JSONObject();
        try {
        // Each id is read from the list entry at the spinner's selected index, so the lists must
        // still be in the same order as the adapters they were given to; an empty list throws.
        int vendorID=Integer.parseInt(vendorModelArrayList.get(vendorSpinner.getSelectedIndex()).getVendorId());
        int containerId=Integer.parseInt(containerModelArrayList.get(containerSpinner.getSelectedIndex()).getContainer_id());

        int fuelID=Integer.parseInt(fuelTypeModelArrayList.get(fuelSpinner.getSelectedIndex()).getFuelTypeId());
        int UOMId=Integer.parseInt(containerModelArrayList.get(containerSpinner.getSelectedIndex()).getUOMId());
        // A missing "employee_Id" preference makes parseInt fail, which is caught below and shown
        // as a general error.
        int DispatcherId=Integer.parseInt(PreferencesHelper.getInstance().getStringValue("employee_Id",null));
        Double Capacity=containerModelArrayList.get(containerSpinner.getSelectedIndex()).getTotalCapacity();
        Double currentCapacity=containerModelArrayList.get(containerSpinner.getSelectedIndex()).getCurrentCapacity();
        Double amount=Double.valueOf(edt_amount.getText().toString().trim());
        // For example, with a capacity of 500, a current level of 420 and an amount of 100, the
        // total is 520 and is refused; an amount of 80 gives exactly 500 and is accepted, because
        // only a total greater than the capacity is rejected.
        Double total=amount+currentCapacity;
        Log.e("Capacity "+Capacity,"total "+total);
        if(total>  Capacity){
            Toasty.error(getApplicationContext(),getString(R.string.limit_exceed)).show();
        return;
                 }
            receiptObject.put("VendorId",vendorID);
            receiptObject.put("ContainerId",containerId);
            receiptObject.put("DispatcherId",DispatcherId);
            receiptObject.put("UOMId",UOMId);
            receiptObject.put("FuelTypeId",fuelID);
            receiptObject.put("AmountReceived",amount);
            // The photo is sent as the Base64 string taken from the shared static field.
            receiptObject.put("POImage",base64);
            receiptObject.put("Rating",ratingBar.getRating());
            receiptObject.put("Comments",edt_comments.getText().toString());
            receiptObject.put("TimeStamp",currentDateandTime);
            // The send is only queued here, so the printed JSON comes before any server answer.
            sendDataToServer(receiptObject);
            System.out.println(receiptObject.toString());
        }catch (Exception e){
            e.printStackTrace();
            Log.e("Error Data","is "+e.getMessage());
            Toasty.error(getApplicationContext(),getString(R.string.show_error)).show();
        }

    }

    /**
     * Shows a new HUD, then posts the receipt; the field is replaced so that the callbacks below
     * dismiss this HUD.
     */
    private void sendDataToServer(JSONObject receiptObject) {

        this.dialog= KProgressHUD.create(this);
        this.dialog.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel(getString(R.string.please_wait))
                .setCancellable(true)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f)
                .show();

        String IPAddress=PreferencesHelper.getInstance().getStringValue(Utils.SP_MAINURL,null);
        String ServerURL="";
        if(IPAddress!=null&&!IPAddress.startsWith("http")) {
            ServerURL = "https://" + IPAddress + Utils.RECEIPT_POST_API;
        }
        else {
            ServerURL = IPAddress + Utils.RECEIPT_POST_API;
        }

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest
                (Request.Method.POST, ServerURL, receiptObject, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        try {
                            // The form is reset only when the answer contains "Result"; without
                            // it, JSONException is logged and the entered values stay on screen.
                            String message=response.getString("Result");
                            Toasty.info(getApplicationContext(),message).show();
                            clearTheForm();

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Runs after the catch, so the HUD closes whether or not the answer could
                        // be parsed.
                        dialog.dismiss();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        Toasty.error(getApplicationContext(),error.toString()).show();
                        Log.e("Error in ","response "+error.getMessage());
                        // The form is kept after a failed upload, so it can be sent again.
                        dialog.dismiss();
                    }
                });

        Volley.newRequestQueue(this).add(jsonObjectRequest);
    }

    /**
     * The form is reset by starting a new instance of this activity and closing the current one,
     * which clears every field and spinner; the static image in Utils is cleared with them.
     */
    private void clearTheForm() {
        // Cleared before the restart so that the new instance shows the grey icon and saveSettings
        // asks for a new photo.
        Utils.encodedImage=null;
        startActivity(new Intent(getApplicationContext(),ReceiptActivity.class));
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back opens MainActivity with a "list" extra set to an empty string and "refresh" set to
        // true, instead of returning to the previous screen, and then closes this activity.
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        intent.putExtra("list", "");
        intent.putExtra("refresh",true);
        startActivity(intent);
        finish();
        // The slide animation is applied after finish so that it replaces the default transition
        // for this switch.
        overridePendingTransition(R.anim.slide_in,R.anim.slide_out);
    }
}
