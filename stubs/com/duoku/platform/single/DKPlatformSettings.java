/* Stand-in for the Baidu single-player pay SDK's settings: only the pay mode. */
package com.duoku.platform.single;

public class DKPlatformSettings {
	public enum SdkMode {
		SDK_PAY
	}
}
