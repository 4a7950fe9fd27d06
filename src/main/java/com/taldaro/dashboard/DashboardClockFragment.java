/*
 * Shows analog clocks and text times for a home place and a destination place, with a slider that
 * previews up to twelve hours either side of now. Places arrive through init or through
 * RouteHolder and TripHolder bus events. Each one sets the city names and starts a timezone lookup
 * in the base class, and onTimezoneReady stores the zone in DashboardPrefs and redraws. A Handler
 * loop moves the second hands every second, and the minute broadcast refreshes the text times.
 * onViewCreated starts both along with bus registration, and onDestroyView stops them. Tapping one
 * side opens the destination picker for that side.
 */
package com.taldaro.dashboard;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.taldaro.event.EventBus;
import com.taldaro.m.model.ViewSettings;
import com.taldaro.model.PlaceLocation;
import com.taldaro.destination.DestnationPickActivity;
import com.taldaro.travalloon.R;
import com.taldaro.device.NetworkUtils;
import com.taldaro.view.CustomAnalogClock;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

@SuppressLint("HandlerLeak") public class DashboardClockFragment extends AbsDashboardClockFragment
        implements View.OnClickListener {

    /**
     * The Handler posts its next message after this delay, giving one second-hand update per
     * second.
     */
    private static final int TICK_DELAY_MS = 1000;
    /**
     * 1440 minutes is the slider's maximum. Its midpoint, 720, stands for the current time.
     */
    private static final int MINUTES_PER_DAY = 24 * 60;

    private PlaceLocation homeLocation;
    private PlaceLocation destLocation;

    private String homeTimezone;
    private String destTimezone;

    private CustomAnalogClock homeClock;
    private CustomAnalogClock destClock;

    private TextView homeNameView;
    private TextView destNameView;

    private TextView homeTimeView;
    private TextView destTimeView;

    private SeekBar seekBar;
    private TextView sliderLabel;

    /**
     * The places are only shown if this runs before onViewCreated, which calls
     * onDestinationLaunched(). Otherwise the clocks wait for a bus event.
     */
    public void init(PlaceLocation home, PlaceLocation dest) {
        this.homeLocation = home;
        this.destLocation = dest;
    }

    /**
     * getString needs an attached fragment, so a fixed pattern is used when the fragment is
     * detached.
     */
    private SimpleDateFormat createDateFormat() {
        Locale locale = resolveLocale();
        String pattern = isAdded() ? getString(R.string.dashboard_date_format) : "hh:mm a EEE";
        return new SimpleDateFormat(pattern, locale);
    }

    /**
     * Only the exact Korea and China locales are kept. Every other locale formats in US English,
     * so a French device also gets English day names.
     */
    private Locale resolveLocale() {
        Locale currentLocale = Locale.getDefault();
        if (currentLocale.equals(Locale.KOREA)) {
            return Locale.KOREA;
        } else if (currentLocale.equals(Locale.CHINA)) {
            return Locale.CHINA;
        }
        return Locale.US;
    }

    /**
     * Each message reads the current second regardless of the slider offset. Posting again from
     * inside handleMessage forms a loop that runs until removeCallbacksAndMessages in
     * onDestroyView.
     */
    private Handler handler = new Handler() {
        @Override public void handleMessage(Message msg) {
            Calendar calendar = Calendar.getInstance();
            homeClock.updateSecondHand(calendar.get(Calendar.SECOND));
            destClock.updateSecondHand(calendar.get(Calendar.SECOND));

            handler.sendEmptyMessageDelayed(0, TICK_DELAY_MS);
        }
    };

    @Override public void onClick(View v) {
        switch (v.getId()) {
            // Home is passed as null so the picker chooses home while keeping the saved
            // destination. The destination case below mirrors this.
            case R.id.home_timezone_wrapper: {
                PlaceLocation dest = DashboardPrefs.getLocation(getActivity(), "destination");
                openPicker(null, dest);
            }
            break;
            case R.id.dest_timezone_wrapper: {
                PlaceLocation home = DashboardPrefs.getLocation(getActivity(), "home");
                openPicker(home, null);
            }
            break;
        }
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dashboard_clock, container, false);
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(R.id.home_timezone_wrapper).setOnClickListener(this);
        view.findViewById(R.id.dest_timezone_wrapper).setOnClickListener(this);

        homeClock = (CustomAnalogClock) view.findViewById(R.id.home_clock);
        homeNameView = (TextView) view.findViewById(R.id.tv_home_name);
        homeTimeView = (TextView) view.findViewById(R.id.tv_home_time);

        destClock = (CustomAnalogClock) view.findViewById(R.id.destination_clock);
        destNameView = (TextView) view.findViewById(R.id.tv_dest_name);
        destTimeView = (TextView) view.findViewById(R.id.tv_dest_time);

        sliderLabel = (TextView) view.findViewById(R.id.tv_timezone_slider);
        seekBar = (SeekBar) view.findViewById(R.id.sb_timezone_slider);
        seekBar.setMax(MINUTES_PER_DAY);
        // The slider's middle position stands for "now"; each step is one minute.
        seekBar.setProgress(MINUTES_PER_DAY / 2);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // The label is centred over the thumb and clamped inside the bar. For a 1440 px bar
            // and a 100 px label, progress 1440 gives 1390, which is clamped to 1340, and progress
            // 0 gives -50, which is clamped to 0.
            private float labelOffset(SeekBar bar, View view, int progress) {
                float width = bar.getWidth() * progress / (float) MINUTES_PER_DAY;
                float offset = Math.max(0, width - view.getWidth() / 2);
                offset = Math.min(bar.getWidth() - view.getWidth(), offset);
                return offset;
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress 810 gives a diff of 90, so the label reads "+01:30" and both clocks
                // show 90 minutes ahead.
                int diff = progress - MINUTES_PER_DAY / 2;
                homeClock.setTime(diff);
                destClock.setTime(diff);

                sliderLabel.setTranslationX(labelOffset(seekBar, sliderLabel, progress));
                sliderLabel.setText(formatOffset(diff));

                updateHomeClock(diff);
                updateDestinationClock(diff);
            }

            @Override public void onStartTrackingTouch(SeekBar seekBar) {
                sliderLabel.setVisibility(View.VISIBLE);
            }

            // The progress animates back to 720, and each animated step fires onProgressChanged,
            // so the clocks glide back to now. The label hides after 280 ms, just before the 320
            // ms animation ends.
            @Override public void onStopTrackingTouch(SeekBar seekBar) {
                ValueAnimator animator = ObjectAnimator.ofInt(DashboardClockFragment.this.seekBar,
                        "progress", DashboardClockFragment.this.seekBar.getProgress(), MINUTES_PER_DAY / 2);
                animator.setDuration(320);
                animator.start();
                sliderLabel.postDelayed(new Runnable() {
                    @Override public void run() {
                        sliderLabel.setVisibility(View.GONE);
                    }
                }, 280);
            }

            // The sign is taken before the absolute values so it survives when the hours are zero.
            // -30 gives "-00:30" and -90 gives "-01:30".
            private String formatOffset(int diff) {
                String sign = diff >= 0 ? "+" : "-";
                int hours = Math.abs(diff / 60);
                int minutes = Math.abs(diff % 60);
                return String.format(Locale.US, "%s%02d:%02d", sign, hours, minutes);
            }
        });

        // This starts the second-hand loop, which is cancelled in onDestroyView.
        handler.sendEmptyMessageDelayed(0, TICK_DELAY_MS);

        // The zones saved by earlier lookups are restored so the clocks show at once. A null zone
        // leaves that side blank until its lookup finishes.
        homeTimezone = DashboardPrefs.get(getActivity(), "home_timezone");
        destTimezone = DashboardPrefs.get(getActivity(), "destination_timezone");

        updateHomeClock(0);
        updateDestinationClock(0);

        // The receiver is registered on the activity, and onDestroyView unregisters it on the same
        // activity.
        registerTimeTickReceiver(getActivity());
        onDestinationLaunched();
        EventBus.register(this);
    }

    @Override public void onDestroyView() {
        super.onDestroyView();
        handler.removeCallbacksAndMessages(null);
        unregisterTimeTickReceiver(getActivity());
        EventBus.unregister(this);
    }

    /**
     * The same index passed to loadTimezone comes back here. The zone is saved for the next
     * onViewCreated, and any other index is ignored.
     */
    @Override public void onTimezoneReady(int index, String timezone) {
        switch (index) {
            case HOME_INDEX:
                homeTimezone = timezone;
                DashboardPrefs.set(getActivity(), "home_timezone", timezone);
                updateHomeClock(0);
                break;
            case DESTINATION_INDEX:
                destTimezone = timezone;
                DashboardPrefs.set(getActivity(), "destination_timezone", timezone);
                updateDestinationClock(0);
                break;
            default:
                break;
        }
    }

    /**
     * The minute tick redraws both clocks at the current time.
     */
    @Override public void onTimeChanged() {
        updateHomeClock(0);
        updateDestinationClock(0);
    }

    private void updateDestinationClock(int offsetMinutes) {
        if (destTimezone == null) {
            return;
        }
        SimpleDateFormat formatter = createDateFormat();
        Calendar calendar = getCalendarAtOffset(destTimezone, offsetMinutes);
        formatter.setCalendar(calendar);
        // With the fallback pattern, "09:05 PM Sat" is uppercased to "09:05 PM SAT" and then
        // formatAmPm turns it into "09:05 pm SAT".
        String time = formatter.format(formatter.getCalendar().getTime()).toUpperCase(Locale.US);
        destTimeView.setText(formatAmPm(time));
        // The analog clock takes the zone ID, recomputes its time in onTimeChanged, and redraws
        // once invalidate is called.
        destClock.setTimeZone(destTimezone);
        destClock.onTimeChanged();
        destClock.invalidate();
    }

    private void updateHomeClock(int offsetMinutes) {
        if (homeTimezone == null) {
            return;
        }
        SimpleDateFormat formatter = createDateFormat();
        Calendar calendar = getCalendarAtOffset(homeTimezone, offsetMinutes);
        formatter.setCalendar(calendar);
        String time = formatter.format(formatter.getCalendar().getTime()).toUpperCase(Locale.US);
        homeTimeView.setText(formatAmPm(time));
        homeClock.setTimeZone(homeTimezone);
        homeClock.onTimeChanged();
        homeClock.invalidate();
    }

    /**
     * The picker opens only when online. The side being chosen is sent as a null extra, and
     * "newbie" is false.
     */
    private void openPicker(PlaceLocation home, PlaceLocation dest) {
        if (NetworkUtils.isConnected(getActivity())) {
            Intent intent = new Intent(getActivity(), DestnationPickActivity.class);
            intent.putExtra("newbie", false);
            intent.putExtra("home", home);
            intent.putExtra("destination", dest);
            startActivity(intent);
        } else {
            Toast.makeText(getActivity(), R.string.network_connection_error, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * A null holder is ignored. The two lookups are independent and can finish in either order,
     * because each updates only its own clock.
     */
    @com.squareup.otto.Subscribe public void onDestinationChanged(ViewSettings.RouteHolder holder) {
        if (holder == null) {
            return;
        }
        homeNameView.setText(holder.home.cityName);
        destNameView.setText(holder.destination.cityName);
        loadTimezone(holder.home, HOME_INDEX);
        loadTimezone(holder.destination, DESTINATION_INDEX);
    }

    /**
     * This does the same as onDestinationChanged, but for a trip event.
     */
    @com.squareup.otto.Subscribe public void onDestinationLaunched(ViewSettings.TripHolder holder) {
        if (holder == null) {
            return;
        }
        homeNameView.setText(holder.home.cityName);
        destNameView.setText(holder.destination.cityName);
        loadTimezone(holder.home, HOME_INDEX);
        loadTimezone(holder.destination, DESTINATION_INDEX);
    }

    /**
     * This shows the places supplied through init. It returns early if either one is missing.
     */
    public void onDestinationLaunched() {
        if (homeLocation == null || destLocation == null) {
            return;
        }
        homeNameView.setText(homeLocation.cityName);
        destNameView.setText(destLocation.cityName);
        loadTimezone(homeLocation, HOME_INDEX);
        loadTimezone(destLocation, DESTINATION_INDEX);
    }
}
