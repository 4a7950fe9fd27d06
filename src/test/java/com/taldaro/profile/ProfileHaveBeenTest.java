/*
 * Robolectric test that opens the seeded editor's visited-places map from the profile. It checks
 * that there is one marker for each of the editor's three cities and that the summary text starts
 * with the city count.
 */
package com.taldaro.profile;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.taldaro.Backend;
import com.taldaro.Screens;
import com.taldaro.Wait;
import com.taldaro.TraceApplication;
import com.taldaro.profile.activity.ProfileHaveBeenMapActivity;
import com.taldaro.travalloon.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The visited places of one's profile, opened on the map: one marker a city. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TraceApplication.class)
public class ProfileHaveBeenTest {

    @After
    public void close() {
        Screens.closeAll();
    }

    @Test
    public void theVisitedCitiesOpenOnTheMap() {
        Backend.signIn(ProfileRun.EDITOR);
        ProfileActivity profile = Screens.open(ProfileActivity.class, new Intent());
        // The level text fills in once the profile has loaded, so the click below acts on a loaded
        // screen.
        Wait.until(() -> ProfileRun.text(profile, R.id.tv_profile_havebeen_level).length() > 0);
        profile.findViewById(R.id.f_profile_havebeen).performClick();
        ProfileHaveBeenMapActivity places = Screens.open(ProfileHaveBeenMapActivity.class,
                shadowOf(profile).getNextStartedActivity());
        // A one-element array lets the asynchronous map callback hand the GoogleMap back to the
        // test.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) places.getSupportFragmentManager().findFragmentById(R.id.f_map))
                .getMapAsync(m -> map[0] = m);
        // Both the map and its markers arrive later. Three is the count of the editor's seeded
        // cities.
        Wait.until(() -> map[0] != null && map[0].getMarkers().size() == 3);
        assertTrue(ProfileRun.text(places, R.id.tv_havebeen_inform).startsWith("3 cities in"));
    }
}
