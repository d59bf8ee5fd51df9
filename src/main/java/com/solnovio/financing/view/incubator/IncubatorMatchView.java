/*
 * Shows the prompt that asks the user to match incubators. Its button opens SelectCityActivity,
 * passing as the current city the one last stored under matchCity, or an empty string when none is
 * stored.
 */
package com.solnovio.financing.view.incubator;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.solnovio.financing.R;
import com.solnovio.financing.utils.UserConfigUtil;
import com.solnovio.financing.utils.ViewUtils;

/**
 * Prompt shown on the recommend tab until incubators have been matched. Its button opens the
 * city picker, which stores isMatchIncubator / reMatch / matchCity.
 */
public class IncubatorMatchView extends FrameLayout {

    private View btnMatch;

    public IncubatorMatchView(Context context) {
        super(context);
        init();
    }

    public IncubatorMatchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.incubator_match_view, this);
        btnMatch = findViewById(R.id.btnMatch);
        ViewUtils.onTouchStyleHelper(btnMatch);
        btnMatch.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), SelectCityActivity.class);
                // The current city is read from user config on each tap, so a city picked earlier
                // is the one passed in.
                intent.putExtra("curCity", UserConfigUtil.getStringConfig("matchCity", ""));
                getContext().startActivity(intent);
            }
        });
    }
}
