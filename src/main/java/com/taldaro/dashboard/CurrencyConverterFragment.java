/*
 * Converts amounts between a home and a destination currency in two linked input fields. Typing in
 * one field reformats it and writes the converted amount into the other, using rate from base to
 * target and inverseRate from target to base. The currency pair comes from the fragment arguments,
 * from bus events carrying a route, or from the popup. Every pair change calls loadCurrencyData,
 * and onCurrencyDataReady stores the two rates and fills the fields with the city's Big Mac price.
 * Writes made by the code go through setTextSilently so that onTextChanged only reacts to typing;
 * the bus registration made in onViewCreated is removed in onDestroyView.
 */
package com.taldaro.dashboard;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.taldaro.m.model.ViewSettings;
import com.taldaro.model.CountryInfo;
import com.taldaro.model.DestinationInfo;
import com.taldaro.model.PlaceLocation;
import com.taldaro.dashboard.adapter.CurrencyAdapter;
import com.taldaro.dashboard.view.CurrencyPopup;
import com.taldaro.event.EventBus;
import com.taldaro.travalloon.R;

import java.util.HashMap;

import org.json.JSONArray;

public class CurrencyConverterFragment extends CurrencyFragmentBase
		implements View.OnClickListener, TextWatcher, CurrencyPopup.CurrencyChangeListener
{
	private EditText                   baseInput;
	private EditText                   targetInput;

	private ImageView                  baseFlag;
	private ImageView                  targetFlag;

	private Button                     baseButton;
	private Button                     targetButton;

	private CurrencyPopup              popup;

	private CurrencyAdapter            repository;

	/**
	 * Tells onCurrencyChanged which side the popup's next choice applies to; onClick sets it each
	 * time it opens the popup.
	 */
	private boolean                    targetSelected;

	/**
	 * Zero means the rates are not loaded yet, and onDashboardDataReady does nothing while either
	 * rate is zero.
	 */
	private float                      rate = 0.0f;
	private float                      inverseRate = 0.0f;

	private PlaceLocation              home;
	private PlaceLocation              destination;

	/**
	 * Kept as text and parsed only when converted; resetAmounts sets it to "0".
	 */
	private String                     bigMacPrice;

	/**
	 * Both are passed to loadCurrencyData together, so a popup choice replaces one and keeps the
	 * other.
	 */
	private String                     baseCurrency;
	private String                     targetCurrency;

	private DestinationInfo            cityInfo;

	private void setBaseCurrency(String currency, String country)
	{
		baseButton.setText(currency);
		baseFlag.setImageDrawable(getCountryFlag(country));
	}

	private void setTargetCurrency(String currency, String country)
	{
		targetButton.setText(currency);
		targetFlag.setImageDrawable(getCountryFlag(country));
	}

	public static CurrencyConverterFragment newInstance(PlaceLocation home, PlaceLocation dest)
	{
		CurrencyConverterFragment fragment = new CurrencyConverterFragment();

		Bundle args = new Bundle();
		args.putParcelable("home", home);
		args.putParcelable("dest", dest);
		fragment.setArguments(args);

		return fragment;
	}

	/**
	 * Puts the Big Mac price in the target field and its base amount in the base field. For
	 * example, price "4.5" with inverseRate 2 writes "4.5" and formatDouble(9.0). A price that
	 * cannot be parsed is logged and both fields stay as they were.
	 */
	private void convertBigMacPrice()
	{
		if (!TextUtils.isEmpty(bigMacPrice))
		{
			try
			{
				float bigMac = Float.parseFloat(bigMacPrice);
				String calculated = formatDouble(bigMac * inverseRate);

				setTextSilently(targetInput, bigMacPrice);
				setTextSilently(baseInput, calculated);
			}
			catch (NumberFormatException e)
			{
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.btn_base_currency:
				// Button anchors shift the popup left by a dimension resource; the flag anchors
				// use no offset.
				popup.showAsDropDown(v, -(int) getResources().getDimension(R.dimen.dashboard_currency_popup_button_margin_right), 0);
				targetSelected = false;
				break;

			case R.id.btn_target_currency:
				popup.showAsDropDown(v, -(int) getResources().getDimension(R.dimen.dashboard_currency_popup_button_margin_right), 0);
				targetSelected = true;
				break;

			case R.id.iv_base_currency:
				popup.showAsDropDown(v);
				targetSelected = false;
				break;

			case R.id.iv_target_currency:
				popup.showAsDropDown(v, 0, 0);
				targetSelected = true;
				break;

			default:
				break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.dashboard_currency, container, false);
	}

	@Override
	public void onCurrencyChanged(CountryInfo country)
	{
		if (targetSelected)
		{
			targetCurrency = country.currency;
			setTargetCurrency(country.currency, country.flag);
		}
		else
		{
			baseCurrency = country.currency;
			setBaseCurrency(country.currency, country.flag);
		}

		// Reloads the rates for the new pair; the new values arrive in onCurrencyDataReady.
		loadCurrencyData(baseCurrency, targetCurrency);
	}

	@Override
	public void onCurrencyDataReady(float originToDest, float destToOrigin)
	{
		rate = originToDest;
		inverseRate = destToOrigin;

		// Both calls convert the price. onDashboardDataReady can then override this by clearing
		// the fields when no destination or city info is present.
		convertBigMacPrice();

		onDashboardDataReady();
	}

	@Override
	public void onCurrencyInitialized(JSONArray currencies, HashMap<String, String> countries)
	{
		repository.setCountries(currencies, countries);

		// The adapter must hold the country data before updateCurrencies looks up currency names.
		onDashboardLaunched();
	}

	public void onDashboardDataReady()
	{
		// Refreshes the price from the latest city info before it is used.
		if (cityInfo != null)
		{
			bigMacPrice = cityInfo.bigmac_price;
		}

		if (rate != 0.0f && inverseRate != 0.0f)
		{
			if (getActivity() != null)
			{
				PlaceLocation location = DashboardPrefs.getLocation(getActivity(), "destination");

				// Without a saved destination or city info, both fields are cleared instead of
				// showing a price.
				if (location == null || cityInfo == null)
				{
					resetAmounts();
				}
				else
				{
					convertBigMacPrice();
				}
			}
		}
	}

	private void resetAmounts()
	{
		// The price becomes "0", so a later conversion shows zero amounts rather than a stale
		// price.
		bigMacPrice = "0";

		setTextSilently(targetInput, "");
		setTextSilently(baseInput, "");
	}

	public void onDashboardLaunched()
	{
		if (home != null && destination != null)
		{
			updateCurrencies(home, destination);
		}
	}

	/**
	 * home and destination keep the values read from the arguments, so this compares the route
	 * against the one the fragment was created with.
	 */
	@com.squareup.otto.Subscribe
	public void onDestinationChanged(ViewSettings.RouteHolder holder)
	{
		if (holder != null)
		{
			if (!holder.home.equals(home) || !holder.destination.equals(destination))
			{
				updateCurrencies(holder.home, holder.destination);
			}
		}
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();

		EventBus.unregister(this);
	}

	@Override
	public void onPause()
	{
		super.onPause();

		// Null checks cover a pause that happens before onViewCreated has bound the fields.
		if (baseInput != null)
		{
			baseInput.clearFocus();
		}

		if (targetInput != null)
		{
			targetInput.clearFocus();
		}
	}

	@Override
	public void afterTextChanged(Editable s) {}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

	/**
	 * Removing this watcher during the write keeps onTextChanged from treating the new text as
	 * typing and converting back into the field it came from. Null text or a null view makes the
	 * call do nothing.
	 */
	private void setTextSilently(EditText editText, String text)
	{
		if (text != null && editText != null)
		{
			editText.removeTextChangedListener(this);
			editText.setText(text);
			editText.addTextChangedListener(this);
		}
	}

	// Shifts the cursor by the length change caused by reformatting, clamped to the new text
	private int caretOffset(String previous, String now, int position, int count)
	{
		// For example, a 4-character text reformatted to 5 characters, with position 4 and count
		// 1, gives offset 1 and a cursor at 5. A deletion (count 0) subtracts one more.
		int offset = now.length() - previous.length();

		if (count == 0)
		{
			offset--;
		}

		position += offset;

		return Math.min(Math.max(0, position), now.length());
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
		try
		{
			String text = s.toString();
			String formatted = formatNumber(text);

			// Commas are stripped before parsing. Empty or non-numeric text throws here, and the
			// catch leaves both fields as they are.
			double amount = Double.parseDouble(text.replace(",", ""));

			// A partly typed decimal such as "12." or "12.50" is left unformatted, and the other
			// field is not updated.
			if (text.endsWith(".") || text.endsWith(".0") || text.endsWith(".00"))
			{
				return;
			}

			// Focus sets the direction: base input multiplies by rate, target input multiplies by
			// inverseRate.
			if (baseInput.hasFocus())
			{
				double amountConverted = amount * rate;
				String amountConvertedWithFormat = formatDouble(amountConverted);

				// The cursor is worked out from the text as typed, before either field is
				// rewritten.
				int cursor = caretOffset(text, formatted, start + 1, count);

				setTextSilently(targetInput, amountConvertedWithFormat);
				setTextWithCursor(baseInput, formatted, cursor);
			}

			// When the base field had focus the target does not, so this return stops a second
			// conversion.
			if (!targetInput.hasFocus()) return;

			double invertedAmountConverted = amount * inverseRate;
			String invertedAmountConvertedWithFormat = formatDouble(invertedAmountConverted);

			int cursor = caretOffset(text, formatted, start + 1, count);

			setTextSilently(baseInput, invertedAmountConvertedWithFormat);
			setTextWithCursor(targetInput, formatted, cursor);
		}
		catch (NumberFormatException e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		// These are the keys written by newInstance.
		if (getArguments() != null)
		{
			home = getArguments().getParcelable("home");
			destination = getArguments().getParcelable("dest");
		}

		repository = new CurrencyAdapter(getActivity());

		popup = new CurrencyPopup(getActivity(), repository);
		popup.setOnCurrencyChangeListener(this);

		baseFlag = (ImageView) view.findViewById(R.id.iv_base_currency);
		baseFlag.setOnClickListener(this);

		targetFlag = (ImageView) view.findViewById(R.id.iv_target_currency);
		targetFlag.setOnClickListener(this);

		baseButton = (Button) view.findViewById(R.id.btn_base_currency);
		baseButton.setOnClickListener(this);

		targetButton = (Button) view.findViewById(R.id.btn_target_currency);
		targetButton.setOnClickListener(this);

		baseInput = (EditText) view.findViewById(R.id.base_currency);
		baseInput.addTextChangedListener(this);

		targetInput = (EditText) view.findViewById(R.id.target_currency);
		targetInput.addTextChangedListener(this);

		CountryCurrencyTask task = new CountryCurrencyTask();
		task.execute();

		// Registration comes last, so bus handlers run only after the views and the adapter are
		// set.
		EventBus.register(this);
	}

	/**
	 * Country codes are mapped to currency names through the adapter, while the flags are chosen
	 * by country code.
	 */
	private void updateCurrencies(PlaceLocation homeLocation, PlaceLocation destLocation)
	{
		if (homeLocation != null && destLocation != null)
		{
			baseCurrency = repository.getCurrencyName(homeLocation.countryCode);
			targetCurrency = repository.getCurrencyName(destLocation.countryCode);

			setBaseCurrency(baseCurrency, homeLocation.countryCode);
			setTargetCurrency(targetCurrency, destLocation.countryCode);

			loadCurrencyData(baseCurrency, targetCurrency);
		}
	}

	@com.squareup.otto.Subscribe
	public void onDashboardLaunched(ViewSettings.TripHolder holder)
	{
		if (holder != null)
		{
			if (!holder.home.equals(home) || !holder.destination.equals(destination))
			{
				updateCurrencies(holder.home, holder.destination);
			}
		}
	}

	/**
	 * Stores the city info and its price, then applies the same rate and destination checks as
	 * onDashboardDataReady.
	 */
	@com.squareup.otto.Subscribe
	public void onDashboardDataReady(ViewSettings.CityHolder holder)
	{
		if (holder != null && holder.city != null)
		{
			cityInfo = holder.city;
			bigMacPrice = holder.city.bigmac_price;
		}

		if (rate != 0.0f && inverseRate != 0.0f)
		{
			if (getActivity() != null)
			{
				PlaceLocation location = DashboardPrefs.getLocation(getActivity(), "destination");
				DestinationInfo city = holder.city;

				if (location == null || city == null)
				{
					resetAmounts();
				}
				else
				{
					convertBigMacPrice();
				}
			}
		}
	}

	private void setTextWithCursor(EditText editText, String text, int cursor)
	{
		if (text != null && editText != null)
		{
			setTextSilently(editText, text);
			// The cursor must lie within the new text; caretOffset clamps it to the formatted
			// length.
			editText.setSelection(cursor);
		}
	}
}
