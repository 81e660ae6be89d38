/*
 * Routes analytics calls from the script side to the MobclickAgent analytics API. Each call
 * arrives as a method name plus a JSONArray of positional arguments. onAnalytics matches the name
 * against every supported name prefixed with "A" and hands the array to one private handler,
 * returning true when a handler ran and false otherwise. Handlers read arguments by index, so the
 * caller must keep the documented order; a missing element makes the JSONArray getters throw
 * JSONException back through onAnalytics, except in getPreProperties, which catches its own
 * errors. A few handlers also forward the raw array to EVHelper as a game event, and
 * getPreProperties answers the script through JavaScriptSupport by callback name.
 */
package com.sf.flat.sj;

import com.sf.flat.JavaScriptSupport;
import com.sf.flat.support.utils.LogHelper;
import com.sf.flat.support.utils.XFramework;
import com.sf.script.EVHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no instance state, only the static TAG, so each handler works solely on its arguments and
 * static calls, and one instance can serve any number of calls.
 */
public class AnalyticsJSDelegate {
    public static final String TAG = "AnalyticsJSDelegate";

    /**
     * Forms the name the script sends by prefixing "A", for example "onEvent" becomes "AonEvent";
     * every branch of onAnalytics builds its key this way, so a new handler must be matched with
     * the same prefix.
     */
    private String getAnalyticslFunctionName(String function) {
        return "A" + function;
    }

    /**
     * 第一个参数（methodName），表示调用的方法名；<br/>
     * 第二个参数(args)为JSONArray，每个方法的参数不同，请在每一个方法的注释中查看
     *
     * @param methodName
     * @param args
     * @return 是否已处理该方法
     * @throws JSONException
     */
    public boolean onAnalytics(String methodName, JSONArray args) throws JSONException {
        // Matching is exact and case-sensitive, and a null methodName throws NullPointerException
        // here before any branch is tried.
        if (methodName.equals(getAnalyticslFunctionName("onEvent"))) {
            onEvent(args);
            return true;
        } else if (methodName.equals(getAnalyticslFunctionName("onEventPos"))) {
            onEventPos(args);
            return true;
        } else if (methodName.equals(getAnalyticslFunctionName("onEventWithLabel"))) {
            onEventWithLabel(args);
            return true;
        } else if (methodName.equals(getAnalyticslFunctionName("onEventWithParameters"))) {
            onEventWithParameters(args);
            return true;
        } else if (methodName.equals(getAnalyticslFunctionName("onEventWithCounter"))) {
            onEventWithCounter(args);
            return true;
        } else if (methodName.equals(getAnalyticslFunctionName("onEventObject"))) {
            onEventObject(args);
            return true;
        } else if (methodName.equals(getAnalyticslFunctionName("onPageBegin"))) {
            onPageBegin(args);
            return true;
        } else if (methodName.equals(getAnalyticslFunctionName("onPageEnd"))) {
            onPageEnd(args);
            return true;
        } else if (methodName.equals(getAnalyticslFunctionName("profileSignInWithPUID"))) {
            profileSignInWithPUID(args);
            return true;
        } else if (methodName.equals(getAnalyticslFunctionName("profileSignInWithPUIDWithProvider"))) {
            profileSignInWithPUIDWithProvider(args);
            return true;
        } else if (methodName.equals(getAnalyticslFunctionName("profileSignOff"))) {
            profileSignOff(args);
            return true;
        } else if (methodName.equals(getAnalyticslFunctionName("registerPreProperties"))) {
            registerPreProperties(args);
            return true;
        } else if (methodName.equals(getAnalyticslFunctionName("unregisterPreProperty"))) {
            unregisterPreProperty(args);
            return true;
        } else if (methodName.equals(getAnalyticslFunctionName("getPreProperties"))) {
            getPreProperties(args);
            return true;
        } else if (methodName.equals(getAnalyticslFunctionName("clearPreProperties"))) {
            clearPreProperties(args);
            return true;
        } else if (methodName.equals(getAnalyticslFunctionName("setFirstLaunchEvent"))) {
            setFirstLaunchEvent(args);
            return true;
        } else if (methodName.equals(getAnalyticslFunctionName("trackingRegisterUid"))) {
            trackingRegisterUid(args);
            return true;
        } else if (methodName.equals(getAnalyticslFunctionName("trackingLoginUid"))) {
            trackingLoginUid(args);
            return true;
        } else if (methodName.equals(getAnalyticslFunctionName("trackingonEvent"))) {
            trackingonEvent(args);
            return true;
        } else if (methodName.equals(getAnalyticslFunctionName("trackingDAEvent"))) {
            trackingDAEvent(args);
            return true;
        }
        // Unmatched names run no handler and leave args untouched; the false result is the only
        // sign of this.
        return false;
    }
    //===========================以下仅作方法的参数说明================================

