/*
 * Handles the phone-number step of registration as a fragment laid over android.R.id.content.
 * Register checks the number locally and sends an SMApplyRequest of type Register. On success, the
 * returned trId and the phone go to RegisterValidateFragment, which replaces this fragment. Error
 * 20012 or 20005 opens a captcha dialog; confirming it resends the request with the key and code
 * kept in fields. The status bar colour is switched on resume and restored on destroy.
 */
package com.solnovio.financing.controller.register;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.solnovio.financing.R;
import com.solnovio.financing.controller.common.WebViewActivity;
import com.solnovio.financing.net.NetworkManager;
import com.solnovio.financing.net.ProgressBarResponseHandler;
import com.solnovio.financing.net.request.SMApplyRequest;
import com.solnovio.financing.net.response.Response;
import com.solnovio.financing.utils.GSONUtil;
import com.solnovio.financing.utils.Log;
import com.solnovio.financing.utils.StatusBarUtils;
import com.solnovio.financing.utils.ToastUtil;
import com.solnovio.financing.view.dialog.DialogEditTextWithImage;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class RegisterFragment extends Fragment {

    public static final String TAG = "RegisterActivity";


    private ViewGroup contentView;
    private View btnBack;
    private EditText txtPhone;
    private View btnServiceAgreement;
    private Button btnRegister;


    /**
     * strPhone holds the number from the last Register click, so a captcha retry resends that same
     * number.
     */
    private String strPhone;
    /**
     * Key of the current captcha image, kept so a wrong-code error can reopen the dialog with the
     * same key.
     */
    private String captureKey;
    private String captureCode;

    public RegisterFragment() {
    }

    /**
     * Does nothing unless ctx is a FragmentActivity. The back-stack entry lets the system back key
     * or btnBack pop the fragment.
     */
    public static void startRegister(Context ctx) {
        RegisterFragment RegisterFragment = new RegisterFragment();
        if (ctx instanceof FragmentActivity) {
            FragmentTransaction ft = ((FragmentActivity) ctx).getSupportFragmentManager().beginTransaction();
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            ft.add(android.R.id.content, RegisterFragment).addToBackStack("logon").commit();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; the fragment manager attaches the returned view to the
        // container.
        contentView = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.register_activity, null);
        bindView();
        return contentView;
    }

    @Override
    public void onResume() {

        super.onResume();
        // The status bar colour is set on every resume, so it is reapplied after returning from
        // the validation step or the web view.
        StatusBarUtils.compat(getActivity(), this.getResources().getColor(R.color.fs_pop_bg));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Restores the app's primary colour once the fragment is gone.
        StatusBarUtils.compat(getActivity(), this.getResources().getColor(R.color.colorPrimary));
    }

    public void bindView() {
        btnBack = contentView.findViewById(R.id.btnBack);
        txtPhone = (EditText) contentView.findViewById(R.id.txt_phone);
        btnServiceAgreement = contentView.findViewById(R.id.btnServiceAgreement);
        btnRegister = (Button) contentView.findViewById(R.id.btn_register);

        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                strPhone = txtPhone.getText().toString().trim();
                if (strPhone == null || strPhone.length() == 0) {
                    Toast.makeText(getActivity(), "请填写手机号", Toast.LENGTH_SHORT).show();
                } else {
                    // Requires digits only and exactly 11 characters; the country code is always
                    // 0086.
                    if (strPhone.length() != 11 || !TextUtils.isDigitsOnly(strPhone)) {
                        Toast.makeText(getActivity(), "请填写11位有效手机号", Toast.LENGTH_SHORT).show();
                    } else {
                        // The first attempt never carries a captcha; one is added only after the
                        // server asks for it.
                        smValidateApply("0086", strPhone, false);
                    }
                }
            }
        });

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });

        btnServiceAgreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebViewActivity.showWebView(getActivity(), "天天投服务协议", "file:///android_asset/html/terms_user.html");
            }
        });
    }

    private void smValidateApply(final String countryCode, final String phoneNumber, final boolean withVerifyCode) {
        SMApplyRequest smApplyQuery = new SMApplyRequest();
        smApplyQuery.countryCode = countryCode;
        smApplyQuery.phone = phoneNumber;
        smApplyQuery.type = "Register";

        // Only captcha retries attach the stored key and code; the plain attempt sends neither.
        if (withVerifyCode) {
            smApplyQuery.captureCode = captureCode;
            smApplyQuery.captureKey = captureKey;
        }

        NetworkManager.startQuery(smApplyQuery, new ProgressBarResponseHandler(getActivity(), null, null, 0L) {
            @Override
            public boolean onSuccessJson(JsonElement res) {
                JsonObject response = res.getAsJsonObject();
                Log.d("UiSafeHttpJsonResponseHandler", "onResponse : " + response.toString());
                String phone = phoneNumber;
                String trId = response.get("trId").getAsString();
                gotoRegisterValidation(phone, trId);
                return false;
            }

            @Override
            public boolean onFailure(int errorCode, String errorInfo) {
                // The base handler's failure behaviour runs first; the codes below add to it.
                super.onFailure(errorCode, errorInfo);

                // For 20012 the captcha key is not in errorInfo. It is read by decoding the raw
                // response body as UTF-8 JSON; empty data or a parse failure means no dialog
                // appears.
                if (errorCode == 20012) {
                    Response r = getResponse();
                    if (r != null && r.getData().length > 0) {
                        try {
                            String jsonStr = new String(r.getData(), "utf-8");
                            JsonObject jo = GSONUtil.getGsonParser().parse(jsonStr).getAsJsonObject();
                            showCaptchaDialog(jo.get("captchaKey").getAsString());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else if (errorCode == 20005) {
                    ToastUtil.showToast(getContext(), errorInfo);
                    showCaptchaDialog(captureKey);
                } else if (errorCode == 20501) {
                    ToastUtil.showLongToast(getContext(), errorInfo);
                }
                return false;
            }

        });
    }

    private void showCaptchaDialog(String captchaKey) {
        // Stored before showing, so a later 20005 reopens the dialog with the same key.
        captureKey = captchaKey;

        final DialogEditTextWithImage dialog = new DialogEditTextWithImage(getActivity());
        dialog.showDialog("请输入验证码", new DialogEditTextWithImage.ConfirmBtnClickListener() {
            @Override
            public void onClick(String editText) {
                // Confirming resends with withVerifyCode true, using strPhone from the last
                // Register click.
                captureCode = editText;
                smValidateApply("0086", strPhone, true);
                dialog.dismiss();
            }

        }, "取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        }, true, captchaKey);
        dialog.show();
        // Clearing these flags lets the dialog's text field take focus, and the soft-input mode
        // shows the keyboard as soon as the dialog appears.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    private void gotoRegisterValidation(String phoneNumber, String trId) {
        RegisterValidateFragment registerValidationFragment = new RegisterValidateFragment();
        Bundle args = new Bundle();
        args.putString("trId", trId);
        args.putString("phoneNumber", phoneNumber);
        registerValidationFragment.setArguments(args);
        // Replaces this fragment, and the registValidate back-stack entry lets back navigation
        // return to the phone step.
        getFragmentManager().beginTransaction().replace(android.R.id.content, registerValidationFragment).addToBackStack("registValidate").commit();
    }

}
