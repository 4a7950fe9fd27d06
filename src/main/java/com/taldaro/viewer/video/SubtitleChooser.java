/*
 * Shows a popup for choosing the caption language: none, English or Korean. The English and Korean
 * options are made visible only when the caption map has an entry under that locale's ISO 639-2
 * code ("eng", "kor"). A tap posts a RecordSource.Language event on EventBus, with null for none,
 * and closes the popup, leaving the subscriber to switch captions. The opened flag is set in
 * showAsDropDown and cleared 320 ms after dismiss; VideoActivity reads it to choose between
 * showing and dismissing.
 */
package com.taldaro.viewer.video;


import com.taldaro.travalloon.R;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.taldaro.event.EventBus;
import com.taldaro.viewer.events.RecordSource;
import com.taldaro.viewer.video.caption.Caption;

import java.util.Collection;
import java.util.Locale;
import java.util.Map;

public class SubtitleChooser extends PopupWindow implements View.OnClickListener {

    private boolean opened = false;

    public SubtitleChooser(Context context, Map<String, Collection<Caption>> captions) {
        super( context );

        // Outside touches close the popup, which goes through the overridden dismiss below.
        super.setOutsideTouchable(true);
        View inflated = LayoutInflater.from(context).inflate(R.layout.viewer_infl_subtitle_chooser, null, false);
        inflated.findViewById(R.id.subtitle_none).setOnClickListener(this);
        inflated.findViewById(R.id.subtitle_english).setOnClickListener(this);
        inflated.findViewById(R.id.subtitle_korean).setOnClickListener(this);

        if (captions != null) {
            if( captions.get(Locale.ENGLISH.getISO3Language()) != null ) {
                inflated.findViewById(R.id.subtitle_english).setVisibility(View.VISIBLE);
            }
            if( captions.get(Locale.KOREAN.getISO3Language()) != null ) {
                inflated.findViewById(R.id.subtitle_korean).setVisibility(View.VISIBLE);
            }
        }

        this.setWidth( ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        this.setContentView(inflated);
    }

    @Override
    public void dismiss() {
        super.dismiss();

        // Clearing the flag late means a tap on the anchor that also closed the popup by outside
        // touch still finds isOpened() true, so toggleSubtitleMenu dismisses rather than
        // reopening. The Handler binds to the calling thread's looper.
        Handler handler = new Handler();
        handler.postDelayed(() ->
                opened = false,
        320);
    }

    public boolean isOpened() {
        return opened;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.subtitle_none) {
            EventBus.post( new RecordSource.Language( null ));
            dismiss();
        } else if (v.getId() == R.id.subtitle_english) {
            EventBus.post( new RecordSource.Language( Locale.ENGLISH.getISO3Language() ));
            dismiss();
        } else if (v.getId() == R.id.subtitle_korean) {
            EventBus.post( new RecordSource.Language( Locale.KOREAN.getISO3Language() ));
            dismiss();
        }
    }

    @Override
    public void showAsDropDown(View anchor, int xOffset, int yOffset) {
        super.showAsDropDown(anchor, xOffset, yOffset);
        // Set after the popup is shown, so isOpened() reports true only once showAsDropDown has
        // run.
        opened = true;
    }
}
