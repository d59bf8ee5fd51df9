package com.solnovio.financing.view.common;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import com.solnovio.financing.R;

/**
 * Dimmed full-window backdrop whose content panel (panelContentContainer) slides up from the
 * bottom when shown and slides back down before the window goes away.
 */
public class BaseSlideFromBottomWindow extends FrameLayout {

    private static final int DURATION = 250;

    private View panelContentContainer;
    private boolean hiding = false;

    public BaseSlideFromBottomWindow(Context context) {
        super(context);
        init();
    }

    public BaseSlideFromBottomWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.base_slide_from_bottom_window, this);
        panelContentContainer = findViewById(R.id.panelContentContainer);
        setBackgroundColor(0x80000000);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A window shown again starts from the visible state.
        hiding = false;
        setAlpha(1f);
        panelContentContainer.setTranslationY(0);
        Animation slideUp = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
        slideUp.setDuration(DURATION);
        panelContentContainer.startAnimation(slideUp);
    }

    /**
     * Slides the panel out and fades the backdrop, then runs callback. While a hide is running,
     * further calls are ignored.
     */
    public void hideContent(final Runnable callback) {
        if (hiding) return;
        hiding = true;
        animate().alpha(0f).setDuration(DURATION);
        panelContentContainer.animate().translationY(panelContentContainer.getHeight()).setDuration(DURATION)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        panelContentContainer.animate().setListener(null);
                        if (callback != null) {
                            callback.run();
                        }
                    }
                });
    }
}
