/*
 * Shows an information card whose body is a list filled from the launching intent. An optional
 * time string becomes a list header, and a parcelable list feeds InformationAdapter. When
 * ScreenUtils.getSize does not return 2, the card wrapper is resized to fixed dimensions. Tapping
 * the close icon or the root view around the card ends the activity with a fade-out.
 */
package com.taldaro.vallooncard.menu;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.taldaro.device.ScreenUtils;
import com.taldaro.travalloon.R;
import com.taldaro.ui.ResizeAnimation;
import com.taldaro.view.TraceCompatActivity;
import com.taldaro.vallooncard.menu.adapter.InformationAdapter;

import java.util.ArrayList;

public class InformationActivity extends TraceCompatActivity implements View.OnClickListener {

    private void setTimeText(View header, String time) {
        ((TextView) header.findViewById(R.id.tv_information_time)).setText(time);
    }

    /**
     * Reads the target width and height from dimension resources, cutting the float pixel values
     * down to int, and passes them to ResizeAnimation for the card wrapper.
     */
    private void resizeCard() {
        final View cardWrapper = findViewById(R.id.vc_inform_wrapper);

        int width = (int) getResources().getDimension(R.dimen.vc_inform_card_width);
        int height = (int) getResources().getDimension(R.dimen.vc_inform_card_height);

        ResizeAnimation.resize(cardWrapper, width, height);
    }

    @Override
    public void finish() {
        // overridePendingTransition runs after super.finish, so closing uses no enter animation
        // and fades this screen out; both close paths come through here.
        super.finish();
        overridePendingTransition(0, R.anim.fade_out);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The close icon and the background root both end the screen in the same way.
            case R.id.iv_inform_close:
                finish();
                break;
            case R.id.vc_inform_root:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vallooncard_information_activity);

        if (ScreenUtils.getSize(this) != 2) {
            resizeCard();
        }

        findViewById(R.id.vc_inform_root).setOnClickListener(this);
        findViewById(R.id.iv_inform_close).setOnClickListener(this);

        if (getIntent() != null) {
            String time = getIntent().getStringExtra("vallooncard_time");
            ArrayList etcInfo = getIntent().getParcelableArrayListExtra("vallooncard_etc");

            final InformationAdapter adapter = new InformationAdapter(this, etcInfo);
            final ListView listView = (ListView) findViewById(R.id.inform_list);

            // An empty or missing time skips the header entirely, so the list begins directly with
            // the adapter rows.
            if (!TextUtils.isEmpty(time)) {
                final View header =  LayoutInflater.from(this)
                        .inflate(R.layout.vallooncard_information_header,
                                listView, false);
                setTimeText(header, time);
                // Passing false for isSelectable keeps the header row from responding to taps as a
                // list item.
                listView.addHeaderView(header, null, false);
            }

            // The adapter is set after the header is added, an order that older ListView versions
            // require for headers to appear.
            listView.setAdapter(adapter);
        }
    }

    @Override
    public String getScreenName() {
        return "ValloonCard-Information";
    }
}
