/*
 * Drives a four-tab bottom bar (investor, incubator, messages, me) by swapping fragments inside a
 * container supplied through setFragmentManager, which must be called before any tab is selected.
 * Each tab index gets one fragment, created on first selection and cached. Later visits detach the
 * current fragment and reattach the cached one. Selection highlighting and "new" badges, whose
 * state is kept in ConfigUtil and UserConfigUtil flags, are updated from clicks. ViewPager
 * page-change events are forwarded to an optional listener, and tab clicks also report
 * onPageSelected to it.
 */
package com.solnovio.financing.view.main;

import android.content.Context;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.solnovio.financing.R;
import com.solnovio.financing.fragment.main.TabDiscoveryFragment;
import com.solnovio.financing.fragment.main.TabIncubatorFragment;
import com.solnovio.financing.fragment.main.TabInvestorFragment;
import com.solnovio.financing.fragment.main.TabMeFragmentNew;
import com.solnovio.financing.fragment.main.TabMsgLoginFragment;
import com.solnovio.financing.service.AccountService;
import com.solnovio.financing.service.RelationService;
import com.solnovio.financing.utils.ConfigUtil;
import com.solnovio.financing.utils.UserConfigUtil;

import io.rong.imkit.fragment.ConversationListFragment;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.util.HashMap;
import java.util.Map;

public class TabIndicator extends FrameLayout implements ViewPager.OnPageChangeListener{

    public TextView lbMsgCount;

    public TextView lbTabDiscoveryNewFlag;
    public TextView lbTabInvestorNewFlag;
    public TextView lbTabMyNewFlag;

    public View llTabInvestor,llTabIncubator,llTabMy,llTabMsg;

    /**
     * The array order fixes the index mapping: 0 investor, 1 incubator, 2 messages, 3 me. This
     * must match the cases in generateItemByIndex and the setCurrentItem calls in onItemClick.
     */
    private View[] tabs = null;
    /**
     * The start value of -1 means no tab is selected yet, so the first setCurrentItem(0) is not
     * skipped by the equality check.
     */
    private int mCurrentIndex=-1;
    private Fragment mCurrentFragment = null;
    private FragmentManager fragmentManager;
    private FrameLayout fragmentContainer;
    private ViewPager.OnPageChangeListener mOnPageChangeListener;

    /**
     * Holds fragments keyed by tab index. Because each fragment is built once, the signed-in check
     * made when index 2 is first built decides that tab's fragment for the life of this view.
     */
    private Map<Integer, Fragment> fragments = new HashMap<Integer, Fragment>();
    private Runnable mTabSelector;
    public TabIndicator(Context context){
        super(context);
        init();
    }

    public TabIndicator(Context context, AttributeSet attributeSet){
        super(context, attributeSet);
        init();
    }

    public TabIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init(){
        // The layout is inflated straight into this frame, so the findViewById calls below search
        // the inflated children.
        LayoutInflater.from(getContext()).inflate(R.layout.main_tab_indicator,this);
        llTabInvestor =  findViewById(R.id.ll_tab_investor);
        llTabIncubator = findViewById(R.id.ll_tab_incubator);
        llTabMsg = findViewById(R.id.ll_tab_msg);
        llTabMy = findViewById(R.id.ll_tab_my);
        lbMsgCount = (TextView)findViewById(R.id.lbMsgCount);
        lbTabMyNewFlag = (TextView)findViewById(R.id.lbTabMyNewFlag);
        lbTabDiscoveryNewFlag = (TextView)findViewById(R.id.lbTabDiscoveryNewFlag);
        lbTabInvestorNewFlag = (TextView)findViewById(R.id.lbTabInvestorNewFlag);


        llTabInvestor.setOnClickListener(onItemClick);
        llTabIncubator.setOnClickListener(onItemClick);
        llTabMsg.setOnClickListener(onItemClick);
        llTabMy.setOnClickListener(onItemClick);

        tabs = new View[]{llTabInvestor,llTabIncubator,llTabMsg,llTabMy };
        // INVISIBLE, rather than GONE, keeps each badge's space in the layout when it is hidden.
        boolean hasNewFromMy = ConfigUtil.getBooleanConfig("new_lbTabMyNewFlag", false);
        if(hasNewFromMy){
            lbTabMyNewFlag.setVisibility(View.VISIBLE);
        }else{
            lbTabMyNewFlag.setVisibility(View.INVISIBLE);
        }

        boolean hasNewFromInvestor = ConfigUtil.getBooleanConfig("new_lbTabInvestorNewFlag", false);
        if(hasNewFromInvestor){
            lbTabInvestorNewFlag.setVisibility(View.VISIBLE);
        }else{
            lbTabInvestorNewFlag.setVisibility(View.INVISIBLE);
        }

        // Any positive count shows the badge. For example, a count of 3 makes it visible and a
        // count of 0 makes it invisible.
        int hasNewFromDiscovery = UserConfigUtil.getIntConfig("discovery_new", 0);
        if(hasNewFromDiscovery >0){
            lbTabDiscoveryNewFlag.setVisibility(View.VISIBLE);
        }else{
            lbTabDiscoveryNewFlag.setVisibility(View.INVISIBLE);
        }

    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener){
        this.mOnPageChangeListener=listener;
    }


