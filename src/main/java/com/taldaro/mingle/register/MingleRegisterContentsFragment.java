/*
 * Fragment holding the editable parts of a post: title, body, attached images, one video thumbnail
 * and one place. It registers on the event bus in onViewCreated and unregisters in onDestroyView.
 * In between, attachment events for links, locations, pictures and videos update the views and
 * fields that the hosting screen later reads through the getters. The image adapter keeps a path
 * list and a name list side by side, so every add and remove touches both. init fills the same
 * views from an existing Question when a post is edited.
 */
package com.taldaro.mingle.register;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.taldaro.device.KeyboardUtils;
import com.taldaro.m.model.ContentHolders;
import com.taldaro.model.PlaceDetails;
import com.taldaro.model.Question;
import com.taldaro.media.InputValidator;
import com.taldaro.event.EventBus;
import com.taldaro.mingle.register.image.ImageAdapter;
import com.taldaro.mingle.register.view.StickyGridView;
import com.taldaro.travalloon.R;
import com.taldaro.wrapper.Baskia;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;

public class MingleRegisterContentsFragment extends AbsPlaceDetailFragment
    implements View.OnClickListener,
    View.OnFocusChangeListener {

  /**
   * The inflated layout, kept so hide can remove the whole form from view.
   */
  private View rootView;

  private EditText titleInput;
  private EditText contentsInput;

  private RelativeLayout videoThumbnailWrapper;
  private ImageView videoThumbnailView;

  private RecyclerView attachImageList;
  private ImageAdapter imageAdapter;

  private LinearLayout attachMapWrapper;
  private TextView locationNameView;

  private ScrollView contentsScroller;

  private StickyGridView gridView;
  /**
   * Host activity taken in onViewCreated; keyboard and image-loading calls use it, so they need
   * that step to have run.
   */
  private Context c;

  /**
   * null means no place is attached; the location cancel button resets it to null.
   */
  private PlaceDetails placeDetail;
  private String videoId;

  /**
   * Passed to MingleRegisterParams to build the length filters set on the title and body inputs.
   */
  protected static final int MAX_TITLE_LENGTH = 30;
  protected static final int MAX_CONTENTS_LENGTH = 5000;

  private boolean hasPlaceDetail() {
    return null != placeDetail;
  }

  /**
   * The url goes into the path list and, paired with path, into the name list; the whole list is
   * then redrawn.
   */
  public void addAttachedImage(String url, String path) {
    imageAdapter.addImagePathList(url);
    imageAdapter.addImageNameList(url, path);
    imageAdapter.notifyDataSetChanged();
  }

  @Override
  protected void onPlaceNameLoaded(String placeName) {
    locationNameView.setText(placeName);
  }

  public void clearFocus() {
    contentsInput.clearFocus();
    titleInput.clearFocus();
    // Closes the keyboard for both fields, since either one may have held focus.
    KeyboardUtils.close(c, contentsInput, 1);
    KeyboardUtils.close(c, titleInput);
  }

  public int getAttachImageCount() {
    return imageAdapter.getItemCount();
  }

  public String getContents() {
    // Trimmed, so a body of only spaces comes back empty.
    return contentsInput.getText().toString().trim();
  }

  public ArrayList<String> getImageNameList() {
    return imageAdapter.getImageNameList();
  }

  public ArrayList<String> getImagePathList() {
    return imageAdapter.getImagePathList();
  }

  public PlaceDetails getPlaceDetail() {
    return placeDetail;
  }

  public String getTitle() {
    return titleInput.getText().toString().trim();
  }

  public String getVideoId() {
    return videoId;
  }

  public boolean hasAttachImage() {
    return getAttachImageCount() > 0;
  }

  public boolean hasVideoId() {
    return !TextUtils.isEmpty(videoId);
  }

  public void hide() {
    rootView.setVisibility(View.GONE);
  }

  /**
   * Copies an existing question into the form for editing.
   */
  public void init(Question question) {
    titleInput.setText(question.title);
    contentsInput.setText(question.contents);

    // A location shows only when lat and lng pass validation; the label reads "searching" until
    // the place id lookup calls onPlaceNameLoaded.
    if ( InputValidator.isValidLocation(question.lat, question.lng) ) {
      locationNameView.setText(R.string.ask_location_searching);
      attachMapWrapper.setVisibility(View.VISIBLE);
      requestPlaceDetails(question.place_id);
    }

    // Each image string is used as both path and name, and the adapter is refreshed after each
    // one.
    if ( question.images_length > 0 ) {
      for ( String image : question.images ) {
        imageAdapter.addImagePathList(image);
        imageAdapter.addImageNameList(image);
        imageAdapter.notifyDataSetChanged();
      }
      attachImageList.setVisibility(View.VISIBLE);
    }

    // Attaches a video only when both the id and the thumbnail are non-empty.
    onAttachVideo(question.video_id, question.thumbnail_url);
  }

  @Subscribe
  public void onAttachLink(ContentHolders.LinkHolder e) {
    // The existing body is trimmed before the link is appended, and a trailing space follows so
    // typing can continue: body "see" with link L becomes "see L ", and an empty body becomes "L
    // ".
    String contents = contentsInput.getText().toString().trim();
    if ( TextUtils.isEmpty(contents) ) {
      contentsInput.setText(String.format("%s ", e.link));
    }
    else {
      contentsInput.setText(String.format("%s %s ", contents, e.link));
    }
    contentsInput.setSelection(contentsInput.getText().toString().length());
  }

  @Subscribe
  public void onAttachLocation(ContentHolders.PlaceDetailHolder e) {
    placeDetail = e.placeDetail;
    locationNameView.setText(placeDetail.name);
    attachMapWrapper.setVisibility(View.VISIBLE);
    // Scrolling waits 256 ms so the map row that just became visible has been laid out and the
    // scroll reaches the bottom including it.
    attachMapWrapper.postDelayed(new Runnable() {
      @Override
      public void run() {
        contentsScroller.fullScroll(View.FOCUS_DOWN);
      }
    }, 256);
  }

  @Subscribe
  public void onAttachPicture(ContentHolders.ImageInfo e) {
    // The event's path is stored as the url key and imagePreface as its paired name.
    addAttachedImage(e.path, e.imagePreface);
    attachImageList.setVisibility(View.VISIBLE);
  }

  @Subscribe
  public void onAttachVideo(ContentHolders.VideoInfo e) {
    onAttachVideo(e.videoId, e.thumbnailUrl);
  }

  public void onAttachVideo(String videoId, String thumbnailUrl) {
    // Both values are required; if either is empty, the current video and thumbnail are left as
    // they were.
    if ( TextUtils.isEmpty(videoId) || TextUtils.isEmpty(thumbnailUrl) ) {
      return;
    }
    this.videoId = videoId;
    Baskia.load(c, videoThumbnailView, thumbnailUrl, R.drawable.dashboard_banner_placeholder);
    videoThumbnailWrapper.setVisibility(View.VISIBLE);
  }

  @Override
  public void onClick(View v) {
    switch ( v.getId() ) {
      // Tapping anywhere in the body wrapper focuses the body, opens the keyboard and moves the
      // cursor to the end.
      case R.id.ask_register_contents_wrapper:
        requestFocus();
        contentsInput.setSelection(contentsInput.length());
        break;
      // Clears the place so getPlaceDetail returns null and the location row disappears.
      case R.id.iv_location_cancel:
        placeDetail = null;
        attachMapWrapper.setVisibility(View.GONE);
        locationNameView.setText(null);
        break;
      // Clearing videoId makes hasVideoId false, and the posted marker tells other listeners that
      // the video was removed.
      case R.id.iv_remove_thubmnail:
        videoId = null;
        videoThumbnailWrapper.setVisibility(View.GONE);
        EventBus.post(new ContentHolders.DeleteVideoMarker());
        break;
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.mingle_register_contents_fragment, container, false);
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Closes the keyboard and stops bus events from reaching this fragment once its views are
    // gone.
    clearFocus();
    EventBus.unregister(this);
  }

  @Override
  public void onFocusChange(View v, boolean hasFocus) {
    // Only gaining focus matters: the sticky grid is hidden if one was set, and other listeners
    // are told the contents area was selected.
    if ( hasFocus ) {
      if ( null != gridView ) {
        gridView.hide();
      }
      EventBus.post(new ContentHolders.SelectContentsMarker());
    }
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    c = getActivity();

    rootView = view;
    contentsScroller = (ScrollView)view.findViewById(R.id.contents_scroller);
    view.findViewById(R.id.ask_register_contents_wrapper).setOnClickListener(this);

    titleInput = (EditText)view.findViewById(R.id.edit_title);
    titleInput.setFilters(MingleRegisterParams.getMaxLengthContents(MAX_TITLE_LENGTH));
    titleInput.setOnFocusChangeListener(this);
    contentsInput = (EditText)view.findViewById(R.id.edit_contents);
    contentsInput.setFilters(MingleRegisterParams.getMaxLengthContents(MAX_CONTENTS_LENGTH));
    contentsInput.setOnFocusChangeListener(this);

    videoThumbnailWrapper = (RelativeLayout)view.findViewById(R.id.video_thumbnail_wrapper);
    videoThumbnailView = (ImageView)view.findViewById(R.id.iv_video_thumbnail);
    view.findViewById(R.id.iv_remove_thubmnail).setOnClickListener(this);

    imageAdapter = new ImageAdapter(c);
    attachImageList = (RecyclerView)view.findViewById(R.id.attach_image_list);
    attachImageList.setHasFixedSize(true);
    attachImageList.setLayoutManager(new LinearLayoutManager(c, LinearLayoutManager.HORIZONTAL, false));
    attachImageList.setAdapter(imageAdapter);

    attachMapWrapper = (LinearLayout)view.findViewById(R.id.attach_map_wrapper);
    locationNameView = (TextView)view.findViewById(R.id.tv_location_name);
    view.findViewById(R.id.iv_location_cancel).setOnClickListener(this);

    // Registration comes last, so any event delivered afterwards finds every view already
    // assigned.
    EventBus.register(this);
  }

  public void removeAttachedImage(String url) {
    // The index is taken before the path is removed, so it still points at the matching entry in
    // the name list.
    int position = imageAdapter.getImagePathList().indexOf(url);
    imageAdapter.removeImagePathList(url);
    imageAdapter.removeImageNameList(position);
    imageAdapter.notifyDataSetChanged();
  }

  public void requestFocus() {
    contentsInput.requestFocus();
    KeyboardUtils.open(c, contentsInput, 1);
  }

  /**
   * Optional; onFocusChange checks for null before hiding it.
   */
  public void setGridView(StickyGridView gridView) {
    this.gridView = gridView;
  }

  public void setVisibleImageList(int visibility) {
    attachImageList.setVisibility(visibility);
  }
}
