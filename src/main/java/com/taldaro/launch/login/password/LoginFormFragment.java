/*
 * Email and password form built on EmailLoginBaseFragment. A shared TextWatcher marks each field
 * non-empty as the user types and enables the login button only when both are. The login button
 * sends both trimmed values to loginWithEmail. Forgot password pushes RequestPasswordFragment onto
 * the back stack, the arrow pops back to the launch screen, and clearInputs empties both fields
 * after a successful login.
 */
package com.taldaro.launch.login.password;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.taldaro.launch.login.LaunchActivity;
import com.taldaro.launch.login.LaunchConstants;
import com.taldaro.travalloon.R;

public class LoginFormFragment extends EmailLoginBaseFragment implements View.OnClickListener, TextWatcher {
    /**
     * Indexes into the base class's fieldValid array of two entries.
     */
    private static final int FIELD_EMAIL = 0;
    private static final int FIELD_PASSWORD = 1;
    private EditText emailEdit;
    private EditText passwordEdit;
    private Button loginButton;

    private void submitLogin() {
        // Both values are trimmed, so leading or trailing spaces in a password are not sent.
        loginWithEmail(emailEdit.getText().toString().trim(), passwordEdit.getText().toString().trim());
    }

    @Override
    protected void clearInputs() {
        // setText(null) empties the field, and the change also goes through onTextChanged.
        emailEdit.setText(null);
        passwordEdit.setText(null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login:
                submitLogin();
                break;

            // Added to the back stack, so back returns to this form.
            case R.id.tv_login_forgot_password:
                ((LaunchActivity)getActivity()).replaceFragment(LaunchConstants.REQUESTPASSWORD, new RequestPasswordFragment(), true);
                break;

            case R.id.iv_launch_arrow:
                // Pops the entry added when LaunchMainFragment opened this form.
                getActivity().getSupportFragmentManager().popBackStack();
                break;

            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootLoginView = inflater.inflate(R.layout.launch_login, container, false);
        emailEdit = (EditText)rootLoginView.findViewById(R.id.edit_login_email);
        emailEdit.addTextChangedListener(this);
        passwordEdit = (EditText)rootLoginView.findViewById(R.id.edit_login_password);
        passwordEdit.addTextChangedListener(this);
        loginButton = (Button)rootLoginView.findViewById(R.id.btn_login);
        loginButton.setOnClickListener(this);
        rootLoginView.findViewById(R.id.tv_login_forgot_password).setOnClickListener(this);
        rootLoginView.findViewById(R.id.iv_launch_arrow).setOnClickListener(this);
        return rootLoginView;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The focused field is taken as the one that changed, because the watcher callback does
        // not name its view.
        if (emailEdit.hasFocus()) {
            updateFieldValid(FIELD_EMAIL, s.toString().trim());
        }
        if (passwordEdit.hasFocus()) {
            updateFieldValid(FIELD_PASSWORD, s.toString().trim());
        }
        // Recomputed on every change, so emptying either field disables the button.
        loginButton.setEnabled(allFieldsFilled());
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public String getScreenName() {
        return "Login";
    }
}
