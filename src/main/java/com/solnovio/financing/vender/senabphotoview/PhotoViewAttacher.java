/*
 * Turns touch gestures on an ImageView into its image matrix. Three matrices work together:
 * baseMatrix fits the drawable centred in the view, zoomMatrix holds the user's scale and pan, and
 * drawMatrix is their product, handed to the view. Pinch and double tap scale zoomMatrix through
 * zoomBy, and a scroll translates it. Each of these changes ends in apply, which keeps the image
 * on screen before pushing the matrix. update resets both matrices to the fitted 1x state.
 */
package com.solnovio.financing.vender.senabphotoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * Makes an ImageView zoomable: the image starts fitted to the view, pinch or double tap zooms
 * (1x to 3x), a drag pans the zoomed image, and a single tap goes to the OnViewTapListener.
 */
public class PhotoViewAttacher implements View.OnTouchListener {

    public interface OnViewTapListener {
        void onViewTap(View view, float x, float y);
    }

    /**
     * Upper limit for the zoomMatrix scale; the lower limit is 1, the fitted size.
     */
    private static final float MAX_SCALE = 3f;

    private final ImageView imageView;
    private final Matrix baseMatrix = new Matrix();
    private final Matrix zoomMatrix = new Matrix();
    /**
     * Rebuilt in apply as baseMatrix followed by zoomMatrix.
     */
    private final Matrix drawMatrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    private OnViewTapListener onViewTapListener;

    public PhotoViewAttacher(ImageView view) {
        imageView = view;
        // The view ignores setImageMatrix unless its scale type is MATRIX.
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        // Replaces any touch listener already set on the view.
        imageView.setOnTouchListener(this);
        scaleDetector = new ScaleGestureDetector(view.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // getScaleFactor is the change since the previous onScale call, so the zoom is
                // built up step by step.
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(view.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (onViewTapListener != null) {
                    onViewTapListener.onViewTap(imageView, e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Zoomed in goes back to fit, otherwise zooms to 2x around the tap.
                zoomBy(getScale() > 1.01f ? 1f / getScale() : 2f, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // dx and dy are the finger's travel since the last scroll event, positive when it
                // moves left or up, hence the negation; apply then takes back any move past the
                // edges.
                zoomMatrix.postTranslate(-dx, -dy);
                apply();
                return true;
            }
        });
    }

    public void setOnViewTapListener(OnViewTapListener listener) {
        onViewTapListener = listener;
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        scaleDetector.onTouchEvent(ev);
        gestureDetector.onTouchEvent(ev);
        // A zoomed image keeps the gesture from a parent pager.
        if (v.getParent() != null) {
            v.getParent().requestDisallowInterceptTouchEvent(getScale() > 1.01f);
        }
        // Always consumes the event, so both detectors receive the whole gesture.
        return true;
    }

    private float getScale() {
        float[] values = new float[9];
        zoomMatrix.getValues(values);
        // zoomBy always posts equal x and y factors, so the x scale entry stands for both axes.
        return values[Matrix.MSCALE_X];
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        float scale = getScale() * factor;
        // Clamps the result to 1..MAX_SCALE by replacing the factor. At 2.5x, a factor of 1.5
        // would give 3.75, so it becomes 3 / 2.5 = 1.2; at 1.2x, a factor of 0.5 would give 0.6,
        // so it becomes 1 / 1.2.
        factor = scale < 1f ? 1f / getScale() : scale > MAX_SCALE ? MAX_SCALE / getScale() : factor;
        zoomMatrix.postScale(factor, factor, focusX, focusY);
        apply();
    }

    /**
     * Fits the current drawable to the view again, at 1x; called when the image or size changes.
     */
    public void update() {
        Drawable d = imageView.getDrawable();
        int w = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
        int h = imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
        baseMatrix.reset();
        zoomMatrix.reset();
        // With no drawable or no size yet, baseMatrix stays the identity.
        if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0 && w > 0 && h > 0) {
            baseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                    new RectF(0, 0, w, h), Matrix.ScaleToFit.CENTER);
        }
        apply();
    }

    private void apply() {
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(zoomMatrix);
        Drawable d = imageView.getDrawable();
        if (d != null) {
            // Keeps the image on screen: centred along an axis where it is smaller than the view,
            // otherwise with no gap at either edge.
            RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            drawMatrix.mapRect(rect);
            float w = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
            float h = imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
            // Example: an image 400 wide in a 300 view with rect.left at 20 gets dx = -20. One 200
            // wide gets dx = 50 - rect.left, which centres it.
            float dx = rect.width() <= w ? (w - rect.width()) / 2 - rect.left
                    : rect.left > 0 ? -rect.left : rect.right < w ? w - rect.right : 0;
            float dy = rect.height() <= h ? (h - rect.height()) / 2 - rect.top
                    : rect.top > 0 ? -rect.top : rect.bottom < h ? h - rect.bottom : 0;
            // The correction also goes into zoomMatrix, so the next gesture starts from the
            // corrected position.
            zoomMatrix.postTranslate(dx, dy);
            drawMatrix.postTranslate(dx, dy);
        }
        imageView.setImageMatrix(drawMatrix);
    }
}
