/*
 * Binds two parallel lists to RecyclerView rows, showing labels.get(i) beside values.get(i). The
 * row count comes from labels alone, so values must have at least as many entries, or bind throws
 * IndexOutOfBoundsException.
 */
package com.taldaro.profile.mileage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.taldaro.travalloon.R;

import java.util.ArrayList;

public class MileageInfoAdapter extends RecyclerView.Adapter<MileageInfoAdapter.MileageViewHolder> {

    private ArrayList<String> labels;
    private ArrayList<String> values;
    private LayoutInflater inflater;

    public MileageInfoAdapter(Context context, ArrayList<String> labels, ArrayList<String> values) {
        this.inflater = LayoutInflater.from(context);
        this.labels = labels;
        this.values = values;
    }

    @Override
    public int getItemCount() {
        // A null label list gives no rows.
        return labels != null ? labels.size() : 0;
    }

    @Override
    public void onBindViewHolder(MileageViewHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public MileageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.profile_mileage_info_item, parent, false);
        return new MileageViewHolder(view);
    }

    public class MileageViewHolder extends RecyclerView.ViewHolder {

        private TextView labelView;
        private TextView priceView;

        /**
         * Views are looked up once per holder and reused on every bind.
         */
        public MileageViewHolder(View itemView) {
            super(itemView);
            labelView = (TextView) itemView.findViewById(R.id.tv_mileage_info_label);
            priceView = (TextView) itemView.findViewById(R.id.tv_mileage_info_price);
        }

        public void bind(int position) {
            // A colon and two spaces follow the label, e.g. "Total" becomes "Total:  ", and the
            // value is shown as given.
            labelView.setText(String.format("%s:  ", labels.get(position)));
            priceView.setText(values.get(position));
        }
    }

}
