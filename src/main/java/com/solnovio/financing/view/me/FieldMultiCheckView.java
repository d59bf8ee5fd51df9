/*
 * View for choosing up to three sub-fields of one market entry in /static/conf_markets.json. init
 * inflates the layout and calls initItems with the id given to the constructor; initItems builds a
 * click listener and queries the resource. The response handler picks the top-level object whose
 * "id" matches, deserializes its "children" into Tags and turns each into a toggle button. Buttons
 * whose tag id is among the old ids start selected, selItems follows the buttons' state, and flag
 * becomes 1 after any click.
 */
package com.solnovio.financing.view.me;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.solnovio.financing.R;
import com.solnovio.financing.model.Tag;
import com.solnovio.financing.net.CacheJsonResponseHandler;
import com.solnovio.financing.net.NetworkManager;
import com.solnovio.financing.net.request.GetStaticResourceRequest;
import com.solnovio.financing.utils.GSONUtil;
import com.solnovio.financing.utils.ToastUtil;
import com.solnovio.financing.utils.ViewUtil;
import com.solnovio.financing.utils.ViewUtils;
import com.solnovio.financing.view.extra.AutoLineView;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择相关有限多选项
 */

public class FieldMultiCheckView extends FrameLayout {

    private ViewGroup contentView;
    public AutoLineView panelItems;
    public ViewGroup panelLoading;
    public List<Tag> selItems;
    public List<Long> selOldItemIds;
    public String id;

    public FieldMultiCheckView(Context context, AttributeSet attrs) {
        super(context, attrs);
        selItems = new ArrayList<>();
        selOldItemIds = new ArrayList<>();
        init();
    }

    public FieldMultiCheckView(Context context) {
        super(context);
        selItems = new ArrayList<>();
        selOldItemIds = new ArrayList<>();
        init();
    }

    /**
     * Old ids and id are stored before init, since init starts the query at once and the handler
     * reads both when it builds buttons.
     */
    public FieldMultiCheckView(Context ctx, String id,List<Long> oldItems) {
        super(ctx);
        selItems = new ArrayList<>();
        selOldItemIds = new ArrayList<>();
        if (oldItems != null && oldItems.size() > 0) {
            selOldItemIds.addAll(oldItems);
        }
        this.id = id;
        init();
    }

    public FieldMultiCheckView(Context context, String id) {
        super(context);
        selItems = new ArrayList<>();
        selOldItemIds = new ArrayList<>();
        this.id = id;
        init();
    }


    private View init() {
        contentView = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.my_startup_field_multi_check, this);
        panelItems = (AutoLineView) contentView.findViewById(R.id.panelItemsaa);
        panelLoading = (ViewGroup) contentView.findViewById(R.id.panelLoading);
        initItems(id);
        return contentView;
    }

    //初始化
    public void initItems(String id) {
        onClickItems = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // flag stays 0 until the first click on any button, including a click refused by
                // the limit below, and is never reset here.
                flag = 1;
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
                if (existOne == null){
                    // A size above 2 means three are already chosen. With tags 1, 2 and 3
                    // selected, tapping a fourth shows the toast and leaves it unselected, while
                    // tapping 1 again takes the branch above and frees a slot.
                    if(selItems.size()>2){
                        ToastUtil.showToast(getContext(), "最多只能选择3个领域");
                        v.setSelected(false);
                    }else {
                        selItems.add(category);
                        v.setSelected(true);
                    }
                }
            }
        }
    };
        //查询数据
        String resoureId = "/static/conf_markets.json";
        GetStaticResourceRequest request = new GetStaticResourceRequest(resoureId,null);
        CacheJsonResponseHandler handler = new CacheJsonResponseHandler(getContext(),resoureId) {
            @Override
            public boolean onSuccessJson(JsonElement response, boolean isFromCache) {
                if (response != null) {
                    JsonArray jsonArray = response.getAsJsonArray();
                    for(int i=0; i<jsonArray.size(); i++) {
                        JsonObject jsonObejct = jsonArray.get(i).getAsJsonObject();
                        // JsonElement.toString gives the JSON text, so a numeric id 5 compares as
                        // "5", but a string id compares with its quotes included, and id must be
                        // written to match that form. If no entry matches, as with a null id,
                        // response stays the whole array and the top-level entries themselves
                        // become the buttons.
                        if(jsonObejct.get("id").toString().equals(id)){
                            response = jsonObejct.get("children");
                            break;
                        }
                    }
                    List<Tag> categories = GSONUtil.getGsonInstence().fromJson(response, new TypeToken<List<Tag>>() {}.getType());
                    panelItems.removeAllViews();
                    // Clearing first makes each handled response rebuild buttons and selection
                    // rather than append.
                    selItems.clear();
                    //生成条目
                    if (categories != null && categories.size() > 0) {
                        for (Tag tag : categories) {
                            ItemView itemView = new ItemView(getContext());
                            panelItems.addView(itemView);
                            itemView.button.setText(tag.name);
                            itemView.button.setTag(tag);
                            itemView.button.setOnClickListener(onClickItems);
                            //选中老的条目
                            for (Long oldItemId : selOldItemIds) {
                                if (oldItemId != null && oldItemId.equals(tag.id)) {
                                    itemView.button.setSelected(true);
                                    selItems.add(tag);
                                    break;
                                }
                            }
                        }

                    }
                    // A null response skips this, leaving the loading panel visible.
                    showDataPanel();
                }

                return false;
            }
        };
        NetworkManager.startQuery(request, handler);
    }

    /**
     * Assigned in initItems before the query starts, so it is set by the time the handler attaches
     * it to buttons.
     */
    View.OnClickListener onClickItems;

    public void showLoadingPanel() {
        panelLoading.setVisibility(VISIBLE);
        panelItems.setVisibility(GONE);
    }

    public void showDataPanel() {
        panelLoading.setVisibility(GONE);
        panelItems.setVisibility(VISIBLE);
    }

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
            // Buttons are 35 high and a third of the screen width minus the converted 50 dp. If
            // that conversion gives 150 on a 1080-wide screen, each is (1080 - 150) / 3 = 310
            // wide. Params are touched only after addView, when they exist.
            button.getLayoutParams().height = ViewUtils.dp2px(35);
            int windowWidth = ViewUtils.getScreenWidth();
            int buttonWidth = windowWidth - ViewUtil.dip2px(getContext(), 50);
            button.setWidth(buttonWidth / 3);
            ((LayoutParams) button.getLayoutParams()).leftMargin = ViewUtils.dp2px(5);
            ((LayoutParams) button.getLayoutParams()).rightMargin = ViewUtils.dp2px(5);
            ((LayoutParams) button.getLayoutParams()).topMargin = ViewUtils.dp2px(10);
            button.setPadding(ViewUtils.dp2px(10), 0, ViewUtils.dp2px(10), 0);
            button.setBackgroundResource(R.drawable.multi_check_item_bg);
            button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            // A color state list lets the text color follow the button's selected state, which the
            // listener toggles.
            ColorStateList selectImage = getResources().getColorStateList(R.drawable.btn_field_text_color);
            button.setTextColor(selectImage);
        }

        public Button button;
    }

    public void getSelectedItems() {
    }

}
