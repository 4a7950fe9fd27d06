/*
 * Settings section that shows the stored account name and opens an options dialog for it when the
 * name is tapped.
 */
package com.taldaro.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.taldaro.setting.dialog.AccountOptionsDialog;
import com.taldaro.travalloon.R;
import com.taldaro.user.UserPrefs;

public class AccountFragment extends Fragment
        implements View.OnClickListener {

    private TextView nameView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.setting_account_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        nameView = (TextView) view.findViewById(R.id.tv_setting_account);
        // Reads the "name" entry from UserPrefs.
        nameView.setText(UserPrefs.get(getActivity(), "name"));
        nameView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Passes the text currently on screen rather than re-reading the preference.
        AccountOptionsDialog dialog = new AccountOptionsDialog(getActivity(), nameView.getText().toString());
        dialog.show();
    }
}
