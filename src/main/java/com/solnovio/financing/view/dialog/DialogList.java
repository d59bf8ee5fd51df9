/*
 * Shows a centered list dialog: a title, one row per DialogListItem with an optional icon, and a
 * cancel button. Views are inflated in the constructor, so the setters can fill them before
 * show(), and onCreate then places the prepared tree on a transparent window. showDialogList is
 * the one-call path that creates, configures and shows the dialog. Each row click goes to the
 * ItemOnClickListener, whose return value decides whether the dialog closes.
 */
package com.solnovio.financing.view.dialog;

import android.app.AlertDialog;
import android.content.Context;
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

import java.util.List;

public class DialogList extends AlertDialog {
	
	private ViewGroup contentView;

	private LinearLayout panelItems;
	private TextView lbTitle;
	private Button btnCancel;
	
	private String strTitle;
	private List<DialogListItem> items;
	private ItemOnClickListener itemOnClickListener;
	private String strCancel;
	private View.OnClickListener onClickBtnCanel;

	/**
	 * Creates the dialog, applies every setting before show() so the first frame is already
	 * filled, and returns the instance so the caller can dismiss it later.
	 */
	public static DialogList showDialogList(Context ctx,String title,List<DialogListItem> items,ItemOnClickListener itemOnClickListener,String cancelText,View.OnClickListener onClickBtnCanel,boolean cancelable) {
		DialogList dialogList = new DialogList(ctx);
		dialogList.setTitle(title);
		dialogList.setItems(items);
		dialogList.setItemOnClickListener(itemOnClickListener);
		dialogList.setBtnCancel(cancelText,onClickBtnCanel);
		dialogList.setCancelable(cancelable);
		dialogList.show();
		return dialogList;
	}

	public DialogList(Context context) {
		super(context);
		// Touching outside does not close this dialog; only the cancel button, a row click or the
		// back key when cancelable.
		setCanceledOnTouchOutside(false);
		initContentView();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Transparent background so the layout's own shape replaces the default dialog frame.
		getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
		setContentView(contentView);
	}
	
	private void initContentView() {
		// Inflated here rather than in onCreate so the setters, which run before show(), find the
		// views.
		contentView = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.dialog_list, null);
		panelItems = (LinearLayout) contentView.findViewById(R.id.panelItems);
		lbTitle = (TextView) contentView.findViewById(R.id.lbTitle);
		btnCancel = (Button) contentView.findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
	
	public void setTitle(String title) {
		lbTitle.setText(title==null?"":title);
	}
	
	public void setItems(List<DialogListItem> items) {
		this.items = items;
		// Clears earlier rows, so calling again replaces the list; null or empty input leaves no
		// rows.
		panelItems.removeAllViews();
		if (items != null && items.size() > 0) {
			for (int i=0; i<items.size(); i++) {
				DialogListItem item = items.get(i);
				DialogListItemView itemView = new DialogListItemView(getContext());
				panelItems.addView(itemView);
				itemView.setListItem(item);
				final int finalI = i;
				final DialogListItemView finalItemView = itemView;
				itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Returning true keeps the dialog open; a null listener or false dismisses
						// it. Example: a listener returning true only for position 2 leaves the
						// dialog up after tapping the third row.
						if (itemOnClickListener == null || !itemOnClickListener.onClick(finalI, finalItemView)) {
							dismiss();
						}
					}
				});
			}
		}
	}
	
	public void setItemOnClickListener(ItemOnClickListener itemOnClickListener) {
		this.itemOnClickListener = itemOnClickListener;
	}
	
	public void setBtnCancel(String strCancel,View.OnClickListener onClickBtnCanel) {
		this.strCancel = strCancel;
		this.onClickBtnCanel = onClickBtnCanel;
		// A null text falls back to the built-in label.
		btnCancel.setText(strCancel==null?"取消":strCancel);
		if (onClickBtnCanel != null) {
			// A non-null listener replaces the default dismissing listener, so it must call
			// dismiss itself if the dialog should close; a null listener keeps the default.
			btnCancel.setOnClickListener(onClickBtnCanel);
		}
	}
	
	/**
	 * Return true to keep the dialog open after the click.
	 */
	public interface ItemOnClickListener {
		public boolean onClick(int position, DialogListItemView itemView);
	}
	
	public static class DialogListItem {
		public Integer icon;
		public String title;
		
		public DialogListItem() {
		}

		public DialogListItem(Integer icon, String title) {
			super();
			this.icon = icon;
			this.title = title;
		}
	}
	
	public static class DialogListItemView extends FrameLayout {
		
		private DialogListItem listItem;
		private View vIcon;
		private TextView lbTitle;

		public DialogListItemView(Context context) {
			super(context);
			init();
		}

		public DialogListItemView(Context context, AttributeSet attrs) {
			super(context, attrs);
			init();
		}

		public DialogListItemView(Context context, AttributeSet attrs,int defStyleAttr) {
			super(context, attrs, defStyleAttr);
			init();
		}
		
		private void init() {
			// inflate
			LayoutInflater.from(getContext()).inflate(R.layout.dialog_list_item, this);
			vIcon = findViewById(R.id.vIcon);
			lbTitle = (TextView) findViewById(R.id.lbTitle);
		}
		
		public void setListItem(DialogListItem listItem) {
			this.listItem = listItem;
			// The icon shows only for a positive resource id; null or 0 hides the icon view so the
			// title takes the row.
			if (listItem.icon != null && listItem.icon > 0) {
				vIcon.setVisibility(View.VISIBLE);
				vIcon.setBackgroundResource(listItem.icon);
			} else {
				vIcon.setVisibility(View.GONE);
			}
			lbTitle.setText(listItem.title==null?"":listItem.title);
		}
		
		public DialogListItem getListItem() {
			return listItem;
		}
		
		@Override
		public void setOnClickListener(View.OnClickListener l) {
			// The listener goes to the inner panelContainer, not to this FrameLayout.
			findViewById(R.id.panelContainer).setOnClickListener(l);
		}
	}

}
