package com.taldaro.util.crypto;

import com.taldaro.LApplication;
import com.taldaro.travalloon.R;

/**
 * Settings of the S3 target the app ships (strings s3_bucket, s3_access_key, s3_secret_key), by
 * number: 6 the bucket, 7 the access key, 8 the secret key. The target (1 development, 2 staging,
 * 3 production) is the one these settings were made for; other numbers give null.
 */
public class Enigma {

    public static String get(int which, int target) {
        if (target < 1 || target > 3) {
            return null;
        }
        switch (which) {
            case 6:
                return LApplication.getInstance().getString(R.string.s3_bucket);
            case 7:
                return LApplication.getInstance().getString(R.string.s3_access_key);
            case 8:
                return LApplication.getInstance().getString(R.string.s3_secret_key);
            default:
                return null;
        }
    }
}
