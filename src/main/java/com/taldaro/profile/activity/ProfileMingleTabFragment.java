/*
 * A three-tab header for posts, comments and bookmarks, each with a label and a count, which both
 * drives a ViewPager and follows it. Clicking a tab container selects page 0, 1 or 2.
 * setMinglePager attaches a listener that, on every page change, resets all six text views to the
 * profile text colour and then paints the selected tab's label and count in the primary colour.
 * The host must call setMinglePager before any tab is clicked, and must call setTabText and
 * setMingleCount only after onViewCreated has set the context and the views.
 */
package com.taldaro.profile.activity;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.taldaro.media.TextHelper;
import com.taldaro.travalloon.R;

public class ProfileMingleTabFragment extends Fragment implements View.OnClickListener {

	/**
	 * Captured in onViewCreated. setTabText reads plural resources through it.
	 */
	private Context context;
	private ViewPager viewPager;
	private TextView postTab, commentTab, bookmarkTab;
	private TextView postCount, commentCount, bookmarkCount;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.profile_mingle_tab_fragment, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		context = getActivity();

		view.findViewById(R.id.profile_mingle_tab_post).setOnClickListener(this);
		view.findViewById(R.id.profile_mingle_tab_comment).setOnClickListener(this);
		view.findViewById(R.id.profile_mingle_tab_bookmark).setOnClickListener(this);

		this.postTab = (TextView) view.findViewById(R.id.tv_mingle_post);
		this.commentTab = (TextView) view.findViewById(R.id.tv_mingle_comment);
		this.bookmarkTab = (TextView) view.findViewById(R.id.tv_mingle_bookmark);

		this.postCount = (TextView) view.findViewById(R.id.tv_mingle_post_count);
		this.commentCount = (TextView) view.findViewById(R.id.tv_mingle_comment_count);
		this.bookmarkCount = (TextView) view.findViewById(R.id.tv_mingle_bookmark_count);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.profile_mingle_tab_post:
				viewPager.setCurrentItem(0);
				break;

			case R.id.profile_mingle_tab_comment:
				viewPager.setCurrentItem(1);
				break;

			case R.id.profile_mingle_tab_bookmark:
				viewPager.setCurrentItem(2);
				break;
		}
	}

	public void setMinglePager(ViewPager pager) {
		this.viewPager = pager;
		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				// Positions map to tabs in the same order as onClick, 0 posts, 1 comments and 2
				// bookmarks. Any other position leaves every tab in the default colour.
				final int selectedColor = getResources().getColor(R.color.primary);
				resetTabColors();
				switch (position) {
					case 0:
						postTab.setTextColor(selectedColor);
						postCount.setTextColor(selectedColor);
						break;

					case 1:
						commentTab.setTextColor(selectedColor);
						commentCount.setTextColor(selectedColor);
						break;

					case 2:
						bookmarkTab.setTextColor(selectedColor);
						bookmarkCount.setTextColor(selectedColor);
						break;
				}
			}
		});
	}

	public void setTabText(int postNum, int commentNum, int bookmarkNum) {
		Resources res = context.getResources();
		// The plural form follows each count. In English, 1 picks the singular label and 0 or 5
		// the plural one.
		this.postTab.setText(res.getQuantityText(R.plurals.profile_mingle_my_post, postNum));
		this.commentTab.setText(res.getQuantityText(R.plurals.profile_mingle_my_comment, commentNum));
		this.bookmarkTab.setText(res.getQuantityText(R.plurals.profile_mingle_my_bookmark, bookmarkNum));
	}

	public void setMingleCount(int postNum, int commentNum, int bookmarkNum) {
		this.postCount.setText(TextHelper.formatCommaValue(postNum));
		this.commentCount.setText(TextHelper.formatCommaValue(commentNum));
		this.bookmarkCount.setText(TextHelper.formatCommaValue(bookmarkNum));
	}

	private void resetTabColors() {
		// The count views are reset along with the labels, so the previous selection is fully
		// cleared.
		TextView[] texts = {postTab, commentTab, bookmarkTab, postCount, commentCount, bookmarkCount};
		final int primaryTextColor = getResources().getColor(R.color.profile_text_color);
		for (TextView item : texts) {
			item.setTextColor(primaryTextColor);
		}
	}
}
