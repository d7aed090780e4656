package com.velrotor.reader.layout;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import dk.zenlaren.android.reader.R;

/**
 * An item of the navigation drawer, inflated from the drawer's XML: shows its title and opens its
 * item when tapped.
 */
public abstract class NavDrawerItemLayout extends LinearLayout {

    protected final Context context;
    protected final TextView titleView;
    /** The screen name reported to tracking, or null. */
    protected String trackingName;

    public NavDrawerItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.nav_drawer_item, this, true);
        titleView = findViewById(R.id.nav_drawer_item_title);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NavDrawerArguments, 0, 0);
        trackingName = a.getString(R.styleable.NavDrawerArguments_trackingName);
        titleView.setText(a.getString(R.styleable.NavDrawerArguments_itemTitle));
        a.recycle();
        setOnClickListener(v -> openItem());
    }

    /** Opens what the item stands for. */
    public abstract void openItem();
}
