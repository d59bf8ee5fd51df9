/*
 * Lets the user pick preferred categories as checkboxes, building them from a category list
 * fetched from the static resource "/static/prefer_cates.json" and reading the picks back into the
 * shared preference object's cates id list. onCreateView inflates the layout and starts the load.
 * The response handler fills panelItems with one CheckBox per Tag and pre-checks those whose id is
 * already saved. commitEdit later walks the same boxes, so it depends on each child being a
 * CheckBox tagged with its Tag.
 */
package com.solnovio.financing.controller.me.prefer;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.solnovio.financing.R;
import com.solnovio.financing.model.Tag;
import com.solnovio.financing.net.CacheJsonResponseHandler;
import com.solnovio.financing.net.NetworkManager;
import com.solnovio.financing.net.request.GetStaticResourceRequest;
import com.solnovio.financing.utils.GSONUtil;
import com.solnovio.financing.utils.Log;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class MyPreferEditCates extends MyPreferEditBaseFragment {

	public static final String INTENT_PREFER = "prefer";

	private LinearLayout panelItems;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		ViewGroup contentView = (ViewGroup) inflater.inflate(
				R.layout.my_prefer_edit_cates, null);

		// Only the response handler adds children here, and they are always CheckBoxes; commitEdit
		// casts every child on that basis.
		panelItems = (LinearLayout) contentView.findViewById(R.id.panelItems);

		loadCategories();

		return contentView;
	}

	@Override
	public boolean commitEdit() {

		// Ensures the list exists before the clear and add calls below, so a preference with no
		// saved categories still gets a list.
		if (getPrefer().cates == null) {
			getPrefer().cates = new ArrayList<Long>();
		}
		// Rebuilt from scratch: any category id not checked now is dropped. If this runs before
		// the list has loaded, the panel is empty and the saved ids are kept as they are.
		if (this.panelItems.getChildCount() == 0) {
			return false;
		}
		getPrefer().cates.clear();

		for (int i = 0; i < this.panelItems.getChildCount(); i++) {
			CheckBox ckb = (CheckBox) panelItems.getChildAt(i);
			if (ckb.isChecked()) {
				// The Tag was attached in the response handler, so the id comes from the fetched
				// data rather than from the box text.
				Tag tag = (Tag) ckb.getTag();
				getPrefer().cates.add(tag.id);
			}
		}

		Log.d("//", ">>>>>>> edit prefer:"
				+ GSONUtil.getGsonInstence().toJson(getPrefer()));

		// Returns false on every path.
		return false;
	}

	private void loadCategories() {
		NetworkManager.startQuery(new GetStaticResourceRequest(
				"/static/prefer_cates.json", null),

		new CacheJsonResponseHandler(getActivity(),
				"/static/prefer_cates.json") {

			@Override
			public boolean onSuccessJson(JsonElement result, boolean isCache) {

				if (result != null) {
					List<Tag> cates = GSONUtil.getGsonInstence().fromJson(
							result, new TypeToken<List<Tag>>() {
							}.getType());

					// Clearing first means each successful response replaces the boxes instead of
					// appending a second copy.
					panelItems.removeAllViews();

					// A null or empty parse leaves the panel empty, which makes commitEdit keep
					// the saved ids.
					if (cates != null && cates.size() > 0) {
						for (Tag cate : cates) {
							CheckBox ckb = new CheckBox(context);
							panelItems.addView(ckb);

							ckb.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0f);
							ckb.setText(cate.name);
							ckb.setTag(cate);

							// 是否已选择
							if (getPrefer().cates != null
									&& getPrefer().cates.size() > 0) {
								for (long id : getPrefer().cates) {
									// A saved id is matched against the unboxed category id; with
									// saved ids [3, 7], the category with id 7 is checked and the
									// loop stops.
									if (id == cate.id.longValue()) {
										ckb.setChecked(true);
										break;
									}
								}
							}
						}
					}
				}

				return false;
			}

		});
	}

}
