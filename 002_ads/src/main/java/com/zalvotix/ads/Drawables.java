/*
 * Each constant holds base64 PNG text and a size in dp. getDrawable decodes that text into a new
 * Bitmap on every call and wraps it with the context's resources. The size getters convert dp to
 * px through DIP, so the same constant yields different pixel sizes on different screens.
 */
package com.zalvotix.ads;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Base64;

/**
 * The SDK's built-in pictures, kept as base64 PNG text. Sizes are in dp; the getters give px.
 * The sound buttons are plain placeholders: a green disc for sound on, a red one for sound off.
 */
enum Drawables {
    SOUND_ON_BUTTON("iVBORw0KGgoAAAANSUhEUgAAACgAAAAoCAYAAACM/rhtAAAAfUlEQVR42u3YsRGAMBADQSoioD9qP0oAjPx+DQouZTYzr20/j61zio9w0xIgg00HIkoOZFISIJP7BKSoISDFvQKyqEdAFucNpEmeQJoVoBRI0wIMMMAAq4B5SX4BzP+gApibRAFsf3ZaHO4W04fFeGQxv1kMmDYTsM2IXtYFddvFZAL5SSkAAAAASUVORK5CYII=", 40, 40),
    SOUND_OFF_BUTTON("iVBORw0KGgoAAAANSUhEUgAAACgAAAAoCAYAAACM/rhtAAAAfUlEQVR42u3YsRGAMBADQQpx/y1Q3lECYOT3a1BwKbOZeR3nGEfnFB/hpi1AJlsORJQcyKIkQBb3CUhRU0CKewVkU4+AbM4bSJM8gTQrQCmQpgUYYIABVgHzkvwCmP9BBTA3iQLY/uy0ONwtpg+L8chifrMYMG0mYJsRvawL7QA184TuizcAAAAASUVORK5CYII=", 40, 40);

    private final String base64;
    private final int width;
    private final int height;

    private Drawables(String base64, int width, int height) {
        this.base64 = base64;
        this.width = width;
        this.height = height;
    }

    /**
     * Nothing is cached: each call decodes again and returns a separate drawable.
     */
    Drawable getDrawable() {
        return new BitmapDrawable(AdManager.getInstance().getContext().getResources(), fromBase64(base64));
    }

    int getWidth() {
        // At density 2 the 40 dp size gives 80 px.
        return DIP.toPX(width);
    }

    int getHeight() {
        return DIP.toPX(height);
    }

    static Bitmap fromBase64(String base64) {
        // Base64.decode throws IllegalArgumentException on bad text, and decodeByteArray returns
        // null for bytes that are not an image.
        byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }
}
