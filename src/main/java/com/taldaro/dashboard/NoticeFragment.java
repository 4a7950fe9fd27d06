/*
 * Shows a dismissible banner carousel of announcements fetched from the notice endpoint, with one
 * radio-button dot per page. The view is hidden until a non-empty list loads and is not requested
 * once the user has closed it, a state kept by the base class through setNoticeClosed and
 * isNoticeClosed. Page swipes check the matching dot, which relies on addIndicators having built
 * the array for the same count the adapter shows.
 */
package com.taldaro.dashboard;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.viewpager.widget.ViewPager;

import com.taldaro.api.ApiRequests;
import com.taldaro.api.ApiUrls;
import com.taldaro.api.RestfulListener;
import com.taldaro.model.Announcement;
import com.taldaro.media.ToastHelper;
import com.taldaro.dashboard.adapter.NoticeBannerAdapter;
import com.taldaro.travalloon.R;
import com.taldaro.device.NetworkUtils;
import com.taldaro.device.ScreenUtils;

import java.util.ArrayList;

public class NoticeFragment extends DashboardBaseFragment implements View.OnClickListener, RestfulListener {
	private View rootView;
	private Context context;
	private RadioGroup indicatorGroup;
	/**
	 * Null until the first successful load; onPageSelected indexes it by page position.
	 */
	private RadioButton[] indicators;
	private NoticeBannerAdapter imageAdapter;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.dashboard_notice, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		context = getActivity();
		rootView = view;
		rootView.setVisibility(View.GONE);
		view.findViewById(R.id.iv_notice_close).setOnClickListener(this);
		indicatorGroup = (RadioGroup) view.findViewById(R.id.notice_indicator);
		imageAdapter = new NoticeBannerAdapter(context);
		ViewPager pager = (ViewPager) view.findViewById(R.id.notice_image_pager);
		// Height comes from the base class's applyPagerHeight before the adapter is attached.
		pager.setLayoutParams(applyPagerHeight(pager));
		pager.setAdapter(imageAdapter);
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				indicators[position].setChecked(true);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		// A notice closed earlier is not fetched, so the view stays hidden.
		if (!isNoticeClosed()) {
			request(0, true);
		}
	}

	@Override
	public void request(int requestCode, boolean silent) {
		// Offline, the request is skipped and a network error toast is shown.
		if (NetworkUtils.isConnected(context)) {
			ApiUrls.with(context).load(ApiUrls.Endpoints.MiscEndpoints.notice()).listen(this).silently(silent).exe();
		} else {
			ToastHelper.networkError(context);
		}
	}

	@Override
	public void onSuccess(String result) {
		if (!TextUtils.isEmpty(result)) {
			ArrayList<Announcement> notices = parseResults(result);
			// Parsing runs before this check, but views are only touched while the fragment is
			// attached.
			if (isAdded()) {
				if (notices != null && notices.size() > 0) {
					imageAdapter.setImagePaths(notices);
					imageAdapter.notifyDataSetChanged();
					addIndicators(notices.size());
					rootView.setVisibility(View.VISIBLE);
				} else {
					rootView.setVisibility(View.GONE);
				}
			}
		}
	}

	@Override
	public void onError(int errorCode, String message) {
		// Code 1011 hides the banner without the shared error handling; other errors leave its
		// visibility unchanged.
		if (errorCode == 1011) {
			rootView.setVisibility(View.GONE);
		} else {
			ApiRequests.handleRESTError(context, errorCode);
		}
	}

	private void addIndicators(int imageCount) {
		if (imageCount > 0) {
			indicators = new RadioButton[imageCount];
			int indicatorSize = (int) getResources().getDimension(R.dimen.dashboard_notice_indicators_size);
			int margin = ScreenUtils.dpToPx(context, 3);
			// One LayoutParams object is shared by all dots, giving each the same size and a 3 dp
			// side margin.
			RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(indicatorSize, indicatorSize);
			params.setMargins(margin, 0, margin, 0);
			for (int i = 0; i < imageCount; i++) {
				indicators[i] = new RadioButton(context);
				indicators[i].setBackgroundResource(R.drawable.dashboard_notice_indicator);
				indicators[i].setButtonDrawable(R.drawable.transparent);
				indicators[i].setLayoutParams(params);
				indicators[i].setChecked(false);
				indicatorGroup.addView(indicators[i]);
			}
			// The first dot is checked to match the pager's starting page.
			indicators[0].setChecked(true);
		}
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.iv_notice_close) {
			// The stored closed state makes later creations of this view skip the request.
			setNoticeClosed();
			rootView.setVisibility(View.GONE);
		}
	}
}
