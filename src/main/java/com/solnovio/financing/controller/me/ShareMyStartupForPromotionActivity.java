/*
 * Lets the user pick one of their startups to share. It reuses the role detail layout, hides its
 * user list and fills the startup list with AccountService's startup list through an adapter whose
 * rows share when tapped. A tap goes to shareStartup, which loads a logo thumbnail behind a
 * progress dialog. When the image is ready, share builds the link, title and description for
 * shareType, hands them to WeChatService and closes the screen.
 */
package com.solnovio.financing.controller.me;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solnovio.financing.R;
import com.solnovio.financing.controller.BaseActivity;
import com.solnovio.financing.model.Startup;
import com.solnovio.financing.service.AccountService;
import com.solnovio.financing.service.WeChatService;
import com.solnovio.financing.utils.ImageUtils;
import com.solnovio.financing.utils.MediaUtils;
import com.solnovio.financing.view.base.TitleDefault;
import com.solnovio.financing.view.common.StartupListView;
import com.solnovio.financing.view.dialog.DialogProcessProgress;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * Lets a user with several startups pick the one to promote, then shares it to WeChat the way
 * MyStartupPromotionFragment does: shareType 1 chat session, 2 timeline, 3 member invite.
 */
public class ShareMyStartupForPromotionActivity extends BaseActivity {

    public static final String INTENT_SHARE_TYPE = "shareType";

    /**
     * shareType is not checked; any value other than 2 or 3 gets the type 1 message in share.
     */
    public static void share(Context ctx, int shareType) {
        Intent intent = new Intent(ctx, ShareMyStartupForPromotionActivity.class);
        intent.putExtra(INTENT_SHARE_TYPE, shareType);
        ctx.startActivity(intent);
    }

    private int shareType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.role_detail_activity);
        // A missing extra falls back to 1, a chat-session share.
        shareType = getIntent().getIntExtra(INTENT_SHARE_TYPE, 1);
        ((TitleDefault) findViewById(R.id.title)).setTitle("选择项目");
        TextView lbDesc = (TextView) findViewById(R.id.lbDesc);
        lbDesc.setVisibility(View.VISIBLE);
        lbDesc.setText("请选择要推广的项目");
        // The layout holds both a user list and a startup list; only the startup list is used
        // here.
        findViewById(R.id.lsUsers).setVisibility(View.GONE);

        StartupListView lsStartups = (StartupListView) findViewById(R.id.lsStartups);
        lsStartups.setVisibility(View.VISIBLE);
        lsStartups.setLoadingFooterVisible(false);
        // Same rows as the startup list, but a tap shares the startup instead of opening it.
        lsStartups.startupAdapter = new StartupListView.StartupAdapter(this) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Rows are recycled, so the listener is set on every getView call. The click
                // relies on the ViewHolder tag that the base adapter puts on each row.
                View row = super.getView(position, convertView, parent);
                row.setOnClickListener(onClickStartup);
                return row;
            }
        };
        lsStartups.setAdapter(lsStartups.startupAdapter);
        lsStartups.setStartups(AccountService.getInstance().getMyOpStartupList());
    }

    private View.OnClickListener onClickStartup = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            shareStartup(((StartupListView.StartupAdapter.ViewHolder) v.getTag()).startup);
        }
    };

    /**
     * Loads a 128x128 logo thumbnail (the launcher icon when there is none), then shares.
     */
    private void shareStartup(final Startup startup) {
        // Each load callback closes the dialog: a failure shows a message and dismisses after 1 s,
        // while completion or cancellation dismisses at once.
        final DialogProcessProgress progress = new DialogProcessProgress(this, R.style.dialogWaitting);
        progress.show();
        progress.updateInfo("请稍等...");
        // The logo is cached in memory and on disk, so sharing the same startup again reuses it.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.ic_launcher)
                .showImageOnFail(R.drawable.ic_launcher)
                .cacheInMemory(true)
                .cacheOnDisk(true).build();
        ImageLoader.getInstance().loadImage(MediaUtils.logos(startup.logo), new ImageSize(128, 128), options,
                new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        progress.updateInfo("加载失败");
                        progress.dismissAfter(1000);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                        progress.dismiss();
                        // A null bitmap is replaced by the launcher icon scaled to 128x128, so the
                        // share always has a thumbnail.
                        if (bitmap == null) {
                            bitmap = ImageUtils.scaleImage(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher), 128, 128);
                        }
                        share(startup, ImageUtils.bmpToByteArray(bitmap, false));
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        progress.dismiss();
                    }
                });
    }

    /**
     * Type 1 uses scene 0 and the startup page. Type 2 switches to scene 1 with a longer
     * description and keeps the link and title. Type 3 keeps scene 0 but uses the invite link with
     * the startup id and role Members, and a title built from my name and the startup name.
     */
    private void share(Startup startup, byte[] thumbData) {
        String url = "http://www.financing-app.example/startups/" + String.valueOf(startup.id);
        String title = "我的创业项目排位靠你们了";
        int sence = 0;
        String desc = "愿意帮我上头条的，麻烦登录关注一下，感谢。";
        if (shareType == 2) {
            sence = 1;
            desc = "愿意帮我上头条的亲，麻烦登录关注一下，感谢不尽。";
        } else if (shareType == 3) {
            url = "http://www.financing-app.example/role-invite?startupId=" + String.valueOf(startup.id) + "&role=Members";
            title = AccountService.getInstance().me.name + "要求你加入" + startup.name;
            desc = "Hi，亲爱的伙伴：我正在“云帆”创投平台填写咱们的项目，需要你的帮助。";
        }
        WeChatService.getInstance().shareWebPage(this, sence, url, title, desc, thumbData);
        // The picker closes right after handing off to WeChatService, whatever happens to the
        // share.
        finish();
    }
}
