/* Stand-in for the Baidu single-player pay SDK's mobile-market pay data. */
package com.duoku.platform.single.item;

public class DKCMMMData {
	public final String appId;
	public final String appKey;
	public String userdata;
	public int skin;
	public String paycode;

	public DKCMMMData(String appId, String appKey) {
		this.appId = appId;
		this.appKey = appKey;
	}

	public void setUserdata(String userdata) {
		this.userdata = userdata;
	}

	public void setSKIN(int skin) {
		this.skin = skin;
	}

	public void setPaycode(String paycode) {
		this.paycode = paycode;
	}
}
