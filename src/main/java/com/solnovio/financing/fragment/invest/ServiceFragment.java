/*
 * Shows a service page whose top image is resized in init to 19/32 of the screen width, right
 * after the layout is inflated.
 */
package com.solnovio.financing.fragment.invest;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.solnovio.financing.R;
import com.solnovio.financing.utils.ViewUtils;

// 我的服务
public class ServiceFragment extends Fragment {
	private View contentView;
	private ImageView topImage;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		contentView = inflater.inflate(R.layout.invest_service_fragment, null);
		topImage = (ImageView)contentView.findViewById(R.id.topImg);
		init();
		return contentView;
	}
	
	private void init(){
		// The existing params are cast to RelativeLayout.LayoutParams, so the image's parent in
		// the layout must be a RelativeLayout.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)topImage.getLayoutParams();
		
		int screenWidth = ViewUtils.getScreenWidth();
		
		// For example, a width of 720 gives 720/32*19 = 427.5, truncated to 427.
		float height = ((float)screenWidth)/32*19;
		params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
		params.height = (int)height;
		
		topImage.setLayoutParams(params);
	}
}
