package com.sf.flat.social.social.config;

import android.content.Context;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 社交平台的 app id; init 时向微信注册
 */
public class SocialConfig {
    private static IWXAPI wxApi;

    public static void init(Context context, Builder builder) {
        wxApi = WXAPIFactory.createWXAPI(context, builder.wxAppId, true);
        wxApi.registerApp(builder.wxAppId);
    }

    public static IWXAPI getWXAPI() {
        return wxApi;
    }

    public static class Builder {
        public String qqAppId;
        public String wxAppId;
        public String wbAppId;
        public String wbRedirectUrl;

        public Builder setQqAppId(String qqAppId) {
            this.qqAppId = qqAppId;
            return this;
        }

        public Builder setWxAppId(String wxAppId) {
            this.wxAppId = wxAppId;
            return this;
        }

        public Builder setWbAppId(String wbAppId, String redirectUrl) {
            this.wbAppId = wbAppId;
            this.wbRedirectUrl = redirectUrl;
            return this;
        }

        public Builder build() {
            return this;
        }
    }
}
