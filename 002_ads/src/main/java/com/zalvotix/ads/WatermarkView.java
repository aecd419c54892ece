/*
 * A small badge pinned to the left of its parent that normally shows a narrow strip and slides
 * open to full width when tapped. BackgroundView paints the badge by cutting slices from one
 * bitmap, and it picks the slices by checking whether its current width equals the full width.
 * expand() widens the container and animates it into place. Only when that animation ends does it
 * set the shared expanded flag and schedule collapse() for 3000 ms later. While expanded is true,
 * a tap sends an ACTION_VIEW intent instead of expanding again.
 */
package com.zalvotix.ads;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

class WatermarkView extends RelativeLayout {
    /**
     * HIDDEN_WIDTH, FULL_WIDTH and FULL_HEIGHT go through DIP.toPX before they are used as view
     * sizes or offsets, while BACKGROUND_WIDTH is used unconverted as an x coordinate inside the
     * bitmap.
     */
    private static final int HIDDEN_WIDTH = 20;
    private static final int FULL_WIDTH = 80;
    private static final int FULL_HEIGHT = 16;
    private static final int BACKGROUND_WIDTH = 121;

    /**
     * Inner layout that holds the background and the caption; expand() and collapse() resize and
     * move only this view, never the outer one.
     */
    private RelativeLayout container;
    private TextView caption;
    /**
     * True only between the end of the expand animation and the end of the collapse animation; the
     * click listener reads it to choose between opening the link and expanding.
     */
    private boolean expanded;

