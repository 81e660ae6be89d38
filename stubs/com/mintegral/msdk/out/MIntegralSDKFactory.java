// Stand-in for the Mintegral ad SDK, which no registry serves: only the members this app calls.
package com.mintegral.msdk.out;

import android.content.Context;

import com.mintegral.msdk.MIntegralSDK;

import java.util.HashMap;
import java.util.Map;

public class MIntegralSDKFactory {
    private static final MIntegralSDK sSDK = new MIntegralSDK() {
        private Map<String, String> config;

        @Override
        public Map<String, String> getMTGConfigurationMap(String appId, String appKey) {
            Map<String, String> map = new HashMap<>();
            map.put("appId", appId);
            map.put("appKey", appKey);
            return map;
        }

        @Override
        public void init(Map<String, String> config, Context context) {
            // Only keeps the map; nothing is started.
            this.config = config;
        }
    };

    public static MIntegralSDK getMIntegralSDK() {
        return sSDK;
    }
}
