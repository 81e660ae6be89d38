/*
 * Callback contract for one ad request: load results arrive through the load methods, and the
 * playback outcome arrives through onClose with a status code.
 */
package com.sf.flat.da.callback;

import org.json.JSONObject;

public interface IDaCallback {

	void		onClose(int playResult,String playResultMsg , JSONObject adInfo);

	void		onClick();

	void		onLoadSuccess(JSONObject ad,JSONObject bindAppServerData);

	void		onStartPlay();

	void        onLoadNativeBaDataSuccess(String ad);

	void		onLoadFail(String errMsg);

}
