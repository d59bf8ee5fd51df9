/*
 * Offers an unlinked WeChat user three ways on: log in to an existing account, register a new one,
 * or skip linking. trId and weChatUser are set directly on the instance by startRegistPhone.
 * Across recreation only trId and the avatar URL are kept, through saved state, so weChatUser is
 * null afterwards and the avatar falls back to headImgUrl. Skipping registers an account from the
 * trId and restarts the app. Leaving this fragment for good clears the pending WeChat info in
 * AccountService.
 */
package com.solnovio.financing.controller.login;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.solnovio.financing.R;
import com.solnovio.financing.controller.register.RegisterFragment;
import com.solnovio.financing.model.WeChatUser;
import com.solnovio.financing.net.NetworkManager;
import com.solnovio.financing.net.ProgressBarResponseHandler;
import com.solnovio.financing.net.request.ReqWXAPPRegister;
import com.solnovio.financing.service.AccountService;
import com.solnovio.financing.utils.ConfigUtil;
import com.solnovio.financing.utils.DeviceUtil;
import com.solnovio.financing.utils.ImageLoaderUtils;
import com.solnovio.financing.utils.Log;
import com.solnovio.financing.utils.ViewUtils;
import com.google.gson.JsonElement;
import com.nostra13.universalimageloader.core.ImageLoader;

public class RegistPhoneFragment extends Fragment {
    public static final String TAG = "LoginActivity";
    
    private ViewGroup contentView;

    private View btnBack;
    private ImageView imgPhoto;
    private View btnLogin;
    private View btnRegistor;
    private View btnIgnore;
    
    public String trId;
    public WeChatUser weChatUser;
    private String headImgUrl;

    /**
     * Does nothing unless ctx is a FragmentActivity. The fragment is added over the content area
     * with a back-stack entry, so back returns to the screen below.
     */
    public static void startRegistPhone(Context ctx, String trId, WeChatUser weChatUser) {
        if (ctx instanceof FragmentActivity) {
            RegistPhoneFragment fragment = new RegistPhoneFragment();
            fragment.trId = trId;
            fragment.weChatUser = weChatUser;

            FragmentTransaction ft = ((FragmentActivity) ctx).getSupportFragmentManager().beginTransaction();
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            ft.add(android.R.id.content, fragment).addToBackStack("logon").commit();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only restores after recreation. On first creation both fields come from startRegistPhone
        // or stay null.
        if (savedInstanceState != null) {
            trId = savedInstanceState.getString("trId");
            headImgUrl = savedInstanceState.getString("headImgUrl");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("trId", trId);
        // Prefers the live WeChat avatar and otherwise keeps the restored URL, so it survives
        // repeated recreations.
        outState.putString("headImgUrl", weChatUser != null ? weChatUser.headimgurl : headImgUrl);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.regist_phone_fragment, null);
        btnBack = contentView.findViewById(R.id.btnBack);
        imgPhoto = (ImageView) contentView.findViewById(R.id.imgPhoto);
        btnLogin = contentView.findViewById(R.id.btnLogin);
        btnRegistor = contentView.findViewById(R.id.btnRegister);
        btnIgnore = contentView.findViewById(R.id.btnIgnore);
        
        btnBack.setOnClickListener(onClickBtnBack);
        
        ViewUtils.onTouchStyleHelper(btnLogin);
        btnLogin.setOnClickListener(onClickBtnLogin);
        
        ViewUtils.onTouchStyleHelper(btnRegistor);
        btnRegistor.setOnClickListener(onClickBtnRegistor);
        
        ViewUtils.onTouchStyleHelper(btnIgnore);
        btnIgnore.setOnClickListener(onClickBtnIgnore);
        
        // Live WeChat data wins, and after recreation the saved URL is used. If neither exists, no
        // image is loaded.
        if (weChatUser != null) {
            ImageLoader.getInstance().displayImage(weChatUser.headimgurl, imgPhoto, ImageLoaderUtils.getUserPhotoCircleBorderOptions());
        } else if (headImgUrl != null) {
            ImageLoader.getInstance().displayImage(headImgUrl, imgPhoto, ImageLoaderUtils.getUserPhotoCircleBorderOptions());
        }
        
        return contentView;
    }
    
    @Override
    public void onDestroy() {
        // Drops the pending WeChat identity when this fragment is destroyed, so a later login no
        // longer tries to bind it.
        AccountService.getInstance().clearWXLoginInfoWhenNoBind(getActivity());
        super.onDestroy();
    }
    
    View.OnClickListener onClickBtnBack = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Back pops the latest entry, which is this fragment when it was opened by
            // startRegistPhone.
            getFragmentManager().popBackStack();
        }
    };
    
    /**
     * LoginFragment is added on top, so this fragment stays and the pending WeChat info remains.
     * LoginFragment then binds it after a password login.
     */
    View.OnClickListener onClickBtnLogin = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            LoginFragment.startLogin(getActivity());
        }
    };
    
    /**
     * Opens registration through RegisterFragment.startRegister.
     */
    View.OnClickListener onClickBtnRegistor = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          RegisterFragment.startRegister(getActivity());
        }
    };

    View.OnClickListener onClickBtnIgnore = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Already logged in with the bNotBindPhone config set to true: the fragment closes
            // immediately and no registration is sent.
            if (AccountService.getInstance().isAuthed() && ConfigUtil.getBooleanConfig("bNotBindPhone", false)) {
                getFragmentManager().popBackStackImmediate();
                return;
            }

            // Registers a new account from the trId alone, with the device id and push id.
            ReqWXAPPRegister request = new ReqWXAPPRegister();
            request.trId = trId;
            request.deviceId = DeviceUtil.getInstance(getActivity()).getIMEI();
            request.pushId = AccountService.getInstance().getPushId();
            NetworkManager.startQuery(request, new ProgressBarResponseHandler(getActivity()) {
                @Override
                public boolean onSuccessJson(JsonElement response) {
                    // Pending info is cleared before storing the account. If storing fails, the
                    // error is logged and the app does not restart.
                    AccountService.getInstance().clearWXLoginInfoWhenNoBind(context);
                    if(!AccountService.getInstance().registerLoginSuccessedInfo(context, response.getAsJsonObject())){
                        Log.e("UiSafeHttpJsonResponseHandler", "register user info failed. after register by wx account");
                           return false;
                    }else{
                      AccountService.getInstance().restartApp(context);
                    }
                    
                    return false;
                }
                
                @Override
                public boolean onFailure(int statusCode, String errorInfo) {
                    return super.onFailure(statusCode, errorInfo);
                }
            });
            
        }
    };
    
}
