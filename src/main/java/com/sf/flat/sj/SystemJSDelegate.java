package com.sf.flat.sj;

import com.sf.flat.JavaScriptSupport;
import com.sf.flat.MainActivity;
import com.sf.flat.da.DAManager;
import com.sf.flat.support.utils.Utils;
import com.sf.flat.support.utils.XFramework;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SystemJSDelegate {
    public static final String TAG = "SystemJSDelegate";

    private String getSystemFunctionName(String function) {
        return "S" + function;
    }

    public Object getProperty(String key) {
        switch (key) {
            case "sys.prop.dv":
                return XFramework.getVersionName();
            case "sys.prop.vc":
                return XFramework.getVersionCode();
            case "sys.prop.uuid":
                return XFramework.getDeviceUUID();
            case "sys.prop.first":
                return XFramework.isFirstStart();
            case "sys.prop.test":
                return XFramework.isTest();
            case "sys.prop.x5":
                return MainActivity.getMainActivity() != null && MainActivity.getMainActivity().isX5();
            case "sys.prop.restart":
                return XFramework.restartCnt();
            case "sys.prop.sign":
                return XFramework.sign();
            case "sys.prop.acc":
                return XFramework.accDetail();
            case "sys.prop.pt":
                return DAManager.getInstance().getPrePT();
            case "sys.prop.oaid":
                return Utils.oaid;
            case "sys.prop.um":
                return XFramework.getUmToken();
            default:
                return null;
        }
    }

    public boolean onSystem(String methodName, JSONArray args) throws JSONException {
        MainActivity activity = MainActivity.getMainActivity();
        JavaScriptSupport js = JavaScriptSupport.get();
        if (methodName.equals(getSystemFunctionName("setData"))) {
            XFramework.setJSData(args.getString(0), args.getString(1));
        } else if (methodName.equals(getSystemFunctionName("getData"))) {
            js.doJavaScript(args.getString(0), XFramework.getJSData(args.getString(1), null));
        } else if (methodName.equals(getSystemFunctionName("clearData"))) {
            XFramework.clearJSData(args.getString(0));
        } else if (methodName.equals(getSystemFunctionName("getProperty"))) {
            js.doJavaScript(args.getString(0), getProperty(args.getString(1)));
        } else if (methodName.equals(getSystemFunctionName("getSupport"))) {
            JSONObject jo = new JSONObject();
            new DAJSDelegate().initSupport(jo);
            jo.put("daList", new JSONArray(DAJSDelegate.getList()));
            js.doJavaScript(args.getString(0), jo.toString());
        } else if (methodName.equals(getSystemFunctionName("pkgStatus"))) {
            js.doJavaScript(args.getString(0), XFramework.pkgStatus(args.getString(1)));
        } else if (methodName.equals(getSystemFunctionName("hasGame"))) {
            js.doJavaScript(args.getString(0), XFramework.hasGame(args.getInt(1), args.getInt(2)));
        } else if (methodName.equals(getSystemFunctionName("vibrate"))) {
            XFramework.CMDVibrator(args.getLong(0));
        } else if (methodName.equals(getSystemFunctionName("updateH5Loading"))) {
            activity.updateH5Loading(args.getInt(0));
        } else if (methodName.equals(getSystemFunctionName("hideLogo"))) {
            activity.hideLogoView();
        } else if (methodName.equals(getSystemFunctionName("loadErr"))) {
            activity.onLoadErr(args.getString(0), args.optString(1));
        } else if (methodName.equals(getSystemFunctionName("showDialog"))) {
            activity.onShowDialog(args.getString(0), args.optString(1), args.optString(2),
                    args.optString(3), args.optString(4));
        } else if (methodName.equals(getSystemFunctionName("orientation"))) {
            activity.updateOrientation(args.getInt(0));
        } else if (methodName.equals(getSystemFunctionName("exit"))) {
            MainActivity.safeExit();
        } else if (methodName.equals(getSystemFunctionName("loadUrl"))) {
            activity.loadURLCommon(args.getString(0));
        } else if (methodName.equals(getSystemFunctionName("restart"))) {
            activity.restartCommon();
        } else if (methodName.equals(getSystemFunctionName("restartFinish"))) {
            DAManager.getInstance().onRestartFinish();
        } else if (methodName.equals(getSystemFunctionName("forceX5"))) {
            activity.forceUsedX5();
        } else if (methodName.equals(getSystemFunctionName("update"))) {
            js.update(args.getJSONArray(0));
        } else {
            return false;
        }
        return true;
    }
}
