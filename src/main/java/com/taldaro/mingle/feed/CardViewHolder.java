/*
 * Fills one text card of the feed grid from a MingleCard: column-dependent padding, category label
 * and colour, title, body text, author avatar with optional badge, first name, and like and answer
 * counts. The constructor reads the span count and padding once and finds every child view. bind
 * stores the card in item, then runs the private bind helpers, which read that field. onClick also
 * reads item, so bind must run before any tap is handled: a tap on the avatar opens the author's
 * profile, and a tap anywhere else opens the card's detail screen.
 */
package com.taldaro.mingle.feed;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.taldaro.device.ScreenUtils;
import com.taldaro.media.Navigator;
import com.taldaro.media.TextHelper;
import com.taldaro.mingle.MingleCategoryUtil;
import com.taldaro.model.MingleCard;
import com.taldaro.profile.ProfileHelper;
import com.taldaro.travalloon.R;
import com.taldaro.view.ProfileView;
import com.taldaro.wrapper.Baskia;

public class CardViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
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
    public TextView mCategory;
    public TextView mTitle;
    public TextView mContents;
    public ProfileView mProfile;
    public TextView mUserName;
    public TextView mGoodCount;
    public TextView mCommentCount;

    public CardViewHolder(Context context, View itemView) {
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
        this.mCategory = itemView.findViewById(R.id.tv_card_category);
        this.mTitle = itemView.findViewById(R.id.tv_card_title);
        this.mContents = itemView.findViewById(R.id.tv_card_contents);

        this.mProfile = itemView.findViewById(R.id.profile_image);
        // The avatar and the whole card share this listener, and onClick tells them apart by view
        // id.
        this.mProfile.setOnClickListener(this);
        this.mUserName = itemView.findViewById(R.id.tv_card_user_name);
        this.mGoodCount = itemView.findViewById(R.id.tv_card_good_count);
        this.mCommentCount = itemView.findViewById(R.id.tv_card_comment_count);
    }

    /**
     * Takes the screen width, removes spanCount + 1 paddings, splits the rest evenly, then removes
     * one gutter from each side. With a width of 1080, padding 30, 2 columns and a gutter of 3,
     * this gives (1080 - 90) / 2 - 6 = 489.
     */
    private int getCardWidth() {
        int width = ScreenUtils.getWidth(context);
        return (width - padding * (spanCount + 1)) / spanCount - gutter * 2;
    }

    private void bindContents() {
        // When the card has an image, bindTitle already shows the contents as the title fallback,
        // so the body view is hidden to avoid showing the text twice.
        mContents.setVisibility(item.hasImage() ? View.GONE : View.VISIBLE);
        mContents.setText(item.contents);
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
        if (item.hasImage()) {
            // With an image, the title falls back to the contents and uses normal weight. Without
            // one, the title is bold and only shown when present, because the contents appear in
            // their own view.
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
            // padding toward its neighbour on the right.
            mWrapper.setPadding(padding, padding, halfPadding, halfPadding);
        } else if (spanCount - pos % spanCount == 1) {
            // The last column (remainder spanCount - 1) mirrors the first column, with full
            // padding on the right.
            mWrapper.setPadding(halfPadding, padding, padding, halfPadding);
        } else if (spanCount - pos % spanCount == 2) {
            // Only reachable when spanCount is 3 or more, because with 2 columns remainder 0 takes
            // the first branch. With 3 columns, pos 4 has remainder 1 and gets half padding on
            // both sides.
            mWrapper.setPadding(halfPadding, padding, halfPadding, halfPadding);
        }

        // Must be stored before the helpers run, since each of them reads this field rather than
        // taking a parameter.
        this.item = item;
        mCategory.setText(item.categoryRes);
        mCategory.setTextColor(MingleCategoryUtil.getCategoryColorRes(context, item.type));
        bindTitle();
        bindContents();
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
