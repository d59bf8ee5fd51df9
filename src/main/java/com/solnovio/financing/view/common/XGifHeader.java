/*
 * Acts as a list header whose GIF plays while refreshing and shows a still cover otherwise. The
 * inflated content starts with a negative top padding of 55 dp, which shifts it up out of view.
 * setVisiableHeight sets the padding to the requested height minus 55 dp and records the height
 * for getVisiableHeight. setState only acts on an actual change of state.
 */
package com.solnovio.financing.view.common;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.RelativeLayout;

import com.ant.liao.GifView;
import com.solnovio.financing.R;
import com.solnovio.financing.utils.ViewUtils;

public class XGifHeader extends RelativeLayout {

    public final static int STATE_NORMAL = 0;
    public final static int STATE_READY = 1;
    public final static int STATE_REFRESHING = 2;

    protected GifView gifImageView;
    private int mState = STATE_NORMAL;
    private Context context;
    RelativeLayout.LayoutParams params;

    public XGifHeader(Context context) {
        super(context, null);
        this.context = context;
        init();
    }

    private View contentView;
    private void init(){

        contentView = View.inflate(context,R.layout.gif_headview, null);
        // Same 55 dp offset as in setVisiableHeight, so the initial layout matches a visible
        // height of 0.
        contentView.setPadding(0, -ViewUtils.dp2px(55), 0, 0);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        contentView.setLayoutParams(lp);
        // AbsListView.LayoutParams are what a list expects on its child views, which lets this
        // header be added to one.
        setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));

        addView(contentView);

        gifImageView = (GifView) contentView.findViewById(R.id.giv_anim);
    }

    public void setGifAnim(int resID) {
        gifImageView.setGifImage(resID);
        gifImageView.showCover();
    }

    public void setState(int state) {
        // mState starts at STATE_NORMAL, so an early setState(STATE_NORMAL) does nothing;
        // setGifAnim shows the cover itself for that reason.
        if (state == mState) return ;

        if (state == STATE_REFRESHING) {	// 播放动画
            gifImageView.showAnimation();
        } else {	// 显示静态封面
            gifImageView.showCover();
        }

        mState = state;
    }


    /**
     * 设置header可视高度
     * @param height
     */
    public void setVisiableHeight(int height) {
        // Height is in pixels; for example, if 55 dp is 110 px, a height of 40 gives padding -70
        // and a height of 150 gives 40 px of space above the content.
        int padding2Top = height - ViewUtils.dp2px(55);
        this.height = height;

        contentView.setPadding(0, height - ViewUtils.dp2px(55), 0, 0);

        Log.i("setvisiableheight", padding2Top + " paddingtop:"+contentView.getPaddingTop());
    }

    /**
     * Last value passed to setVisiableHeight, 0 until the first call.
     */
    private int height = 0;
    /**
     * 获取header可视高度
     * @return
     */
    public int getVisiableHeight() {
        return height;
    }

}
