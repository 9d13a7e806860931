/*
 * Maps a user phone reply, with Jackson binding the phone_info object into a nested WXPhoneInfo.
 */
package org.zj2.sdk.wx.user.resp;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Getter;
import lombok.Setter;

import org.zj2.sdk.wx.WXBaseResp;

public class WXUserPhoneResp extends WXBaseResp {
    private static final long serialVersionUID = -3410254398615085854L;

    @Setter
    @Getter
    @JsonProperty("phone_info")
    private WXPhoneInfo phoneInfo;
}
