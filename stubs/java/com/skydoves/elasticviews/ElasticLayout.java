/*
 * Stand-in, not the library: the elasticviews library is not served by the registries here, so
 * this is a plain horizontal, clickable layout with no press animation, only what the app's
 * layouts use.
 */
package com.skydoves.elasticviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class ElasticLayout extends LinearLayout {
    public ElasticLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }
}
