/*
 * Guest version of the 人脉 page. It uses the shared prompt layout, sets a login button and reveals
 * the otherwise hidden register button, each starting its flow from the host activity.
 */
package com.solnovio.financing.fragment.investor;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.solnovio.financing.R;
import com.solnovio.financing.controller.login.LoginFragment;
import com.solnovio.financing.controller.register.RegisterFragment;

/**
 * The "人脉" page for guests: asks to log in or register.
 */
public class InvestorRelationLoginFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The same layout serves the not-active page, so the tip text and the buttons are set
        // here.
        View contentView = inflater.inflate(R.layout.investor_relation_prompt, container, false);
        ((TextView) contentView.findViewById(R.id.lbTip)).setText("登录后查看你人脉圈中的投资人");
        Button btnAction = (Button) contentView.findViewById(R.id.btnAction);
        btnAction.setText("登录");
        btnAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginFragment.startLogin(getActivity());
            }
        });
        View btnRegist = contentView.findViewById(R.id.btnRegist);
        // btnRegist is shown only on this page; the not-active page leaves it at its layout
        // default.
        btnRegist.setVisibility(View.VISIBLE);
        btnRegist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RegisterFragment.startRegister(getActivity());
            }
        });
        return contentView;
    }
}
