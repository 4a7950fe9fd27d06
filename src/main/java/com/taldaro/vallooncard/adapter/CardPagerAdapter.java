/*
 * Feeds a ViewPager with one full-size card per ContentBlock. instantiateItem inflates a fresh
 * page view and decodes the block's picture on the calling thread through
 * ValloonCardHelper.getOriginalImage. It shows a video button only when the block has a video
 * path, and tapping that button opens VideoActivity with the path under BASE_DIR. Because
 * getItemPosition returns POSITION_NONE, the pager rebuilds every page after notifyDataSetChanged,
 * which follows a setData call.
 */
package com.taldaro.vallooncard.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.taldaro.model.ContentBlock;
import com.taldaro.travalloon.R;
import com.taldaro.util.crypto.DrmConfig;
import com.taldaro.vallooncard.ValloonCardConstants;
import com.taldaro.vallooncard.ValloonCardHelper;
import com.taldaro.vallooncard.menu.VideoActivity;

import java.util.ArrayList;

public class CardPagerAdapter extends PagerAdapter {

  // view's count.
  private final static int VIEW_COUNT = 3;

  private Context context;
  private ItemHolder[] holders;
  private ArrayList<ContentBlock> items;
  private LayoutInflater inflater;

  public CardPagerAdapter(Context context) {
    this.context = context;
    this.inflater = LayoutInflater.from(context);

    holders = new ItemHolder[VIEW_COUNT];
    items = new ArrayList<>();
  }

  @Override
  public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
    if (object instanceof View) {
      container.removeView((View) object);
    }

  }

  @Override
  public int getCount() {
    return items != null ? items.size() : 0;
  }

  @NonNull
  @Override
  public Object instantiateItem(@NonNull ViewGroup container, int position) {

    // Slot for this page; for example, position 5 maps to holder 2. The holder is pointed at the
    // newly inflated view each time.
    int i = position % VIEW_COUNT;
    String imagePath = String.format("%s/%s", ValloonCardConstants.BASE_DIR,
        ValloonCardHelper.getImagePath(items.get(position)));
    String videoFilePath = items.get(position).videoFilePath;

    View view = inflater.inflate(R.layout.vallooncard_contents_item, container, false);

    if (holders[i] == null) {
      holders[i] = new ItemHolder();
    }
    holders[i].wrapper = view;
    holders[i].contents = view.findViewById(R.id.iv_contents);
    holders[i].video = view.findViewById(R.id.iv_contents_video);
    // The tag carries the relative video path to the click listener, and openVideo prefixes
    // BASE_DIR.
    holders[i].video.setTag(videoFilePath);
    holders[i].video.setOnClickListener(view1 -> {
      String videoPath = (String) view1.getTag();
      openVideo(videoPath);
    });

    loadContents(i, imagePath);
    setVideoVisibility(i, videoFilePath);

    container.addView(holders[i].wrapper);

    // The returned view is the object that isViewFromObject matches and destroyItem removes.
    return holders[i].wrapper;
  }

  @Override
  public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
    return view.equals(o);
  }

  public void setData(ArrayList<ContentBlock> items) {
    this.items = items;
  }

  // ImageView를 사용하는 contents 적용
  private void loadContents(int i, String picturePath)  {
    // The path goes through DrmConfig.changeExtension before it is read. When no bitmap decodes,
    // the ImageView keeps its layout default.
    String encryptionFilePath = DrmConfig.changeExtension(picturePath);
    Bitmap bitmap = ValloonCardHelper.getOriginalImage(encryptionFilePath);
    if (bitmap != null) {
      holders[i].contents.setImageBitmap(bitmap);
    }
  }

  private void setVideoVisibility(int i, String videoPath) {
    // A null or empty videoFilePath hides the button with GONE, so it takes up no space.
    holders[i].video.setVisibility(ValloonCardHelper.hasVideoFile(videoPath) ? View.VISIBLE : View.GONE);
  }

  @Override
  public int getItemPosition(@NonNull Object object) {
    return POSITION_NONE;
  }

  private  void openVideo(String filePath) {
    String videoPath = String.format("%s/%s", ValloonCardConstants.BASE_DIR, filePath);

    Intent intent = new Intent(context, VideoActivity.class);
    intent.putExtra(ValloonCardConstants.PARAM_VIDEO_PATH, videoPath);
    context.startActivity(intent);
  }

  private class ItemHolder {
    public View wrapper;
    public ImageView contents;
    public ImageView video;
  }
}
