/*
 * Payment adapter built on the DKPlatform SDK. The constructor reads orientation, fee tables and
 * app credentials from string resources, then starts the SDK. pay posts a purchase request through
 * a Handler, and a BAIDUCallback turns the SDK's JSON reply into a result code for the caller.
 * Pause, resume and destroy are forwarded to the SDK; the other lifecycle hooks do nothing.
 */
package com.brivotor.lib.pay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.util.Log;

import com.brivotor.lib.util.CommUtils;
import com.duoku.platform.single.DKPlatform;
import com.duoku.platform.single.DKPlatformSettings;
import com.duoku.platform.single.callback.IDKSDKCallBack;
import com.duoku.platform.single.item.DKCMGBData;
import com.duoku.platform.single.item.DKCMMMData;
import com.duoku.platform.single.item.GamePropsInfo;

import org.json.JSONObject;

@SuppressLint("InlinedApi")
public class A5BaiduPay implements A5Pay {

	private static String mmw_appId = null;// 单机计费AppId***
	private static String mmw_appKey = null;// 单机计费AppKey***

	/**
	 * These are parallel arrays indexed by feeIndex: one index picks the code, the alternate code,
	 * the name and the price. The resource arrays therefore need the same order and enough entries
	 * for every feeIndex used.
	 */
	private static String[] feeCodes = null;
	private static String[] feeCodes_mm = null;
	private static String[] feeNames = null;
	private static String[] feeMoneys = null;

	public static int SCREEN_ORIENTATION = 0; // 0 横屏(landscpae); 1 竖屏(portrait)
	public static String SCREEN = null;
	/**
	 * Static like the fields above, so the last constructed instance sets it for all instances. An
	 * orientation string outside the three known values leaves both this and SCREEN_ORIENTATION
	 * unchanged.
	 */
	private static boolean isLand = false;
	private Handler handler = null;
	private Activity activity;

	public A5BaiduPay(Activity activity) {
		Log.i("A5Lib", "BAIDU Pay SDK created");
		this.activity = activity;
		// new Handler() binds to the looper of the constructing thread, so the SDK calls in pay
		// run on that thread.
		this.handler = new Handler();
		// init has to run before initBaiduSDK, which reads the mmw_appId and mmw_appKey values
		// that init loads.
		this.init();
		this.initBaiduSDK();
	}