    /**
     * Draws the badge from a bitmap decoded once in the constructor, in two modes chosen by its
     * own width: a single right-hand slice when narrow, or that slice plus tiles filling the left
     * side when at full width.
     */
    private static class BackgroundView extends View {
        private static final String base64 = "iVBORw0KGgoAAAANSUhEUgAAAHkAAAAgCAYAAAA2e9d2AAAAGXRFWHRTb2Z0d2FyZQBBZG9iZSBJbWFnZVJlYWR5ccllPAAAAyJpVFh0WE1MOmNvbS5hZG9iZS54bXAAAAAAADw/eHBhY2tldCBiZWdpbj0i77u/IiBpZD0iVzVNME1wQ2VoaUh6cmVTek5UY3prYzlkIj8+IDx4OnhtcG1ldGEgeG1sbnM6eD0iYWRvYmU6bnM6bWV0YS8iIHg6eG1wdGs9IkFkb2JlIFhNUCBDb3JlIDUuMC1jMDYwIDYxLjEzNDc3NywgMjAxMC8wMi8xMi0xNzozMjowMCAgICAgICAgIj4gPHJkZjpSREYgeG1sbnM6cmRmPSJodHRwOi8vd3d3LnczLm9yZy8xOTk5LzAyLzIyLXJkZi1zeW50YXgtbnMjIj4gPHJkZjpEZXNjcmlwdGlvbiByZGY6YWJvdXQ9IiIgeG1sbnM6eG1wPSJodHRwOi8vbnMuYWRvYmUuY29tL3hhcC8xLjAvIiB4bWxuczp4bXBNTT0iaHR0cDovL25zLmFkb2JlLmNvbS94YXAvMS4wL21tLyIgeG1sbnM6c3RSZWY9Imh0dHA6Ly9ucy5hZG9iZS5jb20veGFwLzEuMC9zVHlwZS9SZXNvdXJjZVJlZiMiIHhtcDpDcmVhdG9yVG9vbD0iQWRvYmUgUGhvdG9zaG9wIENTNSBNYWNpbnRvc2giIHhtcE1NOkluc3RhbmNlSUQ9InhtcC5paWQ6M0ZCQjRGNjkxNjVDMTFFNDlEMkJGRjZFOTIxMzI2NkEiIHhtcE1NOkRvY3VtZW50SUQ9InhtcC5kaWQ6M0ZCQjRGNkExNjVDMTFFNDlEMkJGRjZFOTIxMzI2NkEiPiA8eG1wTU06RGVyaXZlZEZyb20gc3RSZWY6aW5zdGFuY2VJRD0ieG1wLmlpZDozRkJCNEY2NzE2NUMxMUU0OUQyQkZGNkU5MjEzMjY2QSIgc3RSZWY6ZG9jdW1lbnRJRD0ieG1wLmRpZDozRkJCNEY2ODE2NUMxMUU0OUQyQkZGNkU5MjEzMjY2QSIvPiA8L3JkZjpEZXNjcmlwdGlvbj4gPC9yZGY6UkRGPiA8L3g6eG1wbWV0YT4gPD94cGFja2V0IGVuZD0iciI/PtI3mgUAAAf4SURBVHja7FttbBxXFT3vzdfO7np348R2nJCvpsYmDiEJUlEqVaRIUVAQpHykCEIrUUGFVEQFUlREkegf+gMJClL/VYKKChBY4qMRUqtUwlWFVEGbqmnStGlJmqRxkiaWnbW9O7Mz7z3unfGmdou9/rXDj3nSeMYzs7PSnHfOPfe+u2L0c09cAyCQj66PoiPxxlQUDa9ynF8c+ZQ7dGufGwSxkfJ9OIwxkIKGFObY+JnmfT95Vd22o3RxJtAX6PyrBua51//+7Rfa9x869CdrbOxutfB7xPaDT5oc4+4OeuHwbIGppsK5KzG+d6AfP3xgD2pVH2EYYxHIvGmDQsHBidcncOBH/8RIr4/pgMCHhoqDgKbA84D+5amnv/UMf2bv3kfs8fFH4vYzbCWMTh+Vj24NwgwFAvJciwjXirG65sBxLKEU8dKk1xdNCpNuRd81Q70WlG7pWCthCVjC8QrCcvarqLF/211PPu6r1Q+NH/18YyHQNmmDzF9790abozEdfcS38a6vMTkTQ2tBQNu0ByxLLqKdppO2bSNsKfGvaYXbVjnSSANNVCaOaqOIzLZrSbvw3bnW1PCth359eHzsvmttoBnk/M13Wap5NOlgsOJg0ggcPXkD37xaR39fFVFsQPKLtmIrlmrPpXMSp/8zCX0pQkjMNzwR6DZ6THJAGkDkbki7WN2nw/rvdtzz2y+OP3XvHANt8835yEayI2Lz6CoXL73TxJ+PvYXNG9egVilBqTiRZx4FwocBPvnmJfzqb2eBzQXMKELXEh8MsjYrfSuaVbZf2xe26o/SuQeZyWLoa3/IA3JGg0IwyGDDJuaeuhzi0a9sxj13fRzrBqpoR9EWxezX3pjAT39zHH85PYNdAx5mIr2EVU4YrYS0LJ4l9PjPvv37rz4rth7+Yw5yhvGZQnACNPEVp98NsG9bD+6+Yz3WD/QgihROkkQ/fOwSoa2xc42HGwQwkfgm0//ncwUi6ZYdHc4++/bQ6QPilnvHcpCzBpoDKx30FSy8ONUCXm4AF9hO08WP2RgeKaJkS1wnoB2xolxIC2FJY5Qiqf90brz+D4wYs7lMefOL05TxhMAXvtSPW4i1TUqx/n2piePvRdhQMUnxJNDM+s5zh7y3ll6PZVpz+1KQ81pIZuaLQa4RwK9NRbhj0MeRg1sxurUXHlE2bEW4en0W/3j5Ch5+fhL9nkjubZmOMycVCDJtSspP5u46Qwbb8ww+MR1h/6YSfn7/LowO9SEMQzJcEeJIolq2sa6vgNVVB985ehUlYnPEnxWdnm8SYSd8t9g6l+tM4jAXlytc2ow58RE48uURAnhtAnAQxIhjRTkzbQS2S8Du3d2H70808dhLsxiqWWjOy/Zy/ktTIDBSrM1jckYsZgNVp4OL9RiHt9ewc2QgucbAcsWLK2CSiyLkyIIwhu9Z2DNSwWMnmii7Nupkwlx0MGFJRcXKiyFZxeKiBZwJ6UAJDA+WUC6mkDGoWi1Kh256pt4eFyM1JwVPJgKw7ExKsKXUOWdyFiAzblbqgUFAyKSqJZamvUmBtilBrriSU+a0rNnpi2Qq6DnIGcm14ddu0ZFrYYIkmyXZdbwP66/4YAJMH6QJopSmnegMMk0kW+dy3XXTlSwd8mvn5YWKg6fON/DAtVlsK3sfZqdZ4Jd5R3gFJOeCJNssVxjhLgFmu86ZnJlcY57J232Jk1dDPHf8Cj66oUb5sYW5RrR4VpCUa52CLAiv6+TIeYFCr0CuzU25zosh3ZXqxBSlTJ6ll19Y4+HBF97D9s1VfGb3WnLXglIok5ouuq7imFQ3TlWA8NKyfW2ZL8G88UpAzuU6Eya3Y/Ik7TZSenRGxfj6X8/jad/G7qEqgRxT3OVVqBbCVogCr2IQsgyyZZnOpsssMl45jbNgc5IGEVgusfYyUXu47ODNOYVvjJ3DEwc34RNbSmg2GmjQ1nbX7dxXr4iXIpVroZFXvLIwXgmTRSLXJjHLAhN0clfVxSvXY/z4mQt4/OAAar65uaQoFgDHcr2Sb0qNl8zlOqtiiLFSJmsrle8+Av2VpsGBjS7u30ExeW4SgazA9wtoBmHSmssYm3nHvGIm0xTK3XUWxqst18TIkF7/IB2fDQzu7LXwgz0FbOoFZshh1+t19PSU4XkeN/YkrGZ3nShAR4w5xVpYDMnDcveZPB+T+2wCmJx0kVKph24vY2S9QwC34LpksAib2dk5YrNBpewSTjEvHdLEoFjeIUdO7LfM3XW2bBYpmznf5SWln+0qYecWbvmJ4Tjclqug5kueAcm171FstR3EIkrMmkInbooFFa9crrtuvJLaNTNZGbwTGYyucnA7pU1F30WdLhYI0IhSKhnLpKGPfysRR9wnb6NgW1hDHz3PrbpYhs3EZO7yZI3PY3JWTE7yZEIr1Liz38O61UViL0imKd5qRcpM5kvI+a5NAVsoxEonZU2Wah2b9+P7ErOJsRXcmG9YF/LRdZCVbFPaYIDibU/RE7bUcBX/YiLttZaSmwfSIohD/wtLmRvsl+fj+bIgM4VFQmJtG79k5c6r+5Id8R9eQiaGTsGH53u8uATX85N7uJQZK5VUvrhLhJksZ0K8ZYcYJVOmY520cpmlyy3cLwA06hXbROGpHOPusphJPE3bBnrvF4XGscsxzl4uy6HBkgz5dzJGc48XKS2DrIxSSgRambPXAo1GYAJ+gsLSq1DJSZKJWNhCWlP/FWAA83NlDmmKmFMAAAAASUVORK5CYII=";

