/*
 * Maps a user session reply. Jackson binds session_key, unionid and openid onto this type,
 * alongside the base response fields it inherits.
 */
package org.zj2.sdk.wx.user.resp;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Getter;
import lombok.Setter;

import org.zj2.sdk.wx.WXBaseResp;

public class WXUserJSAuthResp extends WXBaseResp {
    private static final long serialVersionUID = -3410254398615085854L;

    @Setter
    @Getter
    @JsonProperty("session_key")
    private String sessionKey;

    @Setter
    @Getter
    @JsonProperty("unionid")
    private String unionid;

    @Setter
    @Getter
    @JsonProperty("openid")
    private String openid;
}
