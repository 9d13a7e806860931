/*
 * Holds one app's credentials: the id and secret are sent when requesting an access token, and an
 * aesSecret is kept alongside them.
 */
package org.zj2.sdk.wx.app.dto;

import lombok.Getter;
import lombok.Setter;

public class WXApp {
    @Setter
    @Getter
    private String wxAppId;

    @Setter
    @Getter
    private String wxAppSecret;

    @Setter
    @Getter
    private String aesSecret;

    public WXApp() {
    }

    public WXApp(String wxAppId, String wxAppSecret, String aesSecret) {
        this.wxAppId = wxAppId;
        this.wxAppSecret = wxAppSecret;
        this.aesSecret = aesSecret;
    }
}
