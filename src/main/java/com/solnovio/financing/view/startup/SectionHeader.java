/*
 * Section header row for the startup detail list, with a title label and a count label that this
 * class makes visible only in setCount. It reports view type 2 through IStartupDetailItem.
 */
package com.solnovio.financing.view.startup;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.solnovio.financing.R;
import com.solnovio.financing.model.Startup;

public class SectionHeader extends FrameLayout implements IStartupDetailItem{

    private TextView lbTitle, lbCount;

    public SectionHeader(Context context) {
        super(context);
        init();
    }

    public SectionHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SectionHeader(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init(){
        LayoutInflater.from(getContext()).inflate(R.layout.startup_detail_section_header, this);
        lbTitle = (TextView) this.findViewById(R.id.lbTitle);
        lbCount = (TextView) this.findViewById(R.id.lbCount);
    }

    public void setTitle( String title ){
        lbTitle.setText(title);
    }

    /**
     * Makes the count label visible before setting its text. Until this is called, the label keeps
     * the visibility set by the layout.
     */
    public void setCount( String title){
        lbCount.setVisibility(View.VISIBLE);
        lbCount.setText(title);
    }

    /**
     * The header carries no startup data, so setting a startup has no effect.
     */
    @Override
    public void setStartup(Startup startup) {

    }

    /**
     * Type 2 tells this header apart from other IStartupDetailItem views, such as PfundErrorView,
     * which returns 1.
     */
    @Override
    public int getViewType() {
        return 2;
    }
}
