/*
 * Shows a "me" tab placeholder with two buttons: one starts the login flow and the other starts
 * registration. Each onCreateView inflates a fresh layout and wires both buttons to the listener
 * fields.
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

public class TabMeLoginFragment extends Fragment{
	public static final String TAG = "TabMeLoginFragment";
	private ViewGroup contentView;
	private Button btnLogin;
	private Button btnRegist;
	/**
	 * The listeners are created with the fragment and read getActivity() only at click time, when
	 * the fragment is attached.
	 */
	View.OnClickListener onClickBtnLogin = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			LoginFragment.startLogin(getActivity());
		}
	};
	View.OnClickListener onClickBtnRegist = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			RegisterFragment.startRegister(getActivity());
		}
	};


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A null parent means the returned view is not yet attached; the fragment manager attaches
		// it to its container.
		contentView = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.tab_me_login_fragment, null);
		btnLogin = (Button) contentView.findViewById(R.id.btnLogin);
		btnRegist = (Button) contentView.findViewById(R.id.btnRegist);

		btnLogin.setOnClickListener(onClickBtnLogin);
		btnRegist.setOnClickListener(onClickBtnRegist);
		return contentView;
	}

}
