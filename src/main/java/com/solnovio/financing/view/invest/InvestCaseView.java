/*
 * Shows a scrolling list of investment cases loaded from a static JSON resource, topped by a
 * header with a video play image and closed by a 15dp spacer footer. init inflates the layout,
 * attaches the header, sets the adapter, adds the content, starts loadData, and then wires row
 * clicks and the footer. The loadData callback fills dataList and notifies MAdapter, which reads
 * that shared list for its counts, items and rows. Row clicks map list positions back to data
 * indexes: position 0 opens the video player, and any other position opens the matching case's
 * startup detail.
 */
package com.solnovio.financing.view.invest;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnovio.financing.R;
import com.solnovio.financing.controller.common.VideoPlayActivity;
import com.solnovio.financing.controller.startup.StartupDetailActivity;
import com.solnovio.financing.model.InvestCase;
import com.solnovio.financing.net.CacheJsonResponseHandler;
import com.solnovio.financing.net.NetworkManager;
import com.solnovio.financing.net.request.GetStaticResourceRequest;
import com.solnovio.financing.utils.CircleBitmapDisplayer;
import com.solnovio.financing.utils.GSONUtil;
import com.solnovio.financing.utils.ViewUtil;
import com.solnovio.financing.utils.ViewUtils;
import com.solnovio.financing.view.startup.DetailSeparatorView;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**投资案例
 */
public class InvestCaseView extends FrameLayout implements View.OnClickListener{

    private View contentView;
    private ListView mListView;
    private MAdapter mAdapter;
    /**
     * Null until the first successful response. MAdapter treats null as zero rows, and each
     * successful response replaces the whole list.
     */
    private ArrayList<InvestCase> dataList;
    private Context mContext;   
    private View topLayout;
    private View vPlay;

