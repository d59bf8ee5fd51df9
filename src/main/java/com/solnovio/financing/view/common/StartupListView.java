/*
 * A ListView of startups with a loading footer below the rows. Its inner StartupAdapter reads the
 * public startups list and reuses row views through a ViewHolder kept in each row's tag. Tapping a
 * row opens the detail screen for the startup last bound to that row. init adds the footer before
 * setting the adapter. setStartups swaps in a new list, and setLoadingFooterVisible shows or hides
 * the footer.
 */
package com.solnovio.financing.view.common;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solnovio.financing.R;
import com.solnovio.financing.controller.startup.StartupDetailActivity;
import com.solnovio.financing.model.Startup;
import com.solnovio.financing.utils.EnumsUtils;
import com.solnovio.financing.utils.ImageLoaderUtils;
import com.solnovio.financing.utils.MediaUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class StartupListView extends ListView{
    public static class StartupAdapter extends BaseAdapter {
        public Context mContext;
        public List<Startup> startups;

        public StartupAdapter(Context ctx) {
            this.mContext = ctx;
        }

        /**
         * A null list counts as zero rows. getItem assumes the list is non-null and the position
         * is in range.
         */
        @Override public int getCount()                     { return startups == null ? 0 : startups.size(); }
        @Override public Object getItem(int position)       { return startups.get(position); }
        /**
         * The id is just the position, so it is not stable across data changes.
         */
        @Override public long getItemId(int position)       { return position; }

        public class ViewHolder {
            public ImageView imgPhoto;
            public TextView lbName;
            public TextView lbDesc;
            /**
             * Rebound on each getView call, so the click listener attached when the row was
             * created always sees the current row's startup.
             */
            public Startup startup;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.startup_item_simple, null);
                holder.imgPhoto = (ImageView) convertView.findViewById(R.id.imgPhoto);
                holder.lbName = (TextView) convertView.findViewById(R.id.lbName);
                holder.lbDesc = (TextView) convertView.findViewById(R.id.lbDesc);
                convertView.setTag(holder);
                // Attached only to newly inflated rows; a reused row keeps it and reads the holder
                // from its tag at click time.
                convertView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(v.getTag() != null) {
                            ViewHolder vh = (ViewHolder) v.getTag();
                            if(vh.startup != null) {
                                StartupDetailActivity.showStartup(mContext, Long.valueOf(vh.startup.id), vh.startup);
                            }
                        }
                    }
                });
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            Startup startup = (Startup) getItem(position);
            holder.startup = startup;

            ImageLoader.getInstance().displayImage(MediaUtils.logos(startup.logo), holder.imgPhoto, ImageLoaderUtils.getStartupLogoCircleOptions());
            holder.lbName.setText(startup.name == null ? "" : startup.name);
            // Joins fund stage, stage and residence, each followed by a space, and skips any that
            // are missing. Example: with only a stage whose desc is "Seed", the text is "Seed ",
            // trailing space included.
            String desc = "";
            // A null result from getValueFromFundStage also skips the fund-stage part.
            if (startup.fundStage != null && EnumsUtils.getValueFromFundStage(startup.fundStage) != null) {
                desc += EnumsUtils.getValueFromFundStage(startup.fundStage) + " ";
            }
            if (startup.stage != null) {
                desc += startup.stage.desc + " ";
            }
            if (startup.residence != null) {
                desc += startup.residence.name + " ";
            }
            holder.lbDesc.setText(desc);

            return convertView;
        }
    }

    public StartupAdapter startupAdapter;
    public View loadingFooter;

    public StartupListView(Context context) {
        super(context);
        init();
    }

    public StartupListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public StartupListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    private void init() {
        setDividerHeight(0);
        setSelector(new ColorDrawable(Color.TRANSPARENT));

        // The footer view sits inside a container, so setLoadingFooterVisible hides only the inner
        // view while the footer row stays added.
        FrameLayout footerContainer = new FrameLayout(getContext());
        loadingFooter = new ListViewFooter(getContext());
        footerContainer.addView(loadingFooter);
        // Added before setAdapter, which older platform versions require for footer views.
        addFooterView(footerContainer);

        startupAdapter = new StartupAdapter(getContext());
        setAdapter(startupAdapter);
    }

    public List<Startup> getStartups() {
        return startupAdapter.startups;
    }

    /**
     * Stores the caller's list itself, so later edits to it show up after notifyDataSetChanged.
     */
    public void setStartups(List<Startup> startups) {
        startupAdapter.startups = startups;
        notifyDataSetChanged();
    }

    public void notifyDataSetChanged() {
        startupAdapter.notifyDataSetChanged();
    }

    /**
     * GONE rather than INVISIBLE, so the hidden footer takes no height inside its container.
     */
    public void setLoadingFooterVisible(boolean visible) {
    	if (visible) {
    		loadingFooter.setVisibility(View.VISIBLE);
    	} else {
    		loadingFooter.setVisibility(View.GONE);
    	}
    }
}
