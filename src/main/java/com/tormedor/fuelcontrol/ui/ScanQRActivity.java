/*
 * Lets the camera read a QR code and hands its text back to the screen that started this one.
 * onCreate wires a CodeScanner to the scanner_view and gives it a decode callback. onResume asks
 * for the camera permission and starts the preview once it is granted. onPause releases the
 * camera, so the preview runs only while the screen is in front.
 */
package com.tormedor.fuelcontrol.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.budiyev.android.codescanner.CodeScanner;
import com.budiyev.android.codescanner.CodeScannerView;
import com.budiyev.android.codescanner.DecodeCallback;
import com.tormedor.fuelcontrol.R;
import com.google.zxing.Result;
import com.nabinbhandari.android.permissions.PermissionHandler;
import com.nabinbhandari.android.permissions.Permissions;

/**
 * Scans one QR code for the screen that started it and returns its text as the "data" extra.
 */
public class ScanQRActivity extends AppCompatActivity {
    /**
     * Created in onCreate and used by onResume and onPause, which the activity lifecycle always
     * calls after it.
     */
    private CodeScanner mCodeScanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scanqr);
        CodeScannerView scannerView = findViewById(R.id.scanner_view);
        TextView textView = findViewById(R.id.title);
        textView.setText(getString(R.string.scan_qr_title));
        mCodeScanner = new CodeScanner(this, scannerView);
        mCodeScanner.setDecodeCallback(new DecodeCallback() {
            @Override
            public void onDecoded(@NonNull final Result result) {
                // setResult and finish are posted to the UI thread rather than called from the
                // callback directly.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setResult(Activity.RESULT_OK, new Intent().putExtra("data", result.getText()));
                        finish();
                    }
                });
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every resume, and startPreview is reached only through onGranted, so a
        // denied permission leaves the preview stopped.
        Permissions.check(this, Manifest.permission.CAMERA, null, new PermissionHandler() {
            @Override
            public void onGranted() {
                mCodeScanner.startPreview();
            }
        });
    }

    @Override
    protected void onPause() {
        // Releases the camera before super.onPause, pairing with the startPreview in onResume.
        mCodeScanner.releaseResources();
        super.onPause();
    }
}
