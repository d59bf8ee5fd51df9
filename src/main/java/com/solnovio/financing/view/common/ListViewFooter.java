/*
 * Load-more footer that inflates its layout into itself and switches between a loading panel with
 * an animated GIF and a loaded-all panel. It starts in the loading state; showLoadedInfo switches
 * to the loaded state and may replace its message.
 */
package com.solnovio.financing.view.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ant.liao.GifView;
import com.solnovio.financing.R;

public class ListViewFooter extends FrameLayout {


	private TextView lbLoadedInfo;
	private View panelLoading;
	private View panelLoadedAll;
	
	GifView gifView;
	
	public ListViewFooter(Context context) {
		super(context);
		
		init();
	}

	public ListViewFooter(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		init();
	}

	public ListViewFooter(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		init();
	}
	
	private void init(){
		// Passing this as the root attaches the layout's children directly to the footer.
		LayoutInflater.from(getContext()).inflate(R.layout.listview_footer_load_more, this);
		panelLoading = this.findViewById(R.id.panelLoading);
		panelLoadedAll = this.findViewById(R.id.panelLoadedAll);
		lbLoadedInfo = (TextView)this.findViewById(R.id.lbLoadedInfo);
		gifView = (GifView)this.findViewById(R.id.gifview);
		gifView.setGifImage(R.drawable.icon_loading_gif);
		// Every constructor calls init, so each new footer starts out showing the loading panel.
		showLoadingStatus();
		

	}
	
	/**
	 * After either status call, exactly one of the two panels is visible.
	 */
	public void showLoadingStatus(){
		panelLoading.setVisibility(View.VISIBLE);
		panelLoadedAll.setVisibility(View.GONE);
	}
	
	public void showLoadedStatus(){
		panelLoading.setVisibility(View.GONE);
		panelLoadedAll.setVisibility(View.VISIBLE);	
	}
	
	public void showLoadedInfo(String info){
		showLoadedStatus();
		// A null info keeps whatever message was shown before.
		if(info != null){
			lbLoadedInfo.setText(info);
		}
	}


}
