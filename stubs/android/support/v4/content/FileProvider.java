// Stand-in for the Android support library's FileProvider, which this build does not take from a registry: only the member this app calls,
// for the one kind of path it declares (files-path in the provider's android.support.FILE_PROVIDER_PATHS resource).
package android.support.v4.content;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.res.XmlResourceParser;
import android.net.Uri;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.File;
import java.io.IOException;

public class FileProvider {
    // content://<authority>/<name of the files-path>/<file's path below that root>
    public static Uri getUriForFile(Context context, String authority, File file) {
        ProviderInfo info = context.getPackageManager().resolveContentProvider(authority, PackageManager.GET_META_DATA);
        if (info == null) {
            throw new IllegalArgumentException("Couldn't find meta-data for provider with authority " + authority);
        }
        try (XmlResourceParser paths = info.loadXmlMetaData(context.getPackageManager(), "android.support.FILE_PROVIDER_PATHS")) {
            if (paths == null) {
                throw new IllegalArgumentException("Missing android.support.FILE_PROVIDER_PATHS meta-data");
            }
            String path = file.getCanonicalPath();
            for (int type = paths.next(); type != XmlPullParser.END_DOCUMENT; type = paths.next()) {
                if (type != XmlPullParser.START_TAG || !"files-path".equals(paths.getName())) {
                    continue;
                }
                String root = new File(context.getFilesDir(), paths.getAttributeValue(null, "path")).getCanonicalPath() + "/";
                // The first matching files-path wins here, unlike the support library, which picks
                // the longest matching root.
                if (path.startsWith(root)) {
                    return new Uri.Builder().scheme("content").authority(authority).encodedPath("/" + Uri.encode(paths.getAttributeValue(null, "name"))
                            + "/" + Uri.encode(path.substring(root.length()), "/")).build();
                }
            }
            throw new IllegalArgumentException("Failed to find configured root that contains " + path);
        } catch (IOException | XmlPullParserException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