    /**
     * Callback name onEvent：<br>
     * JSONArray: "String", // 事件ID<br>
     *
     * @param args
     * @throws JSONException
     */
    private void onEvent(JSONArray args) throws JSONException {
        String eventID = args.getString(0);
        // The event ID at index 0 is the only element read; anything after it is ignored by the
        // analytics call.
        MobclickAgent.onEvent(XFramework.getApplicationContext(), eventID);
        // The whole array, including any elements beyond the ID, goes to EVHelper under the name
        // "onEvent" after the analytics call has been made.
        EVHelper.sendGameEvent("onEvent", args);
    }

    private void onEventPos(JSONArray args) throws JSONException {
        // Nothing is sent to MobclickAgent here; the array is only forwarded to EVHelper, and
        // under the name "onPos" rather than this handler's own name.
        EVHelper.sendGameEvent("onPos", args);
    }

    /**
     * Callback name onEventWithLabel：<br>
     * JSONArray: "String", // 事件ID<br>
     * : "String", // 事件标签<br>
     *
     * @param args
     * @throws JSONException
     */
    private void onEventWithLabel(JSONArray args) throws JSONException {
        String eventID = args.getString(0);
        String label = args.getString(1);
        // Both ID and label are required, and unlike onEvent no game event is forwarded.
        MobclickAgent.onEvent(XFramework.getApplicationContext(), eventID, label);
    }

    /**
     * Callback name onEventWithParameters：<br>
     * JSONArray:  "String", // 事件ID<br>
     * : JSONObject: {object}],// key:value object<br>
     * key:value为String类型<br>
     *
     * @param args
     * @throws JSONException
     */
    private void onEventWithParameters(JSONArray args) throws JSONException {
        // The game event is sent before any parsing, so EVHelper still receives the array even
        // when index 0 or 1 is missing and the getters below then throw.
        EVHelper.sendGameEvent("onEventWithParameters", args);
        String eventId = args.getString(0);

        JSONObject jsonObject = args.getJSONObject(1);
        Map<String, Object> valueMap = new HashMap<String, Object>();
        // Copies every top-level key with its value unchanged, so nested objects or arrays are put
        // into the map as they are, not flattened; {"lvl":3,"mode":"hard"} yields a map holding
        // the number 3 and the string "hard".
        Iterator<String> iterator = jsonObject.keys();
        while (iterator.hasNext()) {
            String key = String.valueOf(iterator.next());
            valueMap.put(key, jsonObject.get(key));
        }
        // Values reach onEventObject with their JSON types kept, whereas onEventWithCounter turns
        // them into strings.
        MobclickAgent.onEventObject(XFramework.getApplicationContext(), eventId, valueMap);
    }

    /**
     * Callback name onEventWithCounter<br>
     * JSONArray: "String", // 事件ID<br>
     * : JSONObject: {object}],// key:value object<br>
     * : Number//counter，自定义整型数字<br>
     * map中的value为String或者整型String类型<br>
     *
     * @param args
     * @throws JSONException
     */
    private void onEventWithCounter(JSONArray args) throws JSONException {
        LogHelper.e(TAG, "onEventWithCounter  args:" + args.toString());
        String eventId = args.getString(0);
        JSONObject jsonObject = args.getJSONObject(1);
        Map<String, String> map = new HashMap<String, String>();
        Iterator<String> iterator = jsonObject.keys();
        // Only Integer and String values survive; any other type, such as a Double, Boolean or
        // nested object, is dropped without notice. For example {"a":1,"b":"x","c":2.5} gives
        // {"a":"1","b":"x"}.
        while (iterator.hasNext()) {
            String key = String.valueOf(iterator.next());
            Object value = jsonObject.get(key);
            if (value instanceof Integer) {
                map.put(key, String.valueOf(value));
            } else if (value instanceof String) {
                map.put(key, (String) value);
            }
        }
        // The counter at index 2 is required; if it is absent, getInt throws after the map has
        // already been built and nothing is reported.
        int value = args.getInt(2);
        MobclickAgent.onEventValue(XFramework.getApplicationContext(), eventId, map, value);
    }

