/*
 * Binds one Question into the detail body: text with links, an optional location line, an image
 * pager, an optional video thumbnail, and a card button shown only for vote-type items. set must
 * run after onFinishInflate has looked up the child views, and it stores the gallery id and
 * internal link that later clicks and events read. The location line stays hidden until the base
 * class's place request returns and onPlaceLoaded fills it. While attached, the view is registered
 * on the event bus, so gallery position events with a matching id move the pager.
 */
package com.taldaro.mingle.detail.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.taldaro.event.EventBus;
import com.taldaro.media.DateFormatter;
import com.taldaro.media.TextHelper;
import com.taldaro.mingle.detail.adapter.ImagePagerAdapter;
import com.taldaro.device.ScreenUtils;
import com.taldaro.m.model.ContentHolders.GalleryPosition;
import com.taldaro.model.Question;
import com.taldaro.travalloon.R;
import com.taldaro.ui.ResizeAnimation;
import com.taldaro.wrapper.Baskia;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;

public class MingleDetailContentsView extends MingleDetailBaseView implements
		View.OnClickListener {

	private ViewPager        imagePager;
	private TextView         contentsView;
	private TextView         locationView;
	private TextView         valloonCardView;
	private TextView         videoDuration;
	private FrameLayout      videoWrapper;
	private ImageView        videoThumbnail;
	private View             videoDummy;
	private String           videoId;
	private String           thumbnailUrl;
	private String           internalLink;
	private String           locationName;
	private String           locationAddress;
	private Context          context;
	private int              galleryId;
	/**
	 * Stays 0 unless a video item sets it, which sends playback down the base class's mingleVideo
	 * path.
	 */
	private int              videoKId = 0;

	public MingleDetailContentsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	private void setLocation(Question item) {
		if (!TextUtils.isEmpty(item.place_id)) {
			// The item is kept as the tag so the click handler can pass it to showLocation for its
			// coordinates.
			locationView.setTag(item);
			requestPlaceDetails(item.place_id);
		} else {
			locationView.setVisibility(GONE);
		}
	}

	private void setVideoThumbnail(Question item) {
		if (!TextUtils.isEmpty(item.video_id)) {
			resizeVideoThumbnail();
			this.videoId = item.video_id;
			this.thumbnailUrl = item.thumbnail_url;
			this.videoKId = item.video_k_id;

			Baskia.load(
					context,
					videoThumbnail,
					item.thumbnail_url,
					R.drawable.mingle_video_placeholder
			);
			videoDuration.setText(DateFormatter.getYouTubeDuration(item.duration));
			videoWrapper.setVisibility(VISIBLE);
			videoWrapper.setOnClickListener(this);

		} else {
			videoWrapper.setVisibility(GONE);
		}
	}

	@Override
	protected void onPlaceLoaded(String locationName, String locationAddress) {
		this.locationName = locationName;
		this.locationAddress = locationAddress;
		locationView.setText(locationName);
		// The click listener is attached only here, so the location line cannot be tapped before
		// its place details arrive.
		locationView.setOnClickListener(this);
		locationView.setVisibility(VISIBLE);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		EventBus.register(this);
	}

	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ask_detail_video_thumbnail_wrapper:
				playVideo(videoKId, videoId, thumbnailUrl, videoThumbnail, videoDummy);
				break;
			case R.id.tv_detail_vallooncard:
				returnValloonCard(internalLink);
				break;
			case R.id.tv_ask_detail_location_name:
				showLocation((Question) v.getTag(), locationName, locationAddress);
				break;
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Unregistering on detach pairs with the registration in onAttachedToWindow, so detached
		// views stop receiving gallery events.
		EventBus.unregister(this);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		contentsView    = (TextView)     findViewById(R.id.tv_ask_detail_contents);
		locationView    = (TextView)     findViewById(R.id.tv_ask_detail_location_name);
		imagePager      = (ViewPager)    findViewById(R.id.ask_detail_image);
		videoWrapper    = (FrameLayout)  findViewById(R.id.ask_detail_video_thumbnail_wrapper);
		videoThumbnail  = (ImageView)    findViewById(R.id.iv_ask_detail_video);
		videoDummy      =                findViewById(R.id.ask_detail_video_dummy);
		videoDuration   = (TextView)     findViewById(R.id.tv_video_duration);
		valloonCardView = (TextView)     findViewById(R.id.tv_detail_vallooncard);
		valloonCardView.setOnClickListener(this);
	}

	@Subscribe
	public void onGallerySync(GalleryPosition gallery) {
		// Events for other galleries are ignored; before set runs, galleryId is 0.
		if ((imagePager != null) && (gallery.galleryId == galleryId)) {
			imagePager.setCurrentItem(gallery.position);
		}
	}

	public void set(Question item) {
		contentsView.setText(item.contents);
		this.galleryId = item.id;
		this.internalLink = item.internal_link;

		TextHelper.addLinksToTextView(contentsView);
		setLocation(item);
		setImages(item.images, item.images_length, item.id);
		setVideoThumbnail(item);
		valloonCardView.setVisibility(isVoteType(item.type) ? VISIBLE : GONE);
	}

	private void resizeVideoThumbnail() {
		int videoWrapperLeftPadding  = (int) context.getResources().getDimension(R.dimen.ask_detail_activity_spacing);
		int videoWrapperRightPadding = (int) context.getResources().getDimension(R.dimen.ask_detail_activity_spacing);
		int videoWidth = ScreenUtils.getWidth(context)
				- (videoWrapperLeftPadding * 2)
				- (videoWrapperRightPadding * 2);
		// Width is the screen less four spacings, because the same dimension is read as both left
		// and right padding and each is doubled. Height keeps a 320:180 ratio with integer
		// division, so a 1080 px screen with 16 px spacing gives width 1016 and height 182880 /
		// 320 = 571.
		int videoHeight = videoWidth * 180 / 320;

		ResizeAnimation.resize(videoWrapper, videoWidth, videoHeight);
	}

	private void setImages(ArrayList<String> Images, int length, int galleryId) {
		// The pager is shown only with a non-null list and a positive length; the adapter also
		// gets the gallery id that onGallerySync filters on.
		if (Images != null && length > 0) {
			ImagePagerAdapter adapter = new ImagePagerAdapter(
					context,
					Images,
					length,
					galleryId
			);

			imagePager.setLayoutParams(adjustPagerLayout(imagePager));
			imagePager.setAdapter(adapter);
			imagePager.setVisibility(VISIBLE);
			adapter.setViewPager(imagePager);

		} else {
			imagePager.setVisibility(GONE);
		}
	}
}
