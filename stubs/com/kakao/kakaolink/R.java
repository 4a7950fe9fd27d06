// Stand-in for the Kakao Link SDK's resource class com.kakao.kakaolink.R: as in a real build, where a
// library's R holds the app's merged resource ids, its string app_name is the app's.
package com.kakao.kakaolink;

public final class R {
    public static final class string {
        public static final int app_name = com.taldaro.travalloon.R.string.app_name;
    }
}
