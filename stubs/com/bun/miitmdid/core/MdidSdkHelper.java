// Stand-in for the MSA OAID SDK (com.bun.miitmdid), which no registry serves: only the members this app calls.
package com.bun.miitmdid.core;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.bun.supplier.IIdentifierListener;
import com.bun.supplier.IdSupplier;

import java.util.UUID;

public class MdidSdkHelper {
    // OAID given when the device has no ANDROID_ID (as for a limited ad tracking id).
    private static final String EMPTY_OAID = "00000000-0000-0000-0000-000000000000";

    // Answers the listener synchronously, on the calling thread.
    public static void InitSdk(Context context, boolean logOn, IIdentifierListener listener) {
        String androidId = null;
        try {
            androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Throwable e) {
        }
        final String oaid = TextUtils.isEmpty(androidId) ? EMPTY_OAID
                : UUID.nameUUIDFromBytes(("oaid:" + androidId).getBytes()).toString();
        IdSupplier supplier = new IdSupplier() {
            @Override
            public boolean isSupported() {
                return true;
            }

            @Override
            public String getOAID() {
                return oaid;
            }
        };
        if (listener != null) {
            listener.OnSupport(true, supplier);
        }
    }
}
