/*
 * Renders the live fundraising section of a startup detail page: target, minimum and raised
 * amounts with progress, a row of backer avatars, and rows of users who had talks with or follow
 * the startup. Each row is capped by a density-based slot count, and a final "more" tile opens a
 * full list. setStartup first draws the raising data embedded in the Startup. loadRaisingDetail
 * then fetches fuller data once through NetworkManager and redraws with it via showRaising. The
 * raising field is shared by these paths and by the investors more tile, while talks and followers
 * are redrawn on every setStartup call.
 */
package com.solnovio.financing.view.startup;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnovio.financing.R;
import com.solnovio.financing.controller.common.RoleDetailActivity;
import com.solnovio.financing.controller.startup.StartupFundRecordsListActivity;
import com.solnovio.financing.model.Const;
import com.solnovio.financing.model.FundRecord;
import com.solnovio.financing.model.Raising;
import com.solnovio.financing.model.Startup;
import com.solnovio.financing.model.User;
import com.solnovio.financing.net.NetworkManager;
import com.solnovio.financing.net.UiSafeHttpJsonResponseHandler;
import com.solnovio.financing.net.request.GetFundRecordReq;
import com.solnovio.financing.service.AccountService;
import com.solnovio.financing.utils.GSONUtil;
import com.solnovio.financing.utils.ViewUtils;
import com.solnovio.financing.view.dialog.DialogConfirm;
import com.google.gson.JsonElement;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class StartupFundingView extends FrameLayout implements IStartupDetailItem {
    private Startup startup;

    private TextView lbMinAmount;
    private TextView lbAmount;
    private TextView lbRaised;
    private TextView lbProgress;

    private View panelInvestors;
    private View panelTalks;
    private View panelFollowers;

    private LinearLayout panelInvestorContainer;
    private LinearLayout panelTalksContainer;
    private LinearLayout panelFollowersContainer;

    private TextView lbFundError;
    private View     panelFundError;

    private View     panelFundInfo;

    /**
     * Set just before the request is sent and never cleared; once true, setStartup skips the whole
     * raising section, so later calls do not refresh amounts or the permission panels.
     */
    private boolean hasLoadRaisingDetail = false;

    /**
     * Slots per avatar row, including the more tile; recomputed on every setStartup.
     */
    private int maxItemCount = 5;

    public StartupFundingView(Context context) {
        super(context);
        this.init();
    }

    public StartupFundingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init();
    }

    public StartupFundingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.startup_detail_funding, this);

        lbMinAmount = (TextView) findViewById(R.id.lbMinAmount);
        lbAmount = (TextView) findViewById(R.id.lbAmount);
        lbRaised = (TextView) findViewById(R.id.lbRaised);
        lbProgress = (TextView) findViewById(R.id.lbProgress);
        panelInvestors = findViewById(R.id.panelInvestors);
        panelTalks = findViewById(R.id.panelTalks);
        panelFollowers = findViewById(R.id.panelFollowers);

        panelInvestorContainer = (LinearLayout) findViewById(R.id.panelInvestorsContainer);
        panelTalksContainer = (LinearLayout) findViewById(R.id.panelTalksContainer);
        panelFollowersContainer = (LinearLayout) findViewById(R.id.panelFollowersContainer);

        lbFundError = (TextView) findViewById(R.id.lbFundError);
        panelFundError = findViewById(R.id.panelFundError);

        panelFundInfo = findViewById(R.id.panelFundInfo);
        panelFundError.setVisibility(GONE);
        panelFundInfo.setVisibility(GONE);

        panelFundError.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // startup is read at click time; this panel only becomes visible inside
                // setStartup, after the field has been assigned.
                DialogConfirm.showStartInvestorAudit(getContext(), startup.pfund);
            }
        });

    }

    public int getViewType() {
        return 1;
    }

    /**
     * Requires a non-null startup while the raising section has not loaded, since fundState is
     * read directly; later calls accept null and just hide the talks and followers rows.
     */
    public void setStartup(Startup startup) {
        this.startup = startup;

        // Screens at 240 dpi or lower get four slots per row, denser ones five.
        if(ViewUtils.densityDpi()<=240){
            maxItemCount = 4;
        }else{
            maxItemCount = 5;
        }

        if(!hasLoadRaisingDetail) {
            if (startup.fundState == Const.FundState.Funding) {
                int myLevel = AccountService.getInstance().getMyLevel();
                // Same permission rule as the summary view: a viewer below pfund sees the locked
                // panel and no amounts, and pfund values other than 1 or 2 keep the previous label
                // text.
                if (myLevel < startup.pfund) {
                    //没有权限时显示的金额
                    panelFundError.setVisibility(VISIBLE);
                    panelFundInfo.setVisibility(GONE);
                    if (startup.pfund == 2) {
                        lbFundError.setText("投资机构可见");
                    } else if (startup.pfund == 1) {
                        lbFundError.setText("投资人可见");
                    }
                }else{
                    // With no embedded raising nothing is loaded and both panels keep their state,
                    // and since the flag stays false a later call can try again.
                    if (startup.raising != null) {
                        panelFundError.setVisibility(GONE);
                        panelFundInfo.setVisibility(VISIBLE);
                        this.raising = startup.raising;
                        showRaising();
                        // Shows the embedded data at once, then fetches the detail identified by
                        // its raisingId.
                        this.loadRaisingDetail(startup.id, this.raising.raisingId);
                    }
                }
            } else {
                panelFundError.setVisibility(GONE);
                panelFundInfo.setVisibility(GONE);
            }
        }

        showTalks();
        showFollowers();
    }

    /**
     * The raising currently drawn; replaced by the fetched copy on success and serialized by the
     * investors more tile.
     */
    private Raising raising;

    private void showRaising() {
        if(this.raising==null){
            Log.e("StartupFundingView", "the startup's raising is null");
        }else {
            // Minimum is 2.5% of the target in 万: an amount of 2000000 gives 5.0, shown as 5万
            // because the #.# pattern drops a zero fraction; the target shows as 200万.
            double minAmount = this.raising.amount * 0.025 / 10000.0;
            lbMinAmount.setText(new DecimalFormat("#.#万").format(minAmount));
            lbAmount.setText(new DecimalFormat("#.#万").format(this.raising.amount / 10000L));
            lbRaised.setText(new DecimalFormat("#.#万").format(this.raising.raised / 10000L));
            // Raised is divided as a float to get a fraction: 500000 of 2000000 gives 0.25, which
            // the % pattern multiplies by 100 to show 25%.
            lbProgress.setText(new DecimalFormat("#.#%").format(this.raising.raised / (float) this.raising.amount));

            if(this.raising.investors==0){
                panelInvestors.setVisibility(GONE);
            }else {
                panelInvestors.setVisibility(VISIBLE);
                // Cleared first because showRaising can run twice, once with embedded data and
                // once with fetched data.
                panelInvestorContainer.removeAllViews();
                // With a nonzero investor count but no records, the panel stays visible with an
                // empty container.
                if (this.raising.records == null || this.raising.records.size() <= 0) return;
                for (int i = 0; i < Math.min(maxItemCount, this.raising.records.size()); i++) {
                    // When records outnumber the slots, the last slot becomes the more tile: with
                    // five slots and seven records, four backers are drawn and the fifth slot
                    // opens StartupFundRecordsListActivity.
                    if (i == maxItemCount - 1 && this.raising.records.size() > maxItemCount) {
                        UserPhotoNameView item = new UserPhotoNameView(getContext());
                        panelInvestorContainer.addView(item);
                        item.showAsMoreStyle();
                        item.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(getContext(), StartupFundRecordsListActivity.class);
                                // The field is read when tapped, so the fetched copy is sent as
                                // JSON if it has arrived.
                                intent.putExtra("raising", GSONUtil.getGsonInstence().toJson(raising));
                                getContext().startActivity(intent);
                            }
                        });
                        break;
                    } else {
                        FundRecord record = this.raising.records.get(i);
                        UserPhotoNameView item = new UserPhotoNameView(getContext());
                        panelInvestorContainer.addView(item);
                        item.setFundRecord(record);
                    }
                }
            }
        }
    }

    private void loadRaisingDetail(long startupId, String raisingId) {

        // Guard and flag make the request run once per view; a failed request is not retried.
        if(hasLoadRaisingDetail) return;
        hasLoadRaisingDetail = true;

        GetFundRecordReq req = new GetFundRecordReq();
        req.startupId = startupId;
        req.raisingId = raisingId;
        NetworkManager.startQuery(req, new UiSafeHttpJsonResponseHandler(getContext()){
            @Override
            public boolean onSuccessJson(JsonElement response) {
                Raising r = GSONUtil.getGsonInstence().fromJson(response, Raising.class);
                // A null parse keeps the embedded raising already on screen.
                if(r!=null) {
                    StartupFundingView.this.raising = r;
                    StartupFundingView.this.showRaising();
                }
                return false;
            }
        });
    }


    private void showFollowers() {
        if(startup == null || startup.followers == null || startup.followers.size()==0){
            panelFollowers.setVisibility(GONE);
            return;
        }else{
            panelFollowers.setVisibility(VISIBLE);
        }
        List<User> followers = startup.followers;
        panelFollowersContainer.removeAllViews();
        for(int i=0; i<followers.size(); i++){
            User follower = followers.get(i);
            // Same cap as the investors row: with four slots and six followers, three avatars and
            // a more tile are shown.
            if(i==maxItemCount-1 && followers.size()>maxItemCount){
                UserPhotoNameView item = new UserPhotoNameView(getContext());
                panelFollowersContainer.addView(item);
                item.showAsMoreStyle();
                item.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getContext(), RoleDetailActivity.class);
                        intent.putExtra("title", "关注的人");
                        // The {{count}} placeholder is passed as-is, together with the startup id
                        // and the Follower role.
                        intent.putExtra("roleDesc", "共{{count}}个关注的人");
                        intent.putExtra("entityType", "Startup");
                        intent.putExtra("entityId", startup.id);
                        intent.putExtra("roleType", "Follower");
                        getContext().startActivity(intent);
                    }
                });
                break;
            }else {
                UserPhotoNameView item = new UserPhotoNameView(getContext());
                panelFollowersContainer.addView(item);
                item.setUser(follower);
            }
        }
    }

    private void showTalks() {
        if(startup==null || startup.intros==null || startup.intros.size()==0){
            panelTalks.setVisibility(GONE);
            return;
        }else{
            panelTalks.setVisibility(VISIBLE);
        }
        List<User> intros = startup.intros;
        panelTalksContainer.removeAllViews();

        List<Long> ids = new ArrayList<Long>();

        // Counts distinct users only, so duplicates do not use up slots.
        int count = 0;
        for(int i=0; i<intros.size(); i++){
            User intro = intros.get(i);
            // Skips a user whose id is already drawn; ids gains entries only for drawn users.
            if(ids.contains(intro.id)) continue; //去重
            count++;

            // The tile appears when the slot limit is reached and entries remain after this index,
            // later duplicates included: with five slots and seven distinct intros, four are drawn
            // and the fifth slot is the tile; with exactly five, all five are drawn.
            if(count==maxItemCount && i<intros.size()-1){
                UserPhotoNameView item = new UserPhotoNameView(getContext());
                panelTalksContainer.addView(item);
                item.showAsMoreStyle();
                item.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getContext(), RoleDetailActivity.class);
                        intent.putExtra("title", "约谈的人");
                        intent.putExtra("roleDesc", "共{{count}}个约谈的人");
                        intent.putExtra("entityType", "Startup");
                        intent.putExtra("entityId", startup.id);
                        // Same target as the followers tile, with the Intro role.
                        intent.putExtra("roleType", "Intro");
                        getContext().startActivity(intent);
                    }
                });
                break;
            }else {
                ids.add(intro.id);
                UserPhotoNameView item = new UserPhotoNameView(getContext());
                panelTalksContainer.addView(item);
                item.setUser(intro);
            }
        }
    }


}
