/*
 * Inserts, deletes and lists rows of the favorit table of a JfmFavoritDatabase on the caller's
 * thread. The podcast favourites are also exposed as LiveData. After each write, and whenever that
 * LiveData gains its first active observer, a single background thread queries the rows of type
 * "podcast" and posts the list. The write always finishes before the refresh is queued, so the
 * posted list includes it.
 */
package com.velrotor.reader.base.database.jfmfavorites;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Reads and writes the favourites. Writes run on the caller's thread; the podcast favourites are
 * also observable, and observers get the new list after each write.
 */
public class FavoritDao {

    private final JfmFavoritDatabase database;
    /**
     * A single thread runs the refresh queries one at a time, in the order the writes queued them.
     */
    private final Executor executor = Executors.newSingleThreadExecutor();
    /**
     * onActive runs when the first observer becomes active, so a new observer gets the current
     * list without waiting for a write.
     */
    private final MutableLiveData<List<Favorit>> podcastFavorites = new MutableLiveData<List<Favorit>>() {
        @Override
        protected void onActive() {
            publishPodcastFavorites();
        }
    };

    /**
     * Package-private; JfmFavoritDatabase builds the one dao it hands out.
     */
    FavoritDao(JfmFavoritDatabase database) {
        this.database = database;
    }

    public void insert(Favorit favorit) {
        ContentValues values = new ContentValues();
        values.put("id", favorit.getId());
        values.put("title", favorit.getTitle());
        values.put("image", favorit.getImage());
        values.put("type", favorit.getType());
        // id is the primary key, so inserting an existing id replaces that favourite's title,
        // image and type.
        database.getWritableDatabase().insertWithOnConflict("favorit", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        publishPodcastFavorites();
    }

    public void delete(String id) {
        // An unknown id deletes nothing, but the list is still published.
        database.getWritableDatabase().delete("favorit", "id = ?", new String[]{id});
        publishPodcastFavorites();
    }

    public List<Favorit> getAll() {
        // A null selection returns every row, of any type.
        return query(null, null);
    }

    /**
     * The podcast favourites, a new list after each write.
     */
    public LiveData<List<Favorit>> getPodcastFavorites() {
        return podcastFavorites;
    }

    private void publishPodcastFavorites() {
        // With no active observer nothing is queried; the next onActive brings the list up to
        // date.
        if (podcastFavorites.hasActiveObservers()) {
            // postValue, because this runs on the executor thread rather than the main thread.
            executor.execute(() -> podcastFavorites.postValue(query("type = ?", new String[]{"podcast"})));
        }
    }

    private List<Favorit> query(String selection, String[] args) {
        List<Favorit> result = new ArrayList<>();
        // This column order fixes the indexes the loop below reads.
        try (Cursor cursor = database.getReadableDatabase().query("favorit", new String[]{"id", "title", "image", "type"},
                selection, args, null, null, null)) {
            while (cursor.moveToNext()) {
                result.add(new Favorit(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3)));
            }
        }
        return result;
    }
}
