/*
 * Shows a promotion screen with three share buttons and turns a tap into a WeChat web-page share
 * of the user's own startup. A tap maps the button to a share type, asks AccountService for the
 * user's startups, then either shares the only startup directly or starts
 * ShareMyStartupForPromotionActivity with the type when there are several. A direct share first
 * loads the startup logo as a 128x128 thumbnail behind a waiting dialog. share() then picks the
 * scene, link, title and description for the type and passes them with the thumbnail bytes to
 * WeChatService. The fragment is added over the host activity's content view and leaves again by
 * popping the back stack.
 */
package com.solnovio.financing.view.startup;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solnovio.financing.R;
import com.solnovio.financing.controller.me.ShareMyStartupForPromotionActivity;
import com.solnovio.financing.model.Startup;
import com.solnovio.financing.net.ProgressBarResponseHandler;
import com.solnovio.financing.service.AccountService;
import com.solnovio.financing.service.WeChatService;
import com.solnovio.financing.utils.GSONUtil;
import com.solnovio.financing.utils.ImageUtils;
import com.solnovio.financing.utils.MediaUtils;
import com.solnovio.financing.utils.ToastUtil;
import com.solnovio.financing.utils.ViewUtils;
import com.solnovio.financing.view.dialog.DialogProcessProgress;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

/*
我的项目推广
 */
public class MyStartupPromotionFragment extends Fragment {

    /**
     * Root of the inflated layout, set in onCreateView; it stays null if inflation throws.
     */
    private ViewGroup contentView;

