/*
 * Edits the free-text "extra" field of the shared preference object. onCreateView copies any
 * stored text into the EditText, commitEdit writes the current text back, and onLeave hides the
 * soft keyboard.
 */
package com.solnovio.financing.controller.me.prefer;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.solnovio.financing.R;
import com.solnovio.financing.utils.GSONUtil;
import com.solnovio.financing.utils.Log;

/**
 * 编辑“更多要求” - 自由文本
 */
public class MyPreferEditExtra extends MyPreferEditBaseFragment {

	private EditText txtExtra;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		ViewGroup contentView = (ViewGroup) inflater.inflate(
				R.layout.my_prefer_edit_extra, null);

		txtExtra = (EditText) contentView.findViewById(R.id.txtExtra);

		if (getPrefer().extra != null && getPrefer().extra.length() > 0) {
			txtExtra.setText(getPrefer().extra);
			// Places the cursor after the restored text; for example, 12 characters put it at
			// position 12.
			txtExtra.setSelection(txtExtra.getText().toString().length());
		}

		return contentView;
	}

	@Override
	public boolean commitEdit() {
		// Blank input is stored as an empty string, replacing the earlier value rather than
		// clearing it to null.
		String strExtra = txtExtra.getText().toString();

		getPrefer().extra = strExtra;

		Log.d("//", ">>>>>>> edit prefer:"
				+ GSONUtil.getGsonInstence().toJson(getPrefer()));

		return false;
	}

	@Override
	public void onLeave() {
		// 隐藏键盘
		try {
			InputMethodManager imm = (InputMethodManager) getActivity()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getActivity().getCurrentFocus()
					.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
