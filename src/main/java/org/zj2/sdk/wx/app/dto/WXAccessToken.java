/*
 * Carries one app's access token with creation and expiry times, both in epoch milliseconds as the
 * manager sets them. It is serializable, so it can be stored in caches.
 */
package org.zj2.sdk.wx.app.dto;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;

public class WXAccessToken implements Serializable {
    private static final long serialVersionUID = -4970545663149657595L;

    @Setter
    @Getter
    private String wxAppId;

    @Setter
    @Getter
    private String accessToken;

    @Setter
    @Getter
    private long createTime;

    /**
     * Set five seconds before the server-reported expiry, and any token past it counts as invalid.
     */
    @Setter
    @Getter
    private long expireTime;

    public WXAccessToken() {
    }

    public WXAccessToken(String wxAppId, String accessToken, long createTime, long expireTime) {
        this.wxAppId = wxAppId;
        this.accessToken = accessToken;
        this.createTime = createTime;
        this.expireTime = expireTime;
    }
}