	private void init() {

		try {
			activity.getPackageManager()
					.getApplicationInfo(activity.getPackageName(),
							PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("A5Lib", "BAIDU CHANNELID failed");
			e.printStackTrace();
		}
		SCREEN = "a5_game_info_screen_orientation";
		// SCREEN first holds the resource name and is then replaced by that resource's value.
		SCREEN = activity.getString(CommUtils.getResString(
				activity.getPackageName(), SCREEN));
		Log.e("A5Lib", "BAIDU_screen_orientation " + SCREEN);

		if (SCREEN.equals("landscape")) {
			SCREEN_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
			isLand = true;
		} else if (SCREEN.equals("portrait")) {
			SCREEN_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
			isLand = false;
		} else if (SCREEN.equals("sensorLandscape")) {
			isLand = true;
			SCREEN_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
		}
		Log.e("A5Lib", "isLand " + isLand);

		feeNames = activity.getResources().getStringArray(
				CommUtils.getResArray(activity.getPackageName(),
						"a5_sms_fee_names"));
		feeMoneys = activity.getResources().getStringArray(
				CommUtils.getResArray(activity.getPackageName(),
						"a5_sms_fee_moneys"));
		feeCodes = activity.getResources().getStringArray(
				CommUtils.getResArray(activity.getPackageName(),
						"a5_sms_baidu_codes"));
		feeCodes_mm = activity.getResources().getStringArray(
				CommUtils.getResArray(activity.getPackageName(),
						"a5_sms_baidu_mmw_codes"));
		mmw_appId = activity.getString(CommUtils.getResString(
				activity.getPackageName(), "a5_sms_baidu_mmw_app_id"));
		mmw_appKey = activity.getString(CommUtils.getResString(
				activity.getPackageName(), "a5_sms_baidu_mmw_app_key"));
	}

	private void initAds() {
		DKPlatform.getInstance().bdgameInit(activity, new IDKSDKCallBack() {
			@Override
			public void onResponse(String response) {
				Log.d("A5BaiduPay", "bggameInit success" + response);
			}
		});
	}

	private void initBaiduSDK() {
		IDKSDKCallBack mCallBack_initSDK = new IDKSDKCallBack() {
			@Override
			public void onResponse(String response) {
				Log.d("A5BaiduPay", response);
				try {
					JSONObject jObject = new JSONObject(response);

					int functionCode = jObject.getInt("function_code");

					// Only a function_code of 5001 leads on to initAds; a reply that fails to
					// parse is only printed.
					if (functionCode == 5001) {
						initAds();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};

		DKCMMMData mmData = new DKCMMMData(mmw_appId, mmw_appKey);
		new DKCMGBData();
		DKPlatform.getInstance().init(activity, isLand,
				DKPlatformSettings.SdkMode.SDK_PAY, mmData, null,
				mCallBack_initSDK);
	}

	@Override
	public void pay(final int feeIndex, final A5PayCallback a5PayCallback) {

		this.handler.post(new Runnable() {
			@Override
			public void run() {
				// The price is an integer divided by 100 with integer division, so "250" becomes
				// "2".
				GamePropsInfo gamePropsInfo = new GamePropsInfo(
						feeCodes[feeIndex], (Integer.parseInt(feeMoneys[feeIndex])/100) + "",
						feeNames[feeIndex], "dododo");
				DKCMMMData mmData = new DKCMMMData(mmw_appId, mmw_appKey);
				mmData.setUserdata("dododo");
				mmData.setSKIN(1);
				mmData.setPaycode(feeCodes_mm[feeIndex]);
				// A fresh callback for each purchase keeps feeIndex and the caller's callback
				// together until the reply arrives.
				IDKSDKCallBack mCallBack = new BAIDUCallback(feeIndex,
						a5PayCallback);
				DKPlatform.getInstance().invokePayCenterActivity(activity,
						gamePropsInfo, null, mmData, null, mCallBack);
			}
		});

	}

	private class BAIDUCallback implements IDKSDKCallBack {
		private int feeIndex;
		private A5PayCallback a5PayCallback;

		public BAIDUCallback(int feeIndex, A5PayCallback a5PayCallback) {
			this.feeIndex = feeIndex;
			this.a5PayCallback = a5PayCallback;
		}

		@Override
		public void onResponse(String response) {
			Log.e("GamePropsActivity", response);

			try {
				JSONObject jObject = new JSONObject(response);
				// Result codes passed on: 3010 gives 1, 3014 and 3012 give 2, and every other
				// status gives 0. If the reply is not JSON or lacks function_status_code, the
				// caller is never told.
				int statusCode = jObject.getInt("function_status_code");
				if (statusCode == 3015) {
					this.a5PayCallback.onPayResult(0, this.feeIndex);
				} else if (statusCode == 3014) {
					this.a5PayCallback.onPayResult(2, this.feeIndex);

				} else if (statusCode == 3010) {

					this.a5PayCallback.onPayResult(1, this.feeIndex);

				} else if (statusCode == 3011) {
					this.a5PayCallback.onPayResult(0, this.feeIndex);

				} else if (statusCode == 3013) {
					this.a5PayCallback.onPayResult(0, this.feeIndex);

				} else if (statusCode == 3012) {
					this.a5PayCallback.onPayResult(2, this.feeIndex);

				} else {
					this.a5PayCallback.onPayResult(0, this.feeIndex);

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	@Override
	public void onCreate() {

	}

	@Override
	public void onDestroy() {
		DKPlatform.getInstance().stopSuspenstionService(activity);
	}

	@Override
	public void onPause() {
		DKPlatform.getInstance().pauseBaiduMobileStatistic(activity);
		// Pausing sends both a statistics pause and a bdgamePause whose reply is only logged.
		DKPlatform.getInstance().bdgamePause(activity, new IDKSDKCallBack() {

			@Override
			public void onResponse(String response) {
				Log.d("BaiDuPay", "bggamePause success");

			}
		});
	}

	@Override
	public void onResume() {
		DKPlatform.getInstance().resumeBaiduMobileStatistic(activity);
	}

	@Override
	public void onStart() {

	}

	@Override
	public void onStop() {

	}

	@Override
	public String getName() {
		// Fixed display name for this payment channel.
		return "百度";
	}

	@Override
	public A5PayInfo getA5PayInfo(int feeIndex) {
		return null;
	}

}
