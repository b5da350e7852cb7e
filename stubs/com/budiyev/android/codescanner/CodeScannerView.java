/*
 * Stand-in for the code-scanner library's preview view (see CodeScanner): the place where the
 * camera's frames arrive.
 */
package com.budiyev.android.codescanner;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.zxing.LuminanceSource;

public class CodeScannerView extends FrameLayout {
    CodeScanner scanner;

    public CodeScannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** A camera frame reaching the preview: the scanner bound to this view decodes it. */
    public void showFrame(LuminanceSource frame) {
        if (scanner != null) {
            scanner.decode(frame);
        }
    }
}
