/*
 * Scans a fuel station QR code, checks the station with the server, and on success opens
 * MainActivity with the station data. The decode callback hands the scanned text to
 * getFuelStationDetail on the UI thread. A valid reply stores the code as "fuel_value", which
 * FuelDispatchActivity later reads, and passes the raw JSON array as the "list" extra with
 * "refresh" set to false. Any failure clears "fuel_value", shows an error and restarts the preview
 * for another scan. The camera preview starts only after the camera permission is granted and is
 * released on pause.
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
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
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

import org.json.JSONArray;
import org.json.JSONException;

public class FuelStationQRActivity extends AppCompatActivity {
    private CodeScanner mCodeScanner;
    KProgressHUD progressHUD;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scanqr);
        // Must run before any PreferencesHelper.getInstance() call in this class.
        PreferencesHelper.initHelper(this);
        CodeScannerView scannerView = findViewById(R.id.scanner_view);
        TextView textView = findViewById(R.id.title);
        textView.setText(getString(R.string.fuel_qr_title));
        progressHUD = KProgressHUD.create(FuelStationQRActivity.this);
        // The "dispacther" flag decides whether to greet a returning employee; there is no
        // greeting if no name is stored.
        if (PreferencesHelper.getInstance().getBooleanValue("dispacther", false)) {
            String employeeName = PreferencesHelper.getInstance().getStringValue("employeeName", null);
            if (employeeName != null) {
                Toasty.success(getApplicationContext(), getString(R.string.welcome_back) + employeeName).show();
            }
        }

        mCodeScanner = new CodeScanner(this, scannerView);
        // The scanned text is posted to the UI thread because the request shows the progress HUD
        // and later starts another activity.
        mCodeScanner.setDecodeCallback(new DecodeCallback() {
            @Override
            public void onDecoded(@NonNull final Result result) {
                try {
                    Log.e("Result", result.getText());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            getFuelStationDetail(result.getText());
                        }
                    });
                } catch (Exception e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mCodeScanner.startPreview();
                        }
                    });
                }
            }
        });

        // Without the permission the preview never starts and no code can be scanned.
        Permissions.check(this, Manifest.permission.CAMERA, null, new PermissionHandler() {
            @Override
            public void onGranted() {
                mCodeScanner.startPreview();
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked again on every resume, because onPause releases the scanner and the preview must
        // be started again.
        Permissions.check(this, Manifest.permission.CAMERA, null, new PermissionHandler() {
            @Override
            public void onGranted() {
                mCodeScanner.startPreview();
            }
        });
    }

    @Override
    protected void onPause() {
        // The camera is released before the activity finishes pausing.
        mCodeScanner.releaseResources();
        super.onPause();
    }

    public void getFuelStationDetail(final String fuel_id) {
        progressHUD.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel(getString(R.string.fuel_progress_text))
                .setCancellable(true)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f)
                .show();
        String main_url = PreferencesHelper.getInstance().getStringValue(Utils.SP_MAINURL, null);
        if (main_url != null && !main_url.startsWith("http")) {
            main_url = "https://" + main_url + Utils.FUEL_API + fuel_id;
        } else {
            main_url = main_url + Utils.FUEL_API + fuel_id;
        }
        Log.e("URL", "is " + main_url);
        JsonArrayRequest request = new JsonArrayRequest(Request.Method.GET, main_url, null, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray data) {
                try {
                    // The code is stored before the reply is validated; the catch below clears it
                    // again if validation fails.
                    PreferencesHelper.getInstance().setValue("fuel_value", fuel_id);
                    // Fails with JSONException when the station is unknown
                    data.getJSONObject(0).getString("FuelStationName");
                    Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                    // The whole station array is passed on as text, and refresh set to false tells
                    // MainActivity to use it instead of reloading.
                    intent.putExtra("list", data.toString());
                    intent.putExtra("refresh", false);
                    startActivity(intent);
                    finish();
                    overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
                } catch (JSONException e) {
                    e.printStackTrace();
                    PreferencesHelper.getInstance().setValue("fuel_value", null);
                    Toasty.error(getApplicationContext(), getString(R.string.show_error)).show();
                    mCodeScanner.startPreview();
                }
                progressHUD.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Dispatcher Error", "Is" + error.getMessage());
                progressHUD.dismiss();
                mCodeScanner.startPreview();
                Toasty.error(getApplicationContext(), getString(R.string.show_error)).show();
                // Clearing the value keeps a failed scan from leaving a station id behind for
                // later dispatches.
                PreferencesHelper.getInstance().setValue("fuel_value", null);
            }
        });
        Volley.newRequestQueue(FuelStationQRActivity.this).add(request);
    }

}
