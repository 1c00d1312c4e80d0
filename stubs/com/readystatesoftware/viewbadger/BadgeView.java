/*
 * Stand-in for com.readystatesoftware.viewbadger.BadgeView, written from this app's calls: a
 * TextView built from layouts, on which the app sets the count and the visibility.
 */
package com.readystatesoftware.viewbadger;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class BadgeView extends TextView {

    public BadgeView(Context context) {
        super(context);
    }

    public BadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
