package com.velrotor.reader.model.content;

/**
 * An edition as the kiosk lists it before it is downloaded.
 */
public class Provisional {

    private final int id;
    private final String customer;
    private final String title;
    private final String date;
    private final int numberOfPages;
    private final Section[] sections;

    public Provisional(int id, String customer, String title, String date, int numberOfPages, Section[] sections) {
        this.id = id;
        this.customer = customer;
        this.title = title;
        this.date = date;
        this.numberOfPages = numberOfPages;
        this.sections = sections;
    }

    public int getId() {
        return id;
    }

    public String getCustomer() {
        return customer;
    }

    public String getTitle() {
        return title;
    }

    public String getDate() {
        return date;
    }

    public int getNumberOfPages() {
        return numberOfPages;
    }

    public Section[] getSections() {
        return sections;
    }
}
