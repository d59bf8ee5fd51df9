/*
 * Shows a titled, scrolling list of tag names loaded from /static/prefer_cates.json. init inflates
 * the shared text_list layout, replaces its scroll container with a ListView backed by
 * TextListAdapter, and starts the request. CacheJsonResponseHandler can deliver both a cached copy
 * and a network copy, and any non-empty list replaces mList and refreshes the adapter.
 * showTextDetail builds a separate instance and presents it full screen in a FullScreenPopWindow.
 */
package com.solnovio.financing.view.incubator;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solnovio.financing.R;
import com.solnovio.financing.model.Tag;
import com.solnovio.financing.net.CacheJsonResponseHandler;
import com.solnovio.financing.net.NetworkManager;
import com.solnovio.financing.net.request.GetStaticResourceRequest;
import com.solnovio.financing.utils.GSONUtil;
import com.solnovio.financing.view.common.FullScreenPopWindow;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class TextListView extends FrameLayout {
    /**
     * Backing data for the adapter; it starts empty and only the response handler in init fills
     * it, so rows appear only after a reply arrives.
     */
    public List<Tag> mList = new ArrayList<Tag>();
    public ListView listView;
    public TextListAdapter adapter;
    public Context mContext;

    public String title;
    public TextView lbTitle;
    /**
     * Shows a new view, not this one; the context must be an Activity, because it is cast to find
     * the window's content view used as the popup anchor.
     */
    public void showTextDetail(Context context, String title) {
        TextListView textDetailView = new TextListView(context);
        textDetailView.setTitle(title);
        
        FullScreenPopWindow popWindow = new FullScreenPopWindow(textDetailView);
        popWindow.show(((Activity) context).getWindow().findViewById(android.R.id.content));

    }

    
    public TextListView(Context context) {
        super(context);
        mContext  =context;
        init();
    }

    public TextListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext  =context;
        init();
    }

    public TextListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext  =context;
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.text_list, this);
        lbTitle =(TextView)findViewById(R.id.lbTitle);
        // text_list (shared with DialogTextList) holds rows in a ScrollView; a ListView takes its place.
        View scroll = (View) findViewById(R.id.panelParent).getParent();
        ViewGroup column = (ViewGroup) scroll.getParent();
        listView = new ListView(getContext());
        // Inserts the list at the scroll view's index with its layout params, so it takes the same
        // place, and then removes the scroll view; panelParent must be a direct child of that
        // scroll view.
        column.addView(listView, column.indexOfChild(scroll), scroll.getLayoutParams());
        column.removeView(scroll);
        adapter = new TextListAdapter();
        listView.setAdapter(adapter);
        
        // The same path serves as both the request path and the cache key.
        NetworkManager.startQuery(new GetStaticResourceRequest("/static/prefer_cates.json",null),
                new CacheJsonResponseHandler(getContext(), "/static/prefer_cates.json") {
                    @Override
                    public boolean onSuccessJson(JsonElement response, boolean isCache) {
                        
                        // A null response or an empty parsed list leaves the current rows
                        // untouched.
                        if (response != null) {
                            List<Tag> categories = GSONUtil.getGsonInstence().fromJson(response,
                                    new TypeToken<List<Tag>>() {
                                    }.getType());
                            if(categories!=null && categories.size()>0){
                                // The cached and the network answer each replace the list.
                                mList.clear();
                                mList.addAll(categories);
                                adapter.notifyDataSetChanged();
                            }
                        } 
                        return false;
                    }

               });
    }

  public void setTitle(String title){
      this.title=title;
      // A null title is shown as an empty label.
      lbTitle.setText(title==null ? "":title);
  }
    
    private class TextListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position is used as the id, so ids change whenever the list is replaced.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A recycled row without a holder tag is inflated again rather than cast.
            if (convertView == null || convertView.getTag() == null) {
                holder = new ViewHolder();
                // Inflated with a null parent, so the inflater does not apply the root layout
                // params from text_list_item.
                convertView = LayoutInflater.from(mContext).inflate(R.layout.text_list_item, null);
                holder.textView = (TextView) convertView.findViewById(R.id.text);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.textView.setText(mList.get(position).name);
            return convertView;
        }
    }

    /**
     * Holder stored in each row's tag so getView can skip findViewById on reused rows.
     */
    public class ViewHolder {
        public View flagView;
        public TextView textView;
    }
}
