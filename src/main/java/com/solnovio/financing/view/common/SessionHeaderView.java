/*
 * A FrameLayout that inflates session_header_view into itself and lets callers set the text of its
 * single title label.
 */
package com.solnovio.financing.view.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.solnovio.financing.R;

public class SessionHeaderView  extends FrameLayout{
    private TextView lbTitle;

    public SessionHeaderView(Context context) {
        super(context);
        init();
    }

    public SessionHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SessionHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.session_header_view, this);
        lbTitle = (TextView) findViewById(R.id.lbTitle);
    }

    public void setTitle(String titile) {
    	// A null title shows empty text.
    	lbTitle.setText(titile == null ? "" : titile);
    }

}
