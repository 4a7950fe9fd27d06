/*
 * Backs the table-of-contents list: each parsed LObject entry gives a 1-based page, a title and a
 * subtitle, and its row shows the page's thumbnail with a page label. Thumbnails come from the
 * shared PageBitmapCache; on a miss they are loaded from ContentImages and cached. getTitle joins
 * an entry's title and subtitle into one string.
 */
package com.taldaro.viewer.adapter;


import com.taldaro.travalloon.R;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldaro.viewer.BookConfig;
import com.taldaro.viewer.data.ContentImages;
import com.taldaro.viewer.data.PageBitmapCache;

import java.util.ArrayList;

import lib.xmlparser.LObject;

public class TocAdapter extends BaseAdapter {

    private AssetManager assets;
    private ArrayList<LObject> items;
    private LayoutInflater inflater;
    private PageBitmapCache thumbnailCache;

    public TocAdapter(Context context, ArrayList<LObject> items) {
        inflater = LayoutInflater.from(context);
        assets = context.getAssets();
        thumbnailCache = PageBitmapCache.getInstance(context);
        this.items = items;
    }

    private Bitmap getThumbnail(int page) {
        // The cache is keyed by 0-based page index; a miss loads the thumbnail and stores it only
        // when one was found, so failed loads are retried next time.
        Bitmap thumbnail = thumbnailCache.get(page);
        if (thumbnail == null) {
            thumbnail = ContentImages.getThumbnailBitmap(page);
            if (thumbnail != null) {
                thumbnailCache.put(page, thumbnail);
            }
        }
        return thumbnail;
    }

    @Override
    public int getCount() {
        return (items == null) ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return (items == null) ? null : items.get(position);
    }

    /**
     * Returns an empty string for an out-of-range position or null entry; with a title but no
     * subtitle the result keeps a trailing space, for example "Intro ".
     */
    public String getTitle(int position) {
        StringBuilder stringBuilder = new StringBuilder();
        if (items != null && items.size() > position) {
            LObject item = items.get(position);
            if (item != null) {
                if (item.getChildObject("title") != null) {
                    stringBuilder.append(item.getChildObject("title").value);
                    stringBuilder.append(" ");
                }
                if (item.getChildObject("subtitle") != null) {
                    stringBuilder.append(item.getChildObject("subtitle").value);
                }
            }
        }
        return stringBuilder.toString();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            // A recycled row reuses the holder stored in its tag below, so both branches end with
            // the same four views.
            convertView = inflater.inflate(R.layout.viewer_infl_toc_row, parent, false);
            holder = new ViewHolder();
            holder.thumbnail = (ImageView)convertView.findViewById(R.id.iv_thumbnail);
            holder.pageNo = (TextView)convertView.findViewById(R.id.tv_pageno);
            holder.title = (TextView)convertView.findViewById(R.id.tv_title);
            holder.subTitle = (TextView)convertView.findViewById(R.id.tv_subtitle);
        }
        else {
            holder = (ViewHolder)convertView.getTag();
        }

        LObject item = items.get(position);
        // The page child must be a numeric string; otherwise parseInt throws
        // NumberFormatException.
        int pageNum = Integer.parseInt(item.getChildObject("page").value);

        // Pages outside 1..PAGES skip every update, so the row's views keep whatever they held
        // before.
        if (pageNum > 0 && pageNum <= BookConfig.PAGES) {
            Bitmap thumb = getThumbnail(pageNum - 1);
            if (pageNum < BookConfig.BEGINNING_PAGE) {
                holder.pageNo.setText(R.string.toc_page_preface);
            } else {
                // Example with BEGINNING_PAGE 5: page 5 shows p.1, page 7 shows p.3, and page 4
                // shows the preface label.
                holder.pageNo.setText("p." + (pageNum - (BookConfig.BEGINNING_PAGE - 1)));
            }
            holder.thumbnail.setImageBitmap(thumb);

            // Both title and subtitle children must exist here, unlike in getTitle, which
            // tolerates missing ones.
            holder.title.setText(item.getChildObject("title").value);
            holder.subTitle.setText(item.getChildObject("subtitle").value);
        }

        convertView.setTag(holder);
        return convertView;
    }

    private class ViewHolder {
        public ImageView thumbnail;
        public TextView title, pageNo, subTitle;
    }
}
