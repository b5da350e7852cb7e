package com.tormedor.fuelcontrol;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tormedor.fuelcontrol.ui.InitialSettingQRActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as Android would, under Robolectric: FuelApplication, then the launcher screen,
 * and prints what that screen shows. Not part of the test run: see README.md.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        // setup runs create, start and resume, so the screen is built as it would be on a device.
        InitialSettingQRActivity activity = Robolectric.buildActivity(InitialSettingQRActivity.class).setup().get();
        System.out.println("Application: " + activity.getApplication().getClass().getName());
        System.out.println("Screen: " + activity.getClass().getSimpleName() + " \"" + activity.getTitle() + "\"");
        // android.R.id.content holds the layout from setContentView, without the window decor.
        print(activity.getWindow().getDecorView().findViewById(android.R.id.content), "  ");
    }

    /**
     * Walks depth first, indenting two more spaces per level, and prints the text of every
     * TextView, buttons included.
     */
    private static void print(View view, String indent) {
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
