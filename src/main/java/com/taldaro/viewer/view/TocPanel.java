/*
 * Holds the table of contents read from the book data and maps its entries to pages for a
 * subclass's list. loadToc must run first. Until then pageAt falls back to page 0 and getTocData
 * returns null.
 */
package com.taldaro.viewer.view;


import com.taldaro.travalloon.R;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Toast;

import com.taldaro.viewer.data.BookPageData;

import java.util.ArrayList;

import lib.xmlparser.LObject;

public abstract class TocPanel extends OrientedAlignedPanel {

    private ArrayList<LObject> tocData;

    public TocPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected int pageAt(int tocId) {
        // TOC page numbers are one-based: an item with page 12 maps to index 11.
        return tocData == null ? 0 : Integer.parseInt(tocData.get(tocId).getChildObject("page").value) - 1;
    }

    protected ArrayList<LObject> getTocData() {
        return tocData;
    }

    public void init(View newAlignerView, int orientation) {
        super.init(
                newAlignerView,
                orientation,
                R.id.toc_wrapper,
                -1
        );
    }

    public void init(View newAlignerView, int orientation, boolean useTag) {
        super.init(
                newAlignerView,
                orientation,
                R.id.toc_wrapper,
                useTag ? findResourceId("toc_tag") : -1
        );
    }

    protected void loadToc() {
        LObject bookData = BookPageData.get();
        if (bookData != null) {
            // Items are the "item" children of spindlebook/toc. When there is no toc element,
            // tocData keeps its previous value.
            LObject tocObj = bookData.getChildObject("spindlebook").getChildObject("toc");
            if (tocObj != null) {
                tocData = tocObj.getChildArray("item");
            }

        } else {
            // Shown only when no book data is available at all.
            Toast.makeText(getContext(), R.string.toc_not_found, Toast.LENGTH_LONG).show();
        }
    }

}