    /**
     * Callback name onPageBegin<br>
     * JSONArray: "String", // 页面名称<br>
     *
     * @param args
     * @throws JSONException
     */
    private void onPageBegin(JSONArray args) throws JSONException {
        LogHelper.e(TAG, "onPageBegin  args:" + args.toString());
        String activityName = args.getString(0);
        // The same page name has to be passed later to onPageEnd so that the analytics library can
        // pair the two calls.
        MobclickAgent.onPageStart(activityName);
    }

    /**
     * Callback name onPageEnd<br>
     * JSONArray: "String", // 页面名称<br>
     *
     * @param args
     * @throws JSONException
     */
    private void onPageEnd(JSONArray args) throws JSONException {
        LogHelper.e(TAG, "onPageEnd  args:" + args.toString());
        String activityName = args.getString(0);
        MobclickAgent.onPageEnd(activityName);
    }

    /**
     * Callback name profileSignInWithPUID<br>
     * JSONArray: "String", // 唯一id<br>
     *
     * @param args
     * @throws JSONException
     */
    private void profileSignInWithPUID(JSONArray args) throws JSONException {
        LogHelper.e(TAG, "profileSignInWithPUID  args:" + args.toString());
        String PUID = args.getString(0);
        // Signs in with the ID alone, with no provider.
        MobclickAgent.onProfileSignIn(PUID);
    }

    /**
     * Callback name profileSignInWithPUIDWithProvider<br>
     * JSONArray: "String", // 提供者名<br>
     * : "String", // 唯一id<br>
     *
     * @param args
     * @throws JSONException
     */
    private void profileSignInWithPUIDWithProvider(JSONArray args) throws JSONException {
        LogHelper.e(TAG, "profileSignInWithPUIDWithProvider  args:" + args.toString());
        String provider = args.getString(0);
        String PUID = args.getString(1);
        // Index 0 is the provider and index 1 the ID, and both go to onProfileSignIn in that
        // order.
        MobclickAgent.onProfileSignIn(provider, PUID);
    }

    /**
     * Callback name profileSignOff<br>
     * JSONArray: null<br>
     *
     * @param args
     * @throws JSONException
     */
    private void profileSignOff(JSONArray args) throws JSONException {
        LogHelper.e(TAG, "profileSignOff");
        // args is never read, so an empty or null array is accepted.
        MobclickAgent.onProfileSignOff();

    }

    /**
     * Callback name onEventObject<br>
     * JSONArray: "String", // 事件ID<br>
     * : JSONObject: {object}],// key:value object<br>
     * key:value为String类型<br>
     *
     * @param args
     * @throws JSONException
     */
    private void onEventObject(JSONArray args) throws JSONException {
        // Does the same key copy as onEventWithParameters but sends no game event to EVHelper.
        LogHelper.e(TAG, "onEventObject");
        String eventId = args.getString(0);
        JSONObject jsonObject = args.getJSONObject(1);
        Map<String, Object> valueMap = new HashMap<String, Object>();
        Iterator<String> iterator = jsonObject.keys();
        while (iterator.hasNext()) {
            String key = String.valueOf(iterator.next());
            valueMap.put(key, jsonObject.get(key));
        }
        MobclickAgent.onEventObject(XFramework.getApplicationContext(), eventId, valueMap);

    }

    /**
     * Callback name trackingRegisterUid<br>
     * JSONArray: "String",//用户标识<br>
     * : JSONObject :用户属性<br>
     * @param args
     * @throws JSONException
     */
    private void trackingRegisterUid(JSONArray args) throws JSONException {
        LogHelper.d(TAG, "onEvent  args:" + args.toString());
    }

