/*
 * Shows the first SMS-login screen, where the user types a phone number. startRegister adds the
 * screen over the host activity's content area. The next button checks the number and then hands
 * it to SmsLoginValidateFragment. The handoff replaces this screen and records a back-stack entry,
 * so going back from the code screen brings this one back.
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

/**
 * 短信登录第一步：填写手机号
 */
public class SmsLoginFragment extends Fragment {
    public static final String TAG = "RegisterActivity";
    private View btnBack;
    private EditText txtPhone;
    private Button btnNext;

    private ViewGroup contentView;

    /**
     * Does nothing unless the context is a FragmentActivity. It uses add rather than replace, so
     * the screen underneath stays in place and popping the "logon" entry reveals it again.
     */
    public static void startRegister(Context ctx) {
        SmsLoginFragment fragment = new SmsLoginFragment();
        if (ctx instanceof FragmentActivity) {
            android.support.v4.app.FragmentTransaction ft = ((FragmentActivity) ctx).getSupportFragmentManager().beginTransaction();
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            ft.add(android.R.id.content, fragment).addToBackStack("logon").commit();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates with a null parent, so the container's layout params are not applied. The root
        // is kept in contentView so bindView can find its children.
        contentView = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.sms_login_activity, null);
        bindView();
        return contentView;
    }

    public void bindView() {
        btnBack = contentView.findViewById(R.id.btnBack);
        txtPhone = (EditText) contentView.findViewById(R.id.txt_phone);
        btnNext = (Button) contentView.findViewById(R.id.btn_register);
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming first means a field holding only spaces is treated as empty.
                final String strPhone = txtPhone.getText().toString().trim();
                if (strPhone == null || strPhone.length() == 0) {
                    Toast.makeText(getActivity(), "请填写手机号", Toast.LENGTH_SHORT).show();
                } else {
                    // Accepts any all-digit string of exactly 11 characters. For example,
                    // "13800000000" passes, while 10 digits or an embedded space is rejected.
                    if (strPhone.length() != 11 || !TextUtils.isDigitsOnly(strPhone)) {
                        Toast.makeText(getActivity(), "请填写11位有效手机号", Toast.LENGTH_SHORT).show();
                    } else {
                        // Only the phone number goes into the bundle. The country code passed here
                        // is dropped, and the next screen uses its own "0086" field.
                        gotoValidation("0086", strPhone);
                    }
                }
            }
        });
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pops the newest back-stack entry, which is "logon" when the screen was opened
                // through startRegister.
                getFragmentManager().popBackStack();
            }
        });
    }

    /**
     * 进入短信验证码验证流程
     *
     * @param countryCode
     * @param phoneNumber
     */
    private void gotoValidation(String countryCode, String phoneNumber) {
        // replace takes this screen out of the content area, but the "smsLoginValidate" back-stack
        // entry restores it when the user goes back.
        SmsLoginValidateFragment validateFragment = new SmsLoginValidateFragment();
        Bundle bundle = new Bundle();
        bundle.putString(SmsLoginValidateFragment.ARGUMENT_PHONE_NUMBER, phoneNumber);
        validateFragment.setArguments(bundle);
        getFragmentManager().beginTransaction()
                .replace(android.R.id.content, validateFragment)
                .addToBackStack("smsLoginValidate").commit();
    }
}
