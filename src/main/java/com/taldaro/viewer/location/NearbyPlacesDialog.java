/*
 * Shows a full-screen list of places, each row with a page thumbnail and title, and turns a tap on
 * a row into a jump to that place's page. Rows are built on a background thread and handed one by
 * one to the UI thread through the container's post, so they appear as they become ready. Each row
 * carries its page number as its tag. onClick reads that tag, posts a PageJump event with the
 * current page, and dismisses the dialog.
 */
package com.taldaro.viewer.location;


import com.taldaro.travalloon.R;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.res.AssetManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taldaro.event.EventBus;
import com.taldaro.viewer.data.ContentImages;
import com.taldaro.viewer.data.PageManager;
import com.taldaro.viewer.events.States;

import java.util.ArrayList;

public class NearbyPlacesDialog extends Dialog implements android.view.View.OnClickListener {
	private AssetManager assets;
	private LayoutInflater inflater;
	private LinearLayout placesContainer;

	public NearbyPlacesDialog(Context context, ArrayList<PlaceItem> places) {
		super(context, R.style.LTheme_Dialog_Fullscreen);

		// The no-title feature must be requested before setContentView.
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.setContentView(R.layout.viewer_place_nearby);

		assets = context.getAssets();
		inflater = LayoutInflater.from(context);

		Button closeButton = (Button) findViewById(R.id.close_place_nearby);
		closeButton.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		placesContainer = (LinearLayout) findViewById(R.id.places_nearby);
		loadPlaces(places);
	}

	@Override
	public void onClick(View v) {
		Object tag = v.getTag();
		// Views without an Integer tag are ignored.
		if (tag != null && tag instanceof Integer) {
			int currentPageNumber = PageManager.getInstance(getContext()).getPageNumber();
			int targetPageNumber = (Integer) tag;

			// The event carries the target page first, then the current page.
			// MyLocation.onPageJump subscribes to it.
			EventBus.post(new States.PageJump(targetPageNumber, currentPageNumber));

			dismiss();
		}
	}

	private void loadPlaces(final ArrayList<PlaceItem> places) {
		Thread loadThread = new Thread() {

			@Override
			public void run() {
				// A null or empty list leaves the container empty.
				if (places != null && places.size() > 0) {
					for (PlaceItem item : places) {
						final LinearLayout placeItem = createPlaceView(item);
						if (placeItem != null) {
							addPlaceView(placeItem);
						}
					}
				}
			}
		};

		loadThread.start();
	}

	private void addPlaceView(final LinearLayout placeView) {
		// Views may only be attached on the UI thread, so each row is posted to the container;
		// posted rows are added in list order.
		placesContainer.post(new Runnable() {

			@Override
			public void run() {
				placesContainer.addView(placeView);
			}
		});
	}

	@SuppressLint("InflateParams")
	private LinearLayout createPlaceView(PlaceItem item) {
		LinearLayout placeItem = (LinearLayout) inflater.inflate(R.layout.viewer_infl_place_item, null, false);

		ImageView thumbnail = (ImageView) placeItem.findViewById(R.id.place_thumbnail);
		TextView title = (TextView) placeItem.findViewById(R.id.place_title);

		thumbnail.setImageDrawable(ContentImages.getThumbnailDrawable(item.page));
		title.setText(item.title);
		// onClick turns this page-number tag into a page jump.
		placeItem.setTag(item.page);
		placeItem.setOnClickListener(this);

		return placeItem;
	}

}
