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
}
