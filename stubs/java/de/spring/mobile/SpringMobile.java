package de.spring.mobile;

import android.content.Context;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the TNS (spring) audience-measurement library, which no registry serves: instead of
 * sending them to the measurement site, it records every commit with the site and application it
 * was created for.
 */
public class SpringMobile {

    private static final List<Map<String, Object>> committed = new CopyOnWriteArrayList<>();

    private final String site;
    private final String application;

    public SpringMobile(String site, String application, Context context) {
        this.site = site;
        this.application = application;
    }

    public void commit(Map<String, Object> values) {
        Map<String, Object> sent = new HashMap<>(values);
        sent.put("site", site);
        sent.put("application", application);
        committed.add(sent);
    }

    /** What has been committed so far, each with its "site" and "application". */
    public static List<Map<String, Object>> committed() {
        return committed;
    }
}
