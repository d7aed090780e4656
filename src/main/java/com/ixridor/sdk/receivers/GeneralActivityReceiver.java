package com.ixridor.sdk.receivers;

import android.os.Bundle;

import com.ixridor.sdk.network.utils.Log;

/**
 * Receives the general broadcasts ("com.ixridor.app.GENERAL_ACTIVITY_RECEIVER") addressed to one
 * ad activity, by its unique id, and logs them.
 */
public class GeneralActivityReceiver extends AbstractBCReceiver {

    public interface GeneralActivityBCListener {
        String getUniqueId();
    }

    private final GeneralActivityBCListener listener;

    public GeneralActivityReceiver(GeneralActivityBCListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onBaseCommand(int command, Bundle extras) {
        if (extras.getString(BC_VIEW_ID).equals(listener.getUniqueId())) {
            Log.debugSilent("Ad activity " + listener.getUniqueId() + " got command " + command);
        }
    }
}