        /**
         * src and dst are created once and then overwritten on every draw, so onDraw allocates
         * nothing per frame.
         */
        private Bitmap backgroundImage;
        private Rect src;
        private RectF dst;

        public BackgroundView(Context context) {
            super(context);

            backgroundImage = Drawables.fromBase64(base64);
            src = new Rect();
            dst = new RectF();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            // The view fills the container, so this is true once expand() has set the container
            // width, which happens even before the expanded flag is set.
            boolean expanded = getWidth() == DIP.toPX(FULL_WIDTH);

            // Width of the right-hand part: 30 when expanded, HIDDEN_WIDTH (20) when narrow, both
            // through DIP.toPX.
            int width = DIP.toPX(expanded ? 30 : HIDDEN_WIDTH);

            // Drawing background image
            src.left = BACKGROUND_WIDTH - (expanded ? FULL_WIDTH - 20 : 40);
            src.top = 0;
            // The source slice is in bitmap pixels: 121 - 60 gives x 61..121 when expanded, and
            // 121 - 40 gives x 81..121 when narrow, always rows 0..32, so the slice is scaled into
            // the DIP-sized destination.
            src.right = BACKGROUND_WIDTH;
            src.bottom = 32;

            // The destination is the rightmost width pixels at full view height; its top and
            // bottom stay set for the tile draws below.
            dst.left = getWidth() - width;
            dst.top = 0;
            dst.right = getWidth();
            dst.bottom = getHeight();

            canvas.drawBitmap(backgroundImage, src, dst, null);

            // When expanded, tile the rest of the background from the left part of the image
            if (expanded) {
                final int tileWidth = 90;
                // The tile is 90 bitmap pixels wide but is drawn DIP.toPX(45) wide, the same
                // halving used for the right slice, where 60 source pixels map to 30.
                final int dstTileWidth = DIP.toPX(tileWidth / 2);

                int notFilledTiles = (getWidth() - width) / dstTileWidth;
                // Example, if toPX returned its argument: width 80, right part 30, tile 45. That
                // gives notFilledTiles = 50 / 45 = 1 and extraTileWidth = 80 - (45 + 30) = 5. The
                // extra tile then spans 45..50 with the matching part of the tile image.
                int extraTileWidth = getWidth() - (notFilledTiles * dstTileWidth + width);

                // Only the x range is reset; the source rows 0..32 and the destination top and
                // bottom carry over from the right-slice draw above.
                src.left = 0;
                src.right = tileWidth;

                for (int i = 0; i < notFilledTiles; i++) {
                    dst.left = i * dstTileWidth;
                    dst.right = i * dstTileWidth + dstTileWidth;

                    canvas.drawBitmap(backgroundImage, src, dst, null);
                }

                if (extraTileWidth > 0) {
                    dst.left = notFilledTiles * dstTileWidth;
                    dst.right = dst.left + extraTileWidth;
                    // Takes the same share of the tile image as of the tile: with extraTileWidth 5
                    // and dstTileWidth 45, 90 * 5 / 45 = 10, so bitmap x 0..10 is drawn, and
                    // integer division truncates any remainder.
                    src.right = tileWidth * extraTileWidth / dstTileWidth;

                    canvas.drawBitmap(backgroundImage, src, dst, null);
                }
            }
        }
    }

