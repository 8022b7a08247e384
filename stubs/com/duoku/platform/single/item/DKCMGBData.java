/* Stand-in for the Baidu single-player pay SDK's game-base pay data (holds nothing here). */
package com.duoku.platform.single.item;

public class DKCMGBData {
}
