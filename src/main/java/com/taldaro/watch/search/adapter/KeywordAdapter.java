/*
 * Shows search keywords in a RecyclerView as square tiles, each a third of the screen width, with
 * a label and an image loaded through Baskia. The whole list is handed in through setKeywords, and
 * getItemCount and onBindViewHolder read it by position. Each holder keeps the query it last
 * bound, so a tap opens the search result screen for that query tagged "keywords", or shows a
 * network error toast when there is no connection.
 */
package com.taldaro.watch.search.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.taldaro.model.SearchKeyword;
import com.taldaro.media.Navigator;
import com.taldaro.media.ToastHelper;
import com.taldaro.device.NetworkUtils;
import com.taldaro.device.ScreenUtils;
import com.taldaro.travalloon.R;
import com.taldaro.wrapper.Baskia;

import java.util.ArrayList;

public class KeywordAdapter extends RecyclerView.Adapter<KeywordAdapter.KeywordViewHolder> {

    private Context context;
    private ArrayList<SearchKeyword> keywords;
    private LayoutInflater inflater;

    public KeywordAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }


    @Override
    public int getItemCount() {
        // A null list, as before setKeywords is first called, counts as empty, so nothing is
        // drawn.
        return keywords != null ? keywords.size() : 0;
    }


    /**
     * Only keeps the reference; redrawing the list is left to the caller.
     */
    public void setKeywords(ArrayList<SearchKeyword> keywords) {
        this.keywords = keywords;
    }


    @Override
    public void onBindViewHolder(KeywordViewHolder holder, int position) {
        holder.bind(keywords.get(position));
    }


    @Override
    public KeywordViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with the parent but attachToRoot false gives the view RecyclerView layout
        // params, which setItemSize reads and resizes.
        View v = inflater.inflate(R.layout.watch_search_keyword_list_item, parent, false);
        return new KeywordViewHolder(v);
    }


    /**
     * View holder
     */
    public class KeywordViewHolder extends RecyclerView.ViewHolder {

        public ImageView mImage;
        public TextView mKeyword;
        public String mQuery;

        public View mWrapper;

        public KeywordViewHolder(View v) {
            super(v);
            setItemSize(v);

            mWrapper = v;

            // The listener reads mQuery at click time, so a recycled holder navigates to whichever
            // keyword it was last bound to.
            v.setOnClickListener(v1 -> onItemClicked());

            mImage = (ImageView) v.findViewById(R.id.iv_keyword_image);
            mKeyword = (TextView) v.findViewById(R.id.tv_keyword);
        }


        private void setItemSize(View v) {
            ViewGroup.LayoutParams params = v.getLayoutParams();
            // Width and height both take a third of the screen width, e.g. 1080 px gives 360 by
            // 360 tiles; integer division drops any remainder.
            params.width = params.height = ScreenUtils.getWidth(context) / 3;
            v.setLayoutParams(params);
        }


        private void onItemClicked() {
            if (NetworkUtils.isConnected(context)) {
                Navigator.watchSearchResult(context, mQuery, "keywords");

                // The transition is only overridden when the context is an Activity; any other
                // Context keeps the default animation.
                if (context instanceof Activity) {
                    ((Activity) context).overridePendingTransition(R.anim.slide_in, R.anim.step_back);
                }
            } else {
                ToastHelper.networkError(context);
            }
        }


        /**
         * mQuery is set from the same string that is shown, so the tap searches exactly the
         * visible text.
         */
        public void bind(SearchKeyword keyword) {
            mQuery = keyword.keyword;
            mKeyword.setText(mQuery);
            Baskia.load(context, mImage, keyword.image);
        }

    }

}
