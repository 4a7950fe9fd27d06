// Stand-in for the Kakao SDK's com.kakao.kakaolink.v2.KakaoLinkResponse: the template and arguments
// a KakaoLink message was sent with.
package com.kakao.kakaolink.v2;

import java.util.Map;

public class KakaoLinkResponse {
    private final String templateId;
    private final Map<String, String> templateArgs;

    KakaoLinkResponse(String templateId, Map<String, String> templateArgs) {
        this.templateId = templateId;
        this.templateArgs = templateArgs;
    }

    public String getTemplateId() {
        return templateId;
    }

    public Map<String, String> getTemplateArgs() {
        return templateArgs;
    }
}
