/*
 * Searches users as the user types, so that an existing user can be picked as a member or a new
 * member can be added under the typed name. A TextWatcher trims the input, stores a changed
 * keyword in the shared ReqSearchMatch and schedules refreshUserRunnable after a pause in typing.
 * loadMatchList then replaces the shared users list, which MAdapter renders as ItemView rows.
 * Tapping a row, the add panel or cancel sets a result on the launching intent and finishes. The
 * result is RESULT_ADD_USER with the picked user, RESULT_ADD_USER_NEW with a newly built user, or
 * RESULT_CANCELED.
 */
package com.solnovio.financing.controller.startup;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solnovio.financing.R;
import com.solnovio.financing.controller.BaseActivity;
import com.solnovio.financing.model.User;
import com.solnovio.financing.net.NetworkManager;
import com.solnovio.financing.net.UiSafeHttpJsonResponseHandler;
import com.solnovio.financing.net.request.ReqSearchMatch;
import com.solnovio.financing.utils.CircleBitmapDisplayer;
import com.solnovio.financing.utils.GSONUtil;
import com.solnovio.financing.utils.Log;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class MyStartupEditAddMemberSearchActivity extends BaseActivity {

    public static final int RESULT_ADD_USER = 100;
    public static final int RESULT_ADD_USER_NEW = 101;

    EditText txtSearch;
    View btnClear;
    View btnCancel;

    View panelAddNew;
    TextView lbNewMemberName;

    ListView lsUsers;
    MAdapter mAdapter;
    /**
     * Shared backing list: the adapter reads it directly, and loadMatchList and the text watcher
     * change its contents, each followed by notifyDataSetChanged.
     */
    List<User> users = new ArrayList<User>();

    Handler mHandler;
    /**
     * One request object is reused for every query. Its keyword field also records the last
     * keyword scheduled, which the text watcher compares against to skip repeats.
     */
    ReqSearchMatch reqSearchMatch;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.my_startup_edit_add_member_search_activity);

        txtSearch = (EditText) findViewById(R.id.txtSearch);
        btnClear = findViewById(R.id.btnClear);
        btnCancel = findViewById(R.id.btnCancel);

        panelAddNew = findViewById(R.id.panelAddNew);
        lbNewMemberName = (TextView) findViewById(R.id.lbNewMemberName);

        lsUsers = (ListView) findViewById(R.id.lsUsers);

        mAdapter = new MAdapter();
        lsUsers.setAdapter(mAdapter);

        txtSearch.addTextChangedListener(textWatcher);
        btnCancel.setOnClickListener(onClickBtnCancel);
        panelAddNew.setOnClickListener(onClickPanelAddNew);

        // Both start hidden; the first text change makes them visible or invisible together.
        panelAddNew.setVisibility(View.INVISIBLE);
        lsUsers.setVisibility(View.GONE);

        mHandler = new Handler();

        reqSearchMatch = new ReqSearchMatch();
        reqSearchMatch.includeUsers = true;

        // Focus and the keyboard are requested 500 ms after creation. Any exception from the input
        // method service is printed and swallowed, so the screen still opens.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                txtSearch.requestFocus();
                try {
                    InputMethodManager inputManager =
                            (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.showSoftInput(txtSearch,  0);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 500);
    }

    View.OnClickListener onClickPanelAddNew = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The untrimmed text becomes the name and only blank input is rejected. So typing "
            // Ann " returns a user named " Ann ", although the panel label shows the trimmed
            // "Ann".
            String strName = txtSearch.getText().toString();
            if (strName.trim().length() == 0) {
                return;
            }

            // The result reuses the launching intent, so the caller gets back its own extras plus
            // the "user" JSON.
            Intent intent = getIntent();
            User user = new User();
            // The new member carries id 0 and only the typed name; the result code
            // RESULT_ADD_USER_NEW marks it as typed rather than picked.
            user.id = 0L;
            user.name = strName;
            intent.putExtra("user", GSONUtil.getGsonInstence().toJson(user));

            setResult(RESULT_ADD_USER_NEW, intent);
            finish();
        }
    };

    View.OnClickListener onClickBtnCancel = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            setResult(RESULT_CANCELED, getIntent());
            finish();
        }
    };

    public class MAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return users.size();
        }

        @Override
        public User getItem(int position) {
            return users.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are list positions, so they change whenever the results are replaced.
            return position;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemView itemView;
            // A recycled view can be cast to ItemView because this getView is where every row of
            // this list is created.
            if (convertView == null) {
                itemView = new ItemView(MyStartupEditAddMemberSearchActivity.this);
                convertView = itemView;
            }
            else {
                itemView = (ItemView) convertView;
            }

            User user = getItem(position);
            itemView.setUser(user);

            return convertView;
        }

    }

    public class ItemView extends FrameLayout {
        public User user;

        public ImageView imgPhoto;
        public TextView lbName;
        public TextView lbCompany;

        /**
         * Each row builds its own options: default head drawables while loading, for an empty URI
         * and on failure, with memory and disk caching.
         */
        DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder()
        .showImageOnLoading(R.drawable.icon_default_head_loading)
        .showImageForEmptyUri(R.drawable.icon_default_head)
        .showImageOnFail(R.drawable.icon_default_head)
        .cacheInMemory(true)
        .cacheOnDisk(true)
        .displayer(new CircleBitmapDisplayer(1, Color.parseColor("#dbdbdb"))).build();
        /**
         * Each constructor ends in init, so every row inflates its layout and installs its click
         * listener.
         */
        public ItemView(Context context) {
            super(context);
            init();
        }

        public ItemView(Context context, AttributeSet attrs) {
            super(context, attrs);
            init();
        }

        public ItemView(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
            init();
        }

        private void init() {
            LayoutInflater.from(getContext()).inflate(
                    R.layout.my_startup_edit_add_member_search_item, this);

            imgPhoto = (ImageView) findViewById(R.id.imgPhoto);
            lbName = (TextView) findViewById(R.id.lbName);
            lbCompany = (TextView) findViewById(R.id.lbCompany);

            setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Until setUser has run, the row has no user and a click does nothing.
                    if (user != null) {
                        Intent intent = getIntent();
                        intent.putExtra("user", GSONUtil.getGsonInstence().toJson(user));
                        setResult(RESULT_ADD_USER, intent);
                        finish();
                    }
                }
            });
        }

        public void setUser(User user) {
            this.user = user;

            lbName.setText(user.name);
            ImageLoader.getInstance().displayImage(user.photo, imgPhoto, displayImageOptions);

            // A null or empty intro shows an italic placeholder. The other branch restores NORMAL,
            // so a recycled row that once showed the placeholder does not stay italic.
            if(user.intro == null || user.intro.length() == 0) {
                lbCompany.setTypeface(null, Typeface.ITALIC);
                lbCompany.setText("暂无一句话介绍");
            }
            else {
                lbCompany.setTypeface(null, Typeface.NORMAL);
                lbCompany.setText(user.intro);
            }
        }

    }


    Runnable refreshUserRunnable = new Runnable() {

        @Override
        public void run() {
            Log.d("//", ">>>>>>>>>>>>>>> refresh user list.keyword" + reqSearchMatch.keyword);
            // Runs on mHandler after the pause and queries with whatever keyword the request holds
            // at that moment.
            loadMatchList();
        }
    };

    TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The keyword is trimmed, so adding or removing only outer spaces leaves it equal to
            // the stored one and schedules nothing.
            String keyword = txtSearch.getText().toString().trim();
            // Empty input hides both views and clears the rows at once, without waiting for any
            // response.
            if (keyword.length() == 0) {
                panelAddNew.setVisibility(View.INVISIBLE);
                lsUsers.setVisibility(View.INVISIBLE);

                users.clear();
                mAdapter.notifyDataSetChanged();
            }
            else {
                panelAddNew.setVisibility(View.VISIBLE);
                lsUsers.setVisibility(View.VISIBLE);
            }

            lbNewMemberName.setText(keyword);

            // Each changed keyword cancels any pending search and restarts the 700 ms wait. So
            // typing a, b, c in quick succession sends one query, for "abc".
            if (!keyword.equals(reqSearchMatch.keyword)) {
                reqSearchMatch.keyword = keyword;

                // Search only once typing has paused
                mHandler.removeCallbacks(refreshUserRunnable);
                mHandler.postDelayed(refreshUserRunnable, 700);
            }
        }
    };

    private void loadMatchList() {
        NetworkManager.startQuery(reqSearchMatch, new UiSafeHttpJsonResponseHandler(this) {

            @Override
            public boolean onSuccessJson(JsonElement response) {
                JsonObject res = response.getAsJsonObject();
                int count = res.get("count").getAsInt();
                // The list is cleared on every answer and refilled only when count is non-zero, so
                // a keyword with no match shows no rows.
                users.clear();
                if (count != 0) {
                    // A TypeToken carries the generic List<User> type for Gson, which a plain
                    // class literal cannot express.
                    List<User> data = GSONUtil.getGsonInstence().fromJson(res.get("data"),
                            new TypeToken<List<User>>() {}.getType());
                    users.addAll(data);
                }
                mAdapter.notifyDataSetChanged();
                return false;
            }
        });
    }
}
