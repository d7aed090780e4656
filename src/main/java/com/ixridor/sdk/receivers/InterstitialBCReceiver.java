package com.ixridor.sdk.receivers;

import android.content.Intent;
import android.os.Bundle;

/**
 * Delivers interstitial broadcasts to the listener only when the intent's view id equals the
 * listener's unique id.
 */
public class InterstitialBCReceiver extends AbstractBCReceiver {

    private Listener listener;

    /**
     * intent extra fields to handle all interstitial specific elements
     */
    public static final String ERROR_MESSAGE = "ERROR_MESSAGE";
    /**
     * Used as the intent action, which keeps these commands apart from expand commands. The same
     * numbers mean different commands there; for example, 3 is ERROR here but CLICK in
     * ExpandBCReceiver.
     */
    public static final String IDENTIFIER = "com.ixridor.app.INTERSTITIAL_RECEIVER";

    /**
     * Interstitial receiver listener
     */
    public InterstitialBCReceiver(Listener callbackInterface) {
        listener = callbackInterface;
    }

    /**
     * command to handle interstitial start
     *
     * @return command intent
     */
    public static Intent commandStart() {
        return createCommandIntent(IDENTIFIER, Command.START.getValue());
    }

    /**
     * command to handle interstitial finish
     *
     * @return command intent
     */
    public static Intent commandFinish() {
        return createCommandIntent(IDENTIFIER, Command.FINISH.getValue());
    }

    /**
     * command to handle interstitial error
     *
     * @return command intent
     */
    public static Intent commandError(String errorMessage) {
        // ERROR is the only command here that carries an extra; the message may be null.
        Intent intent = createCommandIntent(IDENTIFIER, Command.ERROR.getValue());
        intent.putExtra(ERROR_MESSAGE, errorMessage);
        return intent;
    }

    /**
     * command to handle interstitial click
     *
     * @return command intent
     */
    public static Intent commandClick() {
        return createCommandIntent(IDENTIFIER, Command.CLICK.getValue());
    }

    /**
     * command to handle interstitial left
     *
     * @return command intent
     */
    public static Intent commandLeft() {
        return createCommandIntent(IDENTIFIER, Command.LEFT.getValue());
    }

    public void setListener(Listener callbackInterface) {
        this.listener = callbackInterface;
    }

    /**
     * Active interstitial commands
     */
    public enum Command {

        //this option is a placeholder for initial nonsense state
        UNDEFINED(0),
        //this is for start
        START(1),
        //this is for finish
        FINISH(2),
        //this is for error
        ERROR(3),
        /**
         * this is for click
         */
        CLICK(4),
        /**
         * this is for left
         */
        LEFT(5);

        private int value;

        Command(int value) {
            this.value = value;
        }

        /**
         * Any value other than 1 to 5 gives UNDEFINED, which onBaseCommand ignores. These cases
         * must stay in step with the constructor values.
         */
        public static Command parseType(int value) {
            switch (value) {
                case 1:
                    return START;
                case 2:
                    return FINISH;
                case 3:
                    return ERROR;
                case 4:
                    return CLICK;
                case 5:
                    return LEFT;
                default:
                    return UNDEFINED;
            }
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Interface for interstitial broadcast operation
     */
    public interface Listener {

        /**
         * This method is used to inform that interstitial start
         */
        void onInterstitialStart();

        /**
         * This method is used to inform that interstitial finish
         */
        void onInterstitialFinish();

        /**
         * This method is used to inform that error with interstitial
         */
        void onInterstitialError(String message);

        /**
         * This method is used to inform that was interstitial click
         */
        void onInterstitialClick();

        /**
         * This method is used to inform that left interstitial
         */
        void onInterstitialLeft();

        /**
         * This method return unique identifier
         *
         * @return unique identifies
         */
        String getUniqueId();

    }

    /**
     * Method that proceed command
     *
     * @param command - command number
     * @param extras  - command extras
     */
    @Override
    protected void onBaseCommand(int command, Bundle extras) {
        // Without a listener every command is ignored.
        if (listener == null) {
            return;
        }
        // onReceive has already ensured the view id extra is non-null before this call.
        if (extras.getString(BC_VIEW_ID).equals(listener.getUniqueId())) {
            switch (Command.parseType(command)) {
                case START:
                    listener.onInterstitialStart();
                    break;
                case FINISH:
                    listener.onInterstitialFinish();
                    break;
                case CLICK:
                    listener.onInterstitialClick();
                    break;
                case LEFT:
                    listener.onInterstitialLeft();
                    break;
                case ERROR:
                    // If the message extra is absent, the listener receives null.
                    listener.onInterstitialError(extras.getString(ERROR_MESSAGE));
                    break;
            }
        }
    }
}
