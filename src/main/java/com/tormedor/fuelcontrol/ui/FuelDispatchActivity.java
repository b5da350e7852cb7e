/*
 * Records one fuel dispatch: the operator scans a customer QR code, then a vehicle QR code, and
 * then submits mileage, amount and a fuel container to the server. Both scans come back through
 * onActivityResult. The customer lookup stores the employee id, the expected vehicle id and the
 * vehicle code, and the scanned vehicle code must match that stored code before the vehicle lookup
 * runs. The vehicle lookup then starts two more requests: one resolves the fuel type name, and one
 * fills the container spinner with the station's containers of that type. saveData reads what
 * these lookups filled in and posts it, and a successful reply restarts this screen for a new
 * dispatch.
 */
package com.tormedor.fuelcontrol.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.tormedor.fuelcontrol.R;
import com.tormedor.fuelcontrol.model.FuelContainerModel;
import com.tormedor.fuelcontrol.utils.PreferencesHelper;
import com.tormedor.fuelcontrol.utils.Utils;
import com.jaredrummler.materialspinner.MaterialSpinner;
import com.kaopiz.kprogresshud.KProgressHUD;

import de.hdodenhof.circleimageview.CircleImageView;

import es.dmoral.toasty.Toasty;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FuelDispatchActivity extends AppCompatActivity {
    /**
     * Both scans open the same ScanQRActivity, so these two codes are the only way
     * onActivityResult can tell which scan returned.
     */
    private int CUSTOMER_REQUEST_CODE = 100;
    private int CAR_REQUEST_CODE = 101;
    private KProgressHUD progressHUD;
    ImageView vehicle_imageView;
    CircleImageView customer_imageView;
    TextView txt_vid, txt_makemodel, txt_plates, txt_balance, txt_type;
    /**
     * vehicleId comes from the vehicle lookup and customerVehicleId from the customer lookup;
     * FuelTypeId stays a string here and is parsed to an int only in saveData.
     */
    private String vehicleId, FuelTypeId, customerVehicleId;
    EditText edt_mileage, edt_amount;
    CheckBox checkBox_verification;
    private String fuelType;
    /**
     * Taken from the customer response and posted unchanged as EmployeeId.
     */
    private int employeeId;
    MaterialSpinner containerListSpinner;
    /**
     * Holds the current station's containers that match the vehicle's fuel type; the spinner's
     * selected index is used directly as an index into this list when saving.
     */
    ArrayList<FuelContainerModel> fuelContainerModelArrayList = new ArrayList<>();
    /**
     * A customer with a zero or negative balance sets this to false, and a customer with a
     * positive balance sets it back to true; saveData refuses to build a request while it is
     * false.
     */
    boolean transactionEnabled = true;
    private String vehicleCode = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fuel_dispatch);
        initViews();
    }

    private void initViews() {
        // A single HUD instance is shared by the lookup requests; showProgress and
        // getFuelStationDetail only change its label and style before showing it.
        progressHUD = KProgressHUD.create(FuelDispatchActivity.this);
        txt_vid = findViewById(R.id.edt_vehicle_id);
        txt_makemodel = findViewById(R.id.edt_make_model);
        txt_plates = findViewById(R.id.edt_plates);
        txt_balance = findViewById(R.id.edt_balance);
        txt_type = findViewById(R.id.edt_fuel_type);
        edt_mileage = findViewById(R.id.edt_mileage);
        edt_amount = findViewById(R.id.edt_amount);
        vehicle_imageView = findViewById(R.id.img_vehicle);
        customer_imageView = findViewById(R.id.customer_image);
        checkBox_verification = findViewById(R.id.chk_verification);
        containerListSpinner = findViewById(R.id.container_spinner);

    }

    public void getFuelTypeDetail(String id) {
        String api_url = PreferencesHelper.getInstance().getStringValue(Utils.SP_MAINURL, null);
        if (api_url != null && !api_url.startsWith("http")) {
            api_url = "https://" + api_url + Utils.FUEL_TYPE_API;
        } else {
            api_url = api_url + Utils.FUEL_TYPE_API;
        }
        // Fetches the whole list of fuel types and keeps the name of the entry whose id matches;
        // if several entries match, the last one wins, and if none match, fuelType keeps whatever
        // an earlier call stored.
        JsonArrayRequest arrayRequest = new JsonArrayRequest(Request.Method.GET, api_url, null, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                try {
                    for (int i = 0; i < response.length(); i++) {
                        JSONObject object = response.getJSONObject(i);
                        String fuelTypeId = object.getString("FuelTypeId");
                        // The id is compared as text, so "3" matches "3" but not "03".
                        if (id.equals(fuelTypeId)) {
                            fuelType = object.getString("FuelTypeName");
                        }
                    }
                    if (fuelType != null) {
                        txt_type.setText(fuelType);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("Error", "is " + e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override

            public void onErrorResponse(VolleyError error) {
                // A failed request only prints the error; the fuel type field keeps its previous
                // text.
                error.printStackTrace();
            }
        }
        );
        Volley.newRequestQueue(FuelDispatchActivity.this).add(arrayRequest);
    }

    /**
     * vh1 is the scanned vehicle code, which onActivityResult has already matched against the
     * customer's vehicleCode.
     */
    private void getVehicleInformation(String vh1) {
        showProgress();
        // This is the station id that FuelStationQRActivity stored after a successful station
        // scan; it decides which station's containers are loaded.
        final String fuel_id = PreferencesHelper.getInstance().getStringValue("fuel_value", null);
        String main_url = PreferencesHelper.getInstance().getStringValue(Utils.SP_MAINURL, null);
        if (main_url != null && !main_url.startsWith("http")) {
            main_url = "https://" + main_url + Utils.CAR_API + vh1;
        } else {
            main_url = main_url + Utils.CAR_API + vh1;
        }
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, main_url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e("Response", "is " + response);
                try {
                    vehicleId = response.getString("VehicleId");
                    // The value is not used, but getString throws JSONException when the key is
                    // missing, which skips every update after this point.
                    response.getString("VehicleCode");
                    String LicensePlates = response.getString("LicensePlates");
                    String VehicleModelName = response.getString("VehicleModelName");
                    String VehicleMakeName = response.getString("VehicleMakeName");
                    FuelTypeId = response.getString("FuelTypeId");
                    String Vehicle_image = response.getString("Picture");
                    // Both follow-up requests are sent before the text fields are filled, and they
                    // complete independently of each other and of this callback.
                    getFuelTypeDetail(FuelTypeId);
                    getFuelStationDetail(fuel_id, FuelTypeId);
                    // customerVehicleId is set only by a successful customer lookup; txt_vid holds
                    // the real id only on a match, and saveData parses that text, so a mismatch
                    // makes the save fail to parse.
                    if (customerVehicleId.equals(vehicleId)) {
                        txt_vid.setText(vehicleId);
                    } else {
                        txt_vid.setText(getString(R.string.id_not_matched));
                    }

                    txt_makemodel.setText(VehicleMakeName.concat(" ").concat(VehicleModelName));
                    txt_plates.setText(LicensePlates);
                    // Picture holds image data that Utils decodes from base64 into a bitmap.
                    Bitmap originalImage = Utils.convertBase64ToBitmap(Vehicle_image);
                    vehicle_imageView.setImageBitmap(originalImage);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                // Reached both after success and after a parse failure, so the HUD never stays up
                // once the vehicle response arrives.
                progressHUD.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressHUD.dismiss();
            }
        }
        );
        Volley.newRequestQueue(FuelDispatchActivity.this).add(jsonObjectRequest);
    }

    private void showProgress() {
        // Used by the customer and vehicle lookups; because it is cancellable, the operator can
        // dismiss it while a request is still pending.
        progressHUD.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel(getString(R.string.dispatcher_progress_text))
                .setCancellable(true)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f)
                .show();
    }


    public void scanVehicle(View view) {
        // The scanned text comes back in the "data" extra of the result Intent, handled under
        // CAR_REQUEST_CODE.
        startActivityForResult(new Intent(getApplicationContext(), ScanQRActivity.class),CAR_REQUEST_CODE);
        overridePendingTransition(R.anim.slide_in,R.anim.slide_out);
    }

    public void scanCustomer(View view) {
        startActivityForResult(new Intent(getApplicationContext(), ScanQRActivity.class),CUSTOMER_REQUEST_CODE);
        overridePendingTransition(R.anim.slide_in,R.anim.slide_out);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result that is not RESULT_OK or that carries no Intent is silently ignored for both
        // request codes.
        if (requestCode == CUSTOMER_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                try {
                    String dat = data.getStringExtra("data");
                    getCustomerDetail(dat);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (requestCode == CAR_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                try {
                    String dat = data.getStringExtra("data");
                    // vehicleCode is null until a customer lookup succeeds with a positive
                    // balance, so the customer must be scanned before the vehicle.
                    if(vehicleCode == null){
                        Toasty.error(getApplicationContext(),getString(R.string.scan_customer)).show();
                    }else if(vehicleCode.equals(dat)){
                        getVehicleInformation(dat);
                    }else {
                        Toasty.error(getApplicationContext(),getString(R.string.id_not_matched)).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * A balance of zero or less disables saving and returns before any customer field, including
     * vehicleCode, is stored.
     */
    private void getCustomerDetail(String customer_code) {
        String url = PreferencesHelper.getInstance().getStringValue(Utils.SP_MAINURL, null);
        if (url != null && !url.startsWith("http")) {
            url = "https://" + url + Utils.CUSTOMER_API + customer_code;
        } else {
            url = url + Utils.CUSTOMER_API + customer_code;
        }
        // The customer code is appended to the path unencoded.
        Log.e("url", "is " + url);
        showProgress();
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    String balance = response.getString("Balance");
                    // Balance arrives as a string; text that is not a number throws
                    // NumberFormatException, caught below like a missing field.
                    if (Double.parseDouble(balance) <= 0) {
                        transactionEnabled = false;
                        Toasty.error(getApplicationContext(), getString(R.string.balance_zero)).show();
                        progressHUD.dismiss();
                        return;
                    }
                    // These fields are stored in order, so a missing key later in the response
                    // leaves the earlier ones already set.
                    txt_balance.setText(balance);
                    String imageUrl = response.getString("CustomerImage");
                    employeeId = response.getInt("EmployeeId");
                    customerVehicleId = response.getString("VehicleId");
                    vehicleCode = response.getString("VehicleCode");
                    // Re-enables saving after an earlier scan that found a zero balance.
                    transactionEnabled = true;
                    Log.e("CustomerResponse", response.toString());
                    // CustomerImage holds base64 image data; an empty value leaves the previous
                    // picture in place.
                    if (imageUrl != null && !imageUrl.isEmpty()) {
                        customer_imageView.setImageBitmap(Utils.convertBase64ToBitmap(imageUrl));
                    }
                } catch (JSONException | NumberFormatException e) {
                    e.printStackTrace();
                }
                progressHUD.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressHUD.dismiss();
                Toasty.error(getApplicationContext(), getString(R.string.show_error)).show();
            }
        });
        Volley.newRequestQueue(FuelDispatchActivity.this).add(request);
    }

    /**
     * Requires the verification box and an enabled transaction; any field that is empty or not an
     * integer throws inside the try, which shows an error before any request is sent.
     */
    public void saveData(View view) {
        if (checkBox_verification.isChecked()) {
            if (transactionEnabled) {
                // The timestamp is the device's local time in the "yyyy-MM-dd HH:mm:ss" pattern.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                String currentDateandTime = sdf.format(new Date());
                JSONObject object = new JSONObject();
                try {
                // employee_Id is the logged-in dispatcher's id kept in preferences; a null value
                // fails to parse and goes to the catch below.
                final int dispatcherId = Integer.parseInt(PreferencesHelper.getInstance().getStringValue("employee_Id", null));
                // The vehicle id is read from the text view, not from the vehicleId field.
                final int vehicleId = Integer.parseInt(txt_vid.getText().toString());
                final int fuelTypeId = Integer.parseInt(FuelTypeId);
                final int mileage = Integer.parseInt(edt_mileage.getText().toString());
                // The amount may have decimals, for example "12.5", while mileage must be a whole
                // number.
                final Double amount = Double.valueOf(edt_amount.getText().toString());
                // If no container matched, the list is empty and get throws
                // IndexOutOfBoundsException, which the catch turns into the error toast.
                int fuelContainerId = Integer.parseInt(fuelContainerModelArrayList.get(containerListSpinner.getSelectedIndex()).getContainer_id());
                    object.put("DispatcherId", dispatcherId);
                    object.put("EmployeeId", employeeId);
                    object.put("VehicleId", vehicleId);
                    object.put("FuelTypeId", fuelTypeId);
                    object.put("Mileage", mileage);
                    object.put("AmountDispatched", amount);
                    // The unit of measure id is always sent as 1.
                    object.put("UOMId", 1);
                    object.put("DispatchTimeStamp", currentDateandTime);
                    object.put("FuelContainerId", fuelContainerId);
                    Log.e("Data", "is " + object.toString());
                    // The request is sent only after every value has parsed, so no partial record
                    // is ever posted.
                    sendDataToServer(object);
                } catch (Exception e) {
                    Log.e("Error in ", "is" + e.getMessage());
                    Toasty.error(getApplicationContext(), R.string.show_error).show();
                }
            } else {
                Toasty.error(getApplicationContext(), R.string.show_error).show();
            }
        } else {
            Toasty.error(getApplicationContext(), R.string.show_verfication).show();
        }
    }

    private void sendDataToServer(JSONObject object) {
        // A new HUD is created for the save, replacing the one shared by the lookups.
        progressHUD = KProgressHUD.create(FuelDispatchActivity.this);
        progressHUD.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel(getString(R.string.please_wait))
                .setCancellable(true)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f)
                .show();
        String url = PreferencesHelper.getInstance().getStringValue(Utils.SP_MAINURL, null);
        if (url != null && !url.startsWith("http")) {
            url = "https://" + url + Utils.DISPATCH_POST_API;
        } else {
            url = url + Utils.DISPATCH_POST_API;
        }
        Log.e("URL", "is " + url);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, object, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // The server's Result text is shown, then a fresh instance of this activity
                    // replaces the current one, so every scanned value and field starts empty.
                    String message = response.getString("Result");
                    Toasty.info(getApplicationContext(), message).show();
                    startActivity(new Intent(getApplicationContext(), FuelDispatchActivity.class));
                    finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toasty.error(getApplicationContext(), "Error is " + e.getMessage()).show();
                }
                progressHUD.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or HTTP failure the screen stays as it is, so the operator can
                // retry without scanning again.
                Toasty.error(getApplicationContext(), "Response Error is " + error.getMessage()).show();
                progressHUD.dismiss();
            }
        });
        Volley.newRequestQueue(FuelDispatchActivity.this).add(request);

    }

    /**
     * fuel_id selects the station and fuelTypeId filters its containers.
     */
    public void getFuelStationDetail(String fuel_id, final String fuelTypeId) {
        progressHUD.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel(getString(R.string.fuel_progress_text))
                .setCancellable(true)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f)
                .show();
        // The list is emptied before the request so that another vehicle's lookup replaces the
        // containers instead of appending to them.
        fuelContainerModelArrayList.clear();
        String main_url = PreferencesHelper.getInstance().getStringValue(Utils.SP_MAINURL, null);
        if (main_url != null && !main_url.startsWith("http")) {
            main_url = "https://" + main_url + Utils.FUEL_API + fuel_id;
        } else {
            main_url = main_url + Utils.FUEL_API + fuel_id;
        }
        JsonArrayRequest request = new JsonArrayRequest(Request.Method.GET, main_url, null, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray data) {
                try {
                    // Only the first station object in the array is read.
                    JSONArray array = data.getJSONObject(0).getJSONArray("FuelContainers");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);
                        // FuelTypeId arrives as a number and is turned into text to compare with
                        // the string id; for example, 3 becomes "3".
                        String typeId = Integer.toString(object.getInt("FuelTypeId"));
                        if (typeId.equals(fuelTypeId)) {
                            FuelContainerModel model = new FuelContainerModel();
                            model.setContainer_id(object.getString("FuelContainerId"));
                            model.setContainerName(object.getString("FuelContainerName"));
                            fuelContainerModelArrayList.add(model);
                        }
                    }
                    // The adapter is set only when at least one container matched.
                    if (fuelContainerModelArrayList.size() > 0) {
                        // ArrayAdapter shows each item's toString() in the spinner.
                        ArrayAdapter<FuelContainerModel> adapter = new ArrayAdapter<FuelContainerModel>(getApplicationContext(), android.R.layout.simple_list_item_1, fuelContainerModelArrayList);
                        containerListSpinner.setAdapter(adapter);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                progressHUD.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Dispatcher Error", "Is" + error.getMessage());
                progressHUD.dismiss();
            }
        });
        Volley.newRequestQueue(FuelDispatchActivity.this).add(request);
    }

    @Override
    public void onBackPressed() {
        // Goes back to MainActivity with an empty list and refresh set to true so that it reloads
        // its data.
        super.onBackPressed();
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        intent.putExtra("list", "");
        intent.putExtra("refresh", true);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
    }
}
