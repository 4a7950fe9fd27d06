/*
 * Shows mileage labels beside their values in a RecyclerView inside a dialog with a close icon.
 * Both lists go to MileageInfoAdapter and are matched by index. The overridden create keeps the
 * built dialog so the close click can dismiss it; show on the builder also goes through create.
 */
package com.taldaro.profile.lib;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.taldaro.profile.mileage.MileageInfoAdapter;
import com.taldaro.travalloon.R;

import java.util.ArrayList;

public class MileageInfoDialog extends AlertDialog.Builder implements View.OnClickListener {

    private Resources resources;
    private AlertDialog dialog;

    /**
     * The layout is inflated with no parent because the dialog supplies its container through
     * setView.
     */
    @SuppressLint("InflateParams")
    public MileageInfoDialog(Context context, ArrayList<String> label, ArrayList<String> value) {
        super(context);
        resources = context.getResources();
        View view = LayoutInflater.from(context).inflate(R.layout.profile_mileage_info, null, false);
        view.findViewById(R.id.iv_mileage_info_close).setOnClickListener(this);
        RecyclerView listView = (RecyclerView) view.findViewById(R.id.mileage_info_list);
        listView.setHasFixedSize(true);
        listView.setLayoutManager(new LinearLayoutManager(context));
        listView.setAdapter(new MileageInfoAdapter(context, label, value));
        setView(view);
    }

    @Override
    public AlertDialog create() {
        dialog = super.create();
        // A transparent window background lets the inflated layout's own background and edges
        // show.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The width is written into the window attributes after create; a dimension is converted
        // to pixels and truncated to an int.
        dialog.getWindow().getAttributes().width = (int) resources.getDimension(R.dimen.profile_mileage_info_width);
        return dialog;
    }

    @Override
    public void onClick(View v) {
        // Only the close icon has this listener. dialog is null until create runs, so a click
        // before that does nothing.
        switch (v.getId()) {
            case R.id.iv_mileage_info_close:
                if (dialog != null)
                    dialog.dismiss();
                break;
        }
    }
}
