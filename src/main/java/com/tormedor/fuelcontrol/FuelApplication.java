/*
 * Sets up the shared PreferencesHelper with the application context once, when the app process
 * starts.
 */
package com.tormedor.fuelcontrol;

import android.app.Application;

import com.tormedor.fuelcontrol.utils.PreferencesHelper;

public class FuelApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        PreferencesHelper.initHelper(this);
    }
}
