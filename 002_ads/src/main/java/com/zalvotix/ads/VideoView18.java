/*
 * A VideoView subclass that adds nothing beyond taking a context.
 */
package com.zalvotix.ads;

import android.content.Context;
import android.widget.VideoView;

/**
 * The video view that the video banner plays in.
 */
class VideoView18 extends VideoView {
    VideoView18(Context context) {
        super(context);
    }
}
