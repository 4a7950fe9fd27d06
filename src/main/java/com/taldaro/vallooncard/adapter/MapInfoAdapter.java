/*
 * Lists a card book's map links in a RecyclerView, one row per LinkData. Each row shows the link
 * text and the thumbnail of the block whose index is the link's page, loaded through the base
 * adapter's cache. Tapping the row posts a PageHolder event with that page. Tapping the map button
 * opens either the link's map URL or a geo: URI, chosen once per adapter from the content version.
 */
package com.taldaro.vallooncard.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.taldaro.util.ShareUtils;
import com.taldaro.event.EventBus;
import com.taldaro.model.ContentBlock;
import com.taldaro.model.LinkData;
import com.taldaro.m.model.IntentHolders;
import com.taldaro.travalloon.R;
import com.taldaro.vallooncard.ValloonCardConstants;
import com.taldaro.vallooncard.ValloonCardHelper;

import java.util.ArrayList;

public class MapInfoAdapter extends BaseMapInfoAdapter {

  private ArrayList<LinkData> links;
  private ArrayList<ContentBlock> blocks;
  private Bitmap placeholder;

  private Context context;
  private LayoutInflater inflater;

  private boolean hasMapData;

  /**
   * blocks must hold an entry for every page a link refers to, since bind indexes it directly.
   */
  public MapInfoAdapter(Context context, ArrayList<LinkData> linksinked,
                        ArrayList<ContentBlock> blocks, double version) {
    super(context);

    this.context = context;
    this.inflater = LayoutInflater.from(context);
    this.links = linksinked;
    this.blocks = blocks;
    // Fixed at construction. Version 1.2 or higher uses map URLs, while 1.1, for example, falls
    // back to coordinates.
    this.hasMapData = isVersionWithMapData(version);

    placeholder = BitmapFactory.decodeResource(context.getResources(), R.drawable.vc_thumbnail_placeholder);
  }

  @Override
  public int getItemCount() {
    return links != null ? links.size() : 0;
  }

  @Override
  public void onBindViewHolder(MapInfoViewHolder holder, int position) {
    holder.bind(links.get(position));
  }

  @Override
  public MapInfoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view = inflater.inflate(R.layout.vallooncard_map_info_item, parent, false);
    return new MapInfoViewHolder(view);
  }

  public class MapInfoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private LinkData linkData;
    private TextView titleView;
    private ImageView imageView;

    public MapInfoViewHolder(View view) {
      super(view);
      titleView = view.findViewById(R.id.tv_map_info_title);
      imageView = view.findViewById(R.id.iv_map_info);

      View wrapper = view.findViewById(R.id.map_info_wrapper);
      wrapper.setOnClickListener(this);

      View mapButton = view.findViewById(R.id.tv_map_info_map);
      mapButton.setOnClickListener(this);
    }


    public void bind(LinkData linkData) {
      this.linkData = linkData;

      // page is both the index into blocks and the position passed to loadImage.
      int page = this.linkData.page;
      String imagePath = String.format("%s/%s", ValloonCardConstants.BASE_DIR,
          ValloonCardHelper.getImagePath(blocks.get(page)));

      titleView.setText(linkData.link);
      if (!TextUtils.isEmpty(imagePath)) {
        loadImage(imageView, page, imagePath, placeholder);
      }
    }

    @Override
    public void onClick(View view) {

      int id = view.getId();

      switch (id) {
        case R.id.map_info_wrapper:
          // The row does not change pages itself; it only posts the page on EventBus.
          EventBus.post(new IntentHolders.PageHolder(linkData.page));
          break;

        case R.id.tv_map_info_map:
          if ((hasMapData)) {
            // The link's map field goes to ShareUtils.web, and its coordinates are not used on
            // this path.
            ShareUtils.web(context, linkData.map);

          } else {
            // geo: URI for an external map app
            String uri = String.format("geo:%s,%s", linkData.lat, linkData.lng);
            // With lat 37.5 and lng 127.0 this builds "geo:37.5,127.0". ACTION_VIEW lets the
            // system choose an app that handles geo URIs.
            context.startActivity(new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri)));
          }

          break;
      }
    }
  }

  private boolean isVersionWithMapData(double version) {
    return version >= ValloonCardConstants.VERSION_ADD_MAP_DATA;
  }
}
