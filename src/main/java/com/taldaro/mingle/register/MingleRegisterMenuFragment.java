/*
 * Shows the attachment menu bar of a post editor and reports choices to the rest of the screen
 * over the event bus. The image button posts a marker. The camera takes a picture. The video, link
 * and location buttons open picker activities, and their results become ContentHolders objects
 * posted on the bus. The host supplies the image count and video id through setters, and a
 * delete-video event clears the id. These values block mixing images with a video. Bus
 * registration lasts from onViewCreated to onDestroyView.
 */
package com.taldaro.mingle.register;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.taldaro.m.model.ContentHolders;
import com.taldaro.media.InputValidator;
import com.taldaro.mingle.MingleConstants;
import com.taldaro.model.PlaceDetails;
import com.taldaro.event.EventBus;
import com.taldaro.travalloon.R;
import com.taldaro.util.ShareUtils;

import com.squareup.otto.Subscribe;

public class MingleRegisterMenuFragment extends Fragment implements View.OnClickListener {
    // Members
    //로컬 카운터
    private int attachImageCount = 0;
    /**
     * Set from the video picker, by the host, or cleared by a DeleteVideoMarker; while non-empty,
     * the camera is refused.
     */
    private String videoId;

    // View objects
    private View rootView;
    private TextView contentsLengthView;
    private ImageView imageMenuView;
    private Context context;

    /**
     * rootView is assigned in onViewCreated, so this must not be called before the view exists.
     */
    public void hide() {
        rootView.setVisibility(View.GONE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // YouTube video picked
            case MingleConstants.REQ_REG_VIDEO:
                if (resultCode == Activity.RESULT_OK) {
                    // The key "yotuube_id" matches the one written by MingleRegisterVideoActivity,
                    // so the two must change together.
                    videoId = data.getStringExtra("yotuube_id");
                    String youtubeThumbnailUrl = data.getStringExtra("youtube_thumbnail_url");

                    ContentHolders.VideoInfo video = new ContentHolders.VideoInfo(videoId, youtubeThumbnailUrl);

                    // The video is only broadcast; this fragment does not display it itself.
                    EventBus.post(video);
                }
                break;
            // Link entered
            case MingleConstants.REQ_REG_WEB_LINK:
                if (resultCode == Activity.RESULT_OK) {
                    String linkText = data.getStringExtra("link");
                    ContentHolders.LinkHolder linkHoler = new ContentHolders.LinkHolder(linkText);
                    EventBus.post(linkHoler);
                }
                break;
            // Place picked
            case MingleConstants.REQ_REG_LOCATION:
                if (resultCode == Activity.RESULT_OK) {
                    PlaceDetails place = data.getParcelableExtra("place_location");
                    EventBus.post(new ContentHolders.PlaceDetailHolder(place));
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The image button only posts a marker; no count or video check is made here.
            case R.id.iv_attach_image: {
                EventBus.post(new ContentHolders.ImageMenuMarker());
                break;
            }

            case R.id.iv_attach_camera: {
                // When the validator reports the image count over the limit, nothing else happens
                // here.
                if (!InputValidator.isImageOverCoount(context, attachImageCount)) {
                    // With a video already attached, the camera is refused with a toast.
                    if (TextUtils.isEmpty(videoId)) {
                        ShareUtils.takePicture(context);
                    } else {
                        Toast.makeText(context, R.string.mingle_register_already_image_or_video, Toast.LENGTH_LONG).show();
                    }
                }
                break;
            }

            case R.id.iv_attach_video: {
                // A video can be picked only while no images are attached.
                if (!hasAttachments(attachImageCount)) {
                    startActivityForResult(new Intent(context, MingleRegisterVideoActivity.class), MingleConstants.REQ_REG_VIDEO);
                } else {
                    Toast.makeText(context, R.string.mingle_register_already_image_or_video, Toast.LENGTH_LONG).show();
                }
                break;
            }

            case R.id.iv_attach_link: {
                // Links and locations have no attachment restrictions.
                startActivityForResult(new Intent(context, MingleRegisterLinkActivity.class), MingleConstants.REQ_REG_WEB_LINK);
                break;
            }

            case R.id.iv_attach_location: {
                startActivityForResult(new Intent(context, MingleRegisterLocationActivity.class), MingleConstants.REQ_REG_LOCATION);
                break;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.mingle_register_menu_fragment, container, false);
    }

    @Subscribe
    public void onDeleteVideo(ContentHolders.DeleteVideoMarker marker) {
        videoId = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // This pairs with the register call in onViewCreated, so bus events arriving after the
        // view is gone don't reach released views.
        EventBus.unregister(this);
    }

    @Subscribe
    public void onSelectContents(ContentHolders.SelectContentsMarker marker) {
        // Any SelectContentsMarker clears the image button's selected state.
        imageMenuView.setSelected(false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        context = getActivity();
        rootView = view;
        imageMenuView = (ImageView) view.findViewById(R.id.iv_attach_image);
        imageMenuView.setSelected(false);
        imageMenuView.setOnClickListener(this);
        view.findViewById(R.id.iv_attach_camera).setOnClickListener(this);
        view.findViewById(R.id.iv_attach_video).setOnClickListener(this);
        view.findViewById(R.id.iv_attach_link).setOnClickListener(this);
        view.findViewById(R.id.iv_attach_location).setOnClickListener(this);

        contentsLengthView = (TextView) view.findViewById(R.id.tv_mingle_contents_length);
        // The counter starts at 0 until the host calls setContentsTextLength.
        contentsLengthView.setText(getString(R.string.mingle_register_contents_current_lenght, 0));

        EventBus.register(this);
    }

    /**
     * The host must keep this in step with its attached images, since the camera and video checks
     * read it.
     */
    public void setAttachImageCount(int count) {
        this.attachImageCount = count;
    }

    public void setContentsTextLength(int length) {
        // Requires the view to exist, because contentsLengthView is bound in onViewCreated.
        contentsLengthView.setText(getString(R.string.mingle_register_contents_current_lenght, length));
    }

    public void setImageMenuSelected(boolean selected) {
        imageMenuView.setSelected(selected);
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    protected boolean hasAttachments(int count) {
        return count > 0;
    }
}
