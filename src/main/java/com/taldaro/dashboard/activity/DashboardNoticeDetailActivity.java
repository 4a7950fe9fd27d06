/*
 * Fills the detail screen from the Announcement passed in the "dashboard_notice" extra. It loads
 * the detail image through Baskia only when there is one, and wires a button that opens the
 * notice's URL in a viewer app.
 */
package com.taldaro.dashboard.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.taldaro.model.Announcement;
import com.taldaro.travalloon.R;
import com.taldaro.view.TraceCompatActivity;
import com.taldaro.wrapper.Baskia;

/**
 * One notice from the dashboard's banner: its image, title and text, and its link if it has one.
 */
public class DashboardNoticeDetailActivity extends TraceCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dashboard_notice_detail);

        final Announcement notice = getIntent().getParcelableExtra("dashboard_notice");
        ImageView image = (ImageView) findViewById(R.id.iv_notice_detail_image);
        // The transition name is set before the null check, so the image keeps it even when no
        // notice is passed and the other views stay empty.
        ViewCompat.setTransitionName(image, "transition_detail_image");
        if (notice == null) {
            return;
        }
        ((TextView) findViewById(R.id.tv_notice_detail_title)).setText(notice.title);
        ((TextView) findViewById(R.id.tv_notice_detail_contents)).setText(notice.contents);
        if (!TextUtils.isEmpty(notice.detail_image)) {
            Baskia.load(this, image, notice.detail_image);
        }
        View link = findViewById(R.id.btn_notice_detail_link);
        // The button is hidden when the notice has no link, so the click handler below only runs
        // with a non-empty URL.
        link.setVisibility(TextUtils.isEmpty(notice.link_url) ? View.GONE : View.VISIBLE);
        link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(notice.link_url)));
            }
        });
    }

    @Override
    public String getScreenName() {
        return "Go Notice";
    }
}
