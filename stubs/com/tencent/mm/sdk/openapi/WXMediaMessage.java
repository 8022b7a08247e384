/* Stand-in for the WeChat SDK's message: a media object with title, text and thumbnail. */
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage {
	public WXWebpageObject mediaObject;
	public String title;
	public String description;
	public byte[] thumbData;

	public WXMediaMessage(WXWebpageObject object) {
		this.mediaObject = object;
	}
}
