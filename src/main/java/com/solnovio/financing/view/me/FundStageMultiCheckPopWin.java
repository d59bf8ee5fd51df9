/*
 * Bottom pop window listing fund stages from EnumsUtils.getFundStageList as toggle buttons, each
 * showing the entry's value and tagged with its key. selFundStages holds the selected keys, and
 * the listener keeps it in step with each button. setCheckedItems marks given keys once the
 * buttons exist. No query is made, so the data panel is shown immediately.
 */
package com.solnovio.financing.view.me;

import android.content.Context;
import android.view.View;

import com.solnovio.financing.utils.EnumBean;
import com.solnovio.financing.utils.EnumsUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择融资阶段的多选弹出窗体
 */

public class FundStageMultiCheckPopWin extends MultiCheckPopBaseWin {


    public List<String> selFundStages = new ArrayList<String>();

    public FundStageMultiCheckPopWin(Context ctx) {
        super(ctx);
        initItems();
    }

    /**
     * Call this after construction, since buttons are created in initItems. Keys are appended
     * without clearing or de-duplicating, and a key with no matching button stays in the list but
     * marks nothing.
     */
    public void setCheckedItems(List<String> checkedItems) {
        if (checkedItems != null && checkedItems.size() > 0) {
            selFundStages.addAll(checkedItems);
        }
        for (String fundStage : selFundStages) {
            for (int i = 0; i < panelItems.getChildCount(); i++) {
                ItemView itemView = (ItemView) panelItems.getChildAt(i);
                String itemFundStage = (String)itemView.button.getTag();
                if (itemFundStage.equals(fundStage)) {
                    itemView.button.setSelected(true);
                    break;
                }
            }
        }
    }

    View.OnClickListener onClickItems;

    protected void initItems() {

        onClickItems = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String fundStage = (String) v.getTag();
                if (v.isSelected()) {
                    // remove drops only one occurrence, so a key added twice through
                    // setCheckedItems stays listed after one deselect.
                    if(selFundStages.contains(fundStage)){
                        selFundStages.remove(fundStage);
                    }
                    v.setSelected(false);
                } else {
                    if(!selFundStages.contains(fundStage)){
                        selFundStages.add(fundStage);
                    }
                    v.setSelected(true);
                }
            }
        };

        showDataPanel();
        ArrayList<EnumBean> fundStageList = EnumsUtils.getFundStageList();
        for (EnumBean fundStage : fundStageList) {
            ItemView itemView = new ItemView(getContext());
            panelItems.addView(itemView);
            itemView.button.setText(fundStage.value);
            itemView.button.setTag(fundStage.key);
            itemView.button.setOnClickListener(onClickItems);
        }

    }

}
