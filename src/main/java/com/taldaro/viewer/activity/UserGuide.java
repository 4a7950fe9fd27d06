/*
 * Shows the two-page user guide in a ViewPager fed by UserGuideAdapter and keeps two radio-button
 * indicators in step with the page the user swipes to.
 */
package com.taldaro.viewer.activity;


import com.taldaro.travalloon.R;
import android.app.Activity;
import android.os.Bundle;
import android.widget.RadioButton;

import androidx.viewpager.widget.ViewPager;

import com.taldaro.viewer.adapter.UserGuideAdapter;

public class UserGuide extends Activity {

    private RadioButton[] indicators;
    private ViewPager viewPager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.viewer_user_guide);

        // The array holds exactly two indicators, matching the two images UserGuideAdapter serves;
        // onPageSelected indexes it by page position, so a third page would throw.
        indicators = new RadioButton[2];
        indicators[0] = (RadioButton)findViewById(R.id.guide_indicator_1);
        indicators[1] = (RadioButton)findViewById(R.id.guide_indicator_2);

        viewPager = (ViewPager)findViewById(R.id.userguide);
        viewPager.setAdapter(new UserGuideAdapter(this));
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Checks the indicator for the newly selected page, for example swiping to page 1
                // checks indicators[1].
                indicators[position].setChecked(true);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }
}
