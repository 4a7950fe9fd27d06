package com.taldaro.watch.curation;

import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.taldaro.device.ScreenUtils;
import com.taldaro.model.Playlist;
import com.taldaro.travalloon.R;
import com.taldaro.ui.ResizeAnimation;
import com.taldaro.util.MathUtils;
import com.taldaro.watch.curation.adapter.CurationListAdapter;
import com.taldaro.wrapper.Baskia;

public class WatchCurationActivity extends AbsWatchCurationActivity {

  private View topMargin;
  private View coverWrapper;
  private int coverHeight;
  private int topMarginMin;
  private RecyclerView curationList;
  private CurationListAdapter curationAdapter;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.watch_curation_activity);
    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    // Integer math, multiplied before dividing. For example, a 1080 px wide screen gives 1080 *
    // 826 / 1536 = 580.
    coverHeight = ScreenUtils.getWidth(this) * 826 / 1536;
    topMarginMin = 0;
    coverWrapper = findViewById(R.id.curation_cover_wrapper);
    ImageView cover = (ImageView) findViewById(R.id.iv_curation_cover_image);
    TextView title = (TextView) findViewById(R.id.tv_curation_title);
    topMargin = findViewById(R.id.watch_curation_top_margin);
    // The list starts below a spacer that is the full cover height.
    ResizeAnimation.height(topMargin, coverHeight);

    WatchCurationInformFragment inform =
        (WatchCurationInformFragment) getSupportFragmentManager()
            .findFragmentById(R.id.f_watch_curation_inform);

    int columns = getResources().getInteger(R.integer.watch_video_span_count);
    GridLayoutManager layoutManager = new GridLayoutManager(this, columns, GridLayoutManager.VERTICAL, false);
    curationAdapter = new CurationListAdapter(this);
    curationList = (RecyclerView) findViewById(R.id.curation_list);
    curationList.setHasFixedSize(true);
    curationList.setLayoutManager(layoutManager);
    curationList.setAdapter(curationAdapter);
    curationList.setOnScrollListener(new RecyclerView.OnScrollListener() {
      // Shrinks the top margin with the scroll and moves the cover by a third of it (parallax).
      @Override
      public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        int scrollY = curationList.computeVerticalScrollOffset();
        // The spacer shrinks by half of dy and is clamped to [0, coverHeight]. For example, height
        // 580 and dy 40 give 560.
        int next = topMargin.getHeight() - (dy / 2);
        next = MathUtils.range(topMarginMin, next, coverHeight);
        // At the very top, the full spacer and the cover's resting position are restored, so drift
        // from rounded steps is dropped.
        if (scrollY == 0) {
          ResizeAnimation.height(topMargin, coverHeight);
          coverWrapper.setTranslationY(0);
        } else {
          ResizeAnimation.height(topMargin, next);
          int parallaxDy = dy / 3;
          // Scrolling down moves the cover up. dy 30 gives -10, and dy -30 gives +10. Integer
          // division means |dy| < 3 moves nothing.
          parallaxDy = parallaxDy > 0 ? -parallaxDy : Math.abs(parallaxDy);
          // Once the spacer has collapsed to 0, the cover stays where it is.
          if (next != 0) {
            float translation = coverWrapper.getTranslationY() + parallaxDy;
            // The cover moves at most its own height upward, and never below its resting position.
            translation = MathUtils.range(-coverHeight, translation, 0.0F);
            coverWrapper.setTranslationY(translation);
          }
        }
      }
    });

    if (getIntent() != null) {
      // The "video_curation" extra must be present, because it is dereferenced without a check.
      Playlist curation = getIntent().getParcelableExtra("video_curation");
      boolean useTransition = getIntent().getBooleanExtra("use-transition", false);
      curationAdapter.setCurationTitle(curation.title);
      title.setText(curation.title);
      Baskia.load(this, cover, curation.cover_image, R.drawable.dashboard_banner_placeholder);
      inform.set(curation);
      // These names link the cover and title to the shared-element transition.
      ViewCompat.setTransitionName(cover, "watch_curation_image");
      ViewCompat.setTransitionName(title, "watch_curation_title");
      // With a transition, the fetch waits until it ends; with none to wait for, it loads at once.
      // Without the flag, the fetch happens only when the parcel has no videos.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP &&
          useTransition) {
        if (!loadAfterTransition(curation.id)) loadCuration(curation.id);
      } else {
        if (curation.videos == null || curation.videos.size() == 0) {
          loadCuration(curation.id);
        } else {
          showCuration(curation);
        }
      }
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();
    switch (id) {
      default:
        return super.onOptionsItemSelected(item);
      case android.R.id.home:
        // Ends the activity so any shared-element return transition can run.
        ActivityCompat.finishAfterTransition(this);
        return true;
    }
  }

  @Override
  protected void showCuration(Playlist curation) {
    // The response may come after the screen is closing. A null curation or null video list leaves
    // the grid unchanged.
    if (!isFinishing() && curation != null && curation.videos != null) {
      curationAdapter.setVideos(curation.videos);
      curationAdapter.notifyDataSetChanged();
    }
  }

  @Override
  public String getScreenName() {
    return "Watch-curation";
  }

}
