/* Stand-in for the Baidu single-player pay SDK's callback: its JSON answer. */
package com.duoku.platform.single.callback;

public interface IDKSDKCallBack {
	void onResponse(String response);
}
