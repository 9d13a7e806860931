/*
 * Exposes one shared user client and one shared app client as static singletons.
 */
package org.zj2.sdk.wx;

import org.zj2.sdk.wx.app.WXAppClient;
import org.zj2.sdk.wx.user.WXUserClient;

public class WXClients {
    public final static WXUserClient userClient = new WXUserClient();
    public final static WXAppClient appClient = new WXAppClient();
}
