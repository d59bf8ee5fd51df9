/*
 * Shows a guide for creating a startup as a fragment laid over the host activity's content area.
 * startGuide adds the fragment to the back stack. onCreateView wires four controls: a back panel
 * that pops the fragment, a label that copies a contact address to the clipboard, a label that
 * reveals a hidden description, and a next panel. The next panel sends users who are not
 * authenticated to login and everyone else to the startup promotion screen.
 */
package com.solnovio.financing.view.startup;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solnovio.financing.R;
import com.solnovio.financing.controller.login.LoginFragment;
import com.solnovio.financing.service.AccountService;

public class CreateStartupGuideFragment extends Fragment {

	private ViewGroup contentView;
	private View panelLeftButton;
	private TextView lbCopyEmail;
	private TextView lbNoBp;
	private TextView lbNoBpDesc;
	private View panelNext;

	

	public static void startGuide(Context ctx) {
		CreateStartupGuideFragment f = new CreateStartupGuideFragment();
		// Only a FragmentActivity can host the guide. For any other Context the fragment is
		// created but never shown.
		if (ctx instanceof android.support.v4.app.FragmentActivity) {
			android.support.v4.app.FragmentTransaction ft = ((android.support.v4.app.FragmentActivity) ctx)
					.getSupportFragmentManager().beginTransaction();
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
			// add, rather than replace, lays the guide over the existing content. The back-stack
			// entry lets the back key or popBackStack remove it again.
			ft.add(android.R.id.content, f).addToBackStack("createStartupGuide").commit();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout is inflated with a null parent, so the root's layout attributes are not
		// resolved against a container.
		contentView = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.create_startup_guide_fragment,
				null);
		this.panelLeftButton = contentView.findViewById(R.id.panelLeftButton);
		this.lbCopyEmail = (TextView) contentView.findViewById(R.id.lbCopyEmail);
		this.lbNoBp = (TextView) contentView.findViewById(R.id.lbNoBp);
		this.lbNoBpDesc = (TextView) contentView.findViewById(R.id.lbNoBpDesc);
		this.panelNext = contentView.findViewById(R.id.panelNext);

		// INVISIBLE keeps the description's space reserved, so showing it later does not shift the
		// rest of the layout.
		lbNoBpDesc.setVisibility(View.INVISIBLE);
		panelLeftButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Popping the back stack reverses the add transaction from startGuide.
				getFragmentManager().popBackStack();
			}

		});

		lbCopyEmail.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				ClipboardManager cmb = (ClipboardManager) CreateStartupGuideFragment.this.getActivity()
						.getSystemService(Context.CLIPBOARD_SERVICE);
				// The same literal is used as both the clip label and the clip text.
				ClipData data = ClipData.newPlainText("plans@company.example", "plans@company.example");
				cmb.setPrimaryClip(data);
				// The label keeps this confirmation text until the view is recreated, so later
				// taps copy again without changing it back.
				lbCopyEmail.setText("已复制");
			};
		});

		lbNoBp.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				lbNoBpDesc.setVisibility(View.VISIBLE);
			};

		});

		panelNext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Authentication is checked on every tap, so a user who logs in and returns goes
				// straight to the promotion screen.
				if (!AccountService.getInstance().isAuthed()) {
					// 未登录或者未注册/审核通过
					LoginFragment.startLogin(getActivity());
				} else {
					// 已登录
					MyStartupPromotionFragment.startMyStartupPromotion(getActivity());
				}
			}
		});

		return contentView;
	}

}
