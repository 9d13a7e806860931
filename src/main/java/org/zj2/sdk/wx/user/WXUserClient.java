/*
 * Calls the user endpoints. The login exchange sends the secret of the app that WXAppManager
 * knows, and the phone query posts the code with the app's current access token.
 */
package org.zj2.sdk.wx.user;

import java.util.Map;

import org.zj2.sdk.wx.WXBaseClient;
import org.zj2.sdk.wx.app.WXAppManager;
import org.zj2.sdk.wx.app.dto.WXApp;
import org.zj2.sdk.wx.user.resp.WXUserJSAuthResp;
import org.zj2.sdk.wx.user.resp.WXUserPhoneResp;

public class WXUserClient extends WXBaseClient {
    // null when no bundle knows the app
    public WXUserJSAuthResp jsAuth(String wxAppId, String jsCode) {
        WXApp app = WXAppManager.getApp(wxAppId);
        return app == null ? null : send(WXUserJSAuthResp.class, null, "/sns/jscode2session", "appid", wxAppId, "secret",
                app.getWxAppSecret(), "js_code", jsCode, "grant_type", "authorization_code");
    }

    public WXUserPhoneResp getPhone(String wxAppId, String code) {
        // A null token is sent as an empty access_token parameter.
        return send(WXUserPhoneResp.class, Map.of("code", code), "/wxa/business/getuserphonenumber", "access_token",
                WXAppManager.getAccessToken(wxAppId));
    }
}
