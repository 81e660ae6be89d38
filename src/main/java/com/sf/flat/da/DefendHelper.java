/*
 * Fetches a device-risk token from one of two security SDKs and hands it to a JavaScript callback
 * that the caller names. One shared instance owns an AliyunDefend and a TongdunDefend. init must
 * run first so that each helper starts getting its token in the background; getSession then routes
 * by type to one of them. Each helper caches its token and can refresh it before answering. While
 * no token exists, it polls again every two seconds, with a retry count kept across all calls.
 */
package com.sf.flat.da;

import android.content.Context;
import android.text.TextUtils;

import cn.tongdun.android.shell.FMAgent;

import com.sf.flat.JavaScriptSupport;
import com.sf.flat.MainActivity;
import com.sf.flat.support.utils.LogHelper;
import com.sf.flat.support.utils.UIKit;
import com.sf.flat.support.utils.Utils;

import net.security.device.api.SecurityDevice;
import net.security.device.api.SecuritySession;

public class DefendHelper {
    /**
     * Created eagerly at class load, so instance() never returns null.
     */
    private static DefendHelper _instance = new DefendHelper();
    private AliyunDefend _aliyunDef = new AliyunDefend();
    private TongdunDefend _tongdunDef = new TongdunDefend();
    public static DefendHelper instance() {
        return _instance;
    }

    public void init(Context context) {
        _aliyunDef.init(context);
        _tongdunDef.init(context);
    }

    /**
     * Type 1 selects the SecurityDevice session and type 2 the FMAgent blackbox; any other type
     * does nothing and cb is never called.
     */
    public void getSession(int type,String cb,boolean bRefresh) {
        switch (type) {
            case 1:
                _aliyunDef.getSession(cb,bRefresh);
                break;
            case 2:
                _tongdunDef.getSession(cb,bRefresh);
                break;
            default:
        }
    }

    static class TongdunDefend {
        private boolean _inited = false;
        private String _blackbox = null;
        private int _retryCnt = 0;

        void init(Context context) {
            // The flag is set before the SDK answers, so repeated init calls start only one
            // initialization.
            if(!_inited) {
                _inited = true;
                FMAgent.initWithCallback(context, FMAgent.ENV_PRODUCTION, blackBox -> {
                    LogHelper.log("td init finish");
                    _blackbox = blackBox;
                });
            }
        }

        void getSession(final String cb,boolean bRefresh) {
            if(_blackbox!=null) {
                if(bRefresh) {
                    // Refresh asks FMAgent for a new blackbox against the main activity and
                    // answers with it at once.
                    _blackbox = FMAgent.onEvent(MainActivity.getMainActivity());
                }
                JavaScriptSupport.get().doJavaScript(cb, _blackbox);
            } else {
                // Failed attempts 1 to 19 each schedule one retry two seconds later; the 20th
                // schedules nothing, so cb gets no answer. Retries pass false, so a refresh is
                // never repeated.
                _retryCnt++;
                if(_retryCnt<20) {
                    UIKit.postDelayed(2000, ()-> {
                        getSession(cb, false);
                    });
                }
            }
        }
    }

    static class AliyunDefend {
        private boolean _inited = false;
        String _session = null;
        private int _retryCnt = 0;

        void init(Context context) {
            if(!_inited) {
                _inited = true;
                String appKey = Utils.getString(context,"aliyun_appkey");
                // With no app key resource, the SDK is not initialized and _session stays null, so
                // every getSession call takes the retry path.
                if(!TextUtils.isEmpty(appKey)) {
                    SecurityDevice.getInstance().init(context, appKey, null);
                    // The first session fetch waits two seconds after SDK init and runs on its own
                    // thread; only a result with code 10000 is kept.
                    UIKit.postDelayed(2000, ()-> {
                        new Thread() {
                            @Override
                            public void run() {
                                SecuritySession sess = SecurityDevice.getInstance().getSession();
                                if (sess != null && 10000 == sess.code) {
                                    _session = sess.session;
                                }
                            }
                        }.start();
                    });
                }
            }
        }

        void getSession(final String cb,boolean bRefresh) {
            if(_session!=null) {
                if(bRefresh) {
                    // The fetch runs on a new thread, then posts a non-refresh call that answers
                    // cb; if the fetch fails, the previous session is answered.
                    new Thread() {
                        @Override
                        public void run() {
                            SecuritySession sess = SecurityDevice.getInstance().getSession();
                            if (sess != null && 10000 == sess.code) {
                                _session = sess.session;
                            }
                            UIKit.post(()->{getSession(cb,false);});
                        }
                    }.start();
                } else {
                    JavaScriptSupport.get().doJavaScriptSafe(cb, _session);
                }
            } else {
                _retryCnt++;
                if(_retryCnt<20) {
                    UIKit.postDelayed(2000, ()-> {
                        getSession(cb, false);
                    });
                }
            }
        }
    }
}
