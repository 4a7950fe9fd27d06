package com.taldaro.viewer.view;


import com.taldaro.travalloon.R;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.Toast;

import com.taldaro.event.EventBus;
import com.taldaro.viewer.BookConfig;
import com.taldaro.viewer.data.PageManager;
import com.taldaro.viewer.events.States;

/**
 * Page jump overlay panel
 * 
 */
public abstract class PageJumpOverlay extends OrientedPanel {

	public PageJumpOverlay(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The typed page is 1-based, and values below 1 clamp to the first page before BEGINNING_PAGE
	 * - 1 is added. With BEGINNING_PAGE 3, "5" gives 4 + 2 = 6 and "0" gives 0 + 2 = 2. Returns
	 * true only when a PageJump event was posted.
	 */
	protected boolean goToPage(String pageNo) {
		boolean valid = false;
		try {
			int pno = Integer.parseInt(pageNo);
			pno = Math.max(pno - 1, 0) + (BookConfig.BEGINNING_PAGE - 1);
			if (pno < BookConfig.PAGES) {
				int currentPage = PageManager.getInstance(getContext()).getPageNumber();
				EventBus.post(new States.PageJump(pno, currentPage));
				valid = true;
			} else {
				Toast.makeText(getContext(), R.string.exceed_totalpage, Toast.LENGTH_LONG).show();
			}
		}

		catch (NumberFormatException e) {
			Toast.makeText(getContext(), R.string.page_not_a_number, Toast.LENGTH_LONG).show();
		}
		return valid;
	}
}
