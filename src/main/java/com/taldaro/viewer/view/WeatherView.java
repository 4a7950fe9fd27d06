/*
 * Shows a weather forecast panel with one row per day, for a location saved per book code, and
 * lets the user switch between Celsius and Fahrenheit. The panel opens and closes with animations
 * that depend on a position value of 1 or another number. init binds the views and starts the
 * first load. A LocationChange event arriving on the event bus reloads the data for new
 * coordinates and saves them. The bus registration follows window attach and detach, and every
 * redraw goes through setWeatherInfo, using the convert button's selected state as the unit
 * choice.
 */
package com.taldaro.viewer.view;


import com.taldaro.travalloon.R;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.taldaro.event.EventBus;
import com.taldaro.cache.AssetLoader;
import com.taldaro.ui.LayoutUtils;
import com.taldaro.view.ImmersiveSpinnerDialog;
import com.taldaro.viewer.BookConfig;
import com.taldaro.viewer.activity.WeatherLocation;
import com.taldaro.viewer.data.ViewAnimations;
import com.taldaro.viewer.events.LocationEvent;
import com.taldaro.viewer.info.DayForecast;

import com.squareup.otto.Subscribe;

import java.io.File;

public class WeatherView extends TravelInfoWeatherPanel implements View.OnClickListener {

    private final static String WEATHER_ICON_PREFIX = "weather_icon_";
    private final static String DASHBOARD_DIR = "weather_dashboard" + File.separator;

    private Context hostActivity;
    private View anchorView;

    private TextView locationNameView;
    private ImageView convertButton;
    private LinearLayout itemWrapper;

    /**
     * Entry 0 is never drawn. Rows start at index 1, and null entries are skipped.
     */
    private DayForecast[] weatherData;

    /**
     * Remembers the position passed to the last show call, so that hide can pick the matching
     * close animation.
     */
    private int currentPosition = 1;

    public WeatherView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Rebuilds every row from weatherData. The wrapper is cleared first, so calling this again,
     * for a unit toggle or a new location, replaces the rows instead of adding to them.
     */
    @SuppressLint("InflateParams")
    private void setWeatherInfo(final boolean isConverted) {
        // 기존에 표시된 정보는 삭제한다.
        LayoutInflater inflater = LayoutInflater.from(getContext());
        itemWrapper.removeAllViews();

        RelativeLayout item;
        ImageView weatherImage;
        TextView dateTextView;
        TextView infoTextView;

        if(weatherData != null) {
            for (int i = 1; i < weatherData.length; i++) {
                if (weatherData[i] != null) {
                    item = (RelativeLayout) inflater.inflate(R.layout.viewer_weather_item, null);

                    weatherImage = (ImageView) item.findViewById(R.id.weather_img);
                    dateTextView = (TextView) item.findViewById(R.id.weather_date);
                    infoTextView = (TextView) item.findViewById(R.id.weather_info);

                    if (weatherData[i].day != null) {
                        dateTextView.setText(weatherData[i].day);
                    }

                    if (isConverted) {
                        // When the maximum equals the minimum, the info text is left as inflated,
                        // with no range shown. For example, min 18.4 and max 22.6 in Celsius gives
                        // "18 ~ 23°C".
                        if (weatherData[i].temp_fahr_max != weatherData[i].temp_fahr_min) {
                            infoTextView.setText(Math.round(weatherData[i].temp_fahr_min) + " ~ "
                                    + Math.round(weatherData[i].temp_fahr_max) + "\u00B0F");
                        }
                    } else {
                        if (weatherData[i].temp_cels_max != weatherData[i].temp_cels_min) {
                            infoTextView.setText(Math.round(weatherData[i].temp_cels_min) + " ~ "
                                    + Math.round(weatherData[i].temp_cels_max) + "\u00B0C");
                        }
                    }

                    if (weatherData[i].icon_id != 0) {
                        // For example, icon_id 7 resolves to
                        // "weather_dashboard/weather_icon_7.png" in the assets, using the platform
                        // separator. An icon_id of 0 leaves the image unset.
                        String path = String.format("%s%s.png", DASHBOARD_DIR, WEATHER_ICON_PREFIX
                                + weatherData[i].icon_id);
                        weatherImage.setImageDrawable(AssetLoader.getDrawable(hostActivity, path));
                    }

                    itemWrapper.addView(item);
                }
            }
        }
    }

