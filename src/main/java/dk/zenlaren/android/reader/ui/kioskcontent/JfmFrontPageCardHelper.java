/*
 * Adds a phone-only date change to front page card binding. The superclass binds the card first
 * and the date text is replaced only afterwards, so the replacement wins whenever the holder has a
 * date view.
 */
package dk.zenlaren.android.reader.ui.kioskcontent;

import com.velrotor.reader.BaseActivity;
import com.velrotor.reader.base.model.ProvisionalKt;
import com.velrotor.reader.base.utils.DateHelper;
import com.velrotor.reader.base.utils.StringHelper;
import com.velrotor.reader.ui.kioskcontent.FrontPageCardHelper;
import com.velrotor.reader.ui.kioskcontent.FrontPageCardViewHolder;

import dk.zenlaren.android.reader.JfmApplication;

/**
 * Front page card helper that, on phones, replaces the text of the date field with the publication date.
 */
public class JfmFrontPageCardHelper extends FrontPageCardHelper {

    private ProvisionalKt.ProvisionalItem provisionalItem;
    private BaseActivity activity;

    public JfmFrontPageCardHelper(BaseActivity activity, ProvisionalKt.ProvisionalItem provisionalItem) {
        super(activity, provisionalItem);
        this.activity = activity;
        this.provisionalItem = provisionalItem;
    }

    @Override
    public void bind(FrontPageCardViewHolder viewHolder, boolean hitMax) {
        super.bind(viewHolder, hitMax);
        if(viewHolder.date != null && JfmApplication.isPhone()) {
            // The publication date is formatted with the pattern "EEE d. MMM" and then passed
            // through StringHelper.capitalize. Tablets, and holders without a date view, keep the
            // superclass text.
            String dateSt = DateHelper.format(provisionalItem.getPublicationDate(),"EEE d. MMM");
            dateSt = StringHelper.capitalize(dateSt);
            viewHolder.date.setText(dateSt);
        }
    }
}
