/*
 * Runs the first-launch setup that scans a QR code for the server settings, or skips straight to
 * DispatcherQRActivity once the "saved" flag is set in preferences. A decoded code's text is split
 * on "|" into three values, which are stored in preferences before the app moves on. The camera
 * preview starts only after the permission check passes, both in onCreate and again in onResume.
 * onPause releases the scanner's resources.
 */
package com.tormedor.fuelcontrol.ui;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.budiyev.android.codescanner.CodeScanner;
import com.budiyev.android.codescanner.CodeScannerView;
import com.budiyev.android.codescanner.DecodeCallback;
import com.tormedor.fuelcontrol.R;
import com.tormedor.fuelcontrol.utils.PreferencesHelper;
import com.tormedor.fuelcontrol.utils.Utils;
import com.google.zxing.Result;
import com.nabinbhandari.android.permissions.PermissionHandler;
import com.nabinbhandari.android.permissions.Permissions;

import es.dmoral.toasty.Toasty;

public class InitialSettingQRActivity extends AppCompatActivity {
    private CodeScanner mCodeScanner;
    String [] permissions= {Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scanqr);
        PreferencesHelper.initHelper(this);
        final CodeScannerView scannerView = findViewById(R.id.scanner_view);

        // "saved" becomes true only after all three QR values are stored, so later launches bypass
        // the scanner.
        boolean check=PreferencesHelper.getInstance().getBooleanValue("saved",false);
        if (check){
            startActivity(new Intent(getApplicationContext(),DispatcherQRActivity.class));
            finish();
        }else{

            mCodeScanner = new CodeScanner(this, scannerView);
            mCodeScanner.setDecodeCallback(new DecodeCallback() {
                @Override
                public void onDecoded(@NonNull final Result result) {
                    try{
                        Log.e("Result",result.getText());
                        // QR payload: main URL | image URL | company id
                        String [] resultQr=result.getText().split("\\|");
                        PreferencesHelper.getInstance().setValue(Utils.SP_MAINURL,resultQr[0]);
                        PreferencesHelper.getInstance().setValue(Utils.SP_IMAGEURL,resultQr[1]);
                        PreferencesHelper.getInstance().setValue(Utils.SP_COMPANY_ID,resultQr[2]);
                        // The flag is written last, so it is set only after the three values above
                        // were stored without an exception.
                        PreferencesHelper.getInstance().setValue("saved",true);
                        startActivity(new Intent(getApplicationContext(),DispatcherQRActivity.class));
                        finish();
                    }catch (Exception e){
                        // Every value and the flag are cleared on failure so a partly written
                        // configuration is not treated as complete on the next launch.
                        PreferencesHelper.getInstance().setValue(Utils.SP_MAINURL,null);
                        PreferencesHelper.getInstance().setValue(Utils.SP_IMAGEURL,null);
                        PreferencesHelper.getInstance().setValue(Utils.SP_COMPANY_ID,null);
                        PreferencesHelper.getInstance().setValue("saved",false);
                        // The toast and the preview restart are posted with runOnUiThread so the
                        // user can rescan straight away.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toasty.error(getApplicationContext(), getString(R.string.show_error)).show();
                                mCodeScanner.startPreview();
                            }
                        });

                    }

                }
            });
            // startPreview runs only from onGranted, so the preview stays off until the camera and
            // storage permissions are granted.
            Permissions.check(this/*context*/, permissions, null, null, new PermissionHandler() {
                @Override
                public void onGranted() {
                    mCodeScanner.startPreview();
                }
            });

        }

    }
    @Override
    protected void onResume() {
        super.onResume();
        // onPause releases the scanner, so the check runs again on every resume to restart the
        // preview.
        Permissions.check(this/*context*/, permissions, null, null, new PermissionHandler() {
            @Override
            public void onGranted() {
                mCodeScanner.startPreview();
            }
        });
    }
    @Override
    protected void onPause() {
        mCodeScanner.releaseResources();
        super.onPause();
    }
}
