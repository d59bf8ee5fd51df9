/*
 * Shows a list dialog anchored to the bottom of the screen at full width, with a title, an
 * optional description, rows with optional icons, and a cancel button. The layout is inflated in
 * the constructor so the setters can fill it before show(), and onCreate places it on a
 * transparent window. showDialogList configures the content, sets gravity and slide animation,
 * shows the dialog, and only then widens the window. Row clicks pass the position and row view to
 * the ItemOnClickListener. The row view's bound DialogListItem carries any extra obj or id the
 * caller attached.
 */
package com.solnovio.financing.view.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnovio.financing.R;

import java.util.List;

public class DialogListBottom extends AlertDialog {
	
	private ViewGroup contentView;

	private LinearLayout panelItems;
	private TextView lbTitle;
	private TextView lbDesc;
	private Button btnCancel;
	
	private String strTitle;
	private String strDesc;
	private List<DialogListItem> items;
	private ItemOnClickListener itemOnClickListener;
	private String strCancel;
	private View.OnClickListener onClickBtnCanel;

	/**
	 * Builds, configures, shows and returns the dialog so the caller keeps a handle for dismissing
	 * it.
	 */
	public static DialogListBottom showDialogList(Context ctx,String title,String desc,List<DialogListItem> items,ItemOnClickListener itemOnClickListener,String cancelText,View.OnClickListener onClickBtnCanel,boolean cancelable) {
		DialogListBottom dialogList = new DialogListBottom(ctx);
		dialogList.setTitle(title);
		dialogList.setDesc(desc);
		dialogList.setItems(items);
		dialogList.setItemOnClickListener(itemOnClickListener);
		dialogList.setBtnCancel(cancelText, onClickBtnCanel);
		dialogList.setCancelable(cancelable);

		Window window = dialogList.getWindow();
		// Gravity and animation are set before show() so the window opens already at the bottom
		// with the slide animation.
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.PopupBottomAnimation);
		dialogList.show();
		// The decor padding and width are changed after show(), once the window exists; zero
		// padding plus MATCH_PARENT width lets the panel touch both screen edges, and WRAP_CONTENT
		// keeps its height to the list.
		window.getDecorView().setPadding(0, 0, 0, 0);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp);
		return dialogList;
	}

	public DialogListBottom(Context context) {
		super(context);
		// Outside touches do not close it.
		setCanceledOnTouchOutside(false);
		initContentView();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Transparent background so only the layout's own panel is drawn.
		getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
		setContentView(contentView);
	}
	
	private void initContentView() {
		// Inflated before onCreate so every setter called ahead of show() has views to write to.
		contentView = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.dialog_list_new, null);
		panelItems = (LinearLayout) contentView.findViewById(R.id.panelItems);
		lbTitle = (TextView) contentView.findViewById(R.id.lbTitle);
		lbDesc = (TextView) contentView.findViewById(R.id.lbDesc);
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

	public void setDesc(String desc) {
		// A null or empty description hides the line; otherwise only the text is set and
		// visibility is left as it is.
		if (desc == null || desc.equals("")) {
			lbDesc.setVisibility(View.GONE);
		} else {
			lbDesc.setText(desc);
		}
	}

	public void setItems(List<DialogListItem> items) {
		this.items = items;
		// Clears previous rows first, so calling again replaces the list; null or empty input
		// leaves the panel empty.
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
						// True from the listener keeps the dialog open; a missing listener or
						// false dismisses it.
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
			// A non-null listener replaces the default dismissing one, so it must dismiss the
			// dialog itself if needed.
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
		/**
		 * Payload fields the caller can attach and read back from the clicked row via
		 * getListItem(); id is set by no constructor, only by direct assignment.
		 */
		public Object obj;
		public Long id;
		
		public DialogListItem() {
		}

		public DialogListItem(Integer icon, String title) {
			super();
			this.icon = icon;
			this.title = title;
		}

		public DialogListItem(Integer icon, String title, Object obj) {
			this.icon = icon;
			this.title = title;
			this.obj = obj;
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
			// The icon shows only for a positive resource id; null or 0 hides it.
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
			// Routes the listener to the inner panelContainer rather than this FrameLayout.
			findViewById(R.id.panelContainer).setOnClickListener(l);
		}
	}

}
