/*
 * Initializes Crashlytics through Fabric when the application process starts, before activities or
 * services run.
 */
package be.norvivo.eventapp;

import android.app.Application;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

public class ViasEventApp extends Application {
    @Override
    public void onCreate() {
        super.onCreate();

        Fabric.with(this, new Crashlytics());
    }
}
