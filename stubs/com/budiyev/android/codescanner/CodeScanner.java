/*
 * Stand-in for the code-scanner library, which no registry here serves. It stands for the camera
 * and its decoder: a frame that reaches the CodeScannerView while the preview runs is decoded with
 * zxing's QR reader and the Result goes to the DecodeCallback. As in the library, the preview stops
 * after each decode and the callers start it again.
 */
package com.budiyev.android.codescanner;

import android.content.Context;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.LuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

public class CodeScanner {
    private DecodeCallback decodeCallback;
    private boolean previewActive;

    public CodeScanner(Context context, CodeScannerView view) {
        view.scanner = this;
    }

    public void setDecodeCallback(DecodeCallback decodeCallback) {
        this.decodeCallback = decodeCallback;
    }

    public void startPreview() {
        previewActive = true;
    }

    public void releaseResources() {
        previewActive = false;
    }

    void decode(LuminanceSource frame) {
        if (!previewActive) {
            return;
        }
        Result result;
        try {
            result = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(frame)));
        } catch (ReaderException e) {
            // No code in this frame: the preview goes on.
            return;
        }
        previewActive = false;
        if (decodeCallback != null) {
            // This stub calls back on the caller's thread, while the library calls back from its
            // decoder thread.
            decodeCallback.onDecoded(result);
        }
    }
}
