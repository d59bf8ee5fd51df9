/*
 * Shows the title bar for the messages tab by inflating title_tab_msg directly into this frame and
 * keeping a reference to its title TextView. Each of the three constructors runs init once.
 */
package com.solnovio.financing.view.main;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.solnovio.financing.R;

public class TitleTabMsg extends FrameLayout {

    private View mContentView;
    private TextView txtTitle;

    public TitleTabMsg(Context context) {
        super(context);
        init();
    }

    public TitleTabMsg(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TitleTabMsg(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Because the layout is inflated into this view, calling this public method again would add a
     * second copy of the layout.
     */
    public void init(){
        mContentView  = LayoutInflater.from(getContext()).inflate(R.layout.title_tab_msg,this);
        txtTitle = (TextView)mContentView.findViewById(R.id.txtTitle);

    }
}
