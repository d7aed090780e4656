/*
 * Holds the views of one top-image teaser card, found once when the holder is made so
 * TeaserCardBinder can fill them in.
 */
package dk.zenlaren.android.reader.ui.kioskcontent;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velrotor.reader.ui.kioskcontent.TeaserCardViewHolder;

import dk.zenlaren.android.reader.R;

public class TeaserTopImageViewHolder extends TeaserCardViewHolder {

    /**
     * Public fields let binders outside this class set the image, texts and separator directly.
     */
    public ImageView image;
    public LinearLayout textLayout;
    public TextView headline;
    public TextView subtitle;
    public TextView contentText;
    public TextView pageNumber;
    public TextView category;
    public View separator;
    public ViewGroup teaserContainer;

    public TeaserTopImageViewHolder(View v) {
        super(v);
        // The other views are looked up inside the article_teaser container, so they must be its
        // descendants; a missing id leaves that field null.
        teaserContainer = v.findViewById(R.id.article_teaser);
        image = teaserContainer.findViewById(R.id.article_image);
        textLayout = teaserContainer.findViewById(R.id.article_card_text_layout);
        headline = teaserContainer.findViewById(R.id.article_headline);
        subtitle = teaserContainer.findViewById(R.id.article_subtitle_text);
        contentText = teaserContainer.findViewById(R.id.article_content_text);
        pageNumber = teaserContainer.findViewById(R.id.article_page_number);
        category = teaserContainer.findViewById(R.id.article_category);
        separator = teaserContainer.findViewById(R.id.teaser_separator);
    }

}
