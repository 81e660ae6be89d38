// Stand-in for the Android support library's MultiDex, which this build does not take from a registry: only the members this app calls.
package android.support.multidex;

import android.content.Context;

public class MultiDex {
    // Nothing to do: from API 21 on the platform loads every dex file itself.
    public static void install(Context context) {
    }
}
