package com.solnovio.financing.view.extra.slidingabovemenu;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A container whose menu can be slid in and out. Keeps the open state and tells the registered
 * listeners when a drag starts and when a slide ends; subclasses move the menu.
 */
public abstract class BaseSlideMenu extends FrameLayout {

    public interface OnMenuListener {
        void didDragIn(BaseSlideMenu menu);

        void didDragOut(BaseSlideMenu menu);

        void didOpened(BaseSlideMenu menu);

        void didClosed(BaseSlideMenu menu);
    }

    private List<OnMenuListener> listeners = new ArrayList<OnMenuListener>();
    protected boolean opened = false;

    public BaseSlideMenu(Context context) {
        super(context);
    }

    public BaseSlideMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void registMenuListener(OnMenuListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public boolean isOpened() {
        return opened;
    }

    public void closeSlideMenu() {
        slide(false);
    }

    /**
     * Moves the menu fully in (open) or out, then calls onSlideEnd.
     */
    protected abstract void slide(boolean open);

    protected void onDragStart(boolean in) {
        for (OnMenuListener l : listeners) {
            if (in) {
                l.didDragIn(this);
            } else {
                l.didDragOut(this);
            }
        }
    }

    protected void onSlideEnd(boolean open) {
        opened = open;
        for (OnMenuListener l : listeners) {
            if (open) {
                l.didOpened(this);
            } else {
                l.didClosed(this);
            }
        }
    }
}
