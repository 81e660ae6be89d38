package com.sf.flat.event;

public class Events {
    /**
     * 微信分享图片: type 1 好友, 2 朋友圈
     */
    public static class WXShareEvent {
        public final int type;
        public final String callback;

        public WXShareEvent(int type, String callback) {
            this.type = type;
            this.callback = callback;
        }
    }
}
