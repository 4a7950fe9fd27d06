/*
 * Shows the curation owner's profile image and optional badge, first name, creation date and a
 * description with links; tapping the profile opens that user's profile. Views are looked up in
 * onViewCreated, so set works only once the view exists. set stores the playlist that onClick
 * later reads.
 */
package com.taldaro.watch.curation;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.taldaro.media.DateFormatter;
import com.taldaro.media.TextHelper;
import com.taldaro.model.Playlist;
import com.taldaro.profile.ProfileHelper;
import com.taldaro.travalloon.R;
import com.taldaro.view.ProfileView;
import com.taldaro.wrapper.Baskia;

public class WatchCurationInformFragment extends Fragment implements View.OnClickListener {

  private ProfileView profileView;
  private TextView providerText;
  private TextView dateText;
  private TextView descriptionText;
  private Context context;
  private Playlist curation;

  private void bindProfile(Playlist curation) {
    Baskia.load(context, profileView,
        curation.profile_image,
        R.drawable.person_image_empty);
    // The crown border and badge are applied only when verify_badge is non-empty; set never clears
    // them otherwise.
    if (!TextUtils.isEmpty(curation.verify_badge)) {
      profileView.setBorder(R.drawable.watch_user_crown);
      profileView.setBadge(curation.verify_badge);
    }
  }

  @Override
  public void onClick(View view) {
    if (view.getId() == R.id.curation_profile) {
      // Reads the playlist stored by set, so a tap before set has run has no curation to use.
      ProfileHelper.showProfile(context, curation.user_id, curation.name);
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    // attachToRoot is false because the fragment manager attaches the returned view itself.
    return inflater.inflate(
        R.layout.watch_curation_inform_fragment, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // The hosting activity serves as the context for image loading, date formatting and profile
    // navigation.
    this.context = getActivity();
    profileView = (ProfileView) view.findViewById(R.id.curation_profile);
    profileView.setOnClickListener(this);
    providerText = (TextView) view.findViewById(R.id.tv_curation_provider);
    dateText = (TextView) view.findViewById(R.id.tv_curation_date);
    descriptionText = (TextView) view.findViewById(R.id.tv_curation_desc);
  }

  public void set(Playlist curation) {
    this.curation = curation;
    bindProfile(curation);
    providerText.setText(curation.first_name);
    dateText.setText(DateFormatter.getCreatedTime(context, curation.created_date));
    descriptionText.setText(curation.description);
    TextHelper.addLinksToTextView(descriptionText);
  }

}
