/*
 * Holds the policy page addresses, the launch intent extra key and the launch fragment numbers.
 * Each getter appends a language code to its base address: "ko" when InputValidator.isKorean() is
 * true and "en" otherwise. So on a non-Korean device getPrivacyPolicy returns PRIVACY_POLICY
 * followed by "en".
 */
package com.taldaro.launch.login;

import android.content.Context;

import com.taldaro.media.InputValidator;

public class LaunchConstants {
    public static final String TERMS_AND_CONDITIONS = "https://www.app-policies.example/policies/terms.html?language=";
    public static final String PRIVACY_POLICY = "https://www.app-policies.example/policies/privacy.html?language=";
    public static final String LOCATION_TERMS = "https://www.app-policies.example/policies/lbs-terms.html?language=";
    public static final String SHARTING_OF_PERSONAL = "https://www.app-policies.example/policies/sharing-personal-information.html?language=";
    /**
     * Intent extra key that LaunchActivity reads to learn it was opened from the browser.
     */
    public static final String BROWSER = "browser";

    // Fragments
    public static final int LAUNCH = 0;
    public static final int SIGNUP = 1;
    public static final int LOGIN = 2;
    public static final int REQUESTPASSWORD = 3;
    /**
     * One past the highest fragment id, REQUESTPASSWORD = 3.
     */
    public static final int FRAGMENT_COUNT = 4;

    public static String getTermsAndConditions(Context context) {
        return String.format("%s%s", TERMS_AND_CONDITIONS, InputValidator.isKorean() ? "ko" : "en");
    }

    public static String getPrivacyPolicy(Context context) {
        return String.format("%s%s", PRIVACY_POLICY, InputValidator.isKorean() ? "ko" : "en");
    }

    public static String getLocationTerms(Context context) {
        return String.format("%s%s", LOCATION_TERMS, InputValidator.isKorean() ? "ko" : "en");
    }

    public static String getShartingOfPersonal(Context context) {
        return String.format("%s%s", SHARTING_OF_PERSONAL, InputValidator.isKorean() ? "ko" : "en");
    }
}
