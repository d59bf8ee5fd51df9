/*
 * Shows the incubator's admission requirement text from the camp of the Startup passed to
 * setStartup, trimmed, in a single label inflated in init.
 */
package com.solnovio.financing.view.incubator;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.solnovio.financing.R;
import com.solnovio.financing.model.Startup;
import com.solnovio.financing.view.startup.IStartupDetailItem;

public class IncubatorRequirement extends FrameLayout implements IStartupDetailItem {
    private TextView lbIntro;

    private Startup startup;

    public IncubatorRequirement(Context context) {
        super(context);
        init();
    }

    public IncubatorRequirement(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public IncubatorRequirement(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.incubator_detail_requirement, this);
        lbIntro = (TextView) findViewById(R.id.incubator_require);
    }
    @Override
    public int getViewType() {
        return 1;
    }

    /**
     * A null camp leaves the label unchanged, and a null requirement shows an empty text; the
     * startup passed in must not be null.
     */
    @Override
    public void setStartup(Startup startup) {
        this.startup = startup;
        if (startup.camp != null) {
            String s = startup.camp.requirement == null ? "" : startup.camp.requirement.trim();
            lbIntro.setText(s);
        }
    }
}
