package com.velrotor.reader.activityhelper;

import com.velrotor.reader.base.database.DatabaseHelper;
import com.velrotor.reader.model.content.Section;

import java.util.List;

/**
 * Holds the data of the edition loaded last. One instance is shared: callers that load and then
 * read lock on this class.
 */
public class ArticleDataHolder {

    private static ArticleDataHolder instance;

    private List<Section> sections;

    public static synchronized ArticleDataHolder getInstance() {
        if (instance == null) {
            instance = new ArticleDataHolder();
        }
        return instance;
    }

    /** Loads the sections of the customer's edition. */
    public void load(String customer, int catalogId) {
        sections = DatabaseHelper.getInstance().getSections(customer, catalogId);
    }

    /** The sections loaded last, or null before a load. */
    public List<Section> getSections() {
        return sections;
    }
}
