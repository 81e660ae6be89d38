package com.sf.flat.support.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class AppInfoUtils {
    /**
     * 应用签名的摘要(如"MD5"), 取不到时为null
     */
    @SuppressWarnings("deprecation")
    public static String getSignInfo(Context context, String algorithm) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            if (info.signatures == null || info.signatures.length == 0) return null;
            return MD5Util.hex(MD5Util.digest(algorithm, info.signatures[0].toByteArray()));
        } catch (Throwable e) {
            return null;
        }
    }
}
