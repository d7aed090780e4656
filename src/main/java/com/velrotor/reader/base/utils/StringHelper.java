package com.velrotor.reader.base.utils;

public class StringHelper {

    /**
     * The text with its first letter in upper case ("tir. 5. mar." gives "Tir. 5. mar.").
     */
    public static String capitalize(String text) {
        if (text == null || text.isEmpty()) {
            return text;
        }
        return text.substring(0, 1).toUpperCase() + text.substring(1);
    }

    /**
     * The customer ("prefix") of the user's first title: "nordby" for "nordby/dagblad"; "" without
     * a title.
     */
    public static String getPrefix() {
        String title = firstTitle();
        int slash = title.indexOf('/');
        return slash < 0 ? title : title.substring(0, slash);
    }

    /**
     * The folder of the user's first title: "dagblad" for "nordby/dagblad"; "" without one.
     */
    public static String getFolder() {
        String title = firstTitle();
        int slash = title.indexOf('/');
        return slash < 0 ? "" : title.substring(slash + 1);
    }

    private static String firstTitle() {
        String[] titles = UserConfig.getTitles();
        return titles.length == 0 ? "" : titles[0];
    }
}
