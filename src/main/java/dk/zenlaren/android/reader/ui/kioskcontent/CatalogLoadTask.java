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
        Catalog catalog = DatabaseHelper.getInstance().getCatalog(listener.teaser.getCustomer(), listener.teaser.getCatalogId());
        // Set on the worker thread and read in onPostExecute. AsyncTask makes the write visible
        // there, so no extra synchronization is needed. It is true only when a catalog exists and
        // isReady(getArticleRef()) holds for it.
        catalogAvailable = (catalog != null && catalog.isReady(listener.teaser.getArticleRef()));
        return catalog;
    }

    @Override
    protected void onPostExecute(Catalog catalog) {
        // Only this branch calls showProgress(false), after starting the article. Otherwise the
        // activity's openCatalog(...) is called with the provisional item.
        if(catalogAvailable) {
            final Intent intent = listener.binder.createArticleIntent(
                    listener.teaser.getCustomer(),
                    listener.teaser.getFolder(),
                    listener.teaser.getCatalogId(),
                    listener.teaser.getArticleRef()
            );

            listener.binder.activity.startActivityForResult(intent, 1002);
            listener.binder.activity.showProgress(false);
        }
        else {
            listener.binder.activity.openCatalog(listener.binder.provisionalItem,listener.teaser.getArticleRef(),false,0);
        }
    }
}
