/*
 * Bottom pop window for choosing several categories from /static/prefer_cates.json. The
 * constructor stores previously chosen ids and then calls initItems, which builds one shared click
 * listener and starts the query. When the JSON arrives, each Tag becomes a toggle button, buttons
 * whose id is among the old ids start selected, and the loading panel gives way to the data panel.
 * selItems follows the buttons' selected state.
 */
package com.solnovio.financing.view.me;

import android.content.Context;
import android.view.View;

import com.solnovio.financing.model.Tag;
import com.solnovio.financing.net.CacheJsonResponseHandler;
import com.solnovio.financing.net.NetworkManager;
import com.solnovio.financing.net.request.GetStaticResourceRequest;
import com.solnovio.financing.utils.GSONUtil;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择分类的有限多选项弹出窗
 */

public class CategoriesMultiCheckPopWin extends MultiCheckPopBaseWin {


    public List<Tag> selItems = new ArrayList<Tag>();
    public List<Long> selOldItemIds = new ArrayList<Long>();

    /**
     * Old ids must be copied before initItems, because the response handler reads selOldItemIds
     * while building buttons; a null or empty list pre-selects nothing.
     */
    public CategoriesMultiCheckPopWin(Context ctx, List<Long> oldItems) {
        super(ctx);
        if (oldItems != null && oldItems.size() > 0) {
            selOldItemIds.addAll(oldItems);
        }
        initItems();
    }

    View.OnClickListener onClickItems;
    //初始化标签们
    protected void initItems() {
        // Shared by every button: the Tag set as the button's tag names the item, and the button's
        // selected state decides whether the item leaves or joins selItems. Entries are matched by
        // non-null id, so no id is added twice.
        onClickItems = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tag category = (Tag) v.getTag();
                if (v.isSelected()) {
                    Tag existOne = null;
                    for (Tag selItem : selItems) {
                        if (selItem.id != null && selItem.id.equals(category.id)) {
                            existOne = selItem;
                            break;
                        }
                    }
                    if (existOne != null) selItems.remove(existOne);
                    v.setSelected(false);
                } else {
                    Tag existOne = null;
                    for (Tag selItem : selItems) {
                        if (selItem.id != null && selItem.id.equals(category.id)) {
                            existOne = selItem;
                            break;
                        }
                    }
                    if (existOne == null) selItems.add(category);
                    v.setSelected(true);
                }
            }
        };


        //查询数据
        String id = "/static/prefer_cates.json";
        GetStaticResourceRequest request = new GetStaticResourceRequest(id,null);
        CacheJsonResponseHandler handler = new CacheJsonResponseHandler(getContext(),id) {
            @Override
            public boolean onSuccessJson(JsonElement response, boolean isFromCache) {
                if (response != null) {
                    List<Tag> categories = GSONUtil.getGsonInstence().fromJson(response, new TypeToken<List<Tag>>() {
                    }.getType());
                    // Clearing views and selection first makes each handled response rebuild the
                    // list instead of appending to it.
                    panelItems.removeAllViews();
                    selItems.clear();
                    //生成条目
                    if (categories != null && categories.size() > 0) {
                        for (Tag tag : categories) {
                            ItemView itemView = new ItemView(getContext());
                            panelItems.addView(itemView);
                            itemView.button.setText(tag.name);
                            itemView.button.setTag(tag);
                            itemView.button.setOnClickListener(onClickItems);
                            // With old ids [3, 7] and tags 3, 5, 7, buttons 3 and 7 start selected
                            // and selItems holds those two tags.
                            for (Long oldItemId : selOldItemIds) {
                                if (oldItemId != null && oldItemId.equals(tag.id)) {
                                    itemView.button.setSelected(true);
                                    selItems.add(tag);
                                    break;
                                }
                            }
                        }
                    }
                    // Reached only for a non-null response; a null one leaves the loading panel
                    // showing.
                    showDataPanel();
                }

                return false;
            }
        };
        NetworkManager.startQuery(request, handler);
    }

}
