package org.zj2.sdk.wx;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;

// WeChat's error fields; a successful answer has no errcode, or 0
public class WXBaseResp implements Serializable {
    private static final long serialVersionUID = 6915420167326548731L;

    @Setter
    @Getter
    private Integer errcode;

    @Setter
    @Getter
    private String errmsg;

    public boolean isSuccess() {
        return errcode == null || errcode == 0;
    }
}
