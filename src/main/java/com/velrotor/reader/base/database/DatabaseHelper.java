/*
 * Keeps the metadata of downloaded editions in the SQLite file reader.db, in three tables keyed by
 * customer and catalog id. One shared instance is built on the application context the first time
 * it is asked for. A catalog round-trips through saveCatalog and getCatalog, which store its two
 * flags as 1 or 0 and read them back as booleans. Sections come back sorted by number, and page
 * categories come back one page at a time.
 */
package com.velrotor.reader.base.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.velrotor.reader.Application;
import com.velrotor.reader.base.model.Catalog;
import com.velrotor.reader.model.content.Section;

import java.util.ArrayList;
import java.util.List;

/**
 * The reader's database of downloaded editions.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * The single shared helper; getInstance is synchronized, so two threads asking at once still
     * get the same object.
     */
    private static DatabaseHelper instance;

    private DatabaseHelper(Context context) {
        // SQLiteOpenHelper runs onCreate when reader.db doesn't exist yet, and version 1 is the
        // schema that onCreate builds.
        super(context, "reader.db", null, 1);
    }

    public static synchronized DatabaseHelper getInstance() {
        if (instance == null) {
            instance = new DatabaseHelper(Application.getAppContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The primary key allows one row per customer and catalog id, which lets saveCatalog's
        // replace overwrite an edition instead of adding a second row.
        db.execSQL("CREATE TABLE catalog (customer TEXT NOT NULL, catalog_id INTEGER NOT NULL, folder_id TEXT, title TEXT,"
                + " publication_date TEXT, number_of_pages INTEGER NOT NULL, downloaded INTEGER NOT NULL,"
                + " has_articles INTEGER NOT NULL, PRIMARY KEY (customer, catalog_id))");
        // The section number is part of the key, so each number appears at most once within an
        // edition.
        db.execSQL("CREATE TABLE section (customer TEXT NOT NULL, catalog_id INTEGER NOT NULL, number INTEGER NOT NULL,"
                + " title TEXT, PRIMARY KEY (customer, catalog_id, number))");
        db.execSQL("CREATE TABLE page (customer TEXT NOT NULL, catalog_id INTEGER NOT NULL, page_number INTEGER NOT NULL,"
                + " category TEXT, PRIMARY KEY (customer, catalog_id, page_number))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * The stored edition, or null when it was never downloaded.
     */
    public Catalog getCatalog(String customer, int catalogId) {
        // rawQuery binds only strings, so the id is passed as text; the INTEGER column's affinity
        // makes it compare as a number.
        try (Cursor cursor = getReadableDatabase().rawQuery(
                "SELECT folder_id, title, publication_date, number_of_pages, downloaded, has_articles FROM catalog WHERE customer = ? AND catalog_id = ?",
                new String[]{customer, String.valueOf(catalogId)})) {
            if (!cursor.moveToFirst()) {
                return null;
            }
            // Cursor indexes follow the SELECT order, so index 0 (folder_id) is the constructor's
            // second argument; an int of 0 or 1 becomes false or true.
            return new Catalog(customer, cursor.getString(0), catalogId, cursor.getString(1), cursor.getString(2), cursor.getInt(3),
                    cursor.getInt(4) != 0, cursor.getInt(5) != 0);
        }
    }

    /**
     * Stores or replaces an edition.
     */
    public void saveCatalog(Catalog catalog) {
        ContentValues values = new ContentValues();
        values.put("customer", catalog.getCustomer());
        values.put("catalog_id", catalog.getCatalogId());
        values.put("folder_id", catalog.getFolderId());
        values.put("title", catalog.getTitle());
        values.put("publication_date", catalog.getPublicationDate());
        values.put("number_of_pages", catalog.getNumberOfPages());
        values.put("downloaded", catalog.isDownloaded() ? 1 : 0);
        values.put("has_articles", catalog.hasArticles() ? 1 : 0);
        // With CONFLICT_REPLACE an existing row with the same key is deleted and the new one
        // inserted, so every column is overwritten, the flags included.
        getWritableDatabase().insertWithOnConflict("catalog", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * The category of the edition's page, or null when it isn't known.
     */
    public String getPageCategory(Catalog catalog, int pageNumber) {
        try (Cursor cursor = getReadableDatabase().rawQuery(
                "SELECT category FROM page WHERE customer = ? AND catalog_id = ? AND page_number = ?",
                new String[]{catalog.getCustomer(), String.valueOf(catalog.getCatalogId()), String.valueOf(pageNumber)})) {
            // The key allows at most one row, so the first row is the only one.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    /**
     * The edition's sections in number order.
     */
    public List<Section> getSections(String customer, int catalogId) {
        List<Section> sections = new ArrayList<>();
        try (Cursor cursor = getReadableDatabase().rawQuery(
                "SELECT number, title FROM section WHERE customer = ? AND catalog_id = ? ORDER BY number",
                new String[]{customer, String.valueOf(catalogId)})) {
            // The cursor starts before the first row, so an edition with no sections gives an
            // empty list, never null.
            while (cursor.moveToNext()) {
                sections.add(new Section(cursor.getInt(0), cursor.getString(1)));
            }
        }
        return sections;
    }
}