    public WatermarkView(Context context) {
        this(context, null);
    }

    public WatermarkView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Container view
        container = new RelativeLayout(context);
        // The container starts narrow and aligned to the left edge; expand() later changes its
        // width and left margin.
        LayoutParams params = new LayoutParams(DIP.toPX(HIDDEN_WIDTH), DIP.toPX(FULL_HEIGHT));
        params.addRule(ALIGN_PARENT_LEFT);
        addView(container, params);

        // Creating background view
        BackgroundView bgView = new BackgroundView(context);
        // Added before the caption, so the caption is drawn over the background.
        container.addView(bgView, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);

        // Creating caption
        caption = new TextView(context);
        caption.setText("by Sample Ads");
        // The right padding equals HIDDEN_WIDTH, which keeps the text clear of the rightmost strip
        // where the right-hand slice is drawn.
        caption.setPadding(DIP.toPX(2), 0, DIP.toPX(HIDDEN_WIDTH), 0);
        caption.setGravity(Gravity.CENTER_VERTICAL);
        caption.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 7);
        caption.setTypeface(null, Typeface.BOLD);
        caption.setTextColor(0xFFFFFFFF);

        params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        container.addView(caption, params);

        // Setting view size
        setMinimumWidth(DIP.toPX(FULL_WIDTH));
        setMinimumHeight(DIP.toPX(FULL_HEIGHT));

        // Setting click listener
        setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                // The flag is false during both animations, so a tap at that time calls expand()
                // rather than opening the link.
                if (expanded) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.ads.example/"));
                    getContext().startActivity(browserIntent);
                } else {
                    expand();
                }
            }
        });
    }

    private void expand() {
        // With a 1:1 DIP.toPX, the container becomes 80 wide with left margin -60, spanning
        // -60..20, so its right edge stays where the narrow strip ended, and the outer view clips
        // the part left of 0.
        final LayoutParams params = (LayoutParams) container.getLayoutParams();
        params.width = DIP.toPX(FULL_WIDTH);
        params.leftMargin = -DIP.toPX(FULL_WIDTH - HIDDEN_WIDTH);
        container.requestLayout();

        // Moves the container 60 right, from -60..20 to 0..80 on screen; setFillBefore applies the
        // start position before the first frame.
        TranslateAnimation animation = new TranslateAnimation(0, DIP.toPX(FULL_WIDTH - HIDDEN_WIDTH), 0, 0);
        animation.setDuration(300);
        animation.setFillEnabled(true);
        animation.setFillBefore(true);
        animation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                expanded = true;

                LayoutParams params = (LayoutParams) container.getLayoutParams();
                // The animation does not fill after, so its offset is dropped when it ends;
                // setting the margin to 0 puts the layout at the same 0..80 where the animation
                // stopped.
                params.leftMargin = 0;
                container.requestLayout();

                // Posting to the main looper runs collapse() on the UI thread three seconds after
                // the badge is fully open.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    public void run() {
                        collapse();
                    }
                }, 3000);
            }
        });

        container.startAnimation(animation);
    }

    private void collapse() {
        // The reverse move: the 80-wide container slides 60 left to -60..20, so only its rightmost
        // 20 stay inside the outer view.
        final TranslateAnimation animation = new TranslateAnimation(0, -DIP.toPX(FULL_WIDTH - HIDDEN_WIDTH), 0, 0);
        animation.setDuration(300);
        animation.setFillEnabled(true);
        animation.setFillBefore(true);
        animation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                LayoutParams params = (LayoutParams) container.getLayoutParams();
                // At the end, the width goes back to HIDDEN_WIDTH with margin 0, spanning 0..20
                // and matching the right edge where the slide ended; BackgroundView then redraws
                // in narrow mode.
                params.width = DIP.toPX(HIDDEN_WIDTH);
                params.leftMargin = 0;

                container.requestLayout();

                // Cleared only after the layout is restored, so the next tap starts a new
                // expand().
                expanded = false;
            }
        });

        container.startAnimation(animation);
    }
}
