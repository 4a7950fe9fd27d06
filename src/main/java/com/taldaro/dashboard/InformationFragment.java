/*
 * Shows a small panel with a local Big Mac price and the electrical plug type and voltage for the
 * dashboard city, each row with an icon. The panel starts hidden and is filled only when a
 * CityHolder arrives on the event bus. Each row is shown only when its own fields pass validation,
 * the divider only when both rows are shown, and the whole panel only when at least one row is.
 */
package com.taldaro.dashboard;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.taldaro.m.model.ViewSettings;
import com.taldaro.model.DestinationInfo;
import com.taldaro.event.EventBus;
import com.taldaro.travalloon.R;
import com.taldaro.cache.AssetLoader;
import com.taldaro.device.ScreenUtils;

import java.util.Locale;

public class InformationFragment extends Fragment {
	private TextView bigmacValue;
	private TextView voltageValue;
	private View bigmacWrapper;
	private View voltageWrapper;
	private View divider;
	private View rootView;

	/**
	 * Static, so it is shared by all instances and recomputed as 23 dp in pixels each time a view
	 * is created.
	 */
	private static int iconSize;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.dashboard_information, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		rootView = view;
		rootView.setVisibility(View.GONE);
		bigmacValue = (TextView) view.findViewById(R.id.tv_bicmac_value);
		voltageValue = (TextView) view.findViewById(R.id.tv_voltage_value);
		bigmacWrapper = view.findViewById(R.id.bicmac_wrapper);
		voltageWrapper = view.findViewById(R.id.voltage_wrapper);
		divider = view.findViewById(R.id.dashboard_infomation_divider);
		iconSize = getIconSizePx();
		EventBus.register(this);
	}

	private boolean isBigmacValid(String name, String price) {
		// A price of "0" counts as missing, so a named item with a zero price is hidden.
		return !TextUtils.isEmpty(name) && !TextUtils.isEmpty(price) && !"0".equals(price);
	}

	private boolean isPlugValid(String type, String volt) {
		return !TextUtils.isEmpty(type) && !TextUtils.isEmpty(volt);
	}

	private boolean hasBigmacOrVoltage(String bigmac, String price, String type, String volt) {
		return isBigmacValid(bigmac, price) || isPlugValid(type, volt);
	}

	private boolean hasBigmacAndVoltage(String bigmac, String price, String type, String volt) {
		return isBigmacValid(bigmac, price) && isPlugValid(type, volt);
	}

	@com.squareup.otto.Subscribe
	public void onDashboardDataReady(ViewSettings.CityHolder cityHolder) {
		// A null holder or city hides the whole panel and leaves the individual rows as they were.
		if (cityHolder != null && cityHolder.city != null) {
			DestinationInfo city = cityHolder.city;
			showBigmac(city.bigmac, city.bigmac_price);
			showVoltage(city.plug_type, city.voltage);
			divider.setVisibility(hasBigmacAndVoltage(city.bigmac, city.bigmac_price, city.plug_type, city.voltage) ? View.VISIBLE
					: View.GONE);
			rootView.setVisibility(hasBigmacOrVoltage(city.bigmac, city.bigmac_price, city.plug_type, city.voltage) ? View.VISIBLE
					: View.GONE);
		} else {
			rootView.setVisibility(View.GONE);
		}
	}

	private void showBigmac(String bigmac, String price) {
		if (isBigmacValid(bigmac, price)) {
			Drawable drawable = getResources().getDrawable(R.drawable.dashboard_bicmac);
			drawable.setBounds(0, 0, iconSize, iconSize);
			bigmacValue.setText(bigmac);
			bigmacValue.setCompoundDrawables(drawable, null, null, null);
			bigmacWrapper.setVisibility(View.VISIBLE);
		} else {
			bigmacWrapper.setVisibility(View.GONE);
		}
	}

	private void showVoltage(String type, String volt) {
		// The asset lookup needs the activity; while detached the row is hidden instead.
		if (isPlugValid(type, volt) && getActivity() != null) {
			// Plug type "C" maps to the asset voltage/c.png; Locale.US keeps lowercasing
			// independent of the device language.
			String iconPath = String.format("voltage/%s.png", type.toLowerCase(Locale.US));
			Drawable drawable = AssetLoader.getDrawable(getActivity(), iconPath);
			// If no asset exists for the type, the voltage text is still shown, with whatever icon
			// the view already had.
			if (drawable != null) {
				drawable.setBounds(0, 0, iconSize, iconSize);
				voltageValue.setCompoundDrawables(drawable, null, null, null);
			}

			voltageValue.setText(volt);
			voltageWrapper.setVisibility(View.VISIBLE);
		} else {
			voltageWrapper.setVisibility(View.GONE);
		}
	}

	private int getIconSizePx() {
		return ScreenUtils.dpToPx(getActivity(), 23);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		EventBus.unregister(this);
	}
}
