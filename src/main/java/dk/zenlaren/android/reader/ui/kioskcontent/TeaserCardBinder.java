/*
 * Fills a TeaserTopImageViewHolder from one Teaser and wires its click. bind first sets texts,
 * colours, the image and the layout weight of the text block, then applies read dimming, and last
 * attaches a TeaserClickListener that holds this binder. That listener's CatalogLoadTask later
 * reads the activity and provisionalItem fields and calls createArticleIntent. HTML content is
 * parsed on a pool thread and applied on the main thread, and one lazily built grayscale filter is
 * shared by every image this binder dims.
 */
package dk.zenlaren.android.reader.ui.kioskcontent;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.AsyncTask;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velrotor.reader.Application;
import com.velrotor.reader.BaseActivity;
import com.velrotor.reader.DynamicArticleActivity;
import com.velrotor.reader.base.model.ProvisionalKt;
import com.velrotor.reader.base.model.Teaser;
import com.velrotor.reader.base.view.AspectImageView;
import com.velrotor.reader.view.TopCropImageView;
import com.velrotor.reader.view.images.GlideHelper;

import dk.zenlaren.android.reader.R;
import dk.zenlaren.android.reader.ui.JfmKioskActivity;

public class TeaserCardBinder {
    /**
     * Built on first use by getGrayFilter and reused by every later dimming call on this binder.
     */
    private ColorMatrixColorFilter grayFilter;

    final JfmKioskActivity activity;
    final ProvisionalKt.ProvisionalItem provisionalItem;
    
    /**
     * The activity must be a JfmKioskActivity; any other BaseActivity fails this cast.
     */
    public TeaserCardBinder(BaseActivity activity, ProvisionalKt.ProvisionalItem provisionalItem) {
        this.activity = (JfmKioskActivity) activity;
        this.provisionalItem = provisionalItem;
        int height = Application.getAppResources().getDimensionPixelSize(R.dimen.teaser_card_text_layout_height);
        // A dimension of 0 or less means no fixed height, so MATCH_PARENT is used instead.
        textLayoutHeight = height <= 0 ? LinearLayout.LayoutParams.MATCH_PARENT : height;
        showCategory = Application.getAppResources().getBoolean(R.bool.show_kiosk_teaser_category);
    }

    /**
     * Field initializers run before the constructor body, so this default is always overwritten by
     * the boolean resource read in the constructor.
     */
    private boolean showCategory = true;
    private final int textLayoutHeight;

    // Sets up the basic teaser content
    private void bindTeaserViews(final Teaser teaser, TeaserTopImageViewHolder holder) {
        // A null teaser leaves every view as it was, and applyReadDimming below also does nothing
        // for null.
        if (teaser != null) {

            if (holder.category != null) {
                holder.category.setVisibility(showCategory?View.VISIBLE:View.GONE);
                // Color.parseColor throws IllegalArgumentException if getIndicatorColor returns a
                // string it cannot parse. The separator below uses the same colour.
                int categoryColor = Color.parseColor(activity.getIndicatorColor());
                holder.category.setTextColor(categoryColor);
                if(!TextUtils.isEmpty(teaser.getCategory())) {
                    holder.category.setText(teaser.getCategory());
                } else {
                    // A null or empty category shows the generic article label instead.
                    holder.category.setText(Application.getAppResources().getString(R.string.article));
                }
            }
            if (holder.separator != null) {
                int separatorColor = Color.parseColor(activity.getIndicatorColor());
                holder.separator.setBackgroundColor(separatorColor);
            }

            // Set basic texts
            holder.headline.setText(teaser.getTitle());


            
            if (holder.pageNumber != null) {
                // The teaser's page is passed as the format argument of the R.string.page
                // resource.
                String pageText = Application.getAppResources().getString(R.string.page, teaser.getPage());
                holder.pageNumber.setText(pageText);
            }

            // Handle picture loading
            if (holder.image != null) {
                if(teaser.getImageUrl() != null && teaser.getImageUrl().length() > 0) {
                    holder.image.setVisibility(View.VISIBLE);
                    if(holder.textLayout != null) {
                        // With an image, the text block gets width 0 and weight 6, so it takes its
                        // share of the row by weight; textLayoutHeight sets its height in both
                        // branches.
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                0, textLayoutHeight, 6
                        );
                        holder.textLayout.setLayoutParams(params);
                    }
                    // A non-null getImageCrop() gives center crop. Otherwise only a TopCropImageView is
                    // switched to MATRIX, and other image views keep their scale type.
                    if (teaser.getImageCrop() != null) {
                        holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    } else {
                        if (holder.image instanceof TopCropImageView) {
                            holder.image.setScaleType(ImageView.ScaleType.MATRIX);
                        }
                    }
                    if (holder.image instanceof AspectImageView) {
                        ((AspectImageView) holder.image).setAspect(teaser.getImageWidth(), teaser.getImageHeight());
                    }
                    loadImage(teaser.getImageUrl(), holder.image);
                } else {
                    // Without an image URL, the image is hidden and the text block widens to
                    // weight 10.
                    holder.image.setVisibility(View.GONE);
                    if(holder.textLayout != null) {
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                0, textLayoutHeight, 10
                        );
                        holder.textLayout.setLayoutParams(params);
                    }
                }
            }

            if (holder.subtitle != null) {
                // The subtitle is hidden on every bind of these cards.
                holder.subtitle.setVisibility(View.GONE);
            }
            // Handle content text

