/*
 * Collects the sign-up fields. One text watcher serves all four text fields, and the gender group
 * has its own listener. Both report each field's current value to updateFieldValid by its FIELD_
 * index, and they enable the sign-up button only when allFieldsFilled agrees. Tapping sign-up
 * checks the e-mail and password before calling register; the arrow goes back.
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
import android.widget.RadioGroup;

import com.taldaro.media.InputValidator;
import com.taldaro.travalloon.R;

/**
 * The e-mail sign-up form: e-mail, password, first and last name and gender.
 */
public class SignUpFormFragment extends SignUpBaseFragment implements View.OnClickListener, TextWatcher {
    /**
     * Indexes under which each field's value is reported to updateFieldValid.
     */
    private static final int FIELD_EMAIL = 0;
    private static final int FIELD_PASSWORD = 1;
    private static final int FIELD_FIRST_NAME = 2;
    private static final int FIELD_LAST_NAME = 3;
    private static final int FIELD_GENDER = 4;
    private EditText emailEdit;
    private EditText passwordEdit;
    private EditText firstNameEdit;
    private EditText lastNameEdit;
    private RadioGroup genderGroup;
    private Button signUpButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.launch_signup, container, false);
        emailEdit = (EditText) v.findViewById(R.id.edit_signup_email);
        passwordEdit = (EditText) v.findViewById(R.id.edit_signup_password);
        firstNameEdit = (EditText) v.findViewById(R.id.edit_signup_first_name);
        lastNameEdit = (EditText) v.findViewById(R.id.edit_signup_last_name);
        for (EditText edit : new EditText[] { emailEdit, passwordEdit, firstNameEdit, lastNameEdit }) {
            edit.addTextChangedListener(this);
        }
        genderGroup = (RadioGroup) v.findViewById(R.id.rg_signup_gender);
        genderGroup.setOnCheckedChangeListener((group, checkedId) -> {
            // RadioGroup reports -1 when nothing is checked, as after clearCheck, and the gender
            // field is then reported as null.
            updateFieldValid(FIELD_GENDER, checkedId == -1 ? null : getGender());
            signUpButton.setEnabled(allFieldsFilled());
        });
        signUpButton = (Button) v.findViewById(R.id.btn_signup);
        signUpButton.setOnClickListener(this);
        v.findViewById(R.id.iv_launch_arrow).setOnClickListener(this);
        return v;
    }

    private String getGender() {
        // Any checked button other than the female one, and also no check at all, gives
        // GENDER_MALE.
        return genderGroup.getCheckedRadioButtonId() == R.id.rbtn_signup_female ? GENDER_FEMALE : GENDER_MALE;
    }

    private void submitSignUp() {
        String email = emailEdit.getText().toString().trim();
        String password = passwordEdit.getText().toString().trim();
        // The trimmed e-mail and password must both pass InputValidator; otherwise register is not
        // called.
        if (InputValidator.isValidEmail(getActivity(), email) && InputValidator.isValidPassword(getActivity(), password)) {
            register(email, password, firstNameEdit.getText().toString().trim(),
                    lastNameEdit.getText().toString().trim(), getGender());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_signup:
                submitSignUp();
                break;

            case R.id.iv_launch_arrow:
                getActivity().getSupportFragmentManager().popBackStack();
                break;

            default:
                break;
        }
    }

    @Override
    protected void clearInputs() {
        // Each setText and the clearCheck below fire the watcher and the gender listener, so the
        // field states are reported anew and the button's enabled state is recomputed.
        emailEdit.setText(null);
        passwordEdit.setText(null);
        firstNameEdit.setText(null);
        lastNameEdit.setText(null);
        genderGroup.clearCheck();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Every field is re-read on each change because one watcher serves all four fields and the
        // callback does not say which one changed.
        updateFieldValid(FIELD_EMAIL, emailEdit.getText().toString().trim());
        updateFieldValid(FIELD_PASSWORD, passwordEdit.getText().toString().trim());
        updateFieldValid(FIELD_FIRST_NAME, firstNameEdit.getText().toString().trim());
        updateFieldValid(FIELD_LAST_NAME, lastNameEdit.getText().toString().trim());
        signUpButton.setEnabled(allFieldsFilled());
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public String getScreenName() {
        return "Signup";
    }
}
