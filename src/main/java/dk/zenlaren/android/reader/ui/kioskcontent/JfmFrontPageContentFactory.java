/*
 * Customises the kiosk's front-page and appendix cards for a JfmKioskActivity host. The
 * constructor swaps in the Jfm card helpers. The front-page bind lays a colour gradient over the
 * card, and the appendix bind sets an optional title before JfmAppendixCardHelper does the rest.
 */
package dk.zenlaren.android.reader.ui.kioskcontent;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;

import com.velrotor.reader.BaseActivity;
import com.velrotor.reader.base.model.ProvisionalKt;
import com.velrotor.reader.base.model.Teaser;
import com.velrotor.reader.ui.kioskcontent.AppendixCardViewHolder;
import com.velrotor.reader.ui.kioskcontent.FrontPageCardViewHolder;
import com.velrotor.reader.ui.kioskcontent.JfmAppendixCardHelper;
import com.velrotor.reader.ui.kioskcontent.KioskContentFactory;

import dk.zenlaren.android.reader.ui.JfmKioskActivity;

import java.util.List;

public class JfmFrontPageContentFactory extends KioskContentFactory {

    private JfmKioskActivity kioskActivity = null;

    public JfmFrontPageContentFactory(BaseActivity activity, ProvisionalKt.ProvisionalItem item, List<Teaser> teasers) {
        super(activity, item, teasers);
        // The activity must be a JfmKioskActivity, or this cast throws ClassCastException; the
        // cast reference supplies the indicator colour and the appendix helper.
        kioskActivity = (JfmKioskActivity) activity;
        // These replace the helpers set up by the superclass constructor, so later binds use the
        // Jfm variants.
        this.frontPageCardHelper = new JfmFrontPageCardHelper(activity, item);
        this.sectionsCardHelper = new JfmSectionsCardHelper(activity, item);
    }

    @Override
    public void bindFrontPageCard(FrontPageCardViewHolder holder) {
        super.bindFrontPageCard(holder);
        String indicatorColor = kioskActivity.getIndicatorColor();

        // Null, empty and the literal "false" fall back to the default colour; any other value
        // must be a string Color.parseColor accepts.
        if(indicatorColor == null || indicatorColor.equals("") || indicatorColor.equals("false")){
            indicatorColor = "#7CBCD5";
        }
        int[] gradientColors = {Color.parseColor(indicatorColor), Color.parseColor("#ffffff")};
        GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, gradientColors);
        gradient.setCornerRadius(0f);
        // The gradient runs from the indicator colour at the top to white at the bottom, and alpha
        // 155 of 255 leaves it partly see-through over the card.
        gradient.setAlpha(155);
        holder.gradientOverlay.setBackground(gradient);
    }

    @Override
    public void bindAppendixCard(AppendixCardViewHolder holder, List<ProvisionalKt.ProvisionalItem> appendixes, String text) {
        // Text must not be null; an empty string keeps the title the holder already shows.
        if (!text.equals("")){
            holder.getTitleView().setText(text);
        }
        new JfmAppendixCardHelper(kioskActivity, appendixes).bind(holder);
    }
}