    /**
     * The container's id is the target for fragmentTransaction.add, so the container must have an
     * id and sit in the hierarchy managed by fm.
     */
    public void setFragmentManager(FragmentManager fm, FrameLayout fgContainer) {
        this.fragmentManager=fm;
        this.fragmentContainer=fgContainer;

    }

    /**
     * Given the tabs array order, this returns 2. It returns -1 only if llTabMsg is not in the
     * array.
     */
    public int indexOfTabMsg() {
        for (int i = 0; i < tabs.length; i++) {
            if(tabs[i]==llTabMsg) return i;
        }
        return -1;
    }
    public int indexOfTabInvestor() {
        for (int i = 0; i < tabs.length; i++) {
            if(tabs[i]==llTabInvestor) return i;
        }
        return -1;
    }

    /**
     * Selecting the tab that is already current does nothing, and the listener is not notified.
     */
    public void setCurrentItem(int index){
        if(mCurrentIndex==index) return;
        mCurrentIndex=index;
        Fragment fragment=fragments.get(index);
        if(null==fragment) {
            fragment = generateItemByIndex(index);
            fragments.put(index,fragment);
        }
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        if(mCurrentFragment!=null){
            fragmentTransaction.detach(mCurrentFragment);
        }
        // On a first visit the new fragment is not detached, so it is added to the container. On
        // later visits it was detached when the user left it, so it is reattached and keeps its
        // state.
        if(fragment.isDetached()) {
            fragmentTransaction.attach(fragment);
        }else{
            fragmentTransaction.add(fragmentContainer.getId(),fragment);
        }
        // commit() schedules the transaction rather than running it at once, so the fragment
        // switch lands on a later main-thread pass. The selection state and the listener are
        // updated right away.
        fragmentTransaction.commit();


        mCurrentFragment=fragment;
        setTabSelectedIndex(index);
        if(null!=this.mOnPageChangeListener){
            this.mOnPageChangeListener.onPageSelected(index);
        }

    }
    /**
     * Covers indexes 0 to 3 and returns null for any other index.
     */
    private Fragment generateItemByIndex(int index) {
        Fragment item=null;
        AccountService accountService = AccountService.getInstance();
        switch (index){
            case 0:
                item= new TabInvestorFragment();//及投资者的版本
                break;
            case 1:
                //创业者版本
                item= new TabIncubatorFragment();
                // This assignment replaces the incubator fragment built just above, so index 1
                // ends up showing a TabDiscoveryFragment.
                item = new TabDiscoveryFragment();

                break;
            case 2:
                // Signed-out users get a login prompt fragment. Signed-in users have the private
                // conversation with target id "0" pinned to the top, with no callback, and then
                // get the conversation list.
                if(!accountService.isAuthed()){
                    item = new TabMsgLoginFragment();
                }else {
                    //置顶拉取
                    RongIMClient.getInstance().setConversationToTop(Conversation.ConversationType.PRIVATE, "0", true,
                            null
                    );

                    ConversationListFragment fragment = new ConversationListFragment();
                    Uri uri = Uri.parse("rong://" + getContext().getApplicationInfo().packageName).buildUpon()
                            .appendPath("conversationlist")
                            .appendQueryParameter(Conversation.ConversationType.PRIVATE.getName(), "false") //设置私聊会话是否聚合显示
                            .appendQueryParameter(Conversation.ConversationType.GROUP.getName(), "true")//群组
                            .appendQueryParameter(Conversation.ConversationType.DISCUSSION.getName(), "false")//讨论组
                            .appendQueryParameter(Conversation.ConversationType.SYSTEM.getName(), "true")//系统
                            .build();
                    fragment.setUri(uri);
                    item = fragment;
                }
                break;
            case 3:
                item = new TabMeFragmentNew();
                break;


        }

        return item;
    }

