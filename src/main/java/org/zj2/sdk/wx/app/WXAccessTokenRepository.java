/*
 * Abstracts shared storage of access tokens together with a per-app refresh lock.
 */
package org.zj2.sdk.wx.app;

import org.zj2.sdk.wx.app.dto.WXAccessToken;

public interface WXAccessTokenRepository {
    boolean lock(String appId);

    WXAccessToken getByAppId(String appId);

    void setAccessToken(WXAccessToken token, long timeoutMs);
}
