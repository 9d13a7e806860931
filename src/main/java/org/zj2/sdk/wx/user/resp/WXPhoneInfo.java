/*
 * Holds a user's phone number, its pure form and country code, as nested in a phone response;
 * serializable.
 */
package org.zj2.sdk.wx.user.resp;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;

public class WXPhoneInfo implements Serializable {
    private static final long serialVersionUID = 512375091201849535L;

    @Setter
    @Getter
    private String phoneNumber;

    @Setter
    @Getter
    private String purePhoneNumber;

    @Setter
    @Getter
    private String countryCode;
}
