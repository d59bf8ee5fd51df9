/*
 * Full-screen window confirming that incubator applications succeeded, with its title hidden. It
 * inflates a layout holding a close button and two labels, exposes the button for the caller to
 * attach a handler, and offers setters for the label texts.
 */
package com.solnovio.financing.view.incubator;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solnovio.financing.R;
import com.solnovio.financing.view.common.BaseFullScreenWindow;

public class IncubatorSucceedPopWin extends BaseFullScreenWindow {
    public View btnFinish;
    private TextView lbSuccessApply;
    private TextView lbReferInfo;

    public IncubatorSucceedPopWin(Context ctx) {
        super(ctx);
    }

    /**
     * The setters below use the labels assigned here, so this method must have run before they are
     * called.
     */
    @Override
    protected View buildContentView() {
        setTitleVisibility(View.GONE);

        ViewGroup mContentView = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.success_apply_view, null);
        btnFinish = mContentView.findViewById(R.id.btnClose);
        lbSuccessApply = (TextView) mContentView.findViewById(R.id.lbSuccessApply);
        lbReferInfo = (TextView) mContentView.findViewById(R.id.lbReferInfo);
        return mContentView;
    }

    /**
     * Shares one label with setSuccessText, so whichever is called last decides the text shown.
     */
    public void setCount(int count) {
        lbSuccessApply.setText("你已成功申请入驻"+count+"家孵化器");
    }
    public void setSuccessText(String text) {
        lbSuccessApply.setText(text);
    }
    public void setReferInfoText(String text) {
        lbReferInfo.setText(text);
    }
}
