/*
 * Maps the token answer's snake_case fields onto properties; errors arrive in the inherited
 * fields.
 */
package org.zj2.sdk.wx.app.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Getter;
import lombok.Setter;

import org.zj2.sdk.wx.WXBaseResp;

// answer of GET /cgi-bin/token; expiresIn is in seconds
public class WXAccessTokenResp extends WXBaseResp {
    private static final long serialVersionUID = 2302187447616839218L;

    @Setter
    @Getter
    @JsonProperty("access_token")
    private String accessToken;

    /**
     * A primitive, so an answer without expires_in reads as 0.
     */
    @Setter
    @Getter
    @JsonProperty("expires_in")
    private int expiresIn;
}
