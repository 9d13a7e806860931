/*
 * Requests an app's access token with the client-credential grant, sending the id and secret as
 * GET query parameters.
 */
package org.zj2.sdk.wx.app;

import org.zj2.sdk.wx.WXBaseClient;
import org.zj2.sdk.wx.app.dto.WXAccessTokenResp;

public class WXAppClient extends WXBaseClient {
    public WXAccessTokenResp getAccessToken(String wxAppId, String wxAppSecret) {
        return send(WXAccessTokenResp.class, null, "/cgi-bin/token", "grant_type", "client_credential", "appid", wxAppId, "secret", wxAppSecret);
    }
}
