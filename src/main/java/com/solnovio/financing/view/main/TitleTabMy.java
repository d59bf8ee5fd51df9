/*
 * Shows the title bar for the "me" tab by inflating title_tab_my into this frame. Each of the
 * three constructors calls init.
 */
package com.solnovio.financing.view.main;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.solnovio.financing.R;

public class TitleTabMy extends FrameLayout {

    private View mContentView;
    private View btnTitleLeft;
    /**
     * This field is public so the owning screen can set the title text directly after
     * construction.
     */
    public TextView lbTitleTitle;
    public TitleTabMy(Context context) {
        super(context);
        init();
    }

    public TitleTabMy(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TitleTabMy(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void init(){
        // The layout is attached to this view, so lbTitleTitle is looked up among the inflated
        // children.
        mContentView  = LayoutInflater.from(getContext()).inflate(R.layout.title_tab_my,this);
        lbTitleTitle = (TextView)findViewById(R.id.lbTitleTitle);

    }

}
