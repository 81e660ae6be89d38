// Stand-in for the Tencent GDT (Youlianghui) ad SDK, which no registry serves: only the members this app calls.
package com.qq.e.comm.managers.status;

public class SDKStatus {
    // not a real SDK version: the app's per-version field paths (getAppInfo) match none of it
    public static String getIntegrationSDKVersion() {
        return "0.0.0";
    }
}
