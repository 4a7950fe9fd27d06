/*
 * Runs a dashboard banner carousel: a pager fed by an adapter, a radio-button page indicator, a
 * description line and a distributor profile row, plus a Handler that advances the pager one page
 * every 7 seconds. bindBanners loads a destination's images, rebuilds the indicators and starts
 * auto-scroll only when there is more than one banner. Page changes update indicator, description
 * and distributor from the pager position reduced modulo the banner count, so pager positions are
 * treated cyclically. Touches pause auto-scroll, event-bus subscriptions toggle immersive and zoom
 * modes, and release() must be called to stop scrolling and unregister from the bus.
 */
package com.taldaro.dashboard;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.taldaro.model.BannerImage;
import com.taldaro.model.DestinationInfo;
import com.taldaro.m.model.ViewSettings;
import com.taldaro.dashboard.adapter.BannerPagerAdapter;
import com.taldaro.event.EventBus;
import com.taldaro.profile.ProfileHelper;
import com.taldaro.travalloon.R;
import com.taldaro.view.LockableViewPager;
import com.taldaro.view.ProfileView;
import com.taldaro.wrapper.Baskia;

import java.util.ArrayList;

public class BannerController {

	private static final int MSG_AUTO_SCROLL = 1001;
	private static final int AUTO_SCROLL_DELAY_MS = 7000;

	/**
	 * Static and shared by all instances; each construction overwrites it with the pixel value of
	 * the banner height dimension.
	 */
	public static int BANNER_HEIGHT;

	private Context context;

	private BannerPagerAdapter adapter;
	private LockableViewPager bannerPager;
	private TextView descriptionView;
	private LinearLayout distributorWrapper;
	private ProfileView distributorProfile;
	private TextView distributorName;
	private RadioGroup indicatorGroup;
	private RadioButton[] indicators;

	private LinearLayout descWrapper;
	/**
	 * Kept alongside the copy forwarded to the adapter in setScrollTop.
	 */
	private int scrollTop = 0;
	private ArrayList<BannerImage> banners;
	/**
	 * Taken from the destination's imagesLength rather than banners.size(), and used as the
	 * modulus that maps pager positions to banner indices.
	 */
	private int bannerCount;

