/*
 * A Button whose padding is set to zero when it is made; nothing else changes.
 */
package com.zalvotix.ads;

import android.content.Context;
import android.widget.Button;

/**
 * The SDK's plain button, for the sound and close buttons on banners.
 */
class ButtonPlus extends Button {
    ButtonPlus(Context context) {
        super(context);
        setPadding(0, 0, 0, 0);
    }
}