    /**
     * Adds a new instance over android.R.id.content and records it on the back stack under
     * "startupPromotion", so the back key or popBackStack removes it. If ctx is not a
     * FragmentActivity, nothing is added and the new fragment is dropped.
     */
    public static void startMyStartupPromotion(Context ctx){
        MyStartupPromotionFragment fragment = new MyStartupPromotionFragment();
        if ( ctx instanceof FragmentActivity) {
            FragmentTransaction transaction = ((FragmentActivity) ctx)
                    .getSupportFragmentManager().beginTransaction();
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            transaction.add(android.R.id.content, fragment).addToBackStack("startupPromotion").commit();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // If inflation fails, the fragment pops itself off the back stack and returns an empty
        // placeholder view, so none of the listeners below are set.
        try {
            contentView = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.my_startup_promotion_fragment, null);
        }catch(Exception e){
            e.printStackTrace();
            getFragmentManager().popBackStack();
            return new View(getActivity());
        }

        panelLeftButton = contentView.findViewById(R.id.panelLeftButton);
        btnShareToMember = contentView.findViewById(R.id.btnShareToMember);
        btnShareToFriend = contentView.findViewById(R.id.btnShareToFriend);
        btnShareToTimeline = contentView.findViewById(R.id.btnShareToTimeline);

        // The left panel button closes this screen by popping the transaction added in
        // startMyStartupPromotion.
        panelLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });
        ViewUtils.onTouchStyleHelper(btnShareToMember);
        ViewUtils.onTouchStyleHelper(btnShareToFriend);
        ViewUtils.onTouchStyleHelper(btnShareToTimeline);

        btnShareToMember.setOnClickListener(onClickShare);
        btnShareToFriend.setOnClickListener(onClickShare);
        btnShareToTimeline.setOnClickListener(onClickShare);

        return contentView;
    }

    /**
     * Assigned in onCreateView; onClickShare compares the clicked view against these by identity
     * to choose the share type.
     */
    View btnShareToFriend,btnShareToMember,btnShareToTimeline;
    private View panelLeftButton;
    View.OnClickListener onClickShare = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Share type codes read by share(): 1 is a chat session, 2 the timeline, and 3 a
            // member invitation sent to a chat session. Any other view leaves the value at 0.
            int shareType = 0;
            if ( v == btnShareToMember ){
                shareType = 3;
            }else if ( v == btnShareToFriend ){
                shareType = 1;
            }else if ( v== btnShareToTimeline){
                shareType = 2;
            }
            // Copied into a final local so the anonymous response handler can read it.
            final int finalShareType = shareType;
            // The user's startups are fetched from the server on each tap, so the choice below is
            // based on the list at that moment.
            AccountService.getInstance().loadMyOpStartupsFromServer(getActivity(), new ProgressBarResponseHandler(getActivity(), null, null, 0l){
                @Override
                public boolean onSuccessJson(JsonElement response) {
                    JsonObject res = response.getAsJsonObject();
                    // The "data" member of the response is parsed as a list of Startup with the
                    // shared Gson instance. A missing member gives null, which the check below
                    // handles.
                    List<Startup> data = GSONUtil.getGsonInstence().fromJson(res.get("data"),
                            new TypeToken<List<Startup>>() {
                            }.getType());

                    // With no startups the user is asked to create one first. With exactly one, it
                    // is shared here. With two or more, ShareMyStartupForPromotionActivity is
                    // started with the share type.
                    if ( data == null || data.size() == 0 ) {
                        ToastUtil.showLongToast(context, "你还没有创建项目，请先创建项目。");
                    }else {
                        if ( data.size() == 1 ) {
                            /*分享项目*/
                            shareStartup(data.get(0), finalShareType);
                        }else{
                            ShareMyStartupForPromotionActivity.share(getActivity(), finalShareType);
                        }
                    }
                    return false;
                }
            });
        }
    };



    /**
     * Shows a waiting dialog, loads the startup logo at 128x128 through Universal Image Loader,
     * and calls share() once a bitmap is ready. The dialog is closed on failure, completion or
     * cancellation of the load.
     */
    private void shareStartup( final Startup startup, final int shareType){
        final DialogProcessProgress waittingProgress = new  DialogProcessProgress(getActivity(), R.style.dialogWaitting);
        waittingProgress.show();
        waittingProgress.updateInfo("请稍等...");

        // An empty logo URI or a failed fetch falls back to the launcher icon. Memory and disk
        // caching let repeated shares reuse the image.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.ic_launcher)
                .showImageOnFail(R.drawable.ic_launcher)
                .cacheInMemory(true)
                .cacheOnDisk(true).build();

        ImageLoader.getInstance().loadImage(MediaUtils.logos(startup.logo),
                new ImageSize(128, 128), options, new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            // On failure the dialog shows a failure message for 1000 ms and nothing is shared.
            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                waittingProgress.updateInfo("加载失败");
                waittingProgress.dismissAfter(1000);
            }

            @Override
            public void onLoadingComplete(String imageUri,
                                          View view, Bitmap bitmap) {
                waittingProgress.dismiss();
                Bitmap startupThumb;
                // A null bitmap is replaced by the launcher icon scaled to 128x128, so share()
                // still receives thumbnail bytes.
                if (bitmap != null) {
                    startupThumb = bitmap;

                } else {

                    Bitmap bitmapEmpty = ((BitmapDrawable) getResources().getDrawable(R.drawable.ic_launcher)).getBitmap();

                    startupThumb = ImageUtils.scaleImage(bitmapEmpty, 128, 128);
                }
                // Encodes the thumbnail as a byte array, the form that share() passes to
                // WeChatService.
                byte[] thumbData = ImageUtils.bmpToByteArray(startupThumb, false);
                share(startup, thumbData,shareType);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                waittingProgress.dismiss();

            }

        });

    }

    /**
     * Does nothing unless both the startup and the thumbnail bytes are present. sence is the
     * WeChat target passed to WeChatService: per the case comments, 0 is a chat session and 1 the
     * timeline.
     */
    private void share(Startup startup, byte[] startupThumbData, int shareType){
        if ( startup!=null && startupThumbData!=null){
            int sence = 0;
            String url = null;
            String title = null;
            String desc = null;
            switch (shareType){
                // Types 1 and 2 share the same startup page link and title. They differ only in
                // target and description wording.
                case 1:
                    // WeChat chat session
                    sence = 0;
                    url = "http://www.financing-app.example/startups/" + String.valueOf(startup.id);
                    title = "我的创业项目排位靠你们了";
                    desc = "愿意帮我上头条的，麻烦登录关注一下，感谢。";
                    break;
                case 2:
                    // WeChat timeline
                    sence = 1;
                    url = "http://www.financing-app.example/startups/" + String.valueOf(startup.id);
                    title = "我的创业项目排位靠你们了";
                    desc = "愿意帮我上头条的亲，麻烦登录关注一下，感谢不尽。";
                    break;
                // Type 3 sends a chat-session invitation. Its link carries the startup id and the
                // Members role, and its title joins the current user's name with the startup name.
                case 3:
                    // WeChat chat session
                    sence = 0;
                    url = "http://www.financing-app.example/role-invite?startupId="+String.valueOf(startup.id)+"&role=Members";
                    title = AccountService.getInstance().me.name + "要求你加入" + startup.name;
                    desc = "Hi，亲爱的伙伴：我正在“云帆”创投平台填写咱们的项目，需要你的帮助。";
                    break;
            }

            WeChatService.getInstance().shareWebPage(
                    getActivity(),
                    sence,
                    url,
                    title,
                    desc,
                    startupThumbData);
        }
    }

}
