/*
 * Shows a radar-style pulse: three stacked ImageViews each grow to 2.5 times their size while
 * fading out, repeating without end, with their starts 500 ms apart. The constructors inflate the
 * layout and decode the shared ripple bitmap. startAnimation gives that bitmap to the three views
 * and schedules their animation sets. stopAnimation recycles the bitmap, clears the reference and
 * hides the views, so a later startAnimation decodes the image again.
 */
package com.solnovio.financing.view.me;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.solnovio.financing.R;
import com.solnovio.financing.utils.ViewUtils;

import java.lang.ref.SoftReference;

public class MyRelationshipAnimView extends FrameLayout {
    /**
     * The three ring views, filled in init from radar_ray_1 to radar_ray_3; in startAnimation the
     * index i also sets each view's start delay.
     */
    private ImageView[] m_imageVRadars;
    /**
     * A SoftReference lets the GC reclaim the ripple bitmap under memory pressure. startAnimation
     * decodes it again when this field is null or its bitmap has been reclaimed.
     */
    private SoftReference<Bitmap> m_bitmapRipple;

    public MyRelationshipAnimView(Context context) {
        super(context);
        init();
    }

    public MyRelationshipAnimView(Context context, AttributeSet attrs,
                           int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public MyRelationshipAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    private void init() {
        loadRadarBitmap();
        m_imageVRadars = new ImageView[3];
        // Inflating with this view as the root attaches the layout's children straight to this
        // FrameLayout, so the lookups below search this view's own children.
        View v = LayoutInflater.from(getContext()).inflate(R.layout.my_relationship_anim_view, this);
        m_imageVRadars[0] = (ImageView) v.findViewById(R.id.radar_ray_1);
        m_imageVRadars[1] = (ImageView) v.findViewById(R.id.radar_ray_2);
        m_imageVRadars[2] = (ImageView) v.findViewById(R.id.radar_ray_3);
    }

    /**
     * If decoding throws an exception or an out-of-memory error, the field keeps its previous
     * value, which is null on the first call, so callers must cope with a missing bitmap.
     */
    private void loadRadarBitmap() {
        try {
            m_bitmapRipple = new SoftReference<Bitmap>(BitmapFactory.decodeResource(getResources(),
                        R.drawable.img_me_connection_ico2));
        } catch (Exception e) {
            Log.e("WTSearchAnimationFrameLayout", Log.getStackTraceString(e));
        } catch (OutOfMemoryError localOutOfMemoryError) {
            Log.e("WTSearchAnimationFrameLayout", Log.getStackTraceString(localOutOfMemoryError));
            System.gc();
        }
    }

    public void stopAnimation() {
        for (int i = 0; i < m_imageVRadars.length; i++) {
            // The bitmap is recycled on the first pass only, because the field is set to null
            // right after; later passes just detach, hide and stop each view.
            if (m_bitmapRipple != null) {
                Bitmap localBitmap = (Bitmap) m_bitmapRipple.get();
                if ((localBitmap != null) && (!localBitmap.isRecycled()))
                    localBitmap.recycle();
                m_bitmapRipple = null;
            }
            ImageView localImageView = m_imageVRadars[i];
            localImageView.setImageBitmap(null);
            localImageView.setVisibility(View.GONE);
            localImageView.clearAnimation();
        }
    }

    public void startAnimation() {
        // Decodes again when the reference is null, as after stopAnimation, or when its bitmap has
        // been cleared; if decoding fails, rippleBitmap is null and the views show no image.
        if (m_bitmapRipple == null || m_bitmapRipple.get() == null) {
            loadRadarBitmap();
        }
        Bitmap rippleBitmap = (m_bitmapRipple != null) ? m_bitmapRipple.get() : null;

        for (int i = 0; i < m_imageVRadars.length; i++) {
            final ImageView localImageView = m_imageVRadars[i];
            if (localImageView.getAnimation() != null)
                localImageView.clearAnimation();
            localImageView.setImageBitmap(rippleBitmap);
            localImageView.setVisibility(View.VISIBLE);
            // Starts at 0, 500 and 1000 ms; with a 1500 ms cycle, the three rings stay a third of
            // a cycle apart.
            long ltime = (i * 500);

            // This constructor takes the pivot as absolute pixels within the view, here half of
            // ViewUtils.dp2px(65) on both axes, so each ring scales around that point.
            float size = ViewUtils.dp2px(65);
            ScaleAnimation localScaleAnimation = new ScaleAnimation(1.0F, 2.5F, 1.0F,
                    2.5F, size / 2, size / 2);

            // -1 is Animation.INFINITE; the repeat count is set on each child animation, not on
            // the set.
            localScaleAnimation.setRepeatCount(-1);
            localScaleAnimation.setDuration(1500L);
            AlphaAnimation localAlphaAnimation = new AlphaAnimation(1.0F, 0.0F);
            localAlphaAnimation.setDuration(1500L);
            localAlphaAnimation.setRepeatCount(-1);
            // Passing true makes the set's interpolator apply to both children, so the scale and
            // the fade follow the same accelerate-then-decelerate curve.
            AnimationSet localAnimationSet = new AnimationSet(true);
            localAnimationSet.addAnimation(localScaleAnimation);
            localAnimationSet.addAnimation(localAlphaAnimation);
            localAnimationSet.setFillEnabled(true);
            localAnimationSet.setFillBefore(true);
            localAnimationSet.setInterpolator(new AccelerateDecelerateInterpolator());
            localAnimationSet.setAnimationListener(new MySearchAnimationHandler(this, localImageView));
            localImageView.setAnimation(localAnimationSet);
            postDelayed(new Runnable() {
                public void run() {
                    localAnimationSet.start();
                }
            }, ltime);
        }
    }

    /**
     * One listener per ring: it hides its view when the animation ends and resets the start offset
     * to zero on each repeat.
     */
    public class MySearchAnimationHandler implements Animation.AnimationListener {
        private ImageView m_imageVRadar;

        public MySearchAnimationHandler(MyRelationshipAnimView paramWTSearchAnimationFrameLayout, ImageView imageView) {
            m_imageVRadar = imageView;
        }

        public void onAnimationEnd(Animation paramAnimation) {
            m_imageVRadar.setVisibility(View.GONE);
        }

        public void onAnimationRepeat(Animation paramAnimation) {
            paramAnimation.setStartOffset(0L);
        }

        public void onAnimationStart(Animation animation) {
        }
    }
}
