/*
 * Clips ImageView's normal drawing to a bubble outline: a rounded rectangle inset by the arrow
 * width on one side, joined to a triangle pointing out of that side. onDraw rebuilds the path from
 * the current size and arrowLocation on every draw, clips to it, lets ImageView draw, and lays a
 * half-transparent black cover over the clipped area while showCover is set.
 */
package com.solnovio.financing.view.extra;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.solnovio.financing.utils.ViewUtils;

/**
 * Chat image drawn inside a rounded bubble with a small arrow on the sender's side, with an
 * optional dark cover while the image loads or uploads.
 */
public class BubbleImageView extends ImageView {

    /** Arrow on the left edge (received messages). */
    public static final int ARROW_LEFT = 0;
    /** Arrow on the right edge (sent messages). */
    public static final int ARROW_RIGHT = 1;

    /**
     * Any value other than ARROW_LEFT puts the arrow on the right.
     */
    private int arrowLocation = ARROW_LEFT;
    private boolean showCover = false;
    private final Path bubblePath = new Path();
    private final RectF rect = new RectF();

    public BubbleImageView(Context context) {
        super(context);
    }

    public BubbleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BubbleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setArrowLocation(int arrowLocation) {
        this.arrowLocation = arrowLocation;
        invalidate();
    }

    public void showCover(boolean showCover) {
        this.showCover = showCover;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        int arrowWidth = ViewUtils.dp2px(6);
        int arrowTop = ViewUtils.dp2px(12);
        int radius = ViewUtils.dp2px(6);
        boolean left = arrowLocation == ARROW_LEFT;
        // Example: at width 100 px with arrowWidth 12 px, a left bubble spans x 12 to 100, and the
        // arrow tip touches x 0.
        rect.set(left ? arrowWidth : 0, 0, left ? w : w - arrowWidth, h);
        bubblePath.reset();
        bubblePath.addRoundRect(rect, radius, radius, Path.Direction.CW);
        float edge = left ? rect.left : rect.right;
        // The triangle's base runs down the bubble edge from arrowTop to arrowTop + 2 *
        // arrowWidth, with its tip halfway between.
        bubblePath.moveTo(edge, arrowTop);
        bubblePath.lineTo(left ? 0 : w, arrowTop + arrowWidth);
        bubblePath.lineTo(edge, arrowTop + arrowWidth * 2);
        bubblePath.close();

        // Restoring to this count undoes the clip, so later drawing is not confined to the bubble.
        int saveCount = canvas.save();
        canvas.clipPath(bubblePath);
        super.onDraw(canvas);
        if (showCover) {
            // Filling the clipped canvas darkens only the bubble, not the area around the arrow.
            canvas.drawColor(0x80000000);
        }
        canvas.restoreToCount(saveCount);
    }
}
