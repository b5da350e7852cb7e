/*
 * Identifies the dispatcher by scanning a QR code, checking the decoded id against a server
 * endpoint, then opening FuelStationQRActivity. onCreate skips straight ahead when a saved flag
 * says a dispatcher was already validated; otherwise it builds the scanner, whose callback hands
 * the text to validateDispatcher. On an active dispatcher the employee details and the flag go to
 * shared preferences, and each failure path restarts the preview so another code can be scanned.
 */
package com.tormedor.fuelcontrol.ui;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.budiyev.android.codescanner.CodeScanner;
import com.budiyev.android.codescanner.CodeScannerView;
import com.budiyev.android.codescanner.DecodeCallback;
import com.tormedor.fuelcontrol.R;
import com.tormedor.fuelcontrol.utils.PreferencesHelper;
import com.tormedor.fuelcontrol.utils.Utils;
import com.google.zxing.Result;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.nabinbhandari.android.permissions.PermissionHandler;
import com.nabinbhandari.android.permissions.Permissions;

import es.dmoral.toasty.Toasty;

import org.json.JSONException;
import org.json.JSONObject;

public class DispatcherQRActivity extends AppCompatActivity   {

    private CodeScanner mCodeScanner;
    private KProgressHUD progressHUD;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scanqr);
        PreferencesHelper.initHelper(this);
        CodeScannerView scannerView = findViewById(R.id.scanner_view);
        TextView textView = findViewById(R.id.title);
        textView.setText(getString(R.string.dispatcher_qr_title));
        progressHUD = KProgressHUD.create(this);
        // This flag becomes true only after a successful validation below, and when it is already
        // true this screen closes at once without scanning.
        boolean check = PreferencesHelper.getInstance().getBooleanValue("dispacther",false);
        if (check){
            Intent i = new Intent(DispatcherQRActivity.this,FuelStationQRActivity.class);
            startActivity(i);
            finish();
            overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
        }else{
            mCodeScanner = new CodeScanner(this, scannerView);
            mCodeScanner.setDecodeCallback(new DecodeCallback() {
                @Override
                public void onDecoded(@NonNull final Result result) {
                    try {
                        Log.e("Result",result.getText());
                        // The scanner calls this callback off the main thread, so the request and
                        // its UI work are posted to the main thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                validateDispatcher(result.toString());
                            }
                        });

                    }catch(Exception e){
                        // If posting fails, any saved dispatcher id is cleared and scanning
                        // resumes.
                        PreferencesHelper.getInstance().setValue("dispacther_id",null);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mCodeScanner.startPreview();
                            }
                        });
                    }





                }

            });

            // The preview starts only once camera permission is granted, and with only onGranted
            // handled, a refusal leaves the scanner idle.
            Permissions.check(this/*context*/, Manifest.permission.CAMERA, null, new PermissionHandler() {
                @Override
                public void onGranted() {
                    mCodeScanner.startPreview();
                }
            });

        }

    }
    /**
     * The overlay is cancellable, so the user can dismiss it while the request is still pending.
     */
    public void validateDispatcher(String dis_id){
        progressHUD
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel(getString(R.string.dispatcher_progress_text))
                .setCancellable(true)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f)
                .show();

        String url = PreferencesHelper.getInstance().getStringValue(Utils.SP_MAINURL,null);
        if (url!=null && !url.startsWith("http")){
            url = "https://"+url+Utils.DISPATCHER_API+dis_id;
        }else {
            url = url+Utils.DISPATCHER_API+dis_id;
        }
        Log.e("URL","is "+url);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                   // The scanned id is saved before Active is checked, so it is kept even when the
                   // dispatcher is inactive.
                   PreferencesHelper.getInstance().setValue("dispacther_id",dis_id);
                    // getBoolean throws JSONException if Active is missing or not a boolean, which
                    // lands in the catch and restarts scanning.
                    boolean status = response.getBoolean("Active");
                    if(status){
                        String employeeId = response.getString("EmployeeId");
                        String employeeName = response.getString("EmployeeName");
                        String profile_pic = response.getString("Picture");
                        PreferencesHelper.getInstance().setValue(Utils.PROFILE,profile_pic);
                        PreferencesHelper.getInstance().setValue("employeeName",employeeName);
                        PreferencesHelper.getInstance().setValue("employee_Id",employeeId);
                        // onCreate reads this flag to skip scanning on later launches.
                        PreferencesHelper.getInstance().setValue("dispacther",true);
                        Intent i = new Intent(DispatcherQRActivity.this,FuelStationQRActivity.class);
                        startActivity(i);
                        finish();
                        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
                    }else{
                        Toasty.error(getApplicationContext(),getString(R.string.show_error)).show();
                        mCodeScanner.startPreview();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    mCodeScanner.startPreview();
                }

                // Runs after both the success branch and the failure branches, so the overlay
                // closes in every response case.
                progressHUD.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressHUD.dismiss();
                // On a network or HTTP error the id is still saved, but the validated flag is not
                // set, so the next launch scans again.
                PreferencesHelper.getInstance().setValue("dispacther_id", dis_id);
                Toasty.error(getApplicationContext(),getString(R.string.show_error)).show();
                Log.e("Dispatcher Error","Is"+error.getMessage());
                mCodeScanner.startPreview();

            }
        });
        RequestQueue requestQueue = Volley.newRequestQueue(DispatcherQRActivity.this);
        requestQueue.add(jsonObjectRequest);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Rechecked on every resume because onPause releases the camera, so the preview has to be
        // started again here.
        Permissions.check(this/*context*/, Manifest.permission.CAMERA, null, new PermissionHandler() {
            @Override
            public void onGranted() {
                mCodeScanner.startPreview();
            }
        });
    }

    @Override
    protected void onPause() {
        // Frees the camera before the activity pauses, so it can be opened again later.
        mCodeScanner.releaseResources();
        super.onPause();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses a still-visible overlay so it does not outlive the activity window.
        if (progressHUD.isShowing())
            progressHUD.dismiss();
    }
}