            if (holder.contentText != null) {
                String content = teaser.getText();
                // The literal text "null" counts as missing content, just as null and empty do.
                if(content != null && content.length() > 0 && !content.equals("null")) {
                    holder.contentText.setVisibility(View.VISIBLE);
                    setHtmlText(holder.contentText, content);
                } else {
                    holder.contentText.setVisibility(View.GONE);
                }
            }
        }
        // This runs on every bind, so when dimming is enabled a recycled holder is reset to full
        // opacity for an unread teaser.
        applyReadDimming(teaser, holder);
    }

    // Bind click listener that opens the article
    private void bindClickListener(final Teaser teaser, TeaserTopImageViewHolder holder) {
        // A new listener is set on each bind, so a recycled holder opens the teaser it now shows.
        // teaserContainer must not be null.
        holder.teaserContainer.setOnClickListener(new TeaserClickListener(this, teaser));
    }

    public void applyReadDimming(Teaser teaser, TeaserTopImageViewHolder holder) {
        // Does nothing when the should_dim_read_articles flag is off. Read teasers drop to half
        // opacity, and unread ones go back to full.
        if(teaser != null && Application.getAppResources().getBoolean(R.bool.should_dim_read_articles)) {
            boolean read = teaser.isRead();
            if (holder.category != null) {
                holder.category.setAlpha(read?0.5f:1f);
            }
            if (holder.headline != null) {
                holder.headline.setAlpha(read?0.5f:1f);
            }
            if (holder.pageNumber != null) {
                holder.pageNumber.setAlpha(read?0.5f:1f);
            }
            if (holder.image != null) {
                // The image is greyed only when the teaser has an image URL; otherwise its colour
                // filter is left as it was.
                if(!(teaser.getImageUrl() == null || teaser.getImageUrl().length() <= 0)) {
                    this.setDimmed(holder.image, read);
                }
            }
            if (holder.contentText != null) {
                holder.contentText.setAlpha(read?0.5f:1f);
            }
        }
    }

    // Main bind method that combines all components
    public void bind(final Teaser teaser, TeaserTopImageViewHolder holder) {
        // Views are filled before the listener is attached, and bindTeaserViews already applies
        // dimming, so callers need only this one call.
        bindTeaserViews(teaser, holder);
        bindClickListener(teaser, holder);
    }

    private void setHtmlText(final TextView textView, final String html) {
        // Html.fromHtml runs on THREAD_POOL_EXECUTOR, and onPostExecute applies the result on the
        // main thread.
        new AsyncTask<Void, Void, Spanned>() {
            @Override
            protected Spanned doInBackground(Void... voids) {
                return Html.fromHtml(html);
            }

            @Override
            protected void onPostExecute(Spanned spanned) {
                // Text longer than 1200 characters is cut to its first 1199, so 1500 characters
                // become 1199. Text of exactly 1200 is kept whole.
                if(spanned.length() > 1200) {
                    spanned = (Spanned) spanned.subSequence(0, 1199);
                }
                // An empty result hides the view, even though bindTeaserViews made it visible
                // before parsing.
                if (spanned.length() > 0) {
                    textView.setVisibility(View.VISIBLE);
                    // Any exception from setText is swallowed, leaving whatever text the view held
                    // before.
                    try {
                        textView.setText(spanned);
                    }
                    catch (Exception exp){

                    }
                } else {
                    textView.setVisibility(View.GONE);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
    
    private void loadImage(String imageUrl, ImageView imageView) {
        if (imageView != null && imageUrl != null && imageUrl.length() > 0) {
            // Glide loads with the application context, shows missing_image_landscape until the
            // image arrives, cross-fades over 400 ms and logs failures through GlideHelper.
            com.bumptech.glide.Glide.with(Application.getAppContext())
                .load(imageUrl)
                .apply(new com.bumptech.glide.request.RequestOptions().placeholder(R.drawable.missing_image_landscape))
                .transition(new com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions().crossFade(400))
                .listener(GlideHelper.logFailures())
                .into(imageView);
        }
    }

    /**
     * Setting null clears a filter set earlier, so a recycled view that was dimmed shows full
     * colour again.
     */
    private void setDimmed(ImageView imageView, boolean dimmed) {
        if(dimmed) {
            imageView.setColorFilter(getGrayFilter());
        }
        else {
            imageView.setColorFilter(null);
        }
    }

    private ColorMatrixColorFilter getGrayFilter() {
        if (grayFilter == null) {
            ColorMatrix matrix = new ColorMatrix();
            matrix.setSaturation(0);  // 0 means grayscale
            grayFilter = new ColorMatrixColorFilter(matrix);
        }
        return grayFilter;
    }

    /**
     * Used by CatalogLoadTask once the teaser's catalog is ready. The extras name the customer,
     * folder, catalog and article, mark the open as coming from a teaser, and tag the source as
     * "Frontpage".
     */
    final Intent createArticleIntent(String customer,String folder, int catalogId, String articleRef) {
        Intent intent = new Intent(activity, DynamicArticleActivity.class);

        intent.putExtra("extra_customer", customer);
        intent.putExtra("extra_folder", folder);
        intent.putExtra("extra_catalog_id", catalogId);
        intent.putExtra("extra_type", 1);
        intent.putExtra("extra_article_ref", articleRef);
        intent.putExtra("extra_from_teaser_or_library", true);
        intent.putExtra("tagging_source", "Frontpage");
        // Add color information to the intent
        intent.putExtra("extra_custom_color", this.activity.getIndicatorColor());
        return intent;
    }
}
