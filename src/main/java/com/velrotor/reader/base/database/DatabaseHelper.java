package com.velrotor.reader.base.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.velrotor.reader.Application;
import com.velrotor.reader.base.model.Catalog;

/**
 * The reader's database of downloaded editions.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private static DatabaseHelper instance;

    private DatabaseHelper(Context context) {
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
        db.execSQL("CREATE TABLE catalog (customer TEXT NOT NULL, catalog_id INTEGER NOT NULL, folder_id TEXT, title TEXT,"
                + " publication_date TEXT, number_of_pages INTEGER NOT NULL, downloaded INTEGER NOT NULL,"
                + " has_articles INTEGER NOT NULL, PRIMARY KEY (customer, catalog_id))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * The stored edition, or null when it was never downloaded.
     */
    public Catalog getCatalog(String customer, int catalogId) {
        try (Cursor cursor = getReadableDatabase().rawQuery(
                "SELECT folder_id, title, publication_date, number_of_pages, downloaded, has_articles FROM catalog WHERE customer = ? AND catalog_id = ?",
                new String[]{customer, String.valueOf(catalogId)})) {
            if (!cursor.moveToFirst()) {
                return null;
            }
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
        getWritableDatabase().insertWithOnConflict("catalog", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
