/*
 * Shows a screen where the user enters an email address to request a password reset. Typing
 * enables the request button only while the trimmed input is non-empty. Tapping the button
 * validates the email, checks connectivity, shows a spinner dialog and calls the reset API. On
 * success it shows a toast, pops two back-stack entries and clears the field; on error it passes
 * the HTTP code to a shared error handler. The arrow view pops a single entry.
 */
package com.taldaro.launch.login.password;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.taldaro.BaseFragment;
import com.taldaro.api.ApiRequests;
import com.taldaro.api.UserApi;
import com.taldaro.media.InputValidator;
import com.taldaro.device.NetworkUtils;
import com.taldaro.travalloon.R;
import com.taldaro.view.ImmersiveSpinnerDialog;

/**
 * The request password fragment
 *
 */
public class RequestPasswordFragment extends BaseFragment implements View.OnClickListener, TextWatcher {

    /**
     * Set from getActivity() in onCreateView and used for toasts, validation and the API call,
     * including inside the asynchronous callbacks.
     */
    private Context context;

    private EditText emailField;
    private Button requestButton;

    @Override
    public String getScreenName() {
        return "Req-password";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.launch_request_password, container, false);
        context = getActivity();

        emailField = (EditText) v.findViewById(R.id.edit_email);
        emailField.addTextChangedListener(this);

        requestButton = (Button) v.findViewById(R.id.btn_request);
        requestButton.setOnClickListener(this);

        v.findViewById(R.id.iv_launch_arrow).setOnClickListener(this);

        return v;
    }

    @Override
    public void onClick(final View view) {
        switch (view.getId()) {
            case R.id.btn_request:
                requestPassword();
                break;
            case R.id.iv_launch_arrow:
                getActivity().getSupportFragmentManager().popBackStack();
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Whitespace-only input counts as empty, so typing "  " leaves the button disabled.
        if (!TextUtils.isEmpty(s.toString().trim())) {
            requestButton.setEnabled(true);
        } else {
            requestButton.setEnabled(false);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    private void requestPassword() {
        String email = emailField.getText().toString().trim();
        // An invalid address returns here with no toast or dialog shown by this method.
        if (!InputValidator.isValidEmail(context, email)) {
            return;
        }

        if (!NetworkUtils.isConnected(context)) {
            Toast.makeText(context, R.string.network_connection_error, Toast.LENGTH_LONG).show();
            return;
        }

        final ImmersiveSpinnerDialog dialog = new ImmersiveSpinnerDialog(context);
        dialog.show();

        UserApi.requestResetPassword(context, email, new ApiRequests.ResponseCallback() {
            @Override
            public void onSuccess(String message) {
                dialog.dismiss();
                Toast.makeText(context, R.string.reset_password_success, Toast.LENGTH_SHORT).show();
                // The response can arrive after the fragment is detached; navigation is then
                // skipped, but the toast still uses the saved context.
                if (getActivity() == null) {
                    return;
                }
                // Two pops remove two back-stack entries, so the screen beneath this one is closed
                // as well.
                getActivity().getSupportFragmentManager().popBackStack();
                getActivity().getSupportFragmentManager().popBackStack();
                emailField.setText(null);
            }

            @Override
            public void onError(int httpCode, String message) {
                ApiRequests.handleRESTError(context, httpCode);
                dialog.dismiss();
            }
        });
    }
}
