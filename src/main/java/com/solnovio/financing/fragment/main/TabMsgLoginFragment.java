/*
 * Shows the messages tab to signed-out users as two buttons. One starts login and the other starts
 * registration, both through static helpers given the host activity.
 */
package com.solnovio.financing.fragment.main;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.solnovio.financing.R;
import com.solnovio.financing.controller.login.LoginFragment;
import com.solnovio.financing.controller.register.RegisterFragment;
import com.solnovio.financing.utils.ViewUtils;

public class TabMsgLoginFragment extends Fragment {
    public final static String TAG = "TabMsgLoginFragment";

    private ViewGroup contentView;
    private Button btnLogin;
    private Button btnRegist;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

    	// Inflated fresh on every call with no parent, so no earlier view is reused.
    	contentView = (ViewGroup)LayoutInflater.from(getActivity())
                .inflate(R.layout.tab_msg_login_fragment_new, null);
        btnLogin = (Button)contentView.findViewById(R.id.btnLogin);
        btnRegist = (Button)contentView.findViewById(R.id.btnRegist);

        btnLogin.setOnClickListener(onClickBtnLogin);
        btnRegist.setOnClickListener(onClickBtnRegist);

        // Applied after the click listeners are set; ViewUtils supplies the pressed-state look for
        // both buttons.
        ViewUtils.onTouchStyleHelper(btnLogin);
        ViewUtils.onTouchStyleHelper(btnRegist);

        return contentView;
    }

    View.OnClickListener onClickBtnLogin = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            LoginFragment.startLogin(TabMsgLoginFragment.this.getActivity());
        }
    };

    View.OnClickListener onClickBtnRegist = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            RegisterFragment.startRegister(TabMsgLoginFragment.this.getActivity());
        }
    };


}
