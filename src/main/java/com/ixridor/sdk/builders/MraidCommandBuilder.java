package com.ixridor.sdk.builders;

import android.net.Uri;

import com.ixridor.sdk.containers.AdWebView;
import com.ixridor.sdk.mraid.commands.MraidBaseCommand;
import com.ixridor.sdk.mraid.commands.MraidCommandClose;
import com.ixridor.sdk.mraid.commands.MraidCommandCreateCalendar;
import com.ixridor.sdk.mraid.commands.MraidCommandExpand;
import com.ixridor.sdk.mraid.commands.MraidCommandOpen;
import com.ixridor.sdk.mraid.commands.MraidCommandResize;
import com.ixridor.sdk.mraid.commands.MraidCommandSetOrientationProperties;
import com.ixridor.sdk.mraid.commands.MraidCommandStorePicture;
import com.ixridor.sdk.mraid.commands.MraidCommandUseCustomClose;

import java.util.HashMap;

/**
 * Turns a command of the page (name?query, e.g. resize?width=300&amp;height=250) into the
 * MraidBaseCommand that carries it out.
 */
public class MraidCommandBuilder {

    public enum MraidJavascriptCommand {
        OPEN("open"), EXPAND("expand"), RESIZE("resize"), CLOSE("close"), USE_CUSTOM_CLOSE("useCustomClose"),
        SET_ORIENTATION_PROPERTIES("setOrientationProperties"), CALENDAR_EVENT("createCalendarEvent"),
        STORE_PICTURE("storePicture"), UNKNOWN("");

        private final String command;

        MraidJavascriptCommand(String command) {
            this.command = command;
        }

        public String getCommand() {
            return command;
        }

        /**
         * Exact, case-sensitive match against each constant's string in declaration order;
         * anything unmatched is UNKNOWN.
         */
        public static MraidJavascriptCommand parseType(String command) {
            for (MraidJavascriptCommand type : values()) {
                if (type.command.equals(command)) {
                    return type;
                }
            }
            return UNKNOWN;
        }

        @Override
        public String toString() {
            return command;
        }
    }

    public static MraidBaseCommand build(String command, AdWebView webView) {
        // split with limit 2 keeps only the part before the first '?':
        // "resize?width=300&height=250" gives "resize".
        final String name = command.split("\\?", 2)[0];
        Uri uri = Uri.parse("mraid://" + command);
        HashMap<String, String> params = new HashMap<>();
        for (String key : uri.getQueryParameterNames()) {
            params.put(key, uri.getQueryParameter(key));
        }
        switch (MraidJavascriptCommand.parseType(name)) {
            case OPEN:
                return new MraidCommandOpen(params, webView);
            case EXPAND:
                return new MraidCommandExpand(params, webView);
            case RESIZE:
                return new MraidCommandResize(params, webView);
            case CLOSE:
                return new MraidCommandClose(params, webView);
            case USE_CUSTOM_CLOSE:
                return new MraidCommandUseCustomClose(params, webView);
            case SET_ORIENTATION_PROPERTIES:
                return new MraidCommandSetOrientationProperties(params, webView);
            case CALENDAR_EVENT:
                return new MraidCommandCreateCalendar(params, webView);
            case STORE_PICTURE:
                return new MraidCommandStorePicture(params, webView);
            default:
                // The error is fired when the command is executed, not when it is built, and it
                // carries the parsed name.
                return new MraidBaseCommand(params, webView) {
                    @Override
                    public void execute() {
                        webView.fireErrorEvent(MraidJavascriptCommand.UNKNOWN, "Unknown command " + name);
                    }
                };
        }
    }
}
