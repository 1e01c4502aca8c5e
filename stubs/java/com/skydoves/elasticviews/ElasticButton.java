/*
 * Stand-in, not the library: the elasticviews library is not served by the registries here, so
 * this is a plain button with no press animation, only what the app's layouts use.
 */
package com.skydoves.elasticviews;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

public class ElasticButton extends AppCompatButton {
    public ElasticButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
