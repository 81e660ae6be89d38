// Stand-in for the Tencent GDT (Youlianghui) ad SDK, which no registry serves: only the members this app calls.
package com.qq.e.ads.nativ.express2;

public class VideoOption2 {
    private final boolean autoPlayMuted;
    private final boolean detailPageMuted;
    private final AutoPlayPolicy autoPlayPolicy;

    private VideoOption2(Builder b) {
        autoPlayMuted = b.autoPlayMuted;
        detailPageMuted = b.detailPageMuted;
        autoPlayPolicy = b.autoPlayPolicy;
    }

    /**
     * Only ALWAYS here; the SDK's enum has other autoplay policies too.
     */
    public enum AutoPlayPolicy {
        ALWAYS
    }

    public static class Builder {
        private boolean autoPlayMuted;
        private boolean detailPageMuted;
        private AutoPlayPolicy autoPlayPolicy;

        public Builder setAutoPlayMuted(boolean muted) {
            autoPlayMuted = muted;
            return this;
        }

        public Builder setDetailPageMuted(boolean muted) {
            detailPageMuted = muted;
            return this;
        }

        public Builder setAutoPlayPolicy(AutoPlayPolicy policy) {
            autoPlayPolicy = policy;
            return this;
        }

        public VideoOption2 build() {
            return new VideoOption2(this);
        }
    }
}
