/*
 * Edits the funding stages in the shared preference object through four fixed checkboxes, each
 * tied to a string code: "Seed", "PreA", "SeriesA" or "SeriesB". onCreateView checks the box for
 * each code found in the stages list, and commitEdit rebuilds that list from the boxes. Both
 * directions must use the same four codes, or a saved stage will not show as checked.
 */
package com.solnovio.financing.controller.me.prefer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.solnovio.financing.R;
import com.solnovio.financing.model.Prefer;
import com.solnovio.financing.utils.GSONUtil;
import com.solnovio.financing.utils.Log;
import com.solnovio.financing.view.base.TitleDefault;

import java.util.ArrayList;

/**
 * 投资偏好 - 编辑融资阶段
 */
public class MyPreferEditFundStage extends MyPreferEditBaseFragment {

	private TitleDefault title;

	private CheckBox ckbSeed, ckbPreA, ckbA, ckbB;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		getPrefer();

		ViewGroup contentView = (ViewGroup) inflater.inflate(
				R.layout.my_prefer_edit_fund_stage, null);

		title = (TitleDefault) contentView.findViewById(R.id.title);
		ckbSeed = (CheckBox) contentView.findViewById(R.id.ckbSeed);
		ckbPreA = (CheckBox) contentView.findViewById(R.id.ckbPreA);
		ckbA = (CheckBox) contentView.findViewById(R.id.ckbA);
		ckbB = (CheckBox) contentView.findViewById(R.id.ckbB);

		// 是否已选择
		if (getPrefer().stages != null && getPrefer().stages.size() > 0) {
			for (String stage : getPrefer().stages) {
				switch (stage) {
				case "Seed":
					ckbSeed.setChecked(true);
					break;
				case "PreA":
					ckbPreA.setChecked(true);
					break;
				case "SeriesA":
					ckbA.setChecked(true);
					break;
				case "SeriesB":
					ckbB.setChecked(true);
					break;
				// Unknown codes match no box, and because commitEdit clears the list, they are
				// lost on the next commit.
				default:
					break;
				}
			}
		}

		return contentView;
	}

	@Override
	public boolean commitEdit() {

		Prefer prefer = getPrefer();

		if (prefer.stages == null) {
			prefer.stages = new ArrayList<String>();
		}
		// The list is rebuilt in fixed box order, so saved ["SeriesB", "Seed"] with both boxes
		// still checked becomes ["Seed", "SeriesB"].
		prefer.stages.clear();
		if (ckbSeed.isChecked()) {
			prefer.stages.add("Seed");
		}
		if (ckbPreA.isChecked()) {
			prefer.stages.add("PreA");
		}
		if (ckbA.isChecked()) {
			prefer.stages.add("SeriesA");
		}
		if (ckbB.isChecked()) {
			prefer.stages.add("SeriesB");
		}

		Log.d("//", ">>>>>>> edit prefer:"
				+ GSONUtil.getGsonInstence().toJson(prefer));

		// Returns false on every path, as the other editors do.
		return false;
	}
}
