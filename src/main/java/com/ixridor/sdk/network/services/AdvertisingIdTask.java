/*
 * Looks up the MRAID device-id property on a background thread and hands it to a Listener, passing
 * null instead if the task is cancelled. The running flag is set in onPreExecute and cleared in
 * both onPostExecute and onCancelled, so isRunning reports whether a run is in flight.
 */
package com.ixridor.sdk.network.services;

import android.content.Context;
import android.os.AsyncTask;

import com.ixridor.sdk.network.mraid.properties.MraidDeviceIdProperty;

public class AdvertisingIdTask extends AsyncTask<Object, Integer, MraidDeviceIdProperty> {

    public interface Listener {
        void onFinish(MraidDeviceIdProperty deviceIdProperty);
    }

    private Context context;
    private Listener listener;
    private boolean running = false;

    public AdvertisingIdTask(Context context, Listener listener) {
        if(context == null) throw new IllegalArgumentException("Context cannot be null!");

        // Only the application context is kept, so a task that is still running does not hold on
        // to the caller's Activity.
        this.context = context.getApplicationContext();
        this.listener = listener;
    }

    public boolean isRunning() {
        return this.running;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();

        this.running = false;
        if(this.listener == null) return;
        this.listener.onFinish(null);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        if(this.context == null) {
            cancel(true);
        }

        this.running = true;
    }

    @Override
    protected MraidDeviceIdProperty doInBackground(Object... params) {
        return MraidDeviceIdProperty.createWithDeviceId(this.context);
    }

    @Override
    protected void onPostExecute(MraidDeviceIdProperty deviceIdProperty) {
        super.onPostExecute(deviceIdProperty);

        this.running = false;
        // A cancelled run never delivers its result here, because onCancelled has already reported
        // null to the listener.
        if(isCancelled()) return;
        if(this.listener == null) return;

        this.listener.onFinish(deviceIdProperty);
    }
}
