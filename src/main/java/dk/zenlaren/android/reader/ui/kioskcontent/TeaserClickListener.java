package dk.zenlaren.android.reader.ui.kioskcontent;

import android.view.View;

import com.velrotor.reader.base.model.Teaser;

/**
 * A click calls activity.showProgress(true) and then looks up the teaser's catalog in the background. Clicks
 * on a null teaser do nothing.
 */
class TeaserClickListener implements View.OnClickListener {
    final TeaserCardBinder binder;
    final Teaser teaser;

    TeaserClickListener(TeaserCardBinder binder, Teaser teaser) {
        this.binder = binder;
        this.teaser = teaser;
    }

    @Override
    public void onClick(View v) {
        if (teaser != null) {
            binder.activity.showProgress(true);

            // Look up the catalog in the background
            new CatalogLoadTask(this).execute();
        }
    }
}
