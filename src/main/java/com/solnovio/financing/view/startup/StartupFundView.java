/*
 * Renders the funding summary block of a startup detail page: an amount panel and a funding stage
 * panel separated by a line, with the whole view hidden when both panels end up gone. setStartup
 * picks the amount text from fundState, the viewer's level from AccountService and the startup's
 * pfund threshold. The result is either a locked label in a fixed small style or the amount in
 * units of 万 in the layout's original style. init records that original color and size, so a view
 * that once showed the locked style is restored on a later call.
 */
package com.solnovio.financing.view.startup;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.solnovio.financing.R;
import com.solnovio.financing.model.Const;
import com.solnovio.financing.model.Startup;
import com.solnovio.financing.service.AccountService;
import com.solnovio.financing.utils.EnumsUtils;

public class StartupFundView extends FrameLayout implements IStartupDetailItem {

    ViewGroup panelFundAmount;
    ViewGroup panelFundStage;
    TextView lbFundAmount;
    TextView lbFundStage;
    TextView lbDesc;
    View vLine;
    private Startup startup;
    private ColorStateList amountTextColors;
    private float amountTextSize;

    public StartupFundView(Context context) {
        super(context);
        init();
    }

    public StartupFundView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public StartupFundView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.startup_fund_view, this);
        panelFundAmount = (ViewGroup) findViewById(R.id.panelFundAmount);
        panelFundStage = (ViewGroup) findViewById(R.id.panelFundStage);

        lbFundAmount = (TextView) findViewById(R.id.lbFundAmount);
        // Captured before any call changes them; these hold the layout's own amount styling and
        // are used to undo the locked style.
        amountTextColors = lbFundAmount.getTextColors();
        amountTextSize = lbFundAmount.getTextSize();
        lbFundStage = (TextView) findViewById(R.id.lbFundStage);

        lbDesc = (TextView) findViewById(R.id.lbDesc);
        vLine = findViewById(R.id.vLine);

    }

    @Override
    public int getViewType() {
        return 1;
    }

    @Override
    public void setStartup(Startup startup) {
        this.startup = startup;
        if(startup!=null) {
            Log.e("setStartup---", startup.id+"  "+startup.name+startup.fundState);
        }
        // With a null startup or fundState nothing is touched, so the view keeps whatever an
        // earlier call displayed.
        if(startup!=null && startup.fundState!=null) {
            if (startup.fundState == Const.FundState.Funding) {
                panelFundAmount.setVisibility(View.VISIBLE);
                vLine.setVisibility(View.VISIBLE);
                int myLevel= AccountService.getInstance().getMyLevel();
                // Locked when the viewer's level is below pfund; pfund 2 and 1 each get their own
                // label, and any other value leaves the previous text in place.
                if(myLevel<startup.pfund) {
                    //没有权限时显示的金额
                    lbFundAmount.setTextColor(Color.parseColor("#8a8a99"));
                    // This overload takes scaled pixels, unlike the raw pixel size restored in the
                    // other branch.
                    lbFundAmount.setTextSize(14.0f);
                    if(startup.pfund==2){
                        lbFundAmount.setText("投资机构可见");
                    }else if(startup.pfund ==1){
                        lbFundAmount.setText("投资人可见");
                    }
                }else{
                    lbFundAmount.setTextColor(amountTextColors);
                    // getTextSize reported pixels, so the saved size is reapplied with
                    // COMPLEX_UNIT_PX to avoid scaling it a second time.
                    lbFundAmount.setTextSize(TypedValue.COMPLEX_UNIT_PX, amountTextSize);
                    if (startup.raising != null){
                        panelFundAmount.setVisibility(View.VISIBLE);
                        vLine.setVisibility(View.VISIBLE);
                        // Example: an amount of 1500000 gives 150, so the label reads ￥150万.
                        lbFundAmount.setText("￥" + startup.raising.amount / 10000L + "万");
                    }else{
                        //如果拿不到融资信息，则不显示了
                        panelFundAmount.setVisibility(View.GONE);
                        vLine.setVisibility(View.GONE);
                    }
                }
            }else if(startup.fundState.equals(Const.FundState.Succeed)){
                panelFundAmount.setVisibility(View.VISIBLE);
                vLine.setVisibility(View.VISIBLE);
                int myLevel= AccountService.getInstance().getMyLevel();
                if(myLevel<startup.pfund){

                    //没有权限时显示的金额

                    lbFundAmount.setTextColor(Color.parseColor("#8a8a99"));
                    lbFundAmount.setTextSize(14.0f);
                    if(startup.pfund==2){
                        lbFundAmount.setText("投资机构可见");
                    }else if(startup.pfund ==1){
                        lbFundAmount.setText("投资人可见");
                    }

                }else{
                    lbFundAmount.setTextColor(amountTextColors);
                    lbFundAmount.setTextSize(TypedValue.COMPLEX_UNIT_PX, amountTextSize);
                    if (startup.raising != null){
                        panelFundAmount.setVisibility(View.VISIBLE);
                        vLine.setVisibility(View.VISIBLE);
                        if(startup.fundState.equals(Const.FundState.Succeed)){
                            // Puts a success prefix before the amount, e.g. 融资成功：￥150万 for an
                            // amount of 1500000.
                            lbFundAmount.setText("融资成功：￥" + startup.raising.amount / 10000L + "万");
                        }else{
                            lbFundAmount.setText("￥" + startup.raising.amount / 10000L + "万");
                        }

                    }else{
                        //如果拿不到融资信息，则不显示了
                        panelFundAmount.setVisibility(View.GONE);
                        vLine.setVisibility(View.GONE);
                    }
                }
            }else{
                // Any other fund state hides the amount panel and the line.
                panelFundAmount.setVisibility(View.GONE);
                vLine.setVisibility(View.GONE);
            }

            // A missing or empty stage hides the stage panel and also the line, even when the
            // amount panel stays visible.
            if (startup.fundStage == null || startup.fundStage.equals("")) {
                panelFundStage.setVisibility(View.GONE);
                vLine.setVisibility(View.GONE);
            }else{
                panelFundStage.setVisibility(View.VISIBLE);
                // EnumsUtils maps the stage code to its display text; an unmapped code shows as an
                // empty label.
                lbFundStage.setText(EnumsUtils.getValueFromFundStage(startup.fundStage) == null ? "" : EnumsUtils.getValueFromFundStage(startup.fundStage));
            }

            // Hides the whole item when neither panel is left, so an empty block takes no space on
            // the page.
            if(panelFundAmount.getVisibility()==View.GONE && panelFundStage.getVisibility()==View.GONE){
                this.setVisibility(GONE);
            }else{
                this.setVisibility(VISIBLE);
            }
        }



    }
}
