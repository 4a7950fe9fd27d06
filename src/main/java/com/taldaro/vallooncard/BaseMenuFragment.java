/*
 * Shared launcher helpers for card menu fragments that open the information, map and thumbnail
 * screens, passing card data as intent extras. The content format version decides which
 * information screen opens and which card fields are sent. The map screen is started for a result
 * with REQ_MAP, so a subclass's onActivityResult can read the returned map state.
 */
package com.taldaro.vallooncard;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.taldaro.model.ContentBlock;
import com.taldaro.travalloon.R;
import com.taldaro.vallooncard.menu.InformationActivity;
import com.taldaro.vallooncard.menu.MapActivity;
import com.taldaro.vallooncard.menu.OldInformationActivity;
import com.taldaro.vallooncard.menu.ThumbnailActivity;

import java.util.ArrayList;

public abstract class BaseMenuFragment extends Fragment {
    protected void openInformation(ContentBlock card, double version) {
        if (card != null) {
            Intent i;
            // Version 1.1 or higher sends timeValue and informs to the new screen. For example,
            // 1.0 goes to the old screen with only time.
            if (isNewVersion(version)) {
                i = new Intent(getActivity(), InformationActivity.class);
                i.putExtra("vallooncard_time", card.timeValue);
                i.putExtra("vallooncard_etc", card.informs);
            } else {
                i = new Intent(getActivity(), OldInformationActivity.class);
                i.putExtra("vallooncard_time", card.time);
            }
            startActivity(i);
            // Applies a fade-in entry animation and no exit animation to this transition.
            getActivity().overridePendingTransition(R.anim.fade_in, 0);
        }
    }

    protected boolean isNewVersion(double version) {
        double NEW_VERSION = 1.1;
        return version >= NEW_VERSION;
    }

    protected void openMap(ArrayList<ContentBlock> cards, double latitude, double longitude, float zoomLevel, double version) {
        Intent i = new Intent(getActivity(), MapActivity.class);
        i.putExtra("valloon_card", cards);
        i.putExtra("lat", latitude);
        i.putExtra("lng", longitude);
        i.putExtra("zoom_level", zoomLevel);
        i.putExtra("version", version);
        startActivityForResult(i, ValloonCardConstants.REQ_MAP);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    protected void openThumbnail(String bookId, int cardPage, ArrayList<ContentBlock> cards) {
        Intent i = new Intent(getActivity(), ThumbnailActivity.class);
        i.putExtra("bid", bookId);
        i.putExtra("page_num", cardPage);
        i.putExtra("valloon_card", cards);
        startActivity(i);
    }
}
