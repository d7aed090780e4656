package com.google.android.gms.tagmanager;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for a Google Tag Manager container (Tag Manager is served by no registry here): keeps
 * the function-call macros the app registers on it.
 */
public class Container {

    /** Computes the value of a function-call macro from its parameters. */
    public interface FunctionCallMacroCallback {
        Object getValue(String functionName, Map<String, Object> parameters);
    }

    private final Map<String, FunctionCallMacroCallback> macros = new HashMap<>();

    public void registerFunctionCallMacroCallback(String functionName, FunctionCallMacroCallback callback) {
        macros.put(functionName, callback);
    }
}
