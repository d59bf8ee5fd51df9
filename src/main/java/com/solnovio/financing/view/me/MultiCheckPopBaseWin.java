/*
 * Abstract base for bottom-sliding pop windows that offer a set of toggle buttons.
 * buildContentView inflates the shared layout, binds the title, buttons and panels, makes Cancel
 * dismiss the window and starts in the loading state. Subclasses add ItemView buttons to
 * panelItems and call showDataPanel once they are filled. No listener is set on btnCommit here, so
 * reacting to it is left to subclasses or callers.
 */
package com.solnovio.financing.view.me;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.solnovio.financing.R;
import com.solnovio.financing.utils.ViewUtils;
import com.solnovio.financing.view.common.BaseSlideFromBottomPopWindow;
import com.solnovio.financing.view.extra.AutoLineView;

/**
 * 有限多选项弹出窗体基类
 *
 */
public abstract class MultiCheckPopBaseWin extends BaseSlideFromBottomPopWindow {
    public MultiCheckPopBaseWin(Context ctx) {
        super(ctx);
    }

    @Override
    protected View buildContentView() {
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.multi_check_pop_win, null);
        btnCancel = contentView.findViewById(R.id.btnCancel);
        btnCommit = contentView.findViewById(R.id.btnCommit);
        lbTitle = (TextView)contentView.findViewById(R.id.lbTime);
        panelItems = (AutoLineView)contentView.findViewById(R.id.panelItems);
        panelData = (ViewGroup)contentView.findViewById(R.id.panelData);
        panelLoading = (ViewGroup)contentView.findViewById(R.id.panelLoading);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // This needs panelLoading and panelData, which is why it runs only after all views are
        // bound above.
        showLoadingPanel();
        return contentView;
    }

    public AutoLineView panelItems;
    public ViewGroup panelLoading;

    /**
     * These switch panelData, not panelItems, between hidden and shown.
     */
    public void showLoadingPanel() {
        panelLoading.setVisibility(View.VISIBLE);
        panelData.setVisibility(View.GONE);
    }

    public void showDataPanel() {
        panelLoading.setVisibility(View.GONE);
        panelData.setVisibility(View.VISIBLE);
    }

    public View btnCancel;
    public View btnCommit;
    public TextView lbTitle;
    public ViewGroup panelData;

    public static class ItemView extends FrameLayout {

        public ItemView(Context context, AttributeSet attrs,
                                 int defStyle) {
            super(context, attrs, defStyle);
            init();
        }

        public ItemView(Context context, AttributeSet attrs) {
            super(context, attrs);
            init();
        }

        public ItemView(Context context) {
            super(context);
            init();
        }

        /**
         * Button size is set through its layout params after addView, when they exist: 30 high,
         * with a 20 left margin and a 15 top margin as converted by dp2px, and 10 horizontal
         * padding.
         */
        private void init() {
            button = new Button(getContext());
            addView(button);
            button.getLayoutParams().height = ViewUtils.dp2px(30);
            ((LayoutParams) button.getLayoutParams()).leftMargin = ViewUtils.dp2px(20);
            ((LayoutParams) button.getLayoutParams()).topMargin = ViewUtils.dp2px(15);
            button.setPadding(ViewUtils.dp2px(10), 0, ViewUtils.dp2px(10), 0);
            button.setBackgroundResource(R.drawable.multi_check_item_bg);
            button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            button.setTextColor(getResources().getColor(R.color.text));
        }

        public Button button;
    }
}