    public void setTabSelectedIndex(int index){
        // An index outside the tabs range, such as -1, is ignored and leaves the previous
        // highlight unchanged.
        if(index>=0&&index<tabs.length){
            for (int i = 0; i < tabs.length; i++) {
                if(i==index){
                    tabs[i].setSelected(true);
                }else{
                    tabs[i].setSelected(false);
                }

            }

        }

    }

    public int getCurrentItem() {
        return this.mCurrentIndex;
    }


    private OnClickListener onItemClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.ll_tab_investor:

                    // A signed-in user who has uploaded contacts has the investor flag cleared
                    // before it is read, so the badge then falls through to GONE.
                    if(AccountService.getInstance().isAuthed()){
                        if(RelationService.getInstance().isUploadContacts()){
                            ConfigUtil.setConfig("new_lbTabInvestorNewFlag",false,true);
                        }
                    }
                    boolean hasNewInvestor = ConfigUtil.getBooleanConfig("new_lbTabInvestorNewFlag", false);
                    // When the flag is set and the badge is visible, the first click hides the
                    // badge and clears the flag. When the flag is set but the badge is not
                    // visible, the badge is only made INVISIBLE. When the flag is off, the badge
                    // is removed with GONE.
                    if(hasNewInvestor){
                        if(lbTabInvestorNewFlag.getVisibility()==View.VISIBLE) {
                            lbTabInvestorNewFlag.setVisibility(View.GONE);
                            ConfigUtil.setConfig("new_lbTabInvestorNewFlag", false, true);
                        }else{
                            lbTabInvestorNewFlag.setVisibility(View.INVISIBLE);
                        }
                    }else{
                        lbTabInvestorNewFlag.setVisibility(View.GONE);
                    }
                    setCurrentItem(0);
                    break;
                case R.id.ll_tab_incubator:
                    // After switching tabs, the discovery count is read again. The badge stays
                    // while the count is positive. A zero count hides the badge and writes 0 back.
                    setCurrentItem(1);
                    int hasNewFromDiscovery = UserConfigUtil.getIntConfig("discovery_new",0);
                    if(hasNewFromDiscovery>0){
                        lbTabDiscoveryNewFlag.setVisibility(View.VISIBLE);
                    }else{
                        lbTabDiscoveryNewFlag.setVisibility(View.INVISIBLE);
                        UserConfigUtil.setConfig("discovery_new",0,true);
                    }
                    break;
                case R.id.ll_tab_msg:
                    setCurrentItem(2);
                    break;
                case R.id.ll_tab_my:
                    setCurrentItem(3);
                    // The stored key is removed only on the first click while the badge shows, so
                    // the next init reads the default false and keeps the badge hidden.
                    if(lbTabMyNewFlag.getVisibility()==View.VISIBLE){
                        lbTabMyNewFlag.setVisibility(View.INVISIBLE);
                        ConfigUtil.removeConfig("new_lbTabMyNewFlag");
                    }
                    break;
            }
        }
    };

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if(null!=this.mOnPageChangeListener){
            this.mOnPageChangeListener.onPageScrolled(position,positionOffset,positionOffsetPixels);
        }

    }

    @Override
    public void onPageSelected(int position) {
        // Swipe-driven page changes update the tab highlight before the event is forwarded.
        setTabSelectedIndex(position);
        if(null!=this.mOnPageChangeListener){
            this.mOnPageChangeListener.onPageSelected(position);
        }

    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if(null!=this.mOnPageChangeListener){
            this.mOnPageChangeListener.onPageScrollStateChanged(state);
        }
    }
}
