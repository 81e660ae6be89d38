// Stand-in for the MSA OAID SDK (com.bun.miitmdid), which no registry serves: only the members this app calls.
package com.bun.miitmdid.core;

import android.content.Context;

public class JLibrary {
    // The real one loads its native library; there is none here.
    public static void InitEntry(Context context) {
    }
}
