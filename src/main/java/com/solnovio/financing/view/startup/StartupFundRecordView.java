/*
 * Shows one funding record as a row: the backer's round avatar loaded through Universal Image
 * Loader, their name and intro, the record's creation time and an optional note. Each constructor
 * runs init, which inflates the layout, caches the child views and builds the image options and
 * date format once. setFundRecord then fills the row and showAsSingle can hide the bottom
 * separator. Tapping the user area opens InvestorDetailActivity for the record's user.
 */
package com.solnovio.financing.view.startup;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnovio.financing.R;
import com.solnovio.financing.controller.investor.InvestorDetailActivity;
import com.solnovio.financing.model.FundRecord;
import com.solnovio.financing.model.User;
import com.solnovio.financing.utils.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Date;

public class StartupFundRecordView extends FrameLayout {

    private FundRecord fundRecord;
    private SimpleDateFormat dateFormat;
    /**
     * Built once in init and reused for every avatar load: a placeholder while loading, the
     * default head for an empty URI or a failure, memory and disk caching, and a circular
     * displayer.
     */
    private DisplayImageOptions displayImageOptions;
    private View vBottomSeperator;

    private ImageView imgPhoto;
    private TextView  lbName;
    private TextView  lbTime;
    private TextView  lbDesc;
    private TextView  lbNote;
    private View      panelUser;

    public StartupFundRecordView(Context context) {
        super(context);
        init();
    }

    public StartupFundRecordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public StartupFundRecordView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        displayImageOptions =  new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.icon_default_head_loading)
                .showImageForEmptyUri(R.drawable.icon_default_head)
                .showImageOnFail(R.drawable.icon_default_head)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(new CircleBitmapDisplayer(1, Color.parseColor("#ffdddddd")))
                .build();

        LayoutInflater.from(getContext()).inflate(R.layout.startup_raising_record_view, this);
        panelUser = findViewById(R.id.panelUser);
        imgPhoto = (ImageView) findViewById(R.id.imgPhoto);
        lbName = (TextView) findViewById(R.id.lbName);
        lbTime = (TextView) findViewById(R.id.lbTime);
        lbDesc = (TextView) findViewById(R.id.lbDesc);
        lbNote = (TextView) findViewById(R.id.lbNote);
        vBottomSeperator = findViewById(R.id.vBottomSeperator);
        // Gives month-day and 24-hour time with no year, in the device's default time zone.
        dateFormat = new SimpleDateFormat("MM-dd HH:mm");

        panelUser.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The panel can be tapped before setFundRecord runs, so a missing record or user
                // is ignored instead of opening the detail screen.
                if(fundRecord==null || fundRecord.user==null) return;
                InvestorDetailActivity.showUser(getContext(), fundRecord.user.id, fundRecord.user);
            }
        });
    }

    /**
     * Requires record and record.user to be non-null, since both are dereferenced; null name or
     * intro becomes an empty string, so every call overwrites the previous text.
     */
    public void setFundRecord(FundRecord record) {
        this.fundRecord = record;
        User user = record.user;
        ImageLoader.getInstance().displayImage(user.photo, imgPhoto, displayImageOptions);
        lbName.setText(user.name==null?"": user.name);
        lbDesc.setText(user.intro==null?"":user.intro);
        // createdAt is read as epoch milliseconds; when null, the time label is cleared.
        lbTime.setText(record.createdAt==null?"": dateFormat.format(new Date(record.createdAt)));

        // A null or empty note hides the label instead of leaving a blank line.
        if(record.note==null || record.note.length()==0) {
            lbNote.setVisibility(View.GONE);
        }else{
            lbNote.setVisibility(View.VISIBLE);
            lbNote.setText(record.note==null?"":record.note);
        }
    }

    /**
     * Nothing here shows the separator again, so a row marked single stays that way.
     */
    public void showAsSingle() {
        vBottomSeperator.setVisibility(View.GONE);
    }
}
