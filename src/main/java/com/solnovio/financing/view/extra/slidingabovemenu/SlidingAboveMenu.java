/*
 * Turns touches on this container into a menu drag. The menu's translationX is its shift to the
 * right: 0 when open, its full width when closed. onInterceptTouchEvent takes the gesture from the
 * content when a horizontal drag starts. On a closed menu it must move left from the right edge,
 * and on an open one it must move right. A press outside an open menu closes it. onTouchEvent then
 * moves the menu with the finger, and on release slide animates it to the nearer end. onSlideEnd
 * then records the state and tells the listeners.
 */
package com.solnovio.financing.view.extra.slidingabovemenu;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * The first child is the content; a later child, if any, is the menu, which lies above the content
 * at the right edge. It is dragged in from the right edge, dragged back out, or closed by a tap on
 * the uncovered content.
 */
public class SlidingAboveMenu extends BaseSlideMenu {

    private float downX;
    /**
     * Menu translation at the moment of the press; the finger's travel is added to it while
     * dragging.
     */
    private float downTranslation;
    /**
     * True from the moment a drag is recognised until the finger lifts, which keeps onLayout from
     * resetting the menu mid-drag.
     */
    private boolean dragging = false;
    private int touchSlop;
    private int edgeWidth;

    public SlidingAboveMenu(Context context) {
        super(context);
        init();
    }

    public SlidingAboveMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        // 20 dp strip at the right edge: the only place a closed menu can be dragged in from.
        edgeWidth = (int) (20 * getResources().getDisplayMetrics().density);
    }

    private View getMenu() {
        // The last child is the menu; with one child or none there is no menu, and touches pass
        // through untouched.
        return getChildCount() > 1 ? getChildAt(getChildCount() - 1) : null;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        View menu = getMenu();
        if (changed && menu != null && !dragging) {
            // Set only when the size changes, so a closed menu stays just past the right edge even
            // if its width changes.
            menu.setTranslationX(opened ? 0 : menu.getWidth());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        View menu = getMenu();
        if (menu == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downTranslation = menu.getTranslationX();
                // A press left of the open menu's edge closes it and is taken, so the content
                // never receives that tap.
                if (opened && downX < getWidth() - menu.getWidth()) {
                    closeSlideMenu();
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                // An open menu starts a drag only on a rightward move; a closed one only on a
                // leftward move that began within edgeWidth of the right edge.
                if (Math.abs(dx) > touchSlop
                        && (opened ? dx > 0 : (dx < 0 && downX > getWidth() - edgeWidth))) {
                    dragging = true;
                    // !opened is true when the menu is being dragged in.
                    onDragStart(!opened);
                    return true;
                }
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View menu = getMenu();
        if (menu == null) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downTranslation = menu.getTranslationX();
                // Returning false for a press on a closed menu away from the edge gives up the
                // rest of this gesture.
                return opened || downX > getWidth() - edgeWidth;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(ev.getX() - downX) > touchSlop) {
                    dragging = true;
                    onDragStart(!opened);
                }
                if (dragging) {
                    // Example: a closed menu 300 px wide (translation 300) dragged 120 px left
                    // gets 180, and the result is always kept between 0 and 300.
                    float x = downTranslation + ev.getX() - downX;
                    menu.setTranslationX(Math.max(0, Math.min(menu.getWidth(), x)));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    // Opens if more than half the menu is showing: with width 300, translation 140
                    // opens and 160 closes.
                    slide(menu.getTranslationX() < menu.getWidth() / 2f);
                }
                return true;
        }
        return true;
    }

    @Override
    protected void slide(final boolean open) {
        View menu = getMenu();
        if (menu == null) {
            return;
        }
        menu.animate().translationX(open ? 0 : menu.getWidth()).setDuration(250)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // opened changes only when the animation ends, so isOpened reports the old
                        // state while the menu slides.
                        onSlideEnd(open);
                    }
                });
    }
}
