/*
 * Builds the header shown above the investor startup list, which has a prompt row asking the user
 * to set an investment preference and a banner image. When the header is built, the prompt row is
 * hidden for signed-out users and for users whose stored preference is already set. Otherwise the
 * preference is fetched and the row is shown or hidden when the response arrives. Banners are
 * loaded from the static activities resource, with a bundled asset used when no cached copy
 * exists, and the first banner is shown in the image view. The caller supplies the action for the
 * set button through setBtnSetOnClickListener.
 */
package com.solnovio.financing.view.investor;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnovio.financing.R;
import com.solnovio.financing.model.Prefer;
import com.solnovio.financing.model.topic.Banner;
import com.solnovio.financing.net.CacheJsonResponseHandler;
import com.solnovio.financing.net.NetworkManager;
import com.solnovio.financing.net.request.GetStaticResourceRequest;
import com.solnovio.financing.service.AccountService;
import com.solnovio.financing.service.PreferService;
import com.solnovio.financing.utils.AssetUtils;
import com.solnovio.financing.utils.ConfigUtil;
import com.solnovio.financing.utils.ViewUtils;
import com.solnovio.financing.view.startup.topic.StartupListItemImageLinkView;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 提供投资项目列表页的设定偏好效果
 */
public class StartupsListStateHeader extends FrameLayout {

    private TextView textState;
    private TextView btnSet;
    private View contentView;
    private RelativeLayout panelParent;
    private View btnClearImg;
    private RelativeLayout stateLayout;

    private StartupListItemImageLinkView imgHeader;

    /**
     * Holds the banner list from the latest successful load; it is cleared and refilled on each
     * load that parses at least one banner.
     */
    private List<Banner> banners = new ArrayList<>();

    /**
     * Read once in init from PreferService. The loadMyPrefer callback reads its own local copy and
     * does not update this field.
     */
    private Prefer prefer; //本次的投资偏好。

    public StartupsListStateHeader(Context context) {
        super(context,null);
        init();
    }

    /**
     * Views are looked up first because the visibility rules below need stateLayout. The inflated
     * view is added to this frame only after those rules have run.
     */
    private void init(){
        this.contentView  = View.inflate(getContext(),R.layout.startup_state_header,null);
        this.textState = (TextView) contentView.findViewById(R.id.stateText);
        this.btnSet = (TextView) contentView.findViewById(R.id.btnSetPrefer);
        this.btnClearImg = contentView.findViewById(R.id.clearImg);
        this.imgHeader = (StartupListItemImageLinkView) contentView.findViewById(R.id.imgHead);
        this.panelParent = (RelativeLayout) contentView.findViewById(R.id.panelParent);
        this.stateLayout = (RelativeLayout) contentView.findViewById(R.id.stateLayout);

        // setFlags replaces the paint's whole flag set, so after this call the label's paint
        // carries only the underline flag.
        this.btnSet.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        ViewUtils.onTouchStyleHelper(this.btnClearImg);
        //检查是否需要隐藏部分header
        if(AccountService.getInstance().isAuthed()){
            prefer = PreferService.getInstance().getPrefer(getContext());
            if(prefer!=null&&prefer.hasSetMyPrefer()){
                stateLayout.setVisibility(GONE);
            }else{
                loadMyPrefer(getContext());
            }
        }else{
            stateLayout.setVisibility(GONE);
        }

        this.addView(contentView);
        // The close button hides the whole panelParent, not just the prompt row, and nothing in
        // this class shows it again.
        btnClearImg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                panelParent.setVisibility(GONE);
            }
        });
        loadTopics();
    }

    public void setBtnSetOnClickListener(View.OnClickListener onClickBtnTitle) {
        this.btnSet.setOnClickListener(onClickBtnTitle);
    }

    /**
     * 加载 topic
     */
    private void loadTopics() {
        if(null!=this.getContext()) {
            long since = ConfigUtil.getLongConfig("lastViewStartups",0);
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("since",since );
            // The request fetches the static activities file, and the handler caches the response
            // under the "static/activities.json" key.
            NetworkManager.startQuery(new GetStaticResourceRequest("/static/activities.json", null), new CacheJsonResponseHandler(getContext(),"static/activities.json") {
                @Override
                public boolean onStart() {
                    boolean ret = super.onStart();
                    // When there is no cached value yet, the bundled data/activities.json is
                    // parsed at once and passed in as if from cache, so a banner can show before
                    // the network replies.
                    if(!hasCacheValue()) {
                        onSuccessJson(AssetUtils.readAsJsonElement(context, "data/activities.json"), true);
                    }
                    return  ret;
                }

                @Override
                public boolean onSuccessJson(JsonElement response, boolean fromCache) {
                    // The expected shape is an object with an "invest" object that holds an
                    // "ad_banner" array. A missing key or a wrong type throws inside the try
                    // block, the exception is printed, and the banner already shown is left in
                    // place.
                    if(!response.isJsonNull()&&response.isJsonObject()) {
                    try {
                        JsonObject key = response.getAsJsonObject().get("invest").getAsJsonObject();
                        JsonArray tag_topic = key.getAsJsonObject().get("ad_banner").getAsJsonArray();

                            List<Banner> data = Banner.fromJson(tag_topic);
                            // banners is replaced on every successful callback (asset or cache, then
                            // network). Only element 0 is displayed, so the latest list that loads
                            // sets the header.
                            if (null != data&&data.size()>0) {
                                StartupsListStateHeader.this.banners.clear();
                                for (Banner topic : data) {
                                    StartupsListStateHeader.this.banners.add(topic);
                                }
                                imgHeader.setBannerImageLink(StartupsListStateHeader.this.banners.get(0));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    return false;
                }
            });
        }
    }

    public void loadMyPrefer(final Context mContext){
        // The service gets the application context, while the handler gets the caller's context
        // and the "/me/prefer" cache key.
        PreferService.getInstance().loadMyPrefer(mContext.getApplicationContext(),new CacheJsonResponseHandler(mContext,"/me/prefer") {

            @Override
            public boolean onSuccessJson(JsonElement response, boolean fromCache) {
                // The response body is ignored here, and the decision is made from whatever
                // preference PreferService returns at this point.
                Prefer prefer = PreferService.getInstance().getPrefer(mContext);
                if(prefer!=null&&prefer.hasSetMyPrefer()){
                    stateLayout.setVisibility(GONE);
                }else{
                    textState.setText("设置投资偏好，一键查看意向项目");
                    btnSet.setText("立即设置");
                    stateLayout.setVisibility(VISIBLE);
                }
                return fromCache;
            }

            @Override
            public boolean onFailure(int statusCode, String errorInfo) {
                // On failure the prompt text is filled in, but visibility is not changed, so the
                // row keeps whatever visibility it had before.
                textState.setText("设置投资偏好，一键查看意向项目");
                btnSet.setText("立即设置");
                return super.onFailure(statusCode, errorInfo);
            }
        });
    }
}
