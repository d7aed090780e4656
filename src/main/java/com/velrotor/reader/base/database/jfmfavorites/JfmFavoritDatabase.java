/*
 * Opens jfm_favorites.db, whose version-1 schema is a single favorit table keyed by id, and holds
 * the one FavoritDao that works on it.
 */
package com.velrotor.reader.base.database.jfmfavorites;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The favourites database; it lasts across starts.
 */
public class JfmFavoritDatabase extends SQLiteOpenHelper {

    /**
     * The dao only stores the reference here; the database opens on the dao's first read or write.
     */
    private final FavoritDao favoritDao = new FavoritDao(this);

    public JfmFavoritDatabase(Context context) {
        super(context, "jfm_favorites.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE favorit (id TEXT PRIMARY KEY NOT NULL, title TEXT, image TEXT, type TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public FavoritDao favoritDao() {
        return favoritDao;
    }
}
