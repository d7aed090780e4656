/*
 * An immutable pair of a section number and its title, set once and read through getters.
 */
package com.velrotor.reader.model.content;

/**
 * A numbered section of an edition.
 */
public class Section {

    private final int number;
    private final String title;

    public Section(int number, String title) {
        this.number = number;
        this.title = title;
    }

    public int getNumber() {
        return number;
    }

    public String getTitle() {
        return title;
    }
}
