// Stand-in for com.ant.liao.GifView (a GIF player view): shows the given image and, while
// animating, spins it as a loading indicator; showCover() stops on the still image.
package com.ant.liao;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

public class GifView extends ImageView {

    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Plays at once, as the GIF view does after loading an image.
     */
    public void setGifImage(int resId) {
        setImageResource(resId);
        showAnimation();
    }

    public void showAnimation() {
        if (getAnimation() == null) {
            RotateAnimation spin = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            spin.setDuration(1000);
            spin.setRepeatCount(Animation.INFINITE);
            spin.setInterpolator(new LinearInterpolator());
            startAnimation(spin);
        }
    }

    public void showCover() {
        clearAnimation();
    }
}