    @Override
    public void hide(boolean withAnimation) {
        super.hide(withAnimation);
        // Position 1 was opened with a slide-down animation, so it closes by sliding up. Any other
        // position opened sliding right, so it closes by sliding left.
        if (currentPosition == 1) {
            ViewAnimations.close(getContext(), this, R.anim.close_slide_up, withAnimation);
        } else {
            ViewAnimations.close(getContext(), this, R.anim.close_slide_left, withAnimation);
        }
        // anchorView is only set in init, so init must run before hide or show.
        anchorView.setSelected(false);
    }

    /**
     * 날씨 페이지 초기화 및 날씨 api 호출
     */
    public void init(Activity activity, View anchorView) {
        super.init(activity);

        this.anchorView = anchorView;

        this.hostActivity = activity;

        // The coordinates and location name are read per book code, matching what onChangeLocation
        // saves.
        final String lat = getSavedLatitude(BookConfig.BOOK_CODE);
        final String lon = getSavedLongitude(BookConfig.BOOK_CODE);

        findViewById(R.id.location_setting_wrapper).setOnClickListener(this);

        itemWrapper = (LinearLayout) findViewById(R.id.weather_item_wrapper);

        convertButton = (ImageView) findViewById(R.id.iv_temper_convert);
        convertButton.setSelected(false);
        convertButton.setOnClickListener(this);

        locationNameView = (TextView) findViewById(R.id.tv_location_name);
        String locationName = getSavedLocationName(BookConfig.BOOK_CODE);

        locationNameView.setText(formatLocationName(locationName));

        // The callback stores the data and draws it in the unit that the convert button currently
        // selects, which is Celsius right after init.
        loadWeather(lat, lon, new WeatherCallback() {

            @Override
            public void onWeatherReady(DayForecast[] data) {
                weatherData = data;

                setWeatherInfo(convertButton.isSelected());
            }
        });

    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registers only while the view is attached, and onDetachedFromWindow unregisters it, so
        // location events reach only a live panel.
        EventBus.register(this);
    }

    @Subscribe
    public void onChangeLocation(final LocationEvent.LocationChange event) {
        final String lat = Double.toString(event.latitude);
        final String lon = Double.toString(event.longitude);

        // The spinner is dismissed only inside the callback. If the callback never fires, the
        // dialog stays open.
        final ImmersiveSpinnerDialog dialog = new ImmersiveSpinnerDialog(hostActivity);
        dialog.show();
        loadWeather(lat, lon, new WeatherCallback() {

                    @Override
                    public void onWeatherReady(DayForecast[] data) {
                        weatherData = data;

                        // For example, "Paris, France" is shown on two lines as "Paris" and
                        // "France", while the original text is what gets saved.
                        locationNameView.setText(event.locationName.replace(", ", "\n"));
                        // The new location is saved only after its weather arrives, so a failed
                        // load keeps the previous saved location.
                        saveWeatherLocation(BookConfig.BOOK_CODE, event.locationName, lat, lon);
                        setWeatherInfo(convertButton.isSelected());
                        dialog.dismiss();
                    }
                });

    }

    @Override
    public void onClick(View view) {
        final int id = view.getId();

        Intent intent;
        if (id == R.id.location_setting_wrapper) {
            intent = new Intent(hostActivity, WeatherLocation.class);
            hostActivity.startActivity(intent);
        } else if (id == R.id.iv_temper_convert) {
            // Flips the selected state, where selected means Fahrenheit, and then redraws every
            // row in the new unit.
            if (convertButton.isSelected()) {
                convertButton.setSelected(false);
            } else {
                convertButton.setSelected(true);
            }

            setWeatherInfo(convertButton.isSelected());
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.unregister(this);
    }

    public void setPosition(int position) {
        // Position 1 passes -1 for all four margins. Other positions pass the anchor's top as the
        // first margin, so the panel lines up with its anchor.
        if (position == 1) {
            LayoutUtils.setMargin(this, -1, -1, -1, -1);
        } else {
            LayoutUtils.setMargin(this, anchorView.getTop(), -1, -1, -1);
        }
    }

    @Override
    public void show(int position) {
        setPosition(position);

        Context context = getContext();
        // If the weather has not loaded, only a toast is shown and the panel stays hidden, but
        // currentPosition is still updated below.
        if (isLoaded()) {
            anchorView.setSelected(true);
            super.show(position);

            if (position == 1) {
                startAnimation(AnimationUtils.loadAnimation(context, R.anim.open_slide_down));
            } else {
                startAnimation(AnimationUtils.loadAnimation(context, R.anim.open_slide_right));
            }

            setVisibility(View.VISIBLE);
        } else {
            Toast.makeText(context,
                    context.getString(R.string.failed_get_weather_info),
                    Toast.LENGTH_LONG).show();
        }
        currentPosition = position;
    }
}
