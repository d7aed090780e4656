/*
 * A drawer item that takes a title and url from its XML attributes. A tap goes through the click
 * listener set by the parent to this openItem, which starts WebActivity with the url.
 */
package com.velrotor.reader.layout;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.velrotor.reader.ui.WebActivity;

import dk.zenlaren.android.reader.R;

/**
 * A drawer item that opens its url in {@link WebActivity}.
 */
public class NavDrawerItemWebLink extends NavDrawerItemLayout {

    protected String url;

    public NavDrawerItemWebLink(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NavDrawerArguments, 0, 0);
        setTitle(a.getString(R.styleable.NavDrawerArguments_itemTitle));
        setUrl(a.getString(R.styleable.NavDrawerArguments_url));
        a.recycle();
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public void openItem() {
        // The url is null when the attribute is absent and setUrl was never called, and
        // WebActivity.start then receives null.
        WebActivity.start(context, url);
    }
}
