/*
 * Lets a grid's items be reordered by long press and drag. dispatchTouchEvent records every touch
 * point and, on a press over an item, schedules longPress. A move beyond touch slop, a lift or a
 * cancel removes it again. When longPress fires, startDrag snapshots the item into dragBitmap, and
 * from then on every event goes to onDragEvent instead of the grid. onDragEvent asks the
 * DragGridBaseAdapter to move the item under the finger and keeps that cell hidden. dispatchDraw
 * paints the snapshot at the finger, and a lift or cancel clears it, unhides the cell and tells
 * the OnDragListener.
 */
package com.solnovio.financing.vender.draggridview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.GridView;

/**
 * GridView whose items can be reordered: a long press picks an item up, it follows the finger and
 * the adapter (a DragGridBaseAdapter) moves it to whatever cell it is dragged over; the cell being
 * dragged stays hidden until it is dropped.
 */
public class DragGridView extends GridView {

    public interface OnDragListener {
        void startDragItem(View view);

        void endDragItem(View view);
    }

    private OnDragListener onDragListener;
    private final int touchSlop;
    /**
     * lastX and lastY are updated on every event before anything else, so onDragEvent and
     * dispatchDraw always read the newest finger position.
     */
    private int downX, downY, lastX, lastY;
    private int offsetX, offsetY;
    /**
     * Adapter position of the item being pressed or dragged; INVALID_POSITION when the press was
     * not on an item.
     */
    private int dragPosition = INVALID_POSITION;
    /**
     * Non-null exactly while a drag is in progress, so it also serves as the drag flag.
     */
    private Bitmap dragBitmap;

    public DragGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnDragListener(OnDragListener listener) {
        onDragListener = listener;
    }

    private final Runnable longPress = new Runnable() {
        @Override
        public void run() {
            startDrag();
        }
    };

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        lastX = (int) ev.getX();
        lastY = (int) ev.getY();
        // During a drag the grid itself sees no events, so it neither scrolls nor clicks, and
        // returning true keeps the rest of the gesture here.
        if (dragBitmap != null) {
            onDragEvent(ev);
            return true;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX;
                downY = lastY;
                // pointToPosition gives INVALID_POSITION for a press on a gap between cells, and
                // then no long press is scheduled.
                dragPosition = pointToPosition(downX, downY);
                if (dragPosition != INVALID_POSITION && getAdapter() instanceof DragGridBaseAdapter) {
                    // The drag begins only if the finger stays within touchSlop of the press for
                    // the whole long-press timeout.
                    postDelayed(longPress, ViewConfiguration.getLongPressTimeout());
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(lastX - downX) > touchSlop || Math.abs(lastY - downY) > touchSlop) {
                    removeCallbacks(longPress);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                removeCallbacks(longPress);
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void startDrag() {
        // Children are indexed from the first visible position: position 7 with first visible 4 is
        // child 3. The result is null if the item has scrolled out of view meanwhile.
        View child = getChildAt(dragPosition - getFirstVisiblePosition());
        // A zero width or height would make Bitmap.createBitmap throw, so the drag is skipped.
        if (child == null || child.getWidth() == 0 || child.getHeight() == 0) {
            return;
        }
        dragBitmap = Bitmap.createBitmap(child.getWidth(), child.getHeight(), Bitmap.Config.ARGB_8888);
        child.draw(new Canvas(dragBitmap));
        // Where the press fell inside the item, so the snapshot is drawn without jumping under the
        // finger.
        offsetX = downX - child.getLeft();
        offsetY = downY - child.getTop();
        // The press now belongs to the drag: the item must not also see a click.
        MotionEvent cancel = MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0);
        // Goes to super directly, because dragBitmap is already set and this class's own
        // dispatchTouchEvent would route the cancel into onDragEvent.
        super.dispatchTouchEvent(cancel);
        cancel.recycle();
        ((DragGridBaseAdapter) getAdapter()).setHideItem(dragPosition);
        if (onDragListener != null) {
            onDragListener.startDragItem(child);
        }
        invalidate();
    }

    private void onDragEvent(MotionEvent ev) {
        DragGridBaseAdapter adapter = (DragGridBaseAdapter) getAdapter();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                int position = pointToPosition(lastX, lastY);
                // Reorders each time the finger enters a different cell, and the hidden index
                // follows the item to its new position.
                if (position != INVALID_POSITION && position != dragPosition) {
                    adapter.reorderItems(dragPosition, position);
                    adapter.setHideItem(position);
                    dragPosition = position;
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Clearing the bitmap ends the drag, so later events reach the grid again.
                dragBitmap = null;
                // View at the drop position, or null if it is off screen; this is what endDragItem
                // receives.
                View dropped = getChildAt(dragPosition - getFirstVisiblePosition());
                adapter.setHideItem(-1);
                invalidate();
                if (onDragListener != null) {
                    onDragListener.endDragItem(dropped);
                }
                break;
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (dragBitmap != null) {
            // Drawn after the children, so the snapshot floats above every cell.
            canvas.drawBitmap(dragBitmap, lastX - offsetX, lastY - offsetY, null);
        }
    }
}
