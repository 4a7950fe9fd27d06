/*
 * Shows an information card whose contents come from one OpeningHours parcelable, which is handed
 * to two fragments declared in the layout. The card wrapper is resized when ScreenUtils.getSize is
 * not 2. Tapping the close icon or the surrounding root closes the card with a fade-out.
 */
package com.taldaro.vallooncard.menu;

import android.os.Bundle;
import android.view.View;

import com.taldaro.device.ScreenUtils;
import com.taldaro.model.OpeningHours;
import com.taldaro.travalloon.R;
import com.taldaro.ui.ResizeAnimation;
import com.taldaro.vallooncard.menu.information.OpeningHourFragment;
import com.taldaro.vallooncard.menu.information.TicketFragment;
import com.taldaro.view.TraceCompatActivity;

public class OldInformationActivity extends TraceCompatActivity implements View.OnClickListener {

    private void resizeCard() {
        final View cardWrapper = findViewById(R.id.vc_inform_wrapper);

        // Dimension values come back as float pixels, and the int cast drops any fraction.
        int width = (int) getResources().getDimension(R.dimen.vc_inform_card_width);
        int height = (int) getResources().getDimension(R.dimen.vc_inform_card_height);

        ResizeAnimation.resize(cardWrapper, width, height);
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish so that closing fades this screen out with no enter animation.
        overridePendingTransition(0, R.anim.fade_out);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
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
        setContentView(R.layout.vallooncard_old_information_activity);

        if (ScreenUtils.getSize(this) != 2) {
            resizeCard();
        }

        findViewById(R.id.vc_inform_root).setOnClickListener(this);
        findViewById(R.id.iv_inform_close).setOnClickListener(this);

        // The fragments are looked up after setContentView, because layout-declared fragments can
        // only be found once the layout has been inflated.
        final OpeningHourFragment timeFragment = (OpeningHourFragment)
                getSupportFragmentManager().findFragmentById(R.id.f_inform_time);
        final TicketFragment ticketFragment = (TicketFragment)
                getSupportFragmentManager().findFragmentById(R.id.f_inform_etc);

        if (getIntent() != null) {
            OpeningHours openingHours = getIntent().getParcelableExtra("vallooncard_time");
            // Both fragments receive the same object, which is null when the intent has no such
            // extra.
            timeFragment.set(openingHours);
            ticketFragment.set(openingHours);
        }
    }

    @Override
    public String getScreenName() {
        return "ValloonCard-Information";
    }
}
