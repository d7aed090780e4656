/*
 * Holds the views of one section card, looked up once when the holder is made, so
 * SectionCardBinder can reach them through package-private fields.
 */
package dk.zenlaren.android.reader.ui.kioskcontent;

import android.view.View;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.velrotor.reader.ui.kioskcontent.ViewHolder;

import dk.zenlaren.android.reader.R;

public class SectionCardViewHolder extends ViewHolder {

    final CardView card;
    final TextView title;
    final TextView openAll;
    final RecyclerView recyclerView;

    public SectionCardViewHolder(View v) {
        super(v);
        // Each id must be present in the inflated layout, or its field is null.
        card = v.findViewById(R.id.kiosk_section_teaser_card);
        title = v.findViewById(R.id.kiosk_section_teaser_card_title);
        openAll = v.findViewById(R.id.kiosk_section_teaser_card_open_all);
        recyclerView = v.findViewById(R.id.section_teaser_recycler_view);
    }


}
