// Stand-in for the Android support library's FileProvider, which this build does not take from a registry: only the members this app calls.
package android.support.v4.content;

import android.content.Context;
import android.net.Uri;

import java.io.File;

public class FileProvider {
    // content://<authority>/root/<file's absolute path, without its leading '/'>
    public static Uri getUriForFile(Context context, String authority, File file) {
        String path = file.getAbsolutePath();
        if (path.startsWith("/")) {
            path = path.substring(1);
        }
        return new Uri.Builder().scheme("content").authority(authority)
                .encodedPath("/root/" + Uri.encode(path, "/")).build();
    }
}
