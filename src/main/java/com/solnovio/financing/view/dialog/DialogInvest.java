/*
 * Builds a choice dialog from an inflated layout with a title, selectable rows, a tappable line
 * that opens a web page, and a cancel button that dismisses. The view tree is inflated in the
 * constructor, so setters such as setTitle and setItems can fill it before the dialog is shown,
 * and onCreate then attaches it to a transparent window. setItems turns each DialogListItem into a
 * DialogListItemView. When the constructor's type is non-empty, the row whose flag equals it gets
 * orange text and a visible dot. A row click asks the ItemOnClickListener whether the dialog
 * should stay open.
 */
package com.solnovio.financing.view.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnovio.financing.R;
import com.solnovio.financing.controller.common.WebViewActivity;

import java.util.List;

public class DialogInvest extends AlertDialog {

	private ViewGroup contentView;

	private LinearLayout panelItems;
	private View panelDifferent;
	private TextView lbDifferent;
	private TextView lbTitle;
	private Button btnCancel;

	private String strTitle;
	private List<DialogListItem> items;
	private ItemOnClickListener itemOnClickListener;
	private String strCancel;
	private View.OnClickListener onClickBtnCanel;
	/**
	 * Flag value matched against each item's flag in setItems; null or empty turns highlighting
	 * off. It is read only while setItems runs, so changing it later does not restyle rows already
	 * built.
	 */
	public String type=null;


	/**
	 * Applies title, rows, row listener, cancel settings and the cancelable flag in that order; it
	 * does not call show(), so the caller shows the dialog afterwards.
	 */
	public void showDialog(Context ctx, String title,
			List<DialogListItem> items,
			ItemOnClickListener itemOnClickListener, String cancelText,
			View.OnClickListener onClickBtnCanel, boolean cancelable) {
		setTitle(title);
		setItems(items);
		setItemOnClickListener(itemOnClickListener);
		setBtnCancel(cancelText, onClickBtnCanel);
		setCancelable(cancelable);
	}

	public DialogInvest(Context context) {
		super(context);
		setCanceledOnTouchOutside(true);
		initContentView();
	}

	/**
	 * Stores type before any setItems call so the rows built later can be highlighted.
	 */
	public DialogInvest(Context context, String type) {
		super(context);
		this.type=type;
		setCanceledOnTouchOutside(true);
		initContentView();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Transparent window background lets only the layout's own drawn background show instead
		// of the default dialog frame.
		getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
		setContentView(contentView);
	}

	private void initContentView() {
		// Inflated with no parent before onCreate so every setter can reach these views even
		// before show().
		contentView = (ViewGroup) LayoutInflater.from(getContext()).inflate(
				R.layout.dialog_invest_new, null);
		panelItems = (LinearLayout) contentView.findViewById(R.id.panelItems);
		lbTitle = (TextView) contentView.findViewById(R.id.lbTitle);
		lbDifferent = (TextView) contentView.findViewById(R.id.lbDifferent);
		lbDifferent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Opens a fixed page with a fixed title in the app's web view when the line is
				// tapped.
				WebViewActivity.showWebView(getContext(), "天天投服务协议",
				"http://www.invest-app.example/app/helps/39");
			}
		});
		panelDifferent = (LinearLayout) contentView
				.findViewById(R.id.panelDifferent);
		btnCancel = (Button) contentView.findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});
	}

	// 设置lbDifferent显隐
	public void setPanelDifferent(boolean status) {
		if (status) {
			lbDifferent.setVisibility(View.VISIBLE);
		} else {
			lbDifferent.setVisibility(View.GONE);
		}
	}

	public void setTitle(String title) {
		lbTitle.setText(title == null ? "" : title);
	}

	public void setItems(List<DialogListItem> items) {
		this.items = items;
		// Old rows are removed first, so a second call replaces the list rather than appending; a
		// null or empty list leaves the panel empty.
		panelItems.removeAllViews();
		if (items != null && items.size() > 0) {
			for (int i = 0; i < items.size(); i++) {
				DialogListItem item = items.get(i);
				final DialogListItemView itemView = new DialogListItemView(
						getContext());
				panelItems.addView(itemView);
				itemView.setListItem(item);
				//设置使用pop和文字颜色
				if (type != null&&!type.equals("")) {
					if (item.flag.equals(type)) {
						itemView.setLbTextColor("#ff8800");
						itemView.setPop_succ(true);
					}else {
						itemView.setPop_succ(false);
					}
				}
				// Copies the loop index so each row's listener reports its own position.
				final int finalI = i;
				itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// A listener that returns true keeps the dialog open; no listener, or a
						// false return, dismisses it.
						if (itemOnClickListener == null
								|| !itemOnClickListener.onClick(finalI,
										itemView)) {
							dismiss();
						}
					}
				});
			}
		}
	}

	public void setItemOnClickListener(
			ItemOnClickListener itemOnClickListener) {
		this.itemOnClickListener = itemOnClickListener;
	}

	public void setBtnCancel(String strCancel,
			View.OnClickListener onClickBtnCanel) {
		this.strCancel = strCancel;
		this.onClickBtnCanel = onClickBtnCanel;
	}

	/**
	 * Return true to keep the dialog open after a row click, false to let it close.
	 */
	public interface ItemOnClickListener {
		public boolean onClick(int position, DialogListItemView itemView);
	}

	public static class DialogListItem {
		public Integer icon;
		public String title;
		public String flag;

		public DialogListItem() {
		}

		public DialogListItem(Integer icon, String title,String flagType) {
			super();
			this.icon = icon;
			this.title = title;
			this.flag=flagType;
		}
	}

	/**
	 * One row: inflates text_list_item into itself and exposes the title text, a dot view and the
	 * bound item.
	 */
	public static class DialogListItemView extends FrameLayout {

		private DialogListItem listItem;
		private TextView lbTitle;
		private View pop_succ;

		public DialogListItemView(Context context) {
			super(context);
			init();
		}

		public DialogListItemView(Context context, AttributeSet attrs) {
			super(context, attrs);
			init();
		}

		public DialogListItemView(Context context, AttributeSet attrs,
				int defStyleAttr) {
			super(context, attrs, defStyleAttr);
			init();
		}

		private void init() {
			// inflate
			LayoutInflater.from(getContext()).inflate(R.layout.text_list_item,
					this);
			lbTitle = (TextView) findViewById(R.id.text);
			pop_succ=findViewById(R.id.pop_succ);
		}

		public void setListItem(DialogListItem listItem) {
			this.listItem = listItem;
			lbTitle.setText(listItem.title == null ? "" : listItem.title);
		}
		//设置圆点显隐
		public void setPop_succ(boolean flag){
			if (flag) {
				pop_succ.setVisibility(View.VISIBLE);
			}else {
				pop_succ.setVisibility(View.GONE);
			}
		}
		//设置字体颜色
		public void setLbTextColor(String strColor){
			// Color.parseColor throws IllegalArgumentException for a string it cannot parse, such
			// as a value without a leading '#'.
			lbTitle.setTextColor(Color.parseColor(strColor));
		}

		public DialogListItem getListItem() {
			return listItem;
		}

		@Override
		public void setOnClickListener(View.OnClickListener l) {
			// Sends the listener to the inner panelContainer, so taps on that inner area fire it
			// while the FrameLayout itself gets no listener.
			findViewById(R.id.panelContainer).setOnClickListener(l);
		}
	}

}
