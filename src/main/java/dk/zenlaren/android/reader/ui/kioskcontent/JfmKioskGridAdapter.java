/*
 * Binds kiosk grid cells, passing every view type but the front-page card to KioskGridAdapter and
 * binding that card here with the Jfm front-page and sections helpers.
 */
package dk.zenlaren.android.reader.ui.kioskcontent;

import com.velrotor.reader.BaseActivity;
import com.velrotor.reader.base.model.ProvisionalKt;
import com.velrotor.reader.ui.kioskcontent.FrontPageCardViewHolder;
import com.velrotor.reader.ui.kioskcontent.KioskGridAdapter;
import com.velrotor.reader.ui.kioskcontent.ViewHolder;

import java.util.ArrayList;

public class JfmKioskGridAdapter extends KioskGridAdapter {

    public JfmKioskGridAdapter(BaseActivity activity, ArrayList<ProvisionalKt.ProvisionalItem> kioskList,
                            ProvisionalKt.ProvisionalItem lastPointItem, boolean withoutCurrent, boolean monthHeaders) {
        super(activity, kioskList, lastPointItem, withoutCurrent, monthHeaders);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        // view type 4 is the front page card
        if (viewType != 4) {
            super.onBindViewHolder(holder, position);
        } else {
            // The adapter position is turned into an index into items by getItemIndex; using the
            // raw position would pick the wrong item whenever the two differ.
            position = getItemIndex(position);
            ProvisionalKt.ProvisionalItem frontPageItem = items.get(position);
            // Fresh helpers are built on each bind so they work on this position's item, and both
            // bind into the same FrontPageCardViewHolder.
            JfmFrontPageCardHelper frontPageCardHelper = new JfmFrontPageCardHelper(activity, frontPageItem);
            FrontPageCardViewHolder fpViewHolder = (FrontPageCardViewHolder) holder;
            frontPageCardHelper.bind(fpViewHolder, false);

            JfmSectionsCardHelper sectionsCardHelper = new JfmSectionsCardHelper(activity, frontPageItem);
            sectionsCardHelper.bind(fpViewHolder);
        }
    }
}
