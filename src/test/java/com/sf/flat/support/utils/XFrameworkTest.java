package com.sf.flat.support.utils;

import android.content.SharedPreferences;
import android.os.Environment;

import com.sf.flat.AppTestBase;
import com.sf.flat.XGPathHelper;

import org.junit.Test;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

public class XFrameworkTest extends AppTestBase {

    @Test
    public void deviceUuidIsKeptInThreePlacesAndReused() throws Exception {
        forget();
        newProcess();
        startMain();
        // forget and newProcess leave nothing stored or cached, so a fresh id is made.
        String id = (String) prop("sys.prop.uuid");
        assertTrue(id.matches("\\w{32}"));
        // The id is kept in prefs, in the files dir and on external storage.
        assertArrayEquals(new String[]{id, id, id}, stored());
        assertEquals(true, prop("sys.prop.first"));
        // A new process reads the same id back and is no longer a first start.
        newProcess();
        assertEquals(id, prop("sys.prop.uuid"));
        assertEquals(false, prop("sys.prop.first"));
        forget();
        newProcess();
        // With all three places cleared, a different id is made.
        assertNotEquals(id, XFramework.getDeviceUUID());
    }

    @Test
    public void uuidIsTakenBackFromEachPlaceSharedPrefsFirst() throws Exception {
        for (int place = 0; place < 3; place++) {
            forget();
            // An id in any single place is taken back and copied to the other two.
            store(place, "id" + place);
            newProcess();
            assertEquals("id" + place, XFramework.getDeviceUUID());
            assertFalse(XFramework.isFirstStart());
            assertArrayEquals(new String[]{"id" + place, "id" + place, "id" + place}, stored());
        }
        store(0, "sp");
        store(1, "local");
        store(2, "ext");
        newProcess();
        assertEquals("sp", XFramework.getDeviceUUID());
        // Without prefs, the files dir wins over external storage.
        store(0, null);
        newProcess();
        assertEquals("local", XFramework.getDeviceUUID());
        // A place that already holds an id keeps it, even when it differs.
        assertArrayEquals(new String[]{"local", "local", "ext"}, stored());
    }

    @Test
    public void isTestComesFromJsDataElseSdcardGameJsonElseAsset() throws Exception {
        startMain();
        assertEquals(false, prop("sys.prop.test"));
        File json = new File(XGPathHelper.getSdcardDataPath() + XGPathHelper.GameID + "_game.json");
        // The sdcard game json overrides the false default.
        write(json, "{\"isTest\": true}");
        assertEquals(true, prop("sys.prop.test"));
        // ga_url_type from js data overrides the json: "0" is false, "1" is true.
        call("SsetData", "ga_url_type", "0");
        assertEquals(false, prop("sys.prop.test"));
        write(json, "{\"isTest\": false}");
        call("SsetData", "ga_url_type", "1");
        assertEquals(true, prop("sys.prop.test"));
        // Once it is cleared, the json decides again.
        call("SclearData", "ga_url_type");
        assertEquals(false, prop("sys.prop.test"));
    }

    private Object prop(String key) {
        // Cleared so the answer read is the one for this call.
        page.clear();
        call("SgetProperty", "onProp", key);
        return answer("onProp");
    }

    /** as a new process: nothing cached */
    private static void newProcess() throws Exception {
        for (String name : new String[]{"sID", "isFirstStart"}) {
            Field field = XFramework.class.getDeclaredField(name);
            field.setAccessible(true);
            // Resets XFramework's static cache. isFirstStart goes back to false, its default
            // value.
            field.set(null, name.equals("sID") ? null : false);
        }
    }

    private SharedPreferences prefs() {
        return app.getSharedPreferences("sfhome", 0);
    }

    private File file(int place) {
        // Place 0 is prefs, 1 the files dir and 2 external storage.
        return new File(place == 1 ? app.getFilesDir() : Environment.getExternalStorageDirectory(), ".sfgamecenter");
    }

    private void store(int place, String id) throws Exception {
        if (place == 0) {
            // commit is synchronous, so the next read sees the value. A null id removes the key.
            prefs().edit().putString(".sfgamecenter", id).commit();
        } else {
            write(file(place), id);
        }
    }

    private void forget() throws Exception {
        for (int place = 0; place < 3; place++) store(place, null);
    }

    private String[] stored() throws Exception {
        String[] ids = {prefs().getString(".sfgamecenter", null), null, null};
        for (int place = 1; place < 3; place++) {
            ids[place] = file(place).exists() ? new String(Files.readAllBytes(file(place).toPath()), StandardCharsets.UTF_8) : null;
        }
        return ids;
    }

    private static void write(File file, String text) throws Exception {
        if (text == null) {
            // A null id means the file is absent.
            file.delete();
            return;
        }
        // The folder may not exist yet.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }
}
