/*
 * Shows destinations as cards with an image, the destination and country names, and a visited
 * toggle. Each toggle label carries its row position as a tag. A click disables the label and
 * calls addHaveBeen or removeHaveBeen depending on the current state. On success,
 * updateHaveBeenView writes the new state into the Destination, re-enables the label and tells the
 * listener the new count and level title. The listener must be set before any toggle succeeds,
 * because it is called without a null check.
 */
package com.taldaro.dashboard.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldaro.device.ScreenUtils;
import com.taldaro.model.Destination;
import com.taldaro.travalloon.R;
import com.taldaro.wrapper.Baskia;

import java.util.ArrayList;

public class HavebeenAdapter extends BaseHavebeenAdapter implements View.OnClickListener {
    private LayoutInflater inflater;
    private Context context;
    private ArrayList<Destination> items;
    private OnChangeHaveBeenListener listener;

    public HavebeenAdapter(Context context, ArrayList<Destination> items) {
        super(context);
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.items = items;
    }

    @Override
    protected void updateHaveBeenView(TextView holder, int position, int count, String levelTitle, boolean isHaveBeen) {
        // The position was captured at click time and is looked up again in the list held now.
        Destination destination = getItem(position);

        // 1 matches I_HAVE_BEEN, so the next bind and the next click both see the new state.
        destination.ihavebeen = isHaveBeen ? 1 : 0;

        holder.setText(isHaveBeen ? R.string.dashboard_havebeen_i_have_been : R.string.dashboard_havebeen_have_been);
        holder.setSelected(isHaveBeen);
        // Undoes the disable applied in toggleHaveBeen.
        holder.setEnabled(true);

        listener.onChangeHaveBeen(count, levelTitle, destination, isHaveBeen);
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Destination getItem(int position) {
        return items != null ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View wrapper;
        CityHolder holder;
        Destination item = getItem(position);

        if (convertView == null) {
            wrapper = inflater.inflate(R.layout.dashboard_havebeen_add_item, parent, false);
            holder = new CityHolder();

            holder.wrapper = wrapper;
            holder.imageWrapper = (FrameLayout) wrapper.findViewById(R.id.city_image_wrapper);
            holder.image = (ImageView) wrapper.findViewById(R.id.iv_dest_image);
            holder.destName = (TextView) wrapper.findViewById(R.id.tv_dest_name);
            holder.countryName = (TextView) wrapper.findViewById(R.id.tv_country_name);
            holder.haveBeen = (TextView) wrapper.findViewById(R.id.tv_have_been);

            wrapper.setTag(holder);
        } else {
            wrapper = convertView;
            holder = (CityHolder) wrapper.getTag();
        }

        loadImage(holder, item.img_url);
        applyShade(holder, item.img_url);

        bindDestName(holder, item.dest_name);
        setCountryName(holder, item.country_name);
        setHaveBeenLabel(holder, item.ihavebeen);

        holder.haveBeen.setSelected(isHaveBeen(item.ihavebeen));
        // The position is set again on every bind, because recycled rows move between positions.
        holder.haveBeen.setTag(position);
        holder.haveBeen.setOnClickListener(this);

        return wrapper;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_have_been) {
            // The cast unboxes the Integer stored by getView.
            toggleHaveBeen(v, (int) v.getTag());
        }
    }

    public void setHaveBeencities(ArrayList<Destination> items) {
        this.items = items;
    }

    public void setOnChangeHaveBeenListener(OnChangeHaveBeenListener listener) {
        this.listener = listener;
    }

    private void toggleHaveBeen(View wrapperView, int position) {
        Destination destination = getItem(position);

        if (wrapperView != null && wrapperView instanceof TextView) {
            TextView label = (TextView) wrapperView;
            // Stays disabled while the request is pending, so repeated taps cannot send
            // overlapping requests.
            label.setEnabled(false);

            if (isHaveBeen(destination.ihavebeen)) {
                removeHaveBeen(label, destination, position);
            } else {
                addHaveBeen(label, destination, position);
            }
        }
    }

    private void applyShade(CityHolder holder, String path) {
        // The shade is drawn only over a real image; rows with no image get a transparent
        // foreground.
        if(isNotEmpty(path)) {
            holder.imageWrapper.setForeground(context.getResources().getDrawable(R.drawable.dashboard_havebeen_city_shade_bg));
        } else {
            holder.imageWrapper.setForeground(context.getResources().getDrawable(R.drawable.transparent));
        }
    }

    private void loadImage(CityHolder holder, String path) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) holder.image.getLayoutParams();
        // Multiplying before dividing keeps precision. For example, a width of 1080 gives 1080 *
        // 826 / 1536 = 580.
        params.height = ((ScreenUtils.getWidth(context) * 826) / 1536);

        holder.image.setLayoutParams(params);
        Baskia.load(context, holder.image, path, R.drawable.actionbar_bg);
    }

    private void bindDestName(CityHolder holder, String destName) {
        holder.destName.setText(destName);
    }

    private void setHaveBeenLabel(CityHolder holder, int ihavebeen) {
        if (isHaveBeen(ihavebeen)) {
            holder.haveBeen.setText(R.string.dashboard_havebeen_i_have_been);
        } else {
            holder.haveBeen.setText(R.string.dashboard_havebeen_have_been);
        }
    }

    private void setCountryName(CityHolder holder, String destName) {
        holder.countryName.setText(destName);
    }

    private static class CityHolder {
        public TextView countryName;
        public TextView destName;
        public ImageView image;
        public View wrapper;
        public FrameLayout imageWrapper;
        public TextView haveBeen;
    }

    public interface OnChangeHaveBeenListener {
        void onChangeHaveBeen(int count, String levelTitle, Destination destination, boolean isHaveBeen);
    }
}
