/*
 * Renders one filter group as a title above a wrapping row of toggle buttons, one button per
 * option. setFilterGroup rebuilds the buttons and stores each FilterItem as its button's tag. The
 * shared click listener selects the tapped button and clears all the others, so clicking keeps one
 * selection per group. setSelectedItems restores a selection by matching option values, and
 * getSelected reads the selected buttons' tags back in display order.
 */
package com.solnovio.financing.view.startup;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.solnovio.financing.R;
import com.solnovio.financing.service.FilterService;
import com.solnovio.financing.utils.ViewUtils;
import com.solnovio.financing.view.extra.AutoLineView;

import java.util.ArrayList;
import java.util.List;

public class FilterGroupView extends FrameLayout {
    public TextView lbGroupTitle;
    public AutoLineView panelItemContaienr;
    private FilterService.FilterGroup filterGroup;

    /**
     * Tapping a button that is already selected does nothing, so a click never clears the
     * selection. Example: with A selected, tapping B selects B and then clears A in the loop.
     */
    private View.OnClickListener onClickItem = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!v.isSelected()) {
                v.setSelected(true);
                // Every child of the container is cast to ItemView, so only views added by
                // setFilterGroup may live there.
                for (int i = 0; i < panelItemContaienr.getChildCount(); i++) {
                    TextView b = ((ItemView) panelItemContaienr.getChildAt(i)).button;
                    if (b != v) {
                        if (b.isSelected()) {
                            b.setSelected(false);
                        }
                    }
                }
            }
        }
    };

    public FilterGroupView(Context context) {
        super(context);
        init();
    }

    public FilterGroupView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FilterGroupView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.filter_group_view, this);
        lbGroupTitle = (TextView) findViewById(R.id.lbGroupTitle);
        panelItemContaienr = (AutoLineView) findViewById(R.id.panelItemContainer);
    }

    public FilterService.FilterGroup getFilterGroup() {
        return filterGroup;
    }

    /**
     * A null or empty list is replaced by a one-element placeholder array, and that placeholder is
     * matched instead of any item values.
     */
    public void setSelectedItems(List<FilterService.FilterItem> selItems) {
        if (selItems == null || selItems.size() == 0) {
            setItemSelectedByTag(new String[]{""});
        } else {
            String[] tags = new String[selItems.size()];
            for (int i = 0; i < selItems.size(); i++) {
                // Only each item's val string is passed on, so selection is matched by value.
                // FilterItem objects that are not the ones stored as tags still select the
                // matching buttons.
                tags[i] = selItems.get(i).val;
            }
            setItemSelectedByTag(tags);
        }
    }

    /**
     * The old buttons are removed before the options check. With null or empty options the group
     * keeps no buttons and the previous title, though the new group is still stored. filterGroup
     * must not be null.
     */
    public void setFilterGroup(FilterService.FilterGroup filterGroup) {
        this.filterGroup = filterGroup;
        panelItemContaienr.removeAllViews();
        if (filterGroup.options == null || filterGroup.options.size() == 0) return;
        lbGroupTitle.setText(filterGroup.label);
        for (FilterService.FilterItem filterItem : filterGroup.options) {
            ItemView item = new ItemView(getContext());
            panelItemContaienr.addView(item);
            // The tag carries the FilterItem that getSelected and setItemSelectedByTag read back.
            item.button.setTag(filterItem);
            item.button.setText(filterItem.label);
            item.button.setOnClickListener(onClickItem);
        }
    }

    /**
     * Always returns a new list, which is empty when nothing is selected.
     */
    public List<FilterService.FilterItem> getSelected() {
        List<FilterService.FilterItem> selected = new ArrayList<FilterService.FilterItem>();
        for (int i = 0; i < panelItemContaienr.getChildCount(); i++) {
            ItemView itemView = (ItemView) panelItemContaienr.getChildAt(i);
            if (itemView.button.isSelected()) {
                selected.add((FilterService.FilterItem) itemView.button.getTag());
            }

        }
        return selected;
    }

    /**
     * Every button's state is overwritten. Unlike clicks, several values in the array can select
     * several buttons at once.
     */
    private void setItemSelectedByTag(String[] selItemVals) {
        for (int i = 0; i < panelItemContaienr.getChildCount(); i++) {
            View v = ((ItemView) panelItemContaienr.getChildAt(i)).button;
            FilterService.FilterItem filterItem = (FilterService.FilterItem) v.getTag();
            boolean isSel = false;
            if (selItemVals.length > 0) {
                for (String s : selItemVals) {
                    if (s.equals(filterItem.val)) {
                        isSel = true;
                        break;
                    }
                }
            }
            v.setSelected(isSel);
        }
    }


    /**
     * Wraps a single TextView in a FrameLayout, so the margins set in init are applied inside the
     * parent's cell.
     */
    private class ItemView extends FrameLayout {
        public TextView button;

        public ItemView(Context context) {
            super(context);
            init();
        }

        public ItemView(Context context, AttributeSet attrs) {
            super(context, attrs);
            init();
        }

        public ItemView(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            init();
        }

        private void init() {
            button = new TextView(getContext());
            // addView must run first, because it assigns the layout params that the next lines
            // cast and change.
            this.addView(button);
            // Each chip is 30dp high, with 8dp right and top margins for spacing and 10dp of
            // horizontal padding.
            button.getLayoutParams().height = ViewUtils.dp2px(30);
            ((LayoutParams) button.getLayoutParams()).rightMargin = ViewUtils.dp2px(8);
            ((LayoutParams) button.getLayoutParams()).topMargin = ViewUtils.dp2px(8);
            button.setPadding(ViewUtils.dp2px(10), 0, ViewUtils.dp2px(10), 0);
            button.setBackgroundResource(R.drawable.btn_startup_filter_item);
            button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
            // The text color comes from a color state list, so it can follow the button's view
            // state.
            button.setTextColor(getResources().getColorStateList(R.color.btn_text_startup_filter_item));
            button.setGravity(Gravity.CENTER_VERTICAL);
        }
    }
}
