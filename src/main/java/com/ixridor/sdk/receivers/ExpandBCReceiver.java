package com.ixridor.sdk.receivers;

import android.content.Intent;
import android.os.Bundle;

import com.ixridor.sdk.network.entities.AdformEnum;

/**
 * Delivers expand broadcasts to the listener only when the intent's view id equals the listener's
 * unique id.
 */
public class ExpandBCReceiver extends AbstractBCReceiver {

    private Listener mListener;

    public ExpandBCReceiver(Listener mListener) {
        this.mListener = mListener;
    }

    /**
     * Used as the intent action for every command this receiver builds.
     */
    public static final String IDENTIFIER = "com.ixridor.app.EXPAND_ONE_RECEIVER";

    //expand type
    private static final String EXPAND_TYPE = "EXPAND_TYPE";

    /**
     * command to handle expand finish
     *
     * @return command intent
     */
    public static Intent commandFinish(AdformEnum.ExpandType expandType) {
        // The expand type is stored as its int value and read back with -1 as the default.
        Intent intent = createCommandIntent(IDENTIFIER, Command.FINISH.getValue());
        intent.putExtra(EXPAND_TYPE, expandType.getValue());
        return intent;
    }

    /**
     * command to handle expand start
     *
     * @return command intent
     */
    public static Intent commandStart(AdformEnum.ExpandType expandType) {
        Intent intent = createCommandIntent(IDENTIFIER, Command.START.getValue());
        intent.putExtra(EXPAND_TYPE, expandType.getValue());
        return intent;
    }

    /**
     * command to handle expand click
     *
     * @return command intent
     */
    public static Intent commandClick() {
        // Click and left carry no expand type.
        return createCommandIntent(IDENTIFIER, Command.CLICK.getValue());
    }

    /**
     * command to handle expand left
     *
     * @return command intent
     */
    public static Intent commandLeft() {
        return createCommandIntent(IDENTIFIER, Command.LEFT.getValue());
    }

    /**
     * Active receiver command
     */
    public enum Command {

        //this option is a placeholder for initial nonsense state
        UNDEFINED(0),
        //this is for start expand
        START(1),
        //this is for finish
        FINISH(2),
        //this is for click
        CLICK(3),
        //this is for left
        LEFT(4);

        private int value;

        Command(int value) {
            this.value = value;
        }

        /**
         * Maps the int from the intent back to a command; any value other than 1 to 4 gives
         * UNDEFINED. These cases must stay in step with the constructor values.
         */
        public static Command parseType(int value) {
            switch (value) {
                case 1:
                    return START;
                case 2:
                    return FINISH;
                case 3:
                    return CLICK;
                case 4:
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
     * Interface for expand broadcast operation
     */
    public interface Listener {

        /**
         * This method is used to inform that expand start
         */
        void onExpandStart(AdformEnum.ExpandType expandType);

        /**
         * This method is used to inform that expand finish
         */
        void onExpandFinish(AdformEnum.ExpandType expandType);

        /**
         * This method is used to inform that was expand click
         */
        void onClick();

        /**
         * This method is used to inform that left expand
         */
        void onLeft();

        /**
         * This method return unique identifier
         *
         * @return unique identifies
         */
        String getUniqueId();

    }

    public void setListener(Listener mListener) {
        this.mListener = mListener;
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
        if (mListener == null) {
            return;
        }
        //checks listener ID
        if (extras.getString(BC_VIEW_ID).equals(mListener.getUniqueId())) {
            // UNDEFINED matches no case, so unknown commands are ignored.
            switch (Command.parseType(command)) {
                case START:
                    // If EXPAND_TYPE is absent, -1 is passed to ExpandType.parseType.
                    mListener.onExpandStart(AdformEnum.ExpandType.parseType(extras.getInt(EXPAND_TYPE, -1)));
                    break;
                case FINISH:
                    mListener.onExpandFinish(AdformEnum.ExpandType.parseType(extras.getInt(EXPAND_TYPE, -1)));
                    break;
                case CLICK:
                    mListener.onClick();
                    break;
                case LEFT:
                    mListener.onLeft();
                    break;
            }
        }
    }
}
