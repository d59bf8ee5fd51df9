/*
 * View offering the built-in list of twelve city names as buttons, one of which can be shown as
 * chosen. init inflates the shared layout into this view, finds the item and loading panels, and
 * calls initItems. initItems builds one button per entry of cityArray, marks the button whose text
 * equals strCity and adds that name to selItems. Clicks go to the listener supplied by the caller,
 * and this class does not change selection on click itself.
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

import com.solnovio.financing.R;
import com.solnovio.financing.utils.ViewUtil;
import com.solnovio.financing.utils.ViewUtils;
import com.solnovio.financing.view.extra.AutoLineView;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择城市的单选项视图
 */

public class CitySingleCheckView extends FrameLayout {

    private ViewGroup contentView;
    public AutoLineView panelItems;
    public ViewGroup panelLoading;
    public List<String> selItems;
    public List<String> selOldItemIds;
    public String strCity;

    public CitySingleCheckView(Context context, AttributeSet attrs) {
        super(context, attrs);
        selItems = new ArrayList<>();
        selOldItemIds = new ArrayList<>();
        init();
    }

    /**
     * This constructor leaves selItems null. initItems still works because strCity is also null
     * here, so tag.equals(strCity) is never true and nothing is added.
     */
    public CitySingleCheckView(Context context) {
        super(context);
        init();
    }

    /**
     * The listener is stored before init because initItems attaches onClickItems to each button as
     * it is created. The two-argument constructor leaves it null, so its buttons get no click
     * handler.
     */
    public CitySingleCheckView(Context context, String strCity, OnClickListener onClickItems) {
        super(context);
        selItems = new ArrayList<>();
        selOldItemIds = new ArrayList<>();
        this.strCity = strCity;
        setOnClickItems(onClickItems);
        init();
    }

    public CitySingleCheckView(Context context, String strCity) {
        super(context);
        selItems = new ArrayList<>();
        selOldItemIds = new ArrayList<>();
        this.strCity = strCity;
        init();
    }


    private View init() {
        // Inflating with this as root attaches the layout to the view itself, so contentView is
        // this view.
        contentView = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.my_startup_field_multi_check, this);
        panelItems = (AutoLineView) contentView.findViewById(R.id.panelItemsaa);
        panelLoading = (ViewGroup) contentView.findViewById(R.id.panelLoading);
        initItems(strCity);
        return contentView;
    }

    //初始化城市
    public void initItems(String strCity) {
        // Only the buttons are cleared, not selItems, so calling this again with another city
        // keeps the previous city in the list too.
        panelItems.removeAllViews();
        //生成条目
        if (cityArray != null && cityArray.length > 0) {
            for (String tag : cityArray) {
                ItemView itemView = new ItemView(getContext());
                panelItems.addView(itemView);
                itemView.button.setText(tag);
                itemView.button.setOnClickListener(onClickItems);
                if (tag.equals(strCity)) {
                    itemView.button.setSelected(true);
                    selItems.add(tag);
                }
            }
        }
        showDataPanel();
    }

    View.OnClickListener onClickItems;

    public void setOnClickItems(OnClickListener onClickItems) {
        this.onClickItems = onClickItems;
    }

    public void showLoadingPanel() {
        panelLoading.setVisibility(VISIBLE);
        panelItems.setVisibility(GONE);
    }

    public void showDataPanel() {
        panelLoading.setVisibility(GONE);
        panelItems.setVisibility(VISIBLE);
    }

    public String[] cityArray = {"北京", "上海", "广州", "深圳", "成都", "杭州", "苏州", "南京", "武汉", "重庆", "天津", "西安"};

    public int flag = 0;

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

        private void init() {
            button = new Button(getContext());
            addView(button);
            // Layout params exist only after addView, which is why the button is added before its
            // height and margins are set.
            button.getLayoutParams().height = ViewUtils.dp2px(40);
            int windowWidth = ViewUtils.getScreenWidth();
            // Each button takes a third of the screen width minus the converted 80 dp. If that
            // conversion gives 240 on a 1080-wide screen, each button is (1080 - 240) / 3 = 280
            // wide.
            int buttonWidth = windowWidth - ViewUtil.dip2px(getContext(), 80);
            button.setWidth(buttonWidth / 3);
            ((LayoutParams) button.getLayoutParams()).leftMargin = ViewUtils.dp2px(6);
            ((LayoutParams) button.getLayoutParams()).rightMargin = ViewUtils.dp2px(7);
            ((LayoutParams) button.getLayoutParams()).topMargin = ViewUtils.dp2px(10);
            button.setPadding(ViewUtils.dp2px(10), 0, ViewUtils.dp2px(10), 0);
            button.setBackgroundResource(R.drawable.check_item_bg);
            button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            button.setTextColor(getResources().getColor(R.color.text));
        }

        public Button button;
    }

    public void getSelectedItems() {
    }

}
