/*
 * Acts as a list footer that shows either an animated GIF or a text message inside an inflated
 * layout. setState switches between playing the animation and showing its still cover.
 * setCanNotLoad and setCanLoad swap between the GIF and the text, and entering the loading state
 * swaps the GIF back in first. hide and show toggle the whole content group, and show resumes the
 * animation only while the GIF is visible.
 */
package com.solnovio.financing.view.common;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ant.liao.GifView;
import com.solnovio.financing.R;

public class XGifFooter extends FrameLayout {


    /**
     * STATE_READY has no branch in setState, so passing it leaves the GIF unchanged.
     */
    public final static int STATE_NORMAL = 0;
    public final static int STATE_READY = 1;
    public final static int STATE_LOADING = 2;

    private Context mContext;

    private View mViewGroup;
    private GifView gifImageView;
    private TextView mText;
    private FrameLayout.LayoutParams params;

    public XGifFooter(Context context) {
        super(context, null);
        initView(context);
    }

    private View mContentView;
    private void initView(Context context) {
        mContext = context;
        mContentView = View.inflate(mContext, R.layout.gif_footer,null);
        addView(mContentView);
        gifImageView = (GifView) mContentView.findViewById(R.id.giv_anim);
        mText = (TextView) mContentView.findViewById(R.id.text);
        mViewGroup = mContentView.findViewById(R.id.xlistview_header_content);
    }

    public void setGifAnim(int resID) {
        gifImageView.setGifImage(resID);
    }

    public void setState(int state) {
        switch(state){
            case STATE_LOADING:
                // setCanLoad only swaps when the text is visible, so if the GIF is invisible while
                // the text is also hidden, the GIF stays hidden and the animation plays unseen.
                if (gifImageView.getVisibility() == View.INVISIBLE || mText.getVisibility() == View.VISIBLE){
                    setCanLoad();
                }
                gifImageView.showAnimation();
                break;
            case STATE_NORMAL:
                gifImageView.showCover();
                break;
        }
    }


    public void setCanNotLoad(){
        gifImageView.showCover();
        // INVISIBLE rather than GONE keeps the GIF's layout space, so the text replaces it without
        // resizing the footer.
        gifImageView.setVisibility(View.INVISIBLE);
        mText.setVisibility(View.VISIBLE);
    }
    public void setCanLoad(){
        if (mText.getVisibility() == View.VISIBLE){
            mText.setVisibility(View.INVISIBLE);
            gifImageView.setVisibility(View.VISIBLE);
        }
    }

    public void setFooterText(String text){
        mText.setText(text);
    }
    /**
     * hide footer
     */
    public void hide() {
        gifImageView.showCover();
        // Only the inner content group is hidden; the footer view itself keeps its place in the
        // list.
        mViewGroup.setVisibility(View.INVISIBLE);
    }

    /**
     * show footer
     */
    public void show() {
        mViewGroup.setVisibility(View.VISIBLE);
        // If the text message is showing instead, no animation is started.
        if(gifImageView.getVisibility()==View.VISIBLE){
            gifImageView.showAnimation();
        }
    }
}