    /**
     * Shared by every row: circular avatars with a 1-pixel grey border, and one placeholder for
     * loading, empty and failed URIs. Images are cached in memory and on disk.
     */
    DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.icon_default_head_loading)
            .showImageForEmptyUri(R.drawable.icon_default_head_loading)
            .showImageOnFail(R.drawable.icon_default_head_loading)
            .cacheInMemory(true).cacheOnDisk(true)
            .displayer(new CircleBitmapDisplayer(1, Color.parseColor("#d0d0d0")))
            .build();

    public InvestCaseView(Context context) {
        // Only a Context constructor exists, so this view can be built in code but not inflated
        // from XML.
        super(context, null);
        init();
    }

    private void init() {
        contentView = View.inflate(getContext(), R.layout.invest_case_fragment, null);          
        mListView = (ListView) contentView.findViewById(R.id.listview);
        mContext = getContext();
        topLayout  = View.inflate(mContext, R.layout.invest_casefrag_topview, null);
        vPlay = topLayout.findViewById(R.id.vPlay);
        ViewUtils.onTouchStyleHelper(vPlay);
        ImageView img = (ImageView) topLayout.findViewById(R.id.topImg);

        // Keeps the header image at a 32:19 width-to-height ratio. On a 1080-pixel-wide screen
        // that is 1080 / 32 * 19 = 641.25, truncated to 641 pixels.
        float height =  ViewUtils.getScreenWidth() / 32.0F * 19.0F;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) height);
        img.setLayoutParams(params);

        // The header becomes list position 0, which moves every case one position down; the click
        // listener relies on that offset. It is added before setAdapter because older Android
        // versions throw if a header is added after the adapter.
        mListView.addHeaderView(topLayout);
        
        mAdapter = new MAdapter();
        mListView.setAdapter(mAdapter);

        addView(contentView);

        // The adapter is already attached, so the notifyDataSetChanged call in the response
        // callback reaches the list.
        loadData();

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the header, so tapping it plays the fixed video. The cast below
                // requires the view's context to be an Activity.
                if (position == 0) {  // 视频
                    String videoUrl = "http://v.youku.com/v_show/id_XMTMyMDM0MTAyNA==.html?from=y1.7-1.2";
                    Intent intent = new Intent(mContext, VideoPlayActivity.class);
                    intent.putExtra("url", videoUrl);
                    mContext.startActivity(intent);
                    ((Activity) mContext).overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
                } else {
                    // Subtracts the header to get the data index. A tap on the footer gives an
                    // index equal to getCount(), for which getItem returns null, so nothing opens.
                    // For example, with 3 cases the footer is position 4, and 4 - 1 = 3.
                    if (mAdapter.getItem(position-1) != null) {
                        InvestCase item = (InvestCase) mAdapter.getItem(position-1);
                        StartupDetailActivity.showStartup(mContext, item.getId(), null);
                    }
                }

            }
        });

        DetailSeparatorView footView = new DetailSeparatorView(mContext);
        footView.setHeight(ViewUtil.dip2px(mContext, 15));
        footView.hideDivide(false, false);
        mListView.addFooterView(footView);
    }


    private void loadData() {
        NetworkManager.startQuery(new GetStaticResourceRequest("/static/invest_cases.json", null), new CacheJsonResponseHandler(mContext, "/static/invest_cases.json") {

            @Override
            public boolean onSuccessJson(JsonElement response, boolean fromCache) {

                if (response != null) {
                    // Expects a JSON object whose "date" member holds the case array. A Gson type
                    // token maps that array to InvestCase objects, because the list's generic type
                    // is erased at runtime.
                    JsonArray ja = ((JsonObject) response).get("date").getAsJsonArray();
                    Type type = new TypeToken<ArrayList<InvestCase>>(){}.getType();
                    dataList = (ArrayList<InvestCase>) GSONUtil.getGsonInstence().fromJson(ja, type);
                    mAdapter.notifyDataSetChanged();
                }
                return false;
            }

            @Override
            public boolean onFailure(int statusCode, String errorInfo) {
                return super.onFailure(statusCode, errorInfo);
            }
        });

    }


    @Override
    public void onClick(View v) {
    }


    private class MAdapter extends BaseAdapter{

        @Override
        public int getCount() {       
            return dataList == null ? 0: dataList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns null for a null list and for a position equal to getCount(), which is the
            // index the click handler computes for the footer. Other out-of-range positions go to
            // dataList.get.
            return dataList == null || position ==  getCount()? null: dataList.get(position);    
        }

        @Override
        public long getItemId(int position) {
            return position;    
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when one is given and keeps its child views in a ViewHolder
            // tag, so findViewById runs only when a row is first inflated.
            InvestCase investCase=  dataList.get(position);
            ViewHolder holder;
            if (convertView == null) {
                convertView = View.inflate(mContext, R.layout.adapter_invest_case_item, null);
                holder = new ViewHolder();
                holder.img = (ImageView) convertView.findViewById(R.id.img);
                holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.desc = (TextView) convertView.findViewById(R.id.desc);
                holder.divide = convertView.findViewById(R.id.divider);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            ImageLoader.getInstance().displayImage(investCase.getLogo(), holder.img, displayImageOptions );
            // Empty and null names and descriptions both display as empty text.
            holder.title.setText(TextUtils.isEmpty(investCase.getName()) ? "" : investCase.getName());
            holder.desc.setText(TextUtils.isEmpty(investCase.getCaseDesc()) ? "" : investCase.getCaseDesc());
            // Hides the divider under the last case only, keeping its space in the layout.
            // Recycled rows need the VISIBLE branch to undo an earlier hide.
            if (position == dataList.size() -1) {
                holder.divide.setVisibility(INVISIBLE);    
            } else {
                holder.divide.setVisibility(VISIBLE);
            }

            return convertView;    
        }
    }

    /**
     * Holds a row's child views; getView attaches it as the row's tag.
     */
    private static class ViewHolder{
        public ImageView img ;       
        public TextView title ;       
        public TextView desc;       
        public View divide;       
    }
}
