/*
 * Shows a row of daily forecasts for either the home or the destination city. Radio buttons switch
 * the city and switch between Celsius and Fahrenheit, and both choices are saved in DashboardPrefs
 * and restored on creation. Forecasts for both cities are requested through loadForecast, and each
 * result arrives in onWeatherDataReady. That method caches the result per city and rebuilds the
 * item views for whichever city is currently shown, after which updateTempTexts fills each label
 * in the chosen unit. The fragment stays hidden until the first non-empty forecast arrives, and
 * while its view exists, TripHolder or RouteHolder events naming other cities reload both
 * forecasts.
 */
package com.taldaro.dashboard;

import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.taldaro.m.model.ViewSettings;
import com.taldaro.model.PlaceLocation;
import com.taldaro.event.EventBus;
import com.taldaro.travalloon.R;
import com.taldaro.device.ScreenUtils;
import com.taldaro.viewer.info.DayForecast;

import com.squareup.otto.Subscribe;

public class DashboardWeatherFragment extends WeatherBaseFragment
        implements CompoundButton.OnCheckedChangeListener {

    private PlaceLocation homeCity;
    private PlaceLocation destCity;
    private View rootView;
    private LinearLayout weatherContainer;
    private RadioGroup switchGroup;
    private RadioButton homeButton;
    private RadioButton destButton;
    private RadioButton celsiusButton;
    private RadioButton fahrenheitButton;
    /**
     * Holds one temperature label per rendered item. It is rebuilt in onWeatherDataReady and
     * written by updateTempTexts.
     */
    private TextView[] tempViews;
    /**
     * Holds the last forecast received for each city, so switching city can redraw without a new
     * request.
     */
    private DayForecast[] homeWeather;
    private DayForecast[] destWeather;
    private String celsiusLabel;
    private String fahrenheitLabel;
    /**
     * These are defaults only; onViewCreated replaces both with the values stored in
     * DashboardPrefs.
     */
    private boolean useCelsius = true;
    private boolean showDest = true;

    private void updateTempTexts() {
        // Nothing is written until the shown city's forecast has arrived.
        if ((showDest ? destWeather : homeWeather) != null && tempViews != null) {
            DayForecast[] templates = showDest ? destWeather : homeWeather;
            // Labels are written only when the shown city's forecast has exactly as many entries
            // as there are labels.
            if(templates.length == tempViews.length) {
                for (int i = 0, l = templates.length; i < l; ++i)
                    if (useCelsius) {
                        // Each label reads min~max plus the unit label: a min of 12 and a max of
                        // 20 in Celsius gives "12~20" followed by celsiusLabel.
                        tempViews[i].setText(
                                String.format("%s~%s%s", templates[i].temp_cels_min, templates[i].temp_cels_max,
                                        celsiusLabel));
                    } else
                        tempViews[i].setText(
                                String.format("%s~%s%s", templates[i].temp_fahr_min, templates[i].temp_fahr_max,
                                        fahrenheitLabel));
            }
        }
    }

    /**
     * The params are changed in place without setLayoutParams. This works because the item comes
     * here before it is added to the container.
     */
    private void applyFirstItemSize(View wrapper, View image) {
        LinearLayout.LayoutParams params =
                (LinearLayout.LayoutParams) wrapper.getLayoutParams();
        // getDimension returns pixels as a float, and the cast truncates it.
        int size = (int) getResources()
                .getDimension(R.dimen.dashboard_weather_first_item_size);
        params.leftMargin = 0;
        image.getLayoutParams().width = size;
        image.getLayoutParams().height = size;
    }

    /**
     * The two cities travel in the arguments under "home" and "dest" and are read back in
     * onViewCreated.
     */
    public static DashboardWeatherFragment newInstance(PlaceLocation home, PlaceLocation dest) {
        DashboardWeatherFragment fragment = new DashboardWeatherFragment();
        Bundle args = new Bundle();
        args.putParcelable("home", home);
        args.putParcelable("dest", dest);
        fragment.setArguments(args);
        return fragment;
    }

    // Retries until the switch group has been laid out.
    private void adjustButtonWidths() {
        new Handler().post(() -> {
            if (switchGroup.getWidth() != 0) {
                // Each city button may take at most half the group: a 600 px group caps both
                // buttons at 300 px.
                int width = switchGroup.getWidth() / 2;
                homeButton.setMaxWidth(width);
                destButton.setMaxWidth(width);
            } else
                adjustButtonWidths();
        });
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        // Radio buttons also report being unchecked when another button in the group is picked;
        // only the checked callback acts.
        if (checked) {
            switch (button.getId()) {
                case R.id.dashboard_weather_home:
                    showDest = false;
                    // Redraws from the cached forecast for the newly chosen city. With nothing
                    // cached yet, onWeatherDataReady returns at once.
                    onWeatherDataReady(homeWeather, false);
                    break;
                case R.id.dashboard_weather_dest:
                    showDest = true;
                    onWeatherDataReady(destWeather, true);
                    break;
                case R.id.dashboard_weather_temp_cels:
                    useCelsius = true;
                    break;
                case R.id.dashboard_weather_temp_fahr:
                    useCelsius = false;
                    break;
                default:
                    break;
            }
            // Both choices are saved on every checked event, including unit switches and the
            // restore calls in onViewCreated.
            DashboardPrefs.set(getActivity(), "cels_notation", useCelsius);
            DashboardPrefs.set(getActivity(), "dest_notation", showDest);
            // Rewrites the labels in the current unit. For a unit switch, this is the only redraw.
            updateTempTexts();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dashboard_weather, container, false);
    }

    public void onDestinationChanged() {
        // Only cities passed as arguments are loaded here. If either is missing, the view waits
        // for a bus event.
        if (homeCity != null && destCity != null) {
            homeButton.setText(homeCity.cityName);
            destButton.setText(destCity.cityName);
            loadForecast(homeCity, false);
            loadForecast(destCity, true);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the register call at the end of onViewCreated, so bus events arrive only
        // while the views exist.
        EventBus.unregister(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getArguments() != null) {
            homeCity = getArguments().getParcelable("home");
            destCity = getArguments().getParcelable("dest");
        }
        celsiusLabel = getString(R.string.dashboard_temp_cels);
        fahrenheitLabel = getString(R.string.dashboard_temp_fahr);

        useCelsius = DashboardPrefs.get(getActivity(), "cels_notation", true);
        showDest = DashboardPrefs.get(getActivity(), "dest_notation", true);

        rootView = view;
        // The view stays hidden until onWeatherDataReady receives a non-empty forecast.
        rootView.setVisibility(View.GONE);
        switchGroup = (RadioGroup) view.findViewById(R.id.dashboard_weather_dest_switch);
        homeButton = (RadioButton) view.findViewById(R.id.dashboard_weather_home);
        // The listener is attached before setChecked, so restoring saved state can fire
        // onCheckedChanged. No forecast is cached yet, so that call only re-saves the prefs.
        homeButton.setOnCheckedChangeListener(this);
        homeButton.setChecked(!showDest);
        destButton = (RadioButton) view.findViewById(R.id.dashboard_weather_dest);
        destButton.setOnCheckedChangeListener(this);
        destButton.setChecked(showDest);
        weatherContainer = (LinearLayout) view.findViewById(R.id.dashboard_weather_wrapper);
        celsiusButton = (RadioButton) view.findViewById(R.id.dashboard_weather_temp_cels);
        celsiusButton.setOnCheckedChangeListener(this);
        celsiusButton.setChecked(useCelsius);
        fahrenheitButton = (RadioButton) view.findViewById(R.id.dashboard_weather_temp_fahr);
        fahrenheitButton.setOnCheckedChangeListener(this);
        fahrenheitButton.setChecked(!useCelsius);
        adjustButtonWidths();
        // Loading starts only after the buttons exist, because it sets their text.
        onDestinationChanged();
        EventBus.register(this);
    }

    @Override
    public void onWeatherDataReady(DayForecast[] forecasts, boolean isDest) {
        // Null or empty results, and results arriving after the fragment has left its activity,
        // are dropped without touching the cache or the view.
        if (forecasts!=null && forecasts.length>0 && getActivity() != null) {
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            // The result is cached under its own city first: isDest true stores it in destWeather.
            DayForecast[] dayForecasts = isDest ? destWeather = forecasts : (homeWeather = forecasts);
            float dateTextSize = getResources().getDimension(R.dimen.dashboard_weather_date_text);
            // The rebuild always draws the shown city, which may not be the one that just arrived.
            // A destination forecast arriving while home is shown redraws home from its cache. If
            // home has no cache yet, nothing is redrawn, though the view still becomes visible.
            if (showDest ? destWeather != null : homeWeather != null) {
                dayForecasts = showDest ? destWeather : homeWeather;
                tempViews = new TextView[dayForecasts.length];
                weatherContainer.removeAllViews();
                int i=0;
                for (DayForecast df : dayForecasts) {
                    // Null entries get no item and no label slot, since i advances only when an
                    // item is added.
                    if (df != null) {
                        View item = inflater.inflate(R.layout.dashboard_weather_item,
                                weatherContainer, false);
                        ImageView image = (ImageView) item.findViewById(R.id.weather_image);
                        TextView date = (TextView) item.findViewById(R.id.weather_date);
                        // The day name is cut to its first three characters, so every day value
                        // must have at least three.
                        date.setText(df.day.substring(0, 3));
                        image.setImageDrawable(getWeatherIcon(df.icon_id));
                        // On non-phone screens the first item is enlarged, with bigger date text
                        // and a square image of the first-item size.
                        if(!ScreenUtils.isPhone(getContext()) && i==0) {
                            date.setTextSize(TypedValue.COMPLEX_UNIT_PX, dateTextSize);
                            applyFirstItemSize(item, image);
                        }
                        tempViews[i++] = (TextView) item.findViewById(R.id.weather_temp);
                        weatherContainer.addView(item);
                    }
                }
                updateTempTexts();
            }
            rootView.setVisibility(View.VISIBLE);
        }
    }


    @Subscribe
    public void onDestinationChanged(ViewSettings.TripHolder holder) {
        if (holder != null)
            if (!holder.home.equals(homeCity) || !holder.destination.equals(destCity)) {
                homeButton.setText(holder.home.cityName);
                destButton.setText(holder.destination.cityName);
                loadForecast(holder.home, false);
                loadForecast(holder.destination, true);
            }
    }

    @Subscribe
    public void onDestinationChanged(ViewSettings.RouteHolder holder) {
        if (holder != null)
            if (!holder.home.equals(homeCity) || !holder.destination.equals(destCity)) {
                homeButton.setText(holder.home.cityName);
                destButton.setText(holder.destination.cityName);
                loadForecast(holder.home, false);
                loadForecast(holder.destination, true);
            }
    }
}
