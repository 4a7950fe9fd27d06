/*
 * Lets the user choose a post type (Q, T or S) and returns it as the activity result together with
 * its image-name prefix, then finishes. T and S return at once. Q first runs the base class's
 * mileage check and returns only when the server reports enough mileage. Otherwise a toast appears
 * and the screen stays open.
 */
package com.taldaro.mingle;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.taldaro.travalloon.R;

public class MingleTypeActivity extends AbsMingleTypeActivity implements View.OnClickListener {
    private View typeContainer;

    private void showNotEnoughMileage() {
        Toast toast = Toast.makeText(this, R.string.mileage_not_enough, Toast.LENGTH_LONG);
        // The container's bottom edge is used as the offset from the top, so the toast appears
        // just below the type buttons.
        toast.setGravity(Gravity.TOP, 0, typeContainer.getBottom());
        toast.show();
    }

    @Override
    protected void onMileageChecked(boolean enough) {
        if (enough) {
            openResultForType("Q");
        } else {
            showNotEnoughMileage();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.mingle_type_q:
                // Q is gated by the mileage check, and its result comes back through
                // onMileageChecked.
                checkMileageAndStart();
                break;
            case R.id.mingle_type_t:
                openResultForType("T");
                break;
            case R.id.mingle_type_s:
                openResultForType("S");
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.mingle_type_activity);

        typeContainer = findViewById(R.id.type_container);

        findViewById(R.id.mingle_type_q).setOnClickListener(this);
        findViewById(R.id.mingle_type_t).setOnClickListener(this);
        findViewById(R.id.mingle_type_s).setOnClickListener(this);

        // Zero animations open the screen without a transition.
        overridePendingTransition(0, 0);
    }

    private void openResultForType(String type) {
        Intent i = new Intent();
        // "type" holds the code and "image_preface" its prefix, so "T" gives "t_".
        i.putExtra("type", type);
        i.putExtra("image_preface", MingleCategoryUtil.getImagePreface(type));
        setResult(RESULT_OK, i);
        finish();
    }

    @Override
    public String getScreenName() {
        return "Mingle-new-post-type";
    }
}