    /**
     * Callback name trackingLoginUid<br>
     *
     * @param args
     * @throws JSONException
     */
    private void trackingLoginUid(JSONArray args) throws JSONException {
        LogHelper.d(TAG, "onEvent  args:" + args.toString());
    }

    /**
     * Callback name trackingonEvent<br>
     * JSONArray: "String", // 事件ID<br>
     * : "String", // 事件标签<br>
     * : JSONObject: {object}],// key:value object<br>
     * key:value为String类型<br>
     *
     * @param args
     * @throws JSONException
     */
    private void trackingonEvent(JSONArray args) throws JSONException {
        LogHelper.d(TAG, "onEvent  args:" + args.toString());
    }

    /**
     * Callback name trackingDAEvent<br>
     * JSONArray : "String", // 事件ID<br>
     * : JSONObject: {object}],// key:value object<br>
     * key:value为String类型<br>
     *
     * @param args
     * @throws JSONException
     */
    private void trackingDAEvent(JSONArray args) throws JSONException {
        LogHelper.d(TAG, "onDAEvent  args:" + args.toString());
    }

    /**
     * Callback name registerPreProperties<br>
     * JSONArray : JSONObject: {object}],// key，String类型；value，String、Number类型<br>
     *
     * @param args
     * @throws JSONException
     */
    private void registerPreProperties(JSONArray args) throws JSONException {
        LogHelper.e(TAG, "registerPreProperties");
        // Every element of args must be a JSONObject, and each is registered in turn:
        // [{"a":1},{"b":2}] causes two registrations, while a non-object element throws after the
        // earlier ones have already been applied.
        for (int i = 0; i < args.length(); i++) {
            JSONObject object = args.getJSONObject(i);
            MobclickAgent.registerPreProperties(XFramework.getApplicationContext(), object);
        }
    }

    /**
     * Callback name unregisterPreProperty<br>
     * JSONArray: "String", // property名称<br>
     *
     * @param args
     * @throws JSONException
     */
    private void unregisterPreProperty(JSONArray args) throws JSONException {
        LogHelper.e(TAG, "unregisterPreProperty");
        String property = args.getString(0);
        // Removes only the one property named at index 0.
        MobclickAgent.unregisterPreProperty(XFramework.getApplicationContext(), property);
    }

    /**
     * Callback name clearPreProperties<br>
     * JSONArray: null,<br>
     *
     * @param args
     * @throws JSONException
     */
    private void clearPreProperties(JSONArray args) throws JSONException {
        LogHelper.e(TAG, "clearPreProperties");
        // args is not read, so an empty or null array is accepted.
        MobclickAgent.clearPreProperties(XFramework.getApplicationContext());
    }

    /**
     * Callback name setFirstLaunchEvent<br>
     * JSONArray: JSONArray: "String", // 事件ID<br>
     *
     * @param args
     * @throws JSONException
     */
    private void setFirstLaunchEvent(JSONArray args) throws JSONException {
        LogHelper.e(TAG, "setFirstLaunchEvent");
        // The event IDs arrive nested: args[0] is itself an array, so [["e1","e2"]] gives the list
        // [e1, e2], and an empty inner array passes an empty list.
        JSONArray array = args.getJSONArray(0);
        List<String> list = new ArrayList<String>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.getString(i));
        }
        MobclickAgent.setFirstLaunchEvent(XFramework.getApplicationContext(), list);
    }

    /**
     * Callback name getPreProperties<br>
     * JSONArray: "String", // 回调名<br>
     * 回调参数: PreProperties的字符串形式<br>
     *
     * @param args
     */
    private void getPreProperties(final JSONArray args) {
        LogHelper.e(TAG, "getPreProperties args:" + args.toString());

        // The properties are read before the callback name, and any exception from either step is
        // caught and logged, so this handler never throws to onAnalytics and the script gets no
        // callback on error.
        try {
            String PreProperties = MobclickAgent.getPreProperties(XFramework.getApplicationContext()).toString();
            String callback = args.getString(0);
            // Calls the script function named at index 0, passing the string form of the
            // properties as its single argument.
            JavaScriptSupport.get().doJavaScript(callback, PreProperties);
        } catch (Exception e) {
            LogHelper.e(TAG, "getPreProperties: " + e);
        }
    }
}
