package dk.zenlaren.android.reader.ui.kioskcontent;

import android.content.Intent;
import android.os.AsyncTask;

import com.velrotor.reader.base.database.DatabaseHelper;
import com.velrotor.reader.base.model.Catalog;

/**
 * The database lookup runs in the background, and the navigation runs on the main thread.
 */
class CatalogLoadTask extends AsyncTask<Void, Void, Catalog> {
    final TeaserClickListener listener;
    public boolean catalogAvailable;

    CatalogLoadTask(TeaserClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected Catalog doInBackground(Void... voids) {
        Catalog catalog = DatabaseHelper.g().c(listener.teaser.getCustomer(), listener.teaser.b());
        // Set on the worker thread and read in onPostExecute. AsyncTask makes the write visible
        // there, so no extra synchronization is needed. It is true only when a catalog exists and
        // a(r()) holds for it.
        catalogAvailable = (catalog != null && catalog.a(listener.teaser.r()));
        return catalog;
    }

    @Override
    protected void onPostExecute(Catalog catalog) {
        // Only this branch calls e(false), after starting the article. Otherwise the activity's
        // a(...) is called with the provisional item.
        if(catalogAvailable) {
            final Intent intent = listener.binder.createArticleIntent(
                    listener.teaser.getCustomer(),
                    listener.teaser.d(),
                    listener.teaser.b(),
                    listener.teaser.r()
            );

            listener.binder.activity.startActivityForResult(intent, 1002);
            listener.binder.activity.e(false);
        }
        else {
            listener.binder.activity.a(listener.binder.provisionalItem,listener.teaser.r(),false,0);
        }
    }
}
