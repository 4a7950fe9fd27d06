/*
 * Bottom action bar for the card viewer that routes button taps to thumbnail, map, link, share,
 * information and audio actions for the current card. setData and page-change events set
 * currentCard and refresh whether the link and information buttons are enabled. The map position
 * is kept across launches through onActivityResult. The audio button flips a local flag that
 * completion events reset and posts a PlayingHolder. Single taps slide the bar out of view and
 * back.
 */
package com.taldaro.vallooncard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;

import com.taldaro.event.EventBus;
import com.taldaro.model.ContentBlock;
import com.taldaro.model.LinkData;
import com.taldaro.m.model.IntentHolders;
import com.taldaro.util.ShareUtils;
import com.taldaro.travalloon.R;
import com.taldaro.viewer.events.Flag;
import com.taldaro.vallooncard.dialog.ShareDialog;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;

public class BottomMenuFragment extends BaseMenuFragment implements View.OnClickListener {
    private View rootView;
    private ContentBlock currentCard;
    private String linkUrl;
    private ImageView linkButton;
    private ImageView informButton;
    private ArrayList<ContentBlock> cards;
    private String title, bookId, coverImage;
    private int cardNumber;
    private boolean menuVisible = true;
    private boolean audioPlaying = false;
    /**
     * The default -500.0 lies outside the valid coordinate range and is also the fallback read in
     * onActivityResult when an extra is absent; zoom 0 is the matching default.
     */
    private double latitude = -500.0, longitude = -500.0;
    private float zoomLevel = 0f;
    private double version;

    private void doNothing() {}

    private void clearAudioState() {
        audioPlaying = false;
    }

    private void updateLinkButton() {
        // Cleared first so that a card without links leaves no stale URL; only the first link's
        // web address is used.
        linkUrl = null;
        if (currentCard != null) {
            ArrayList<LinkData> list = currentCard.linkDatas;
            if (list != null && list.size() > 0) {
                linkUrl = list.get(0).web;
            }
        }
        linkButton.setEnabled(!TextUtils.isEmpty(linkUrl));
    }

    private void updateInformButton() {
        boolean enable;
        if (currentCard != null) {
            if (isNewVersion(version)) {
                // In the new format the button is enabled when there is a time value or any inform
                // entry. informs must be non-null here.
                enable = (!TextUtils.isEmpty(currentCard.timeValue) || !currentCard.informs.isEmpty());
            } else { // old version
                enable = currentCard.time != null;
            }
            // With no current card, the button keeps its previous enabled state.
            informButton.setEnabled(enable);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful map result that carries data updates the stored view; otherwise the
        // previous coordinates stay.
        if (resultCode == Activity.RESULT_OK && requestCode == ValloonCardConstants.REQ_MAP && data != null) {
            latitude = data.getDoubleExtra("lat", -500.0);
            longitude = data.getDoubleExtra("lng", -500.0);
            zoomLevel = data.getFloatExtra("zoom_level", 0f);
        }
    }

    @Subscribe
    public void onChangeCardPage(IntentHolders.PositionInfo info) {
        currentCard = cards.get(info.position);
        // Pager positions are 0-based while cardNumber is 1-based. Position 4 gives card 5, which
        // openThumbnail passes as page_num.
        cardNumber = info.position + 1;

        updateLinkButton();
        updateInformButton();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_thumbnail:
                openThumbnail(bookId, cardNumber, cards);
                break;

            case R.id.iv_map:
                openMap(cards, latitude, longitude, zoomLevel, version);
                break;

            case R.id.iv_link:
                if (!TextUtils.isEmpty(linkUrl)) {
                    ShareUtils.web(getActivity(), linkUrl);
                }
                break;

            case R.id.iv_share:
                new ShareDialog(getActivity(), title, bookId, coverImage).create().show();
                break;

            case R.id.iv_inform:
                openInformation(currentCard, version);
                break;

            case R.id.iv_audio:
                // Flips the local flag and broadcasts it. AudioFragment toggles playback on each
                // such event whatever the flag's value.
                audioPlaying = !audioPlaying;
                EventBus.post(new IntentHolders.PlayingHolder(audioPlaying));
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.vallooncard_bottom_menu_fragment, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        EventBus.unregister(this);
    }

    @Subscribe
    public void onFinishAudio(IntentHolders.AudioEndMarker marker) {
        clearAudioState();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (audioPlaying) {
            audioPlaying = false;
        }
    }

    @Subscribe
    public void onSingleTap(Flag.SingleTap tap) {
        if (menuVisible) {
            menuVisible = false;
            rootView.animate()
                    .translationY(rootView.getHeight())
                    .setInterpolator(new AccelerateInterpolator())
                    .start();
        } else {
            menuVisible = true;
            rootView.animate()
                    .translationY(0)
                    .setInterpolator(new AccelerateInterpolator())
                    .start();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        cards = new ArrayList<>();
        cardNumber = 1;
        rootView = view;
        // Making the root a click target keeps taps on empty bar space from reaching the views
        // underneath.
        rootView.setOnClickListener(this);

        view.findViewById(R.id.iv_thumbnail).setOnClickListener(this);
        view.findViewById(R.id.iv_map).setOnClickListener(this);
        view.findViewById(R.id.iv_share).setOnClickListener(this);
        view.findViewById(R.id.iv_audio).setOnClickListener(this);

        linkButton = (ImageView) view.findViewById(R.id.iv_link);
        informButton = (ImageView) view.findViewById(R.id.iv_inform);
        linkButton.setOnClickListener(this);
        informButton.setOnClickListener(this);

        EventBus.register(this);
    }

    public void setData(ArrayList<ContentBlock> cards, String title, String bookId, String coverImage, double version) {
        this.cards = cards;
        // Needs a non-empty list, since the first card becomes current at once so the buttons
        // reflect it before any page event.
        currentCard = cards.get(0);
        this.title = title;
        this.bookId = bookId;
        this.coverImage = coverImage;
        this.version = version;

        updateLinkButton();
        updateInformButton();
    }
}
