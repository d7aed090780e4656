/*
 * Tracks which of six configuration parameters a web view has reported, and tells the listener
 * once all of them are in. reset fills the map with a pending (false) or done (true) flag per
 * parameter name, onConfigurationPreset marks names as done, and each report rechecks the whole
 * map. After the listener fires, the areParametersSet flag blocks further reports until the next
 * reset. The constructor calls reset with no ids, so all six start pending.
 */
package com.ixridor.sdk.helpers;

import com.ixridor.sdk.containers.AdWebView;

import java.util.HashMap;

public class JsParamManager implements JsLoadBridge.ParamHandler {
    public interface Listener {
        void onParamFinishedSetting(AdWebView adWebView);
    }

    private Listener listener;
    /**
     * Keyed by parameter name; a reported name outside the six is stored as true, so it never
     * holds completion back.
     */
    private HashMap<String, Boolean> configurationPreset;
    private boolean areParametersSet = false;

    public JsParamManager(Listener listener) {
        this.listener = listener;
        reset();
    }

    /**
     * Needs every value to be true; after any reset the map holds the six names, so it is never
     * empty here.
     */
    private boolean isConfigurationPresetReady() {
        for (Boolean isPresetReady : configurationPreset.values()) {
            if (!isPresetReady) {
                return false;
            }
        }
        return true;
    }

    public boolean areParametersSet() {
        return areParametersSet;
    }

    public void destroy(){
        listener = null;
    }

    @Override
    public void onConfigurationPreset(AdWebView adWebView, String parameter) {
        // Reports after completion are ignored, so the listener fires at most once per reset.
        if (!areParametersSet) {
            configurationPreset.put(parameter, true);
            if (isConfigurationPresetReady()) {
                areParametersSet = true;
                // After destroy the flag still flips to true, but no callback is made.
                if (listener != null) {
                    listener.onParamFinishedSetting(adWebView);
                }
            }
        }
    }

    /**
     * With no ids, all six entries start false and must be reported. With ids, everything starts
     * true except the listed ones; other ids (e.g. VIEWABLE) are ignored.
     */
    public void reset(int... whatExclude){
        areParametersSet = false;
        boolean defaultValue = false;
        // The map is reused, so extra names from earlier reports survive a reset, already marked
        // true.
        if(configurationPreset == null) {
            configurationPreset = new HashMap<>();
        }
        // Example: reset(MraidBridge2.STATE) leaves five names true and state false, so one report
        // of "state" completes. If no id matches a case, all six stay true and the next report of
        // any name completes at once.
        if (whatExclude.length > 0) {
            defaultValue = true;
        }
        configurationPreset.put("screenSize", defaultValue);
        configurationPreset.put("maxSize", defaultValue);
        configurationPreset.put("defaultPosition", defaultValue);
        configurationPreset.put("currentPosition", defaultValue);
        configurationPreset.put("state", defaultValue);
        configurationPreset.put("placementType", defaultValue);
        // Listed parameter ids are the ones that still have to be reported
        for (int i : whatExclude) {
            switch (i) {
                case MraidBridge2.SCREEN_SIZE:
                    configurationPreset.put("screenSize", false);
                    break;
                case MraidBridge2.MAX_SIZE:
                    configurationPreset.put("maxSize", false);
                    break;
                case MraidBridge2.CURRENT_POSITION:
                    configurationPreset.put("currentPosition", false);
                    break;
                case MraidBridge2.DEFAULT_POSITION:
                    configurationPreset.put("defaultPosition", false);
                    break;
                case MraidBridge2.STATE:
                    configurationPreset.put("state", false);
                    break;
                case MraidBridge2.PLACEMENT_TYPE:
                    configurationPreset.put("placementType", false);
                    break;
            }
        }
    }
}
