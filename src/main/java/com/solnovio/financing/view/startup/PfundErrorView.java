/*
 * Custom detail-list item that explains why a startup's funding details are hidden, filling one
 * label by comparing the startup's pfund level with the current user's level. It reports view type
 * 1 through IStartupDetailItem.
 */
package com.solnovio.financing.view.startup;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.solnovio.financing.R;
import com.solnovio.financing.model.Startup;
import com.solnovio.financing.service.AccountService;

public class PfundErrorView extends FrameLayout implements IStartupDetailItem{

    private TextView lbPfundError;

    public PfundErrorView(Context context) {
        super(context);
        init();
    }

    public PfundErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PfundErrorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init(){
        LayoutInflater.from(getContext()).inflate(R.layout.startup_pfund_error, this);
        lbPfundError = (TextView) this.findViewById(R.id.lbPfundError);
    }

    @Override
    public int getViewType() {
        return 1;
    }

    private Startup startup;
    @Override
    public void setStartup(Startup startup) {
        this.startup = startup;


        AccountService mAccountService = AccountService.getInstance();

        // Only a startup with no raising value sets any text. If the user's level is below pfund,
        // pfund 2 or 1 selects the audience message and other values leave the label as it was.
        // Otherwise the label says fundraising has not started.
        if ( startup.raising == null){
            int myPfund = mAccountService.getMyLevel();
            if ( myPfund < startup.pfund ){
                if ( startup.pfund == 2 ) lbPfundError.setText("投资机构可见");
                else if ( startup.pfund == 1) lbPfundError.setText("投资人可见");
            }else {
                lbPfundError.setText("项目还未启动融资");
            }
        }
    }
}
