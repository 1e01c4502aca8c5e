/*
 * Tints a spinner's background either with the app's primary color or with red, using SRC_IN so
 * the tint replaces the drawable's colors while keeping its shape.
 */
package com.caldatra.eprodigyfunding.others.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.widget.Spinner;

import androidx.core.content.ContextCompat;

import com.caldatra.eprodigyfunding.R;

public class ColorUtil {
    public static void setSpinnerPrimaryColor(Context context, Spinner spinner) {
        // mutate() gives this spinner its own drawable state, so the filter does not spread to
        // other views that share the same background.
        spinner.getBackground().mutate().setColorFilter(
                ContextCompat.getColor(context, R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
    }

    public static void setSpinnerRedColor(Spinner spinner) {
        spinner.getBackground().mutate().setColorFilter(Color.RED, PorterDuff.Mode.SRC_IN);
    }
}
