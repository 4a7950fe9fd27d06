/*
 * Shows a full-screen, swipeable gallery of image URLs passed in the "detail_images" extra,
 * opening at "detail_image_position". A "current/total" counter follows the selected page. Each
 * page change is posted on the event bus as a GalleryPosition tagged with "gallery_id", so the
 * screen that opened the gallery can stay in step with it. ImagePagerAdapter inflates a new view
 * for each page and loads its image with Baskia.
 */
package com.taldaro.mingle.detail;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import androidx.core.view.ViewCompat;

import com.taldaro.m.model.ContentHolders;
import com.taldaro.event.EventBus;
import com.taldaro.travalloon.R;
import com.taldaro.view.TraceCompatActivity;
import com.taldaro.wrapper.Baskia;

import java.util.ArrayList;
import java.util.Locale;

public class MingleShowImageActivity extends TraceCompatActivity {

  private ArrayList<String> imageUrls;
  /**
   * Shared by onCreate, the page listener and the adapter; the adapter's constructor sets it again
   * from the same list.
   */
  private int imageCount;
  private int galleryId;

  @Override public String getScreenName() {
    return "Mingle-gallery";
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.ask_show_image_activity);

    Toolbar toolbar = findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    setTitle("");

    if (getIntent() != null) {
      final TextView countView = findViewById(R.id.tv_show_image_count);
      final ViewPager imagePager = findViewById(R.id.ask_show_image_pager);

      final int currentItem = getIntent().getIntExtra("detail_image_position", 0);
      galleryId = getIntent().getIntExtra("gallery_id", -1);
      imageUrls =
          (ArrayList<String>) getIntent().getSerializableExtra("detail_images");
      imageCount = imageUrls.size();

      // With a single image the counter is hidden, though its text is still set.
      if (imageCount == 1) {
        countView.setVisibility(View.GONE);
      }

      // The counter is 1-based; for example, position 2 of 5 images shows "3/5".
      countView.setText(String.format(Locale.ENGLISH, "%d/%d", currentItem + 1, imageCount));

      imagePager.setAdapter(new ImagePagerAdapter());
      imagePager.setCurrentItem(currentItem, true);
      imagePager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
        @Override public void onPageScrolled(int position, float positionOffset,
            int positionOffsetPixels) {
        }

        @Override public void onPageSelected(int position) {
          countView.setText(
              String.format(Locale.ENGLISH, "%d/%d", position + 1, imageCount));

          EventBus.post(new ContentHolders.GalleryPosition(galleryId, position));
        }

        @Override public void onPageScrollStateChanged(int state) {
        }
      });

      // On Lollipop and later, the pager gets a shared-element transition name; on older versions
      // the entry animation is turned off instead.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        ViewCompat.setTransitionName(imagePager, "mingle_gallery");
      } else {
        overridePendingTransition(0, 0);
      }
    } else {
      finish();
    }
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        // Finishes in a way that lets a shared-element transition play in reverse where the
        // platform supports it.
        ActivityCompat.finishAfterTransition(this);
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }

  @Override protected void onPause() {
    super.onPause();
    // Turns off the exit animation whenever the activity is closing, whatever way it is closed.
    if (isFinishing()) {
      overridePendingTransition(0, 0);
    }
  }

  public class ImagePagerAdapter extends PagerAdapter {

    /**
     * Number of reusable holder slots; pages are mapped onto them by position modulo this value.
     */
    private final static int HOLDER_COUNT = 3;

    public class ImageHolder {
      public View wrapper;
      public ImageView image;
    }

    private LayoutInflater inflater =
        LayoutInflater.from(getApplicationContext());
    /**
     * Sized to the image count, but only the indexes 0 to 2 are ever used.
     */
    private ImageHolder[] holders;

    public ImagePagerAdapter() {
      imageCount = imageUrls.size();
      holders = new ImageHolder[imageCount];
    }

    @Override public void destroyItem(ViewGroup container, int position, Object object) {
      if (container != null && object != null) {
        if (object instanceof View) {
          container.removeView((View) object);
        }
      }
    }

    @Override public int getCount() {
      return imageUrls != null ? imageUrls.size() : 0;
    }

    @Override public Object instantiateItem(ViewGroup container, int position) {
      // For example, page 4 maps to slot 1. Each call inflates a new view and overwrites the slot,
      // so a slot refers only to the most recent view placed in it.
      int index = position % HOLDER_COUNT;

      // Because imageCount equals the list size and position is below getCount, position %
      // imageCount is simply position.
      String imageUrl =
          imageUrls != null ? imageUrls.get(position % imageCount) : "";
      View itemView = inflater.inflate(R.layout.ask_show_image_item, container, false);

      if (holders[index] == null) {
        holders[index] = new ImageHolder();
      }

      holders[index].wrapper = itemView;
      holders[index].image = itemView.findViewById(R.id.iv_show_image);

      Baskia.load(getApplicationContext(), holders[index].image, imageUrl, R.color.black);

      container.addView(holders[index].wrapper);
      return holders[index].wrapper;
    }

    @Override
    public int getItemPosition(Object object) {
      // POSITION_NONE makes the pager treat every page as changed when the data set changes, so
      // pages are rebuilt.
      return POSITION_NONE;
    }

    @Override public boolean isViewFromObject(View view, Object object) {
      // The object returned by instantiateItem is the page view itself, so identity comparison is
      // enough.
      return view == object;
    }
  }
}