	/**
	 * Self-rescheduling loop: each message advances one page and posts the next one 7000 ms later,
	 * and removing pending messages first keeps at most one queued. The no-argument Handler uses
	 * the Looper of the thread that creates the controller.
	 */
	private Handler autoScrollHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {

			if (msg.what == MSG_AUTO_SCROLL) {
				bannerPager.setCurrentItem(bannerPager.getCurrentItem() + 1, true);
				autoScrollHandler.removeMessages(MSG_AUTO_SCROLL);
				autoScrollHandler.sendEmptyMessageDelayed(MSG_AUTO_SCROLL, AUTO_SCROLL_DELAY_MS);
			}

		}
	};

	@SuppressLint("ClickableViewAccessibility")
	public BannerController(Context context, View root) {
		BANNER_HEIGHT = (int) context.getResources().getDimension(R.dimen.dashboard_banner_height);
		this.context = context;

		this.banners = new ArrayList<>();
		this.adapter = new BannerPagerAdapter(context);
		this.bannerPager = (LockableViewPager) root.findViewById(R.id.dashboard_banner);
		this.bannerPager.setScrollDurationFactor(3.0d);
		this.bannerPager.setAdapter(this.adapter);

		this.bannerPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int position) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int position) {
				if (indicators != null) {
					int count = indicators.length;
					// Maps the pager position onto an indicator slot; with 4 indicators, position
					// 9 checks indicator 1.
					if (indicators[position % count] != null) {
						indicators[position % count].setChecked(true);
					}
				}
				descriptionView.setText(adapter.getPageTitle(position));
				updateDistributor(position);
			}
		});

		this.bannerPager.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// Pressing cancels the pending advance; lifting schedules a fresh full 7000 ms
				// delay, but only when there is more than one banner.
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						autoScrollHandler.removeMessages(MSG_AUTO_SCROLL);
						break;
					case MotionEvent.ACTION_UP:
						autoScrollHandler.removeMessages(MSG_AUTO_SCROLL);
						if (bannerCount > 1) {
							autoScrollHandler.sendEmptyMessageDelayed(MSG_AUTO_SCROLL, AUTO_SCROLL_DELAY_MS);
						}
						break;
				}

				// Returning false leaves the touch unconsumed so the pager still handles the
				// swipe.
				return false;
			}
		});

		this.descWrapper = (LinearLayout) root.findViewById(R.id.dashboard_banner_desc_wrapper);
		this.distributorWrapper = (LinearLayout) root.findViewById(R.id.dashboard_banner_distributor_wrapper);
		this.distributorProfile = (ProfileView) root.findViewById(R.id.dashboard_banner_distributor_profile);
		this.distributorProfile.setOnClickListener(
			new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Opens the profile of the banner currently shown, using the same modulo
					// mapping as page selection.
					int pos = bannerPager.getCurrentItem() % bannerCount;
					BannerImage item = banners.get(pos);

					ProfileHelper.showProfile(
						context,
						item.user_id,
						item.name
					);

				}
			}
		);

		this.distributorName = (TextView) root.findViewById(R.id.dashboard_banner_distributor);
		this.descriptionView = (TextView) root.findViewById(R.id.dashboard_banner_descripton);
		// Shows the title for page 0 before any banners have been bound.
		this.descriptionView.setText(this.adapter.getPageTitle(0));

		this.indicatorGroup = (RadioGroup) root.findViewById(R.id.dashboard_banner_indicator);
		// Registration lets the two subscriber methods receive immersive and zoom events;
		// release() undoes it.
		EventBus.register(this);
	}

	@com.squareup.otto.Subscribe
	public void onDashboardImmersiveChanged(final ViewSettings.ImmersiveHolder holder) {
		if (this.adapter != null) {

			this.adapter.setImmersive(holder.immersive);

			if (holder.immersive) {
				// Waits 320 ms, then stops auto-scroll and shows the description; the runnable
				// rechecks the adapter, so leaving immersive mode within that window keeps the
				// description hidden.
				this.descWrapper.postDelayed(
					new Runnable() {

						@Override
						public void run() {

							if (adapter != null && adapter.isImmersive()) {
								autoScrollHandler.removeMessages(MSG_AUTO_SCROLL);
								descWrapper.setVisibility(View.VISIBLE);
							}

						}
					},
					320
				);
			}
			else {
				// Leaving immersive mode restarts auto-scroll from a full delay when there is more
				// than one banner, and hides the description.
				this.autoScrollHandler.removeMessages(MSG_AUTO_SCROLL);
				if (this.bannerCount > 1) {
					this.autoScrollHandler.sendEmptyMessageDelayed(MSG_AUTO_SCROLL, AUTO_SCROLL_DELAY_MS);
				}
				this.descWrapper.setVisibility(View.GONE);
			}

		}
	}

	@com.squareup.otto.Subscribe
	public void onDashboardZoomEnableChanged(ViewSettings.ZoomHolder holder) {
		if (this.adapter != null) {
			this.adapter.setZoomable(holder.zoomable);
		}
	}

	/**
	 * Cancels any queued auto-scroll message so the Handler stops advancing a discarded pager.
	 */
	public void release() {
		if (this.autoScrollHandler != null) {
			this.autoScrollHandler.removeMessages(MSG_AUTO_SCROLL);
		}
		EventBus.unregister(this);
	}

	public void setScrollTop(int scrollTop) {
		this.scrollTop = scrollTop;
		this.adapter.setScrollTop(scrollTop);
	}

	private void updateDistributor(int pos) {

		// With no banners the distributor row is hidden.
		if (this.banners != null && this.banners.size() > 0) {

			int idx = pos % this.bannerCount;
			BannerImage item = this.banners.get(idx);

			// The row appears only when the banner carries a first name; a verify badge adds a
			// crown border and the badge, otherwise the profile decorations are cleared.
			if (!TextUtils.isEmpty(item.first_name)) {

				this.distributorWrapper.setVisibility(View.VISIBLE);
				Baskia.load(this.context, this.distributorProfile, item.profile_image, R.drawable.person_image_empty);

				if (!TextUtils.isEmpty(item.verify_badge)) {
					this.distributorProfile.setBorder(R.drawable.ask_user_crown);
					this.distributorProfile.setBadge(item.verify_badge);
				}
				else {
					this.distributorProfile.clear();
				}

				this.distributorName.setText(
					this.context.getString(
						R.string.dashboard_banner_distributor,
						item.first_name
					)
				);
			}
			else {
				this.distributorWrapper.setVisibility(View.GONE);
			}

		}
		else {
			this.distributorWrapper.setVisibility(View.GONE);
		}
	}

	/**
	 * Rebuilds the indicator row from scratch, with one non-clickable radio button per banner and
	 * only when there are at least two, then checks the button for the current position and
	 * restarts the 7000 ms auto-scroll; for zero or one banner it only stops auto-scroll.
	 */
	private void updateIndicators(int count) {

		// One LayoutParams instance is shared by every indicator button.
		RadioGroup.LayoutParams params = createIndicatorParams();
		this.indicatorGroup.removeAllViews();

		if (count > 1) {

			this.indicators = new RadioButton[count];

			for (int i = 0; i < count; i++) {

				this.indicators[i] = new RadioButton(this.context);
				this.indicators[i].setClickable(false);
				this.indicators[i].setButtonDrawable(R.drawable.dashboard_banner_indicator);
				this.indicators[i].setLayoutParams(params);
				this.indicatorGroup.addView(this.indicators[i]);

			}

			this.indicators[this.bannerPager.getCurrentItem() % count].setChecked(true);
			this.autoScrollHandler.removeMessages(MSG_AUTO_SCROLL);
			this.autoScrollHandler.sendEmptyMessageDelayed(MSG_AUTO_SCROLL, AUTO_SCROLL_DELAY_MS);

		}
		else {
			this.autoScrollHandler.removeMessages(MSG_AUTO_SCROLL);
		}

	}

	private RadioGroup.LayoutParams createIndicatorParams() {
		int indicatorSize = (int) this.context.getResources().getDimension(R.dimen.dashboard_banner_indicator_size);
		RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(indicatorSize, indicatorSize);
		// Margins are raw pixels, not density-scaled.
		params.leftMargin = 5;
		params.rightMargin = 5;
		return params;
	}

	/**
	 * Keeps the current pager position so the description and distributor reflect that same
	 * position after rebinding; a null destination binds an empty list and a count of 0.
	 */
	protected void bindBanners(DestinationInfo d) {
		int pos = this.bannerPager.getCurrentItem();

		this.banners = (d != null) ? d.bannerImages : new ArrayList<BannerImage>();
		this.bannerCount = (d != null) ? d.imagesLength : 0;
		this.adapter.setBanners(this.bannerCount, this.banners);

		// Notifying before reading the title lets the adapter serve the new data for that
		// position.
		this.adapter.notifyDataSetChanged();
		this.descriptionView.setText(this.adapter.getPageTitle(pos));

		updateDistributor(pos);
		updateIndicators(this.bannerCount);
	}

}
