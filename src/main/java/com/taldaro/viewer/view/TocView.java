/*
 * Sets up the table-of-contents list and turns taps on its rows into page jumps, using the panel
 * setup, table data and animations that the parent class provides. A single tap posts a page-jump
 * event on the event bus. A second tap on the same page within 500 ms toggles the aligner instead.
 */
package com.taldaro.viewer.view;


import com.taldaro.travalloon.R;
import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.taldaro.event.EventBus;
import com.taldaro.viewer.adapter.TocAdapter;
import com.taldaro.viewer.data.PageManager;
import com.taldaro.viewer.events.States;

/**
 * 책 목차 또는 내용목록 창
 */
public class TocView extends TocPanel {

    private ListView tocList;

    public TocView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Calls the parent setup, then loads the table of contents, so that getTocData has entries
     * before the adapter is built.
     */
    @Override
    public void init(View anchor, int orientation) {
        super.init(anchor, orientation, false);
        super.loadToc();

        // 팝업 애니메이션 효과 설정
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            super.setAnimation(R.anim.open_slide_up, R.anim.close_slide_down);
        } else {
            super.setAnimation(R.anim.open_slide_left, R.anim.close_slide_right);
        }

        tocList = (ListView) findViewById(R.id.toc_list);
        tocList.setAdapter(new TocAdapter(getContext(), getTocData()));
        tocList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // The listener keeps its own state: the time and page of the last tap that caused a
            // jump, and whether a double tap was already consumed.
            private long lastClickTime = -1; // 이전 클릭시간
            private int lastClickedPage = -1; // 이전 클릭한 페이지
            private boolean clickHandled = false; // 중복처리 방지

            // For example, a tap on page 12 at t=1000 and another at t=1300 is a double tap. A
            // third tap at t=1400 is not, because clickHandled is already true, so it jumps again.
            private boolean isDoubleClick(int page) {
                return lastClickedPage == page
                        && System.currentTimeMillis() - lastClickTime < 500
                        && !clickHandled;
            }

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                int pageNo = pageAt(position);

                if (isDoubleClick(pageNo)) {
                    toggleAligner();
                    clickHandled = true;
                } else {
                    int currentPage = PageManager.getInstance(getContext()).getPageNumber();

                    // The current page goes with the target page so that subscribers know which
                    // page the jump starts from.
                    EventBus.post(new States.PageJump(pageNo, currentPage));
                    lastClickedPage = pageNo;
                    lastClickTime = System.currentTimeMillis();
                    clickHandled = false;
                }
            }
        });
    }
}
