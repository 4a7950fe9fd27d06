/*
 * Hosts the posts, comments and bookmarks pager for one user, wiring ProfileMingleTabFragment to a
 * ViewPager filled by ProfilePagerAdapter. The title, the user id and three counts come from
 * intent extras, and missing counts default to 0. Each finish ends with the step_in and slide_out
 * transition.
 */
package com.taldaro.profile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.viewpager.widget.ViewPager;

import com.taldaro.profile.activity.follow.ProfilePagerAdapter;
import com.taldaro.travalloon.R;
import com.taldaro.view.TraceCompatActivity;

public class ProfileMyMingleActivity extends TraceCompatActivity {

	private ProfilePagerAdapter pagerAdapter;

	@Override
	protected void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
		setContentView(R.layout.profile_my_mingle_activity);
		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		ProfileMingleTabFragment mingleTab = (ProfileMingleTabFragment) getSupportFragmentManager().findFragmentById(R.id.f_profile_mingle_tab);
		ViewPager viewPager = (ViewPager) findViewById(R.id.my_mingle_pager);

		if (getIntent() != null) {
			setTitle(getIntent().getStringExtra("title"));
			String userId = getIntent().getStringExtra("user_id");
			int postNum = getIntent().getIntExtra("post_count", 0);
			int commentNum = getIntent().getIntExtra("comment_count", 0);
			int bookmarkNum = getIntent().getIntExtra("bookmark_count", 0);

			pagerAdapter = new ProfilePagerAdapter(getSupportFragmentManager(), userId);
			viewPager.setAdapter(pagerAdapter);

			// The pager already has its adapter when it is handed over. Labels and counts are then
			// set, which needs the fragment's views to exist at this point.
			mingleTab.setMinglePager(viewPager);
			mingleTab.setTabText(postNum, commentNum, bookmarkNum);
			mingleTab.setMingleCount(postNum, commentNum, bookmarkNum);
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				// The Up arrow closes the screen through finishAfterTransition rather than the
				// default up navigation.
				ActivityCompat.finishAfterTransition(this);
				return true;

			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public String getScreenName() {
		return "Profile-mingle";
	}

	@Override
	public void finish() {
		super.finish();
		// This transition also applies when Up closes the screen.
		overridePendingTransition(R.anim.step_in, R.anim.slide_out);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
}
