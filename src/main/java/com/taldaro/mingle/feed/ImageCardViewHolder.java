/*
 * Fills one image card of the feed grid from a MingleCard: column-dependent padding, an image
 * sized to the card's column at 16:9, a video duration label, category, title, author avatar with
 * optional badge, and counts. The constructor reads the span count, padding and gutter, finds the
 * child views, and sizes the image once, so every later bind reuses that size. bind stores the
 * card in item before calling the helpers, and onClick reads the same field. A tap on the avatar
 * opens the author's profile; a tap anywhere else opens the card's detail screen.
 */
package com.taldaro.mingle.feed;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.taldaro.device.ScreenUtils;
import com.taldaro.media.DateFormatter;
import com.taldaro.media.Navigator;
import com.taldaro.media.TextHelper;
import com.taldaro.mingle.MingleCategoryUtil;
import com.taldaro.model.MingleCard;
import com.taldaro.profile.ProfileHelper;
import com.taldaro.travalloon.R;
import com.taldaro.view.ProfileView;
import com.taldaro.wrapper.Baskia;

public class ImageCardViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private Context context;
    private MingleCard item;

    private int padding;
    private int halfPadding;
    /**
     * Starts at 2, but the constructor always replaces it with the mingle_card_span_count
     * resource.
     */
    private int spanCount = 2;
    private int gutter;

    public View mWrapper;
    public ImageView mImage;
    public TextView mDuration;
    public TextView mCategory;
    public TextView mTitle;
    public ProfileView mProfile;
    public TextView mUserName;
    public TextView mGoodCount;
    public TextView mCommentCount;

    public ImageCardViewHolder(Context context, View itemView) {
        super(itemView);

        this.context = context;
        this.spanCount = context.getResources().getInteger(R.integer.mingle_card_span_count);
        this.padding = (int) context.getResources().getDimension(R.dimen.mingle_card_item_padding);
        // Integer division rounds down, so a padding of 15 px gives 7 px between neighbouring
        // cards.
        this.halfPadding = padding / 2;
        // A gutter of 1 dp, turned into pixels for the current screen density.
        this.gutter = ScreenUtils.dipToPx(context, 1);

        this.mWrapper = itemView;
        this.mWrapper.setOnClickListener(this);
        this.mImage = itemView.findViewById(R.id.iv_card_image);
        this.mDuration = itemView.findViewById(R.id.tv_video_duration);
        this.mCategory = itemView.findViewById(R.id.tv_card_category);
        this.mTitle = itemView.findViewById(R.id.tv_card_title);
        this.mProfile = itemView.findViewById(R.id.profile_image);
        this.mProfile.setOnClickListener(this);
        this.mUserName = itemView.findViewById(R.id.tv_card_user_name);
        this.mGoodCount = itemView.findViewById(R.id.tv_card_good_count);
        this.mCommentCount = itemView.findViewById(R.id.tv_card_comment_count);

        // Must run last, because getCardWidth reads spanCount, padding and gutter, and mImage must
        // already be found.
        resizeImage();
    }

    private void bindDuration() {
        // The duration label is shown only for cards that have a video id. The duration is
        // formatted from item.duration.
        if (!TextUtils.isEmpty(item.video_id)) {
            this.mDuration.setText(DateFormatter.getYouTubeDuration(item.duration));
            this.mDuration.setVisibility(View.VISIBLE);
        } else {
            this.mDuration.setVisibility(View.GONE);
        }
    }

    private int getCardWidth() {
        int width = ScreenUtils.getWidth(context);
        // With a width of 1080, padding 30, 2 columns and a gutter of 3, this gives (1080 - 90) /
        // 2 - 6 = 489.
        return (width - padding * (spanCount + 1)) / spanCount - gutter * 2;
    }

    private void bindImage() {
        if (item.hasImage()) {
            // The placeholder depends on the card's category type, as it does in the featured
            // pager.
            Baskia.load(context, mImage, item.mingle_image_url, MingleCategoryUtil.getPlaceHolderRes(item.type));
            mImage.setVisibility(View.VISIBLE);
        } else {
            mImage.setVisibility(View.GONE);
        }
    }

    // Fits the image to the card width with a 16:9 aspect ratio
    private void resizeImage() {
        ViewGroup.LayoutParams params = mImage.getLayoutParams();
        params.width = getCardWidth();
        // Integer arithmetic rounds down: a width of 489 gives 489 * 9 / 16 = 275.
        params.height = getCardWidth() * 9 / 16;
        mImage.setLayoutParams(params);
    }

    private void bindProfile() {
        Baskia.load(context, mProfile, item.profile_image, R.drawable.person_image_empty);
        if (!TextUtils.isEmpty(item.verify_badge)) {
            mProfile.setBadge(item.verify_badge);
            mProfile.setBorder(R.drawable.mingle_home_user_crown);
        } else {
            mProfile.clear();
        }
    }

    private void bindTitle() {
        // With an image, the title falls back to the contents in normal weight. Without an image,
        // the title is bold and hidden when empty.
        if (item.hasImage()) {
            mTitle.setText(!TextUtils.isEmpty(item.title) ? item.title : item.contents);
            mTitle.setTypeface(null, Typeface.NORMAL);
            mTitle.setVisibility(View.VISIBLE);
        } else {
            if (!TextUtils.isEmpty(item.title)) {
                mTitle.setText(item.title);
                mTitle.setTypeface(null, Typeface.BOLD);
                mTitle.setVisibility(View.VISIBLE);
            } else {
                mTitle.setVisibility(View.GONE);
            }
        }
    }

    public void bind(int pos, MingleCard item) {
        // Grid spacing depends on the item's column
        if (pos % spanCount == 0) {
            // Remainder 0 is the first column: it gets full outer padding on the left and half
            // padding on the right.
            mWrapper.setPadding(padding, padding, halfPadding, halfPadding);
        } else if (spanCount - pos % spanCount == 1) {
            // The last column mirrors the first column, with full padding on the right.
            mWrapper.setPadding(halfPadding, padding, padding, halfPadding);
        } else if (spanCount - pos % spanCount == 2) {
            // Only reachable when there are 3 or more columns: with 3 columns, pos 4 gets half
            // padding on both sides.
            mWrapper.setPadding(halfPadding, padding, halfPadding, halfPadding);
        }

        // Stored first, because every bind helper and onClick read this field.
        this.item = item;
        bindImage();
        bindDuration();

        mCategory.setText(item.categoryRes);
        mCategory.setTextColor(MingleCategoryUtil.getCategoryColorRes(context, item.type));
        bindTitle();
        bindProfile();

        mUserName.setText(item.first_name);
        mGoodCount.setText(TextHelper.formatCommaValue(item.like_count));
        mCommentCount.setText(TextHelper.formatCommaValue(item.answers_count));
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.profile_image) {
            // The numeric user id is passed as a string, together with the card's name field.
            ProfileHelper.showProfile(context, Integer.toString(item.user_id), item.name);
        } else {
            Navigator.startAskDetailActivity(context, item.id);
        }
    }
}
