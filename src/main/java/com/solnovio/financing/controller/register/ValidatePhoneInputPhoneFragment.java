/*
 * Runs the first registration step, where the user enters a phone number. A valid number sends a
 * "Register" SMS request from this screen. Only a successful response moves on, passing the phone
 * number and the returned trId to ValidatePhoneValidateCodeFragment. A failure keeps the user here
 * with a toast. A separate link opens the service agreement from app assets in WebViewActivity.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.solnovio.financing.R;
import com.solnovio.financing.controller.common.WebViewActivity;
import com.solnovio.financing.net.NetworkManager;
import com.solnovio.financing.net.ProgressBarResponseHandler;
import com.solnovio.financing.net.request.SMApplyRequest;
import com.solnovio.financing.utils.Log;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * 注册第一步：填写手机号
 */
public class ValidatePhoneInputPhoneFragment extends Fragment {
    public static final String TAG = "RegisterActivity";

    private View btnBack;
    private EditText txtPhone;
    private Button btnRegister;
    private View btnServiceAgreement;

    private ViewGroup contentView;

    /**
     * Acts only when the context is a FragmentActivity. The screen is added on top with its own
     * back-stack entry, so back restores whatever was beneath.
     */
    public static void startValidatePhone(Context ctx) {
        ValidatePhoneInputPhoneFragment fragment = new ValidatePhoneInputPhoneFragment();
        if (ctx instanceof FragmentActivity) {
            android.support.v4.app.FragmentTransaction ft = ((FragmentActivity) ctx).getSupportFragmentManager().beginTransaction();
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            ft.add(android.R.id.content, fragment).addToBackStack("ValidatePhoneInputPhoneFragment").commit();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates with a null parent and keeps the root in contentView for bindView's lookups.
        contentView = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.phone_validate_input_phone_fragment, null);
        bindView();
        return contentView;
    }

    public void bindView() {
        btnBack = contentView.findViewById(R.id.btnBack);
        txtPhone = (EditText) contentView.findViewById(R.id.txt_phone);
        btnServiceAgreement = contentView.findViewById(R.id.btnServiceAgreement);
        btnRegister = (Button) contentView.findViewById(R.id.btn_register);
        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming first means a field with only spaces is treated as empty.
                final String strPhone = txtPhone.getText().toString().trim();
                if (strPhone == null || strPhone.length() == 0) {
                    Toast.makeText(getActivity(), "请填写手机号", Toast.LENGTH_SHORT).show();
                } else {
                    // Same rule as the SMS login screen: exactly 11 characters, all digits. Ten
                    // digits or any non-digit character is rejected.
                    if (strPhone.length() != 11 || !TextUtils.isDigitsOnly(strPhone)) {
                        Toast.makeText(getActivity(), "请填写11位有效手机号", Toast.LENGTH_SHORT).show();
                    } else {
                        // Navigation waits on the network reply. Each valid click sends a new
                        // request.
                        smValidateApply("0086", strPhone);
                    }
                }
            }
        });
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pops the newest back-stack entry, which is this screen's own when it was opened
                // through startValidatePhone.
                getFragmentManager().popBackStack();
            }
        });

        //服务协议
        btnServiceAgreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebViewActivity.showWebView(getActivity(),"天天投服务协议","file:///android_asset/html/terms_user.html");
            }
        });
    }

    /**
     * 获取验证码
     * @param countryCode
     * @param phoneNumber
     */
    private void smValidateApply(String countryCode, final String phoneNumber) {
        SMApplyRequest request = new SMApplyRequest();
        request.countryCode = countryCode;
        request.phone = phoneNumber;
        // The SMS login screen sends the same request type with "Login" instead.
        request.type = "Register";

        // Progress display is left to ProgressBarResponseHandler. This subclass adds navigation on
        // success and a toast on failure.
        NetworkManager.startQuery(request, new ProgressBarResponseHandler(getActivity(),null,null,0L) {
            @Override
            public boolean onSuccessJson(JsonElement res) {
                JsonObject response = res.getAsJsonObject();
                Log.d("UiSafeHttpJsonResponseHandler", "onResponse : " + response.toString());
                // The next screen opens only after "trId" has been read from the response object.
                gotoRegisterValidation(phoneNumber,response.get("trId").getAsString());
                return false;
            }

            @Override
            public boolean onFailure(int statusCode, String errorInfo) {
                // The base failure handling runs first and its return value is ignored. The error
                // text is then shown using the handler's context field.
                super.onFailure(statusCode, errorInfo);
                Toast.makeText(context, errorInfo, Toast.LENGTH_SHORT).show();
                return false;
            }
        });

    }

    /**
     * 进入短信验证码验证流程
     *
     * @param phoneNumber
     * @param trId
     */
    private void gotoRegisterValidation(String phoneNumber, String trId) {
        // The keys "trId" and "phoneNumber" are written as literals here, and the next screen must
        // read the same keys.
        ValidatePhoneValidateCodeFragment validateFragment = new ValidatePhoneValidateCodeFragment();
        Bundle bundle = new Bundle();
        bundle.putString("trId", trId);//短信平台返回的验证码ID
        bundle.putString("phoneNumber", phoneNumber);
        validateFragment.setArguments(bundle);
        // replace with a back-stack entry means pressing back on the code screen brings this
        // screen back.
        getFragmentManager().beginTransaction()
                .replace(android.R.id.content, validateFragment)
                .addToBackStack("ValidatePhoneValideCodeFragment").commit();
    }
}
