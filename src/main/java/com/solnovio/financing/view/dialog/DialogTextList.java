/*
 * Shows a titled vertical list of text rows with a cancel button; tapping a row reports its index
 * to a listener and usually closes the dialog. Every constructor inflates the layout, so setters
 * may run before show(), and onCreate only attaches it. setItems rebuilds one DialogListItemView
 * per item and, when a type string was given, marks each row whose flag equals it. A tap on a row,
 * the cancel button or the panelParent view dismisses the dialog, unless the item listener reports
 * the click as handled or a custom cancel listener replaces the default.
 */
package com.solnovio.financing.view.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnovio.financing.R;

import java.util.List;

/**
 * DialogList 带有标题栏，下面是纯文字列表，带有取消按钮
 */
public class DialogTextList extends AlertDialog {
    private ViewGroup contentView;
    private LinearLayout panelItems;
    private TextView lbTitle;
    private Button btnCancel;
    private View panelParent;

    /**
     * Kept alongside the rows, but the click handlers identify rows by index rather than by
     * reading this list.
     */
    private List<DialogListItem> items;
    private ItemOnClickListener itemOnClickListener;
    private String strTitle;
    private String strCancel;
    private View.OnClickListener onClickBtnCanel;
    /**
     * When non-null and non-empty, setItems compares each item's flag with it to show or hide that
     * row's pop_succ marker; it must be set before setItems, since rows are marked only while
     * being built.
     */
    public String type = null;

    public DialogTextList(Context context) {
        super(context);
        // Outside touches close this list, unlike the share sheet.
        setCanceledOnTouchOutside(true);
        initContentView();
    }

    public DialogTextList(Context context, String type) {
        super(context);
        this.type = type;
        setCanceledOnTouchOutside(true);
        initContentView();
    }

    /**
     * Applies every setting in one call but does not show the dialog, and ctx is not read; items
     * can be built before the listener is stored because each row reads itemOnClickListener only
     * when clicked.
     */
    public void showDialog(Context ctx, String title, List<DialogListItem> items, ItemOnClickListener itemOnClickListener, String strCancel, View.OnClickListener onClickBtnCanel, boolean cancelable) {
        setTitle(title);
        setItems(items);
        setItemOnClickListener(itemOnClickListener);
        setBtnCancel(strCancel, onClickBtnCanel);
        setCancelable(cancelable);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A transparent background lets the inflated layout supply its own look.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        setContentView(contentView);
    }

    private void initContentView() {
        contentView = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.text_list, null);
        panelItems = (LinearLayout) contentView.findViewById(R.id.panelItems);
        lbTitle = (TextView) contentView.findViewById(R.id.lbTitle);
        btnCancel = (Button) contentView.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        panelParent = contentView.findViewById(R.id.panelParent);
        // Clicks on the panelParent view also dismiss, in addition to outside-touch cancellation.
        panelParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setTitle(String title) {
        lbTitle.setText(title == null ? "" : title);
    }

    public void setItems(List<DialogListItem> items) {
        this.items = items;

        // Old rows are removed first, so a second call replaces the list rather than appending;
        // null leaves it empty.
        panelItems.removeAllViews();
        if (items == null) {
            return;
        }
        for (int i = 0; i < items.size(); i++) {
            DialogListItem item = items.get(i);
            final DialogListItemView itemView = new DialogListItemView(getContext());
            panelItems.addView(itemView);
            // Captures the loop index for the listener, so index 0 is the first item passed in.
            final int finalI = i;
            itemView.setListItem(item);

            // With a non-empty type, every item's flag must be non-null, since equals is called on
            // it.
            if (type != null && !type.equals("")) {
                if (item.flag.equals(type)) {
                    itemView.setPop_succ(true);
                } else {
                    itemView.setPop_succ(false);
                }
            }

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A listener returning true keeps the dialog open; no listener, or false,
                    // closes it. E.g. returning true for index 2 leaves the list on screen.
                    boolean closeDialog = true;
                    if (itemOnClickListener != null) {
                        closeDialog = !itemOnClickListener.onClick(finalI, itemView);
                    }
                    if (closeDialog) {
                        dismiss();
                    }
                }
            });
        }

    }

    public void setItemOnClickListener(ItemOnClickListener itemOnClickListener) {
        this.itemOnClickListener = itemOnClickListener;
    }

    public void setBtnCancel(String strCancel, View.OnClickListener onClickBtnCanel) {
        this.strCancel = strCancel;
        this.onClickBtnCanel = onClickBtnCanel;
        // A null label falls back to the default cancel text.
        btnCancel.setText(strCancel == null ? "取消" : strCancel);
        // A custom listener replaces the dismiss listener from initContentView, so the button then
        // closes the dialog only if that listener does.
        if (onClickBtnCanel != null) {
            btnCancel.setOnClickListener(onClickBtnCanel);
        }
    }

    public static class DialogListItem {
        public Integer icon;
        public String title;
        public String flag;

        public DialogListItem() {
        }

        public DialogListItem(Integer icon, String title, String flag) {
            this.icon = icon;
            this.title = title;
            this.flag = flag;
        }
    }

    /**
     * One list row, inflated from text_list_item into this frame.
     */
    public static class DialogListItemView extends FrameLayout {
        private TextView lbTitle;
        private View pop_succ;
        private DialogTextList.DialogListItem listItem;

        public DialogListItemView(Context context) {
            super(context);
            init();
        }

        public DialogListItemView(Context context, AttributeSet attrs) {
            super(context, attrs);
            init();
        }

        public DialogListItemView(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
            init();
        }

        private void init() {
            LayoutInflater.from(getContext()).inflate(R.layout.text_list_item, this);
            lbTitle = (TextView) findViewById(R.id.text);
            pop_succ = findViewById(R.id.pop_succ);
        }

        public void setListItem(DialogListItem listItem) {
            this.listItem = listItem;
            // A null title shows as empty text rather than failing.
            lbTitle.setText(listItem.title == null ? "" : listItem.title);
        }

        public void setPop_succ(boolean flag) {
            if (flag) {
                pop_succ.setVisibility(View.VISIBLE);
            } else {
                pop_succ.setVisibility(View.GONE);
            }
        }

        public DialogTextList.DialogListItem getListItem() {
            return listItem;
        }

        /**
         * Listeners go to the inner panelContainer view rather than to this frame, so that child
         * is the clickable area of the row.
         */
        @Override
        public void setOnClickListener(View.OnClickListener l) {
            findViewById(R.id.panelContainer).setOnClickListener(l);
        }
    }

    public static interface ItemOnClickListener {
        /**
         * 点击事件
         * @param index 点击的序号，从0开始
         * @param itemView 点击的View对象
         * @return 是否已处理（返回true时不关闭列表）
         */
        public boolean onClick(int index, DialogTextList.DialogListItemView itemView);
    }
}
