package com.ixridor.sdk.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * super class that handles all BroadcastReceivers needed by Adform SDK
 * receiver syntax is simple. Each receiver has to make sure that
 * 1. It was created with identifier
 * 2. Right command was received
 * 3. Message was delivered to view
 */
public abstract class AbstractBCReceiver extends BroadcastReceiver {

    //unique identifier for this view for this control - need to check that receiver is relevant
    protected static final String BC_VIEW_ID = "BC_VIEW_ID";
    //int identifier for command
    private static final String BC_COMMAND_KEY = "BC_COMMAND_KEY";

    /**
     * adds required extras to intent
     *
     * @param identifier a unique identifier for the view
     * @param intent     - supplied intent to broadcast
     * @return intent - configured intent to broadcast
     */
    public static Intent create(String identifier, Intent intent) {
        // Receivers drop broadcasts without this extra, and the subclasses compare it with their
        // listener's unique id. Command intents must pass through here before being sent.
        intent.putExtra(BC_VIEW_ID, identifier);
        return intent;
    }

    /**
     * Method that create broadcast command
     *
     * @param identifier command identifier
     * @param action     command action
     * @return configured command intent
     */
    protected static Intent createCommandIntent(String identifier, int action) {
        // Returns null for a null identifier, so callers that add extras must pass a non-null
        // identifier.
        if (identifier == null) {
            return null;
        }
        // The identifier becomes the intent action. BC_VIEW_ID is not set here.
        Intent intent = new Intent(identifier);
        intent.putExtra(BC_COMMAND_KEY, action);
        return intent;
    }

    /**
     * Method that get intent from receiver and check view id
     *
     * @param context receiver current context
     * @param intent  broadcast intent
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        //checks that this broadcast is legit
        if (intent.getExtras().getString(BC_VIEW_ID) == null) {
            return;
        }
        // A missing command becomes -1, which the subclasses parse as UNDEFINED and ignore.
        int task = intent.getIntExtra(BC_COMMAND_KEY, -1);
        onBaseCommand(task, intent.getExtras());
    }

    /**
     * Method that proceed command
     *
     * @param command - command number
     * @param extras  - command extras
     */
    protected abstract void onBaseCommand(int command, Bundle extras);
}
