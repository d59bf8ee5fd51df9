/*
 * Full-screen window that lists the investment claim records of a startup's current raising round.
 * The constructor seeds fundRecords from the startup's raising. buildContentView shows a header
 * total built from that seed and then starts loadRecords. The network response replaces the list
 * and refreshes the header and the adapter. MAdatper reads the shared fundRecords list directly,
 * so every change to that list has to be followed by notifyDataSetChanged.
 */
package com.solnovio.financing.view.startup;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solnovio.financing.R;
import com.solnovio.financing.model.FundRecord;
import com.solnovio.financing.model.Raising;
import com.solnovio.financing.model.Startup;
import com.solnovio.financing.net.NetworkManager;
import com.solnovio.financing.net.UiSafeHttpJsonResponseHandler;
import com.solnovio.financing.net.request.GetRequest;
import com.solnovio.financing.utils.GSONUtil;
import com.solnovio.financing.utils.ImageLoaderUtils;
import com.solnovio.financing.utils.MediaUtils;
import com.solnovio.financing.view.common.BaseFullScreenWindow;
import com.google.gson.JsonElement;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class InvestRecordsPopWin extends BaseFullScreenWindow {

	private ListView lsRecords;
	private TextView lbTotal;
	private MAdatper mAdatper;

	/**
	 * Shared with the adapter. It is changed in place and never reassigned, so the adapter always
	 * reads the current contents.
	 */
	private List<FundRecord> fundRecords = new ArrayList<FundRecord>();
	private Startup startup;
	private ViewGroup contentView;


	public InvestRecordsPopWin(Context ctx, Startup startup) {
		super(ctx);
		this.startup = startup;
		// startup is dereferenced here, so it must not be null. A missing raising or record list
		// leaves the list empty until the request returns.
		if (null != this.startup.raising && null != this.startup.raising.records){
			this.fundRecords.addAll(this.startup.raising.records);
		}
	}

	@Override
	protected View buildContentView() {
		contentView = (ViewGroup) LayoutInflater.from(getContext()).inflate(
				R.layout.invest_records_win, null);

		lbTotal = (TextView) contentView.findViewById(R.id.lbTotal);
		lsRecords = (ListView) contentView.findViewById(R.id.lbRecords);

		setTitle("本轮认领记录");

		// With no raising, the total is 0. The header shows the record count and raised / 10000 in
		// integer division, so for example 125000 is shown as 12 and the remainder is dropped.
		long raised = startup.raising == null ? 0:startup.raising.raised;
		lbTotal.setText(Html.fromHtml("共<font color=\"#ffd739\">" + fundRecords.size()
				+ "位</font>投资者，累计认领：<font color=\"#ffd739\">"
				+ (raised / 10000) + "万元</font>"));

		mAdatper = new MAdatper();
		lsRecords.setAdapter(mAdatper);
		
		// Runs after the adapter is created, because the response handler calls
		// mAdatper.notifyDataSetChanged.
		loadRecords();

		return contentView;
	}

	
	
	private void loadRecords() {
		// With no raising, no request is sent and the seeded list stays as it is.
		if (null != startup && null != startup.raising){
			GetRequest req = new GetRequest("/startups/" + startup.id + "/raisings/" + startup.raising.raisingId + "/records", null);
			NetworkManager.startQuery(req, new UiSafeHttpJsonResponseHandler(getContext()) {
				@Override
				public boolean onSuccessJson(JsonElement response) {
					// If the response has no raising or no records, the current list is kept. The
					// header total still comes from the response, and a null raising shows 0.
					Raising raising = GSONUtil.getGsonInstence().fromJson(response, Raising.class);
					if (null != raising &&  raising.records != null){
						// Fetched records replace the ones seeded in the constructor.
						fundRecords.clear();
						fundRecords.addAll(raising.records);
					}
					long raised = raising == null ? 0 : raising.raised;
					lbTotal.setText(Html.fromHtml("共<font color=\"#ffd739\">" + fundRecords.size()
							+ "位</font>投资者，累计认领：<font color=\"#ffd739\">"
							+ (raised / 10000) + "万元</font>"));
					mAdatper.notifyDataSetChanged();
					return false;
				}
			});
		}
	}

	public class MAdatper extends BaseAdapter {

		@Override
		public int getCount() {
			// Returns the size of the shared list at call time. It is updated for the list view
			// only after notifyDataSetChanged.
			return fundRecords == null ? 0 : fundRecords.size();
		}

		@Override
		public FundRecord getItem(int position) {
			return fundRecords.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;

			// Inflates and caches child lookups in a ViewHolder only for new rows. Recycled rows
			// reuse the holder stored in the tag.
			if (null == convertView) {
				ViewGroup layout = (ViewGroup) LayoutInflater.from(
						getContext()).inflate(R.layout.invest_records_item,
						null);

				holder = new ViewHolder();
				holder.imgPhoto = (ImageView) layout
						.findViewById(R.id.imgPhoto);
				holder.lbName = (TextView) layout.findViewById(R.id.lbName);
				holder.lbFundNote = (TextView) layout
						.findViewById(R.id.lbFundNote);
				holder.lbTime = (TextView) layout.findViewById(R.id.lbTime);
				layout.setTag(holder);
				convertView = layout;
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			FundRecord record = getItem(position);

			// When there is no user, a null URI and a blank name are set so that a recycled row
			// does not keep the previous user's photo and name.
			if (record.user != null) {
				ImageLoader.getInstance().displayImage(
						MediaUtils.logos(record.user.photo),
						holder.imgPhoto, ImageLoaderUtils.getHeaderImageOptions());
				holder.lbName.setText(record.user.name);
				
			} else {
				ImageLoader.getInstance().displayImage(null,
						holder.imgPhoto, ImageLoaderUtils.getHeaderImageOptions());
				holder.lbName.setText("");
			}
			holder.lbFundNote.setText(record.note);
			// createdAt is read as milliseconds since the epoch and formatted in the device's
			// default time zone.
			holder.lbTime.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm")
					.format(new Date(record.createdAt)));

			return convertView;
		}

		public class ViewHolder {
			public ImageView imgPhoto;
			public TextView lbName;
			public TextView lbFundNote;
			public TextView lbTime;
		}

	}

	

}
