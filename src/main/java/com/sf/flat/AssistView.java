package com.sf.flat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

/**
 * 盖在广告SDK的页面上, 需要时吞掉触摸
 */
public class AssistView extends View {
    private static boolean needBlock = false;

    public AssistView(Context context) {
        super(context);
    }

    public static void setNeedBlock(boolean block) {
        needBlock = block;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return needBlock;
    }
}
