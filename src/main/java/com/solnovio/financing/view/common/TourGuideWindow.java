/*
 * Shows a full-screen popup built from a caller-supplied layout resource and passes user input on
 * to caller callbacks. The constructor inflates the layout and wires its view with id confirm to
 * the confirm callback. It then sizes the window to fill its parent and, when a touch callback is
 * given, relays touches on the content view to it. Both callbacks receive the window itself, and
 * the window never dismisses itself on confirm.
 */
package com.solnovio.financing.view.common;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.solnovio.financing.R;

/**
 * TourGuideWindow，全窗口的引导界面，传入一个界面后即可以显示出来
 *
 */
public class TourGuideWindow extends PopupWindow {

    private onConfirmClickListener confirmListener;
    private Context mContext;
    public TourGuideWindow(final Context context,int resID,final onConfirmClickListener confirmListener,
                           final onGuideWindowTouchListener onTouchListener){
        // A zero or negative id fails here with an IllegalArgumentException rather than later
        // during inflation.
        if (resID <= 0)
            throw new IllegalArgumentException("resID 不能小于等于零");
        this.mContext = context;
        this.confirmListener = confirmListener;
        this.touchListener = onTouchListener;

        View viewContent = View.inflate(context, resID, null);
        setContentView(viewContent);
        // The layout must contain a view with id confirm; otherwise findViewById returns null and
        // this call throws.
        getContentView().findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (confirmListener!= null)
                    confirmListener.onClick(TourGuideWindow.this);
            }
        });

        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setOutsideTouchable(true);

        if (onTouchListener != null){
            viewContent.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (touchListener != null)
                        touchListener.onTouch(TourGuideWindow.this,event);
                    // Returning false leaves the event unconsumed, so the content view's own touch
                    // handling still runs after the callback.
                    return false;
                }
            });
        }
    }

    /**
     * Set once in the constructor and read by the touch relay.
     */
    private  onGuideWindowTouchListener touchListener;

    public interface onGuideWindowTouchListener{
        void onTouch(PopupWindow window, MotionEvent event);
    }

    public interface onConfirmClickListener{
        void onClick(PopupWindow window);
    }

}
