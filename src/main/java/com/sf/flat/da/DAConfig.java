package com.sf.flat.da;

/**
 * 屏幕参数, DAManager.bindActivity 时设置
 */
public class DAConfig {
    public static int screenWidth;
    public static int screenHigh;
    public static int screenWidthDp;
    public static int screenHighDp;
    public static float mDensity = 1f;

    public static int dpToPx(int dp) {
        return (int) (dp * mDensity + 0.5f);
    }
}
