// Stand-in for the Kakao SDK's com.kakao.kakaolink.v2.KakaoLinkService (KakaoLink sharing): neither
// KakaoTalk nor Kakao's servers are here, so a message sent with a custom template is recorded as it was
// given (getSentMessages lists them) and answered as sent, on the main thread.
package com.kakao.kakaolink.v2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.kakao.network.callback.ResponseCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KakaoLinkService {
    private static final KakaoLinkService INSTANCE = new KakaoLinkService();
    private final List<KakaoLinkResponse> sent = new ArrayList<>();

    public static KakaoLinkService getInstance() {
        return INSTANCE;
    }

    public void sendCustom(Context context, String templateId, Map<String, String> templateArgs,
            final ResponseCallback<KakaoLinkResponse> callback) {
        final KakaoLinkResponse response = new KakaoLinkResponse(templateId, new HashMap<>(templateArgs));
        synchronized (sent) {
            sent.add(response);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(response);
            }
        });
    }

    public List<KakaoLinkResponse> getSentMessages() {
        synchronized (sent) {
            return new ArrayList<>(sent);
        }
    }
}
