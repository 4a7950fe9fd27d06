/*
 * Unit converter screen built on data loaded by ExchangeRateFragment. Once rates arrive, the
 * category and unit spinners are filled, the last chosen category and unit are restored from
 * DashboardPrefs, and a list shows every other unit of the category with the typed amount
 * converted into it. Typing in the input field drives conversion through this TextWatcher: each
 * row shows a factor from getRateValues(currentUnit) times inputValue. Views are bound in
 * onViewCreated, which must run before onRatesLoaded, and each selection is written back to prefs.
 */
package com.taldaro.dashboard;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.taldaro.dashboard.adapter.ConverterSpinnerAdapter;
import com.taldaro.travalloon.R;

import java.util.ArrayList;
import java.util.HashMap;

public class UnitConverterFragment extends ExchangeRateFragment implements TextWatcher {

	private Context context;
	private Spinner categorySpinner;
	private Spinner unitSpinner;
	private EditText inputField;
	private LinearLayout listContainer;

	private ArrayList<String> categories;
	private ArrayList<String> currentUnits;

	private ConverterSpinnerAdapter categoryAdapter;
	private ConverterSpinnerAdapter unitAdapter;

	/**
	 * Maps each listed unit name to the value TextView of its row; rebuilt whenever the list is
	 * redrawn.
	 */
	private HashMap<String, TextView> valueViews;
	/**
	 * The unit being converted from; refreshValues does nothing while it is null.
	 */
	private String currentUnit = null;
	/**
	 * Starts at 1, so the field first shows "1.0".
	 */
	private double inputValue = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		return inflater.inflate(
			R.layout.dashboard_converter,
			container,
			false
		);

	}

	@Override
	public void onPause() {

		super.onPause();

		if (this.inputField != null) {
			this.inputField.clearFocus();
		}

	}

	@Override
	protected void onRatesLoaded() {
		// Saved category and unit from the previous session; either may be absent.
		String cat = DashboardPrefs.get(this.context, "unit_category");
		String unit = DashboardPrefs.get(this.context, "selected_unit");

		this.categories = getCategoryNames();
		this.valueViews = new HashMap<>();
		this.categoryAdapter = new ConverterSpinnerAdapter(context, this.categories, 1);
		this.categorySpinner.setAdapter(this.categoryAdapter);

		this.categorySpinner.setOnItemSelectedListener(
			new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

					String cat = categories.get(position);
					currentUnits = getCategoryRatesAt(position);

					// The unit list is swapped only when the category's units differ, and the
					// highlight then resets to the first unit.
					if (!unitAdapter.getList().equals(currentUnits)) {
						unitAdapter.setList(currentUnits);
						unitAdapter.setCurrent(currentUnits.get(0));
						unitAdapter.notifyDataSetChanged();
					}

					categoryAdapter.setCurrent(cat);
					// The saved unit survives only if the category equals the saved one and still
					// contains that unit; otherwise the first unit is shown and saved instead, so
					// switching categories resets the unit.
					String savedUnit = DashboardPrefs.get(context, "selected_unit");
					boolean keepUnit = cat.equals(DashboardPrefs.get(context, "unit_category"))
						&& currentUnits.contains(savedUnit);
					if (keepUnit) {
						showUnitList(savedUnit, currentUnits);
					} else {
						showUnits(currentUnits);
					}
					refreshValues();

					DashboardPrefs.set(context, "unit_category", cat);
					if (!keepUnit) {
						DashboardPrefs.set(context, "selected_unit", currentUnits.get(0));
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			}
		);

		// Unit list for the saved category, looked up by name in the category adapter.
		this.currentUnits = getCategoryRatesAt(this.categoryAdapter.getIndexByName(cat));
		this.unitAdapter = new ConverterSpinnerAdapter(context, this.currentUnits, 2);
		this.unitSpinner.setAdapter(this.unitAdapter);

		this.unitSpinner.setOnItemSelectedListener(
			new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

					String unit = currentUnits.get(position);

					unitAdapter.setCurrent(unit);
					showUnitList(unit, currentUnits);
					refreshValues();

					DashboardPrefs.set(context, "selected_unit", unit);

				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			}
		);

		this.categoryAdapter.setCurrent(cat);
		this.categorySpinner.setSelection(this.categoryAdapter.getIndexByName(cat));
		this.unitAdapter.setCurrent(unit);
		this.unitSpinner.setSelection(this.unitAdapter.getIndexByName(unit));

		// "" + 1.0 yields "1.0"; setInputText writes it without triggering onTextChanged.
		setInputText("" + this.inputValue);
		// Restores the saved unit when it belongs to the current units, otherwise falls back to
		// the first unit.
		if (this.currentUnits != null && this.currentUnits.contains(unit)) {
			showUnitList(unit, this.currentUnits);
		} else {
			showUnits(this.currentUnits);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

		String input = s.toString();

		// A trailing dot means a decimal is still being typed, so the values show 0 until a digit
		// follows.
		if (input == null || input.endsWith(".")) {
			this.inputValue = 0;
			refreshValues();
			return;
		}

		try {
			String formatted = formatNumber(input);
			// Commas are removed before parsing, so "1,234.5" becomes 1234.5; an unparsable or
			// empty input keeps the previous value and text.
			this.inputValue = Double.parseDouble(input.replace(",", ""));

			// Writes the formatted text back through setInputText, which detaches this watcher to
			// avoid re-entering onTextChanged.
			setInputText(formatted);
			refreshValues();

		}
		catch (NumberFormatException ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {

		super.onViewCreated(view, savedInstanceState);
		this.context = getActivity();
		this.categorySpinner = (Spinner) view.findViewById(R.id.sp_category_list);
		this.unitSpinner = (Spinner) view.findViewById(R.id.sp_unit_list);
		this.inputField = (EditText) view.findViewById(R.id.unit_converter_input);
		this.inputField.addTextChangedListener(this);
		this.listContainer = (LinearLayout) view.findViewById(R.id.unit_converter_list);

	}

	private void refreshValues() {

		if (currentUnit == null || this.currentUnits == null || this.currentUnits.size() <= 0) {
			return;
		}

		ArrayList<Double> values = getRateValues(this.currentUnit);

		// Values must line up index by index with currentUnits; a size mismatch skips the update.
		if (values == null || values.size() <= 0 || values.size() != this.currentUnits.size()) {
			return;
		}

		int count = values.size();

		for (int i = 0; i < count; i++) {

			TextView tv = this.valueViews.get(this.currentUnits.get(i));

			// The selected unit has no row, so its null view is skipped.
			if (tv != null) {
				tv.setText(formatRate(values.get(i).doubleValue() * this.inputValue));
			}

		}

	}

	private void setInputText(String text) {
		if (text != null && this.inputField != null) {
			// Detaching the watcher keeps this programmatic setText from recursing; the caret is
			// then moved to the end.
			this.inputField.removeTextChangedListener(this);
			this.inputField.setText(text);
			this.inputField.setSelection(text.length());
			this.inputField.addTextChangedListener(this);
		}
	}

	private void showUnits(ArrayList<String> units) {

		if (units != null && units.size() > 0) {
			showUnitList(units.get(0), units);
		}

	}

	/**
	 * Rebuilds the list for every unit except the selected one, adding a row and a divider for
	 * each; rows show the raw input until refreshValues fills in converted values.
	 */
	private void showUnitList(String unit, ArrayList<String> units) {

		this.listContainer.removeAllViews();
		this.valueViews.clear();

		this.currentUnit = unit;
		this.unitSpinner.setSelection(this.unitAdapter.getIndexByName(unit));

		LayoutInflater inflater = LayoutInflater.from(this.context);

		for (String str : units) {

			if (str == null || str.equals(unit)) {
				continue;
			}

			View row = inflater.inflate(
				R.layout.dashboard_converter_list_row,
				this.listContainer,
				false
			);

			TextView unitView = (TextView) row.findViewById(R.id.tv_list_unit);
			TextView valueView = (TextView) row.findViewById(R.id.tv_list_value);

			// Unit names are parsed as HTML before display.
			unitView.setText(Html.fromHtml(str));
			valueView.setText("" + this.inputValue);

			this.listContainer.addView(row);
			this.listContainer.addView(createDivider());
			this.valueViews.put(str, valueView);
		}

		// drop the divider after the last row
		this.listContainer.removeViewAt(
			this.listContainer.getChildCount() - 1
		);

	}

	private View createDivider() {
		// Full-width divider 10 px tall.
		View view = new View(context);
		view.setBackgroundResource(R.drawable.dashboard_divider_dash);
		view.setLayoutParams(
			new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				10
			)
		);
		view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		return view;
	}

}
