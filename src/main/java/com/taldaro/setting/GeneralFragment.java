/*
 * Settings section that shows the app version and opens a contact dialog or one of four policy
 * pages. Each policy link builds a view intent from a URL string supplied by LaunchConstants and
 * starts it from the hosting activity. onViewCreated stores that activity as context, and the
 * click handler relies on it afterwards.
 */
package com.taldaro.setting;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.taldaro.AppConstants;
import com.taldaro.launch.login.LaunchConstants;
import com.taldaro.setting.dialog.ContactDialog;
import com.taldaro.travalloon.R;

public class GeneralFragment extends Fragment
        implements View.OnClickListener {

    /**
     * Set in onViewCreated; the click and open methods use it, so they depend on the view having
     * been created.
     */
    private Context context;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.setting_general_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.context = getActivity();

        TextView textView = (TextView) view.findViewById(R.id.tv_setting_about_version);
        // The version string comes from AppConstants for the current context.
        textView.setText(AppConstants.getVersion(context));

        view.findViewById(R.id.tv_setting_contact).setOnClickListener(this);
        view.findViewById(R.id.tv_setting_terms_condition).setOnClickListener(this);
        view.findViewById(R.id.tv_setting_location_policy).setOnClickListener(this);
        view.findViewById(R.id.tv_setting_privacy_policy).setOnClickListener(this);
        view.findViewById(R.id.tv_setting_share_information).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the five ids registered in onViewCreated reach here; other ids fall through and do
        // nothing.
        switch (v.getId()) {
            case R.id.tv_setting_contact:
                ContactDialog contactDialog = new ContactDialog(context);
                contactDialog.show();
                break;
            case R.id.tv_setting_terms_condition:
                openTermsAndConditions();
                break;
            case R.id.tv_setting_location_policy:
                openLocationPolicy();
                break;
            case R.id.tv_setting_privacy_policy:
                openPrivacyPolicy();
                break;
            case R.id.tv_setting_share_information:
                openSharingPolicy();
                break;
        }
    }

    protected void openTermsAndConditions() {
        // Each open method follows the same pattern: parse the URL from LaunchConstants and start
        // an ACTION_VIEW intent from the activity context.
        Intent browser = new Intent(Intent.ACTION_VIEW,
                Uri.parse(LaunchConstants.getTermsAndConditions(context)));
        context.startActivity(browser);
    }

    protected void openSharingPolicy() {
        Intent browser = new Intent(Intent.ACTION_VIEW,
                Uri.parse(LaunchConstants.getShartingOfPersonal(context)));
        context.startActivity(browser);
    }

    protected void openPrivacyPolicy() {
        Intent browser = new Intent(Intent.ACTION_VIEW,
                Uri.parse(LaunchConstants.getPrivacyPolicy(context)));
        context.startActivity(browser);
    }

    protected void openLocationPolicy() {
        Intent browser = new Intent(Intent.ACTION_VIEW,
                Uri.parse(LaunchConstants.getLocationTerms(context)));
        context.startActivity(browser);
    }
}
