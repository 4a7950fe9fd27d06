/*
 * Lets a user set a new password for the email carried in the "email" query parameter of the
 * opening intent's data URI. The change button is enabled only while both password fields hold
 * non-blank text, tracked by one TextWatcher and the fieldValid array. Pressing it validates the
 * password, checks that the two fields match, and calls UserApi.resetPassword behind a spinner.
 * Success, the back arrow and the back key all return to LaunchActivity and close this screen.
 */
package com.taldaro.launch.login;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.taldaro.device.NetworkUtils;
import com.taldaro.api.ApiRequests;
import com.taldaro.api.UserApi;
import com.taldaro.media.InputValidator;
import com.taldaro.travalloon.R;
import com.taldaro.user.UserPrefs;
import com.taldaro.view.ImmersiveSpinnerDialog;
import com.taldaro.view.TraceCompatActivity;

public class ResetPasswordActivity extends TraceCompatActivity implements View.OnClickListener, TextWatcher {
    /**
     * Indexes into fieldValid. FIELD_COUNT sizes that array.
     */
    private static final int FIELD_PASSWORD = 0;
    private static final int FIELD_NEW_PASSWORD = 1;
    private static final int FIELD_COUNT = 2;
    private TextView emailText;
    private EditText passwordEdit;
    private EditText newPasswordEdit;
    private Button changeButton;
    /**
     * One flag per password field, true while its trimmed text is non-empty. All flags start
     * false, so the button state depends on typing.
     */
    private boolean[] fieldValid = new boolean[FIELD_COUNT];

    /**
     * Returns false at the first false flag and true only when every flag is true. For example,
     * {true, false} stops at index 1 and returns false, while {true, true} returns true.
     */
    private boolean allFieldsFilled() {
        boolean filled = false;
        for (int i = 0; i< FIELD_COUNT; i++) {
            if (!fieldValid[i]) {
                filled = fieldValid[i];
                break;
            }
            filled = fieldValid[i];
        }
        return filled;
    }

    private void submitPasswordReset() {
        // When either check fails, nothing is sent and no spinner appears.
        if (InputValidator.isValidPassword(this, passwordEdit.getText().toString())
                && InputValidator.isMatchNewPassword(this, passwordEdit.getText().toString(), newPasswordEdit.getText().toString())) {
            if (NetworkUtils.isConnected(this)) {
                final ImmersiveSpinnerDialog spinner = new ImmersiveSpinnerDialog(this);
                spinner.show();
                // Sends the shown email and the first password field's text. The second field
                // takes part only in the match check above.
                UserApi.resetPassword(this, emailText.getText().toString(), passwordEdit.getText().toString(), new ApiRequests.ResponseCallback() {
                    @Override
                    public void onError(int status, String data) {
                        ApiRequests.handleRESTError(getApplicationContext(), status);
                        spinner.dismiss();
                    }

                    @Override
                    public void onSuccess(String data) {
                        Toast.makeText(getApplicationContext(), R.string.setting_change_password_success, Toast.LENGTH_SHORT).show();
                        goToLaunch();
                        // The spinner is dismissed on both paths. On success that happens after
                        // goToLaunch has already called finish.
                        spinner.dismiss();
                    }
                });
            } else {
                Toast.makeText(this, R.string.network_connection_error, Toast.LENGTH_LONG).show();
            }
        }
    }

    private void goToLaunch() {
        // Starts a new LaunchActivity rather than returning to an earlier one, then finishes this
        // screen.
        Intent intent = new Intent(this, LaunchActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back behaviour, so back always goes through goToLaunch.
        goToLaunch();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_launch_arrow:
                goToLaunch();
                break;

            case R.id.btn_change:
                submitPasswordReset();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When UserPrefs holds a non-empty id, a user who is not browsing gets the error toast and
        // finish() is called. A browsing user instead has the stored value replaced by an empty
        // string.
        final String userId = UserPrefs.get(this);
        if (!TextUtils.isEmpty(userId)) {
            if (!InputValidator.isBrowsingUser(this)) {
                Toast.makeText(this, R.string.reset_password_error, Toast.LENGTH_LONG).show();
                finish();
            } else {
                // browse user
                UserPrefs.set(this, "");
            }
        }
        setContentView(R.layout.launch_reset_password_activity);
        emailText = (TextView) findViewById(R.id.tv_change_email);
        passwordEdit = (EditText) findViewById(R.id.edit_change_password);
        // The same watcher serves both fields, so onTextChanged uses focus to tell which one
        // changed.
        passwordEdit.addTextChangedListener(this);
        newPasswordEdit = (EditText) findViewById(R.id.edit_change_new_password);
        newPasswordEdit.addTextChangedListener(this);
        changeButton = (Button) findViewById(R.id.btn_change);
        changeButton.setOnClickListener(this);
        findViewById(R.id.iv_launch_arrow).setOnClickListener(this);
        final Intent intent = getIntent();
        final Uri data = intent.getData();
        if (data != null) {
            // The email comes only from the data URI. Without one, the email view keeps its layout
            // text, and that text is what gets sent.
            emailText.setText(data.getQueryParameter("email"));
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // TextWatcher callbacks do not name their view, so the focused field is taken as the one
        // being edited. Text set while neither field has focus leaves the flags unchanged.
        if (passwordEdit.hasFocus()) {
            updateFieldValid(FIELD_PASSWORD, s.toString().trim());
        }
        if (newPasswordEdit.hasFocus()) {
            updateFieldValid(FIELD_NEW_PASSWORD, s.toString().trim());
        }
        // Re-evaluated on every change, so clearing either field disables the button again.
        changeButton.setEnabled(allFieldsFilled());
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    private void updateFieldValid(int index, String fieldValue) {
        // Whitespace-only input counts as empty, because onTextChanged trims before calling this.
        fieldValid[index] = !TextUtils.isEmpty(fieldValue);
    }

    @Override
    public String getScreenName() {
        return "Reset-password";
    }
}
