/*
 * Provides app-wide static services that all rely on the Context stored by initialize. These
 * include a main-thread Handler, the app's version, a persistent device ID, key-value storage in
 * SharedPreferences, asset and config checks, and JSON reports on other packages and on enabled
 * accessibility services; several calls are forwarded to PPC. Methods that read context throw
 * NullPointerException if initialize has not run. The device ID has three copies: a private file,
 * a file in the external storage root, and a preference. The first call reads all three, picks one
 * or creates an ID, fills the empty copies, and caches the result for the process.
 */
package com.sf.flat.support.utils;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;

import com.android.col.pp.PPC;
import com.sf.flat.XGPathHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class XFramework {
    public final static String HOME_LOCAL_STORAGE = "HomelocalStorage";
    /**
     * Built on first use from the stored context's main Looper. It is public, so callers can also
     * assign it.
     */
    public static Handler mainHandler;
    /**
     * Serves as the file name for both on-disk copies of the device ID and as the preference key
     * for the third copy.
     */
    private static final String UUIDFILE = ".sfgamecenter";
    private static String sID;
    /**
     * Set only when id() had to create a new ID because all three stores were empty.
     */
    private static boolean isFirstStart;
    /**
     * Counts onRestart calls in this process only; the count is not persisted.
     */
    private static int reStartCnt;

    /**
     * Stores the Context every other method uses and passes it to PPC through get(0, ...). It must
     * run before those methods.
     */
    public static void initialize(Context con) {
        context = con;
        XFramework.get(0, context);
    }


    /**
     * Creates the handler once. If creation throws, for example because context is still null, the
     * field stays null and the next call tries again.
     */
    public static Handler getMainHandler() {
        if(mainHandler == null)
            try {
                mainHandler = new Handler(getApplicationContext().getMainLooper());
            } catch (Throwable e) {
                mainHandler = null;
            }
        return mainHandler;
    }


    /**
     * Reads this app's own PackageInfo, and returns 0 if the package is not found.
     */
    @SuppressLint("NewApi" )
    public static int getVersionCode() {
        PackageManager pm = context.getPackageManager();
        PackageInfo pi;
        try {
            pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
            return pi.versionCode;
        } catch (NameNotFoundException e) {
            return 0;
        }
    }

    /**
     * Returns "unknown" if the package lookup fails.
     */
    @SuppressLint("NewApi" )
    public static String getVersionName() {
        PackageManager pm = context.getPackageManager();
        PackageInfo pi;
        try {
            pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
            return pi.versionName;
        } catch (NameNotFoundException e) {
            return "unknown";
        }
    }
    /**
     * Null until initialize sets it.
     */
    public static Context context;

    public static Context getApplicationContext() {
        return context;
    }
    
    public static Object ANY_HANDLER = new Object();



    /**
     * 获取设备ID
     */
    public static String getDeviceUUID(){
        // Delegates to the synchronized id(), which touches storage only on the first call in a
        // process.
        return id(context);
    }

    /**
     * Stays false until the device ID has been computed, so call this after getDeviceUUID.
     */
    public static boolean isFirstStart() {
        return isFirstStart;
    }

    /**
     * An existing copy is chosen in this order: preferences, then the private file, then the
     * external file. With no copy at all, the ID is an MD5 of build product, model, Android ID and
     * the value from get(2, null) when both of the last two are non-empty; otherwise it is a
     * random UUID. Copies that already hold a value are never overwritten, even if they differ
     * from the chosen ID.
     */
    private synchronized static String id(Context context) {
        if (sID == null) {
            String ext_id = readExternalStorage();
            String loc_id = readLocalStorage();
            String sp_id = readSpUUID(context);

            if(TextUtils.isEmpty(ext_id) &&
                    TextUtils.isEmpty(loc_id) &&
                    TextUtils.isEmpty(sp_id))

            {
                final String androidId = Utils.getAndroidId(context);
                final String secretProductKey = get(2, null);
                if (!TextUtils.isEmpty(androidId) && !TextUtils.isEmpty(secretProductKey)) {
                    sID = MD5Util.MD5(Build.PRODUCT + Build.MODEL + androidId + secretProductKey);
                } else {
                    // The substring offsets 8, 13, 18 and 23 are the dash positions, so only the
                    // 32 hex digits are kept.
                    final String id = UUID.randomUUID().toString();
                    // XXXXXXXX-XXXX-XXXX-XXXX-XXXXXXXXXXXX
                    sID = id.substring(0,8)+id.substring(9,13)+id.substring(14,18)+id.substring(19,23)+id.substring(24);
                }

                isFirstStart = true;

            } else if(!TextUtils.isEmpty(sp_id)) {
                sID = sp_id;
            } else if(!TextUtils.isEmpty(loc_id)) {
                sID = loc_id;
            } else if(!TextUtils.isEmpty(ext_id)) {
                sID = ext_id;
            }

            // Only empty stores are written, so a copy that survives in one place, such as the
            // external file after the app's data is cleared, is copied back to the others.
            if(TextUtils.isEmpty(sp_id)) {
                writeSpUUID(context, sID);
            }

            if(TextUtils.isEmpty(loc_id)) {
                serialLocalStorage(sID);
            }

            if(TextUtils.isEmpty(ext_id)) {
                serialExternalStorage(sID);
            }
        }
        return sID;
    }

    /**
     * Reads the whole private file as a string in the default charset. A missing file or any error
     * gives null.
     */
    private static String readLocalStorage() {
        File installation = new File(context.getFilesDir(), UUIDFILE);
        if (!installation.exists())
            return null;
        RandomAccessFile f = null;
        try {
            f = new RandomAccessFile(installation, "r");
            byte[] bytes = new byte[(int) f.length()];
            f.readFully(bytes);
            return new String(bytes);
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        } finally {
            if(f != null) {
                try {
                    f.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Does the same read from the root of primary external storage; any Throwable gives null.
     */
    private static String readExternalStorage() {
        String fp = Environment.getExternalStorageDirectory().getAbsolutePath();

        File installation = new File(fp, UUIDFILE);
        if (!installation.exists())
            return null;
        RandomAccessFile f = null;
        try {
            f = new RandomAccessFile(installation, "r");
            byte[] bytes = new byte[(int) f.length()];
            f.readFully(bytes);
            return new String(bytes);
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        } finally {
            if(f != null) {
                try {
                    f.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Overwrites the private file with the ID bytes. Failures are ignored, so that copy just stays
     * empty and is written again in a later process.
     */
    private static void serialLocalStorage(String id) {
        File installation = new File(context.getFilesDir(), UUIDFILE);
        FileOutputStream f = null;
        try {
            f = new FileOutputStream(installation);
            f.write(id.getBytes());
            f.close();
        } catch (Throwable e) {
            IOUtils.closeSilently(f);
            return;
        }
        IOUtils.closeSilently(f);
    }

    /**
     * This copy lives outside the app's private directories, so it is not removed along with them.
     * Write errors are ignored.
     */
    private static void serialExternalStorage(String id) {
        String fp = Environment.getExternalStorageDirectory().getAbsolutePath();
        File installation = new File(fp, UUIDFILE);
        FileOutputStream f = null;
        try {
            f = new FileOutputStream(installation);
            f.write(id.getBytes());
            f.close();
        } catch (Throwable e) {
            IOUtils.closeSilently(f);
            return;
        }
        IOUtils.closeSilently(f);
    }

    /**
     * The third copy, stored in the private "sfhome" preferences; returns null if it is absent.
     */
    private static String readSpUUID(Context context) {
        return context.getSharedPreferences("sfhome", Context.MODE_PRIVATE)
                .getString(UUIDFILE, null);
    }

    /**
     * apply() writes to disk asynchronously, but the new value is visible to reads at once.
     */
    private static void writeSpUUID(Context context, String id) {
        context.getSharedPreferences("sfhome", Context.MODE_PRIVATE)
                .edit().putString(UUIDFILE, id).apply();
    }


    /**
     * Kept in memory only, and null until setUmToken is called.
     */
    private static String umToken;
    public static String getUmToken() {
        return umToken;
    }

    public static void setUmToken(String umToken) {
        XFramework.umToken = umToken;
    }

    /**
     * 设置游戏状态到本地存储,便于多次打开调用
     */
    public static void setJSData(String key, String value){
        // apply() saves asynchronously, yet getJSData in the same process sees the new value
        // immediately.
        getApplicationContext().getSharedPreferences("JSlocalStorage", Context.MODE_PRIVATE)
                .edit().putString(key, value).apply();
    }

    /**
     * 清除游戏状态到本地存储,便于多次打开调用
     */
    public static void clearJSData(String key){
        getApplicationContext().getSharedPreferences("JSlocalStorage", Context.MODE_PRIVATE)
        .edit().remove(key).apply();
    }

    /**
     * 获取存储在本地的游戏状态
     */
    public static String getJSData(String key, String defValue){
        return getApplicationContext().getSharedPreferences("JSlocalStorage", Context.MODE_PRIVATE)
                .getString(key,defValue);
    }


    /**
     * Returns true when the asset folder named "<typeGame>_<game>" holds any .html file; for
     * example (1, 5) looks in "1_5". An IOException is printed and the result is false.
     */
    public static boolean hasGame(int typeGame, int game){
        boolean hasGame = false;
        try {
            String[] list =context.getAssets().list(typeGame+"_"+game);
            for(String ln : list){
                if(ln.endsWith(".html")) {
                    hasGame = true;
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return hasGame;
    }

    //0 正式
    //1 测试
    public static boolean isTest(){
        boolean result = false;
        // A stored "ga_url_type" overrides everything: "1" forces true and "0" forces false. Any
        // other value falls back to the isTest flag in a JSON config. That config is the per-game
        // file under the sdcard data path if it exists, or else the bundled app/res/game.json. Any
        // read or parse failure gives false.
        String data = getJSData("ga_url_type",null);
        if("1".equals(data)){
            result = true;
        }else if("0".equals(data)){
            result = false;
        }else{
            try {
                String assetPath = XGPathHelper.getSdcardDataPath() + XGPathHelper.GameID + "_game.json";
                InputStream inputStream = null;
                File file = new File(assetPath);
                if (file.exists()) {
                    inputStream = new FileInputStream(assetPath);
                } else {
                    inputStream = context.getAssets().open("app/res/game.json");
                }

                byte[] byteArray = StreamHelper.dumpStreamAsByteArray(inputStream, -1, 1024 * 4, null);
                inputStream.close();
                JSONObject jsonObject = new JSONObject(new String(byteArray));
                result = jsonObject.optBoolean("isTest", false);
            } catch (Throwable e) {
                result = false;
            }
        }
        return result;
    }



    /**
     * Vibrates for duration milliseconds through the system Vibrator service.
     */
    public static void  CMDVibrator(long duration){
        Vibrator vibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(duration);
    }



    /**
     * Forwards to PPC. initialize calls it with id 0, and id() calls it with id 2 and a null
     * context.
     */
    public static String get(int id, Context context) {
        return PPC.get(id, context);
    }

    /**
     * This and the next two methods pass straight through to PPC without any checks.
     */
    public static long aTime(String app) {
        return PPC.aTime(app);
    }

    public static String prop(String app) {
        return PPC.prop(app);
    }

    public static byte[] decrypt(byte data[]){
        return PPC.decrypt(data);
    }

    /**
     * Returns JSON for another package. When the package is not installed it is {"hit":false}.
     * Otherwise it holds hit true, i_ts (first install time), c_ts (last update time), both in
     * milliseconds since the epoch, and v_code (version code).
     */
    public static String pkgStatus(String packageName) {
        PackageInfo packageInfo;
        JSONObject jsonObject = new JSONObject();
        try {
            try {
                packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
                jsonObject.put("hit", packageInfo != null);
                if (packageInfo != null) {
                    jsonObject.put("i_ts", packageInfo.firstInstallTime);
                    jsonObject.put("c_ts", packageInfo.lastUpdateTime);
                    jsonObject.put("v_code", packageInfo.versionCode);
                }
            } catch (PackageManager.NameNotFoundException e) {
                jsonObject.put("hit", false);
            }
        } catch (JSONException jsonE) {
        }
        return jsonObject.toString();
    }

    /**
     * Lists enabled accessibility services whose owning app lacks FLAG_SYSTEM, each written as
     * "package/serviceClass", and returns them as a JSON array string. It returns null when none
     * qualify. A service whose package cannot be found is skipped after its error is printed.
     */
    public static String accDetail() {
        AccessibilityManager accessibilityManager =
                (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        PackageManager packageManager = context.getPackageManager();
        JSONArray jsonArray = new JSONArray();
        List<AccessibilityServiceInfo> enabledAccessibilityServices =
                accessibilityManager.getEnabledAccessibilityServiceList(AccessibilityEvent.TYPES_ALL_MASK);
        if (enabledAccessibilityServices != null) {
            for (AccessibilityServiceInfo accessibilityServiceInfo : enabledAccessibilityServices) {
                ResolveInfo resolveInfo = accessibilityServiceInfo.getResolveInfo();
                try {
                    if ((packageManager.getPackageInfo(resolveInfo.serviceInfo.packageName, 0).applicationInfo.flags &
                            ApplicationInfo.FLAG_SYSTEM) == 0) {
                        jsonArray.put(resolveInfo.serviceInfo.packageName+"/"+resolveInfo.serviceInfo.name);
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
        return jsonArray.length() > 0 ? jsonArray.toString():null;
    }

    /**
     * Delegates to AppInfoUtils with "MD5" for this app's signing info.
     */
    public static String sign() {
        return AppInfoUtils.getSignInfo(context, "MD5");
    }

    /**
     * Only increments the in-memory counter; callers decide what counts as a restart.
     */
    public static void onRestart() {
        reStartCnt++;
    }

    public static int restartCnt() {
        return reStartCnt;
    }
}
