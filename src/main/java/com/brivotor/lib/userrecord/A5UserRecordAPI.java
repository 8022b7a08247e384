/*
 * Singleton that gathers device and app details once into a shared UserRecordHeader and sends
 * user-record messages built on that header to a report URL read from string resources.
 * createInstance must run before getInstance, the up-command constructors or any report method can
 * work. Each public report method builds one UserRecord subclass, fills its fields and passes it
 * to report, which posts the record's semicolon-separated content through A5Http. downloadData is
 * the only method that reads a reply, turning a JSON object into A5UserRecordData.
 */
package com.brivotor.lib.userrecord;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.brivotor.lib.enums.A5ActSubType;
import com.brivotor.lib.enums.A5ActType;
import com.brivotor.lib.enums.A5Operate;
import com.brivotor.lib.enums.A5PayType;
import com.brivotor.lib.net.A5Http;
import com.brivotor.lib.net.A5HttpCallback;
import com.brivotor.lib.util.CommUtils;
import com.brivotor.lib.util.StringUtil;

import java.util.Iterator;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class A5UserRecordAPI {
	private static final String PREFS_FILE = "UserRecord_PREFS";
	private static final String PREFS_USER_ID = "userID";
	private static final String PREFS_FIRST_RUN = "hasFirstRun";
	private static final int SLEEP_TIME = 500;

	private static A5UserRecordAPI instance = null;

	private String gameId;

	private String reportUrl;

	protected UserRecordHeader header;

	private Context context;

	private A5Operate op;

	private A5PayType payType;

	private A5Http a5Http;

	private A5UserRecordAPI(Context context, A5Operate operate,
			A5PayType payType) {
		this.context = context;
		this.op = operate;
		this.payType = payType;
		this.a5Http = new A5Http(SLEEP_TIME);
		init();
	}

	/**
	 * 创建单例，参数需要准备环境初始化信息
	 * 
	 * @param context
	 * @param operate
	 *            联网方式
	 * @param payType
	 *            支付方式
	 * 
	 * @return 单例对象
	 */
	public static A5UserRecordAPI createInstance(Context context,
			A5Operate operate, A5PayType payType) {
		// Only the first call's arguments take effect; later calls return the existing instance
		// and ignore theirs.
		if (instance == null) {
			instance = new A5UserRecordAPI(context, operate, payType);
		}

		return instance;
	}

	/**
	 * 获取已经创建的用户纪录系统的实例，如果已经存在则可以直接获得
	 * 
	 * @return null 如果在外部没有进行创建实例
	 */
	public static A5UserRecordAPI getInstance() {
		return instance;
	}

	/**
	 * 得到一个user id值，本地没有则随机产生，不变
	 * 
	 * @return user id
	 */
	private String getUserId() {
		// Takes the first usable id from, in order, a stored id, the ANDROID_ID, then the
		// telephony device id, and otherwise a new random UUID. Only the UUID is written back to
		// preferences, so the ANDROID_ID or device id is looked up again each time.
		String uid = null;
		SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE,
				Context.MODE_PRIVATE);
		uid = prefs.getString(PREFS_USER_ID, null);
		if (StringUtil.isEmptyStr(uid)) {
			uid = Settings.Secure.getString(context.getContentResolver(),
					Settings.Secure.ANDROID_ID);
			// An empty ANDROID_ID or this one fixed value counts as unusable, and the device id is
			// tried next.
			if (StringUtil.isEmptyStr(uid)
					|| "9774d56d682e549c".equals(uid)) {
				uid = ((TelephonyManager) context
						.getSystemService(Context.TELEPHONY_SERVICE))
						.getDeviceId();
				if (StringUtil.isEmptyStr(uid)) {
					// Preferences are read again, this time with an empty default, before a random
					// UUID is generated and stored.
					uid = prefs.getString(PREFS_USER_ID, "");
					if (StringUtil.isEmptyStr(uid)) {
						uid = UUID.randomUUID().toString();
						SharedPreferences.Editor editor = prefs.edit();
						editor.putString(PREFS_USER_ID, uid);
						editor.commit();
					}
				}
			}
		}

		return uid;
	}

	/**
	 * 初始化A5用户纪录系统，构造函数里面调用
	 */
	private void init() {
		// Both values are string resources looked up by name in the app package; if either is
		// empty, report sends nothing.
		gameId = context.getString(CommUtils.getResString(
				context.getPackageName(), "a5_user_record_info_game_id"));
		reportUrl = context.getString(CommUtils.getResString(
				context.getPackageName(), "a5_user_record_info_report_url"));

		header = new UserRecordHeader();
		header.setDpi(CommUtils.getDPI(context));
		header.setGameID(gameId);
		header.setLineNum(CommUtils.getPhoneNumber(context));
		header.setVersion(StringUtil.string2Integer(context
				.getString(CommUtils.getResString(context.getPackageName(),
						"a5_app_info_version"))));
		header.setUserID(getUserId());
		// The header is filled only here and is shared by every record this instance builds.
		header.setOpType((byte) op.getValue());
		Log.e("userRecord", "init" + reportUrl);
	}

	/**
	 * 进行消息上报
	 * 
	 * @param record
	 *            需要上报的消息
	 */
	private void report(UserRecord record, A5HttpCallback cb) {
		// The record is dropped silently when it is null or gameId or reportUrl is empty, and the
		// callback is then never invoked.
		if (record != null && !StringUtil.isEmptyStr(gameId)
				&& !StringUtil.isEmptyStr(reportUrl)) {
			this.a5Http.httpPost(reportUrl, record.getContent(), cb);
			Log.e("userRecord", "userRecord:   " + record.getContent());
		}
	}

	/**
	 * 从平台下载数据。
	 * 
	 * @param cb
	 *            回调函数，用于获取结果。
	 * @param keys
	 *            keys数组,用于说明要获取的字段的名字数组
	 */
	public void downloadData(final A5UserRecordCB cb, String... keys) {
		UserRecordDownload download = new UserRecordDownload(header);
		download.setKeys(keys);
		A5HttpCallback callback = new A5HttpCallback() {

			@Override
			public void onError(String error) {
				cb.onError(error);
			}

			@Override
			public void onFinished(String result) {
				try {
					// The reply must be a JSON object, and each top-level key is copied with its
					// value read through getString.
					JSONObject content = new JSONObject(result);
					@SuppressWarnings("unchecked")
					Iterator<String> iter = content.keys();
					A5UserRecordData data = new A5UserRecordData();
					while (iter.hasNext()) {
						String key = iter.next();
						data.addData(key, content.getString(key));
					}
					cb.onFinished(data);
				} catch (JSONException e) {
					// A reply that does not parse reaches cb.onError with a fixed message instead
					// of onFinished.
					cb.onError("JSON格式错误");
				}

			}
		};
		report(download, callback);
	}

	/**
	 * 释放用户纪录系统。一般在整个游戏结束的时候调用一次
	 */
	public void release() {
		// Only the static reference is cleared; the A5Http object is left alone, and a later
		// createInstance builds a fresh instance.
		instance = null;
	}

	/**
	 * 行为上传
	 * 
	 * @param type
	 *            类型
	 * @param subType
	 *            子类型
	 * @param actName
	 *            行为名称
	 * @param pData
	 *            其他数据
	 */
	public void reportRecordAct(A5ActType type, A5ActSubType subType,
			String actName, String pData) {

		UserRecordAct act = new UserRecordAct(header);
		act.setAct1ID(type.getType());
		act.setAct2ID(subType.getSubType());
		act.setActName(actName);
		act.setpData(pData);
		report(act, null);
	}

	/**
	 * 计费上报
	 * 
	 * @param feeID
	 *            商品的ID
	 * @param feeName
	 *            商品的名称
	 * @param price
	 *            该商品的单价,单位分。
	 * @param bActivate
	 *            true表示计费流程提前启动。false表示单纯的计费结果
	 * @param bSuccess
	 *            当bActivate为false的时候才起作用。true表示购买成功，false表示购买失败。其它情况忽略
	 */
	public void reportRecordFee(int feeID, String feeName, int price,
			boolean bActivate, boolean bSuccess) {
		UserRecordFee fee = new UserRecordFee(header);
		fee.setbActivate(bActivate);
		fee.setbSuccess(bSuccess);
		fee.setFeeID(feeID);
		fee.setFeeName(feeName);
		fee.setPrice(price);
		// The pay type value is reduced by one before being narrowed to a byte, so a type of 2 is
		// sent as paytype=1.
		fee.setPayType((byte) (payType.getType() - 1));
		report(fee, null);
	}

	/**
	 * 运行接口上报
	 */
	public void reportRun() {
		UserRecordRun run = new UserRecordRun(header);
		SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE,
				Context.MODE_PRIVATE);
		String first = prefs.getString(PREFS_FIRST_RUN, null);

		// The first call stores a marker, so it reports first=1 and later calls report first=0
		// while the preference remains.
		if (StringUtil.isEmptyStr(first)) {
			run.setbFirstRun(true);
			prefs.edit().putString(PREFS_FIRST_RUN, "true").commit();
		} else {
			run.setbFirstRun(false);
		}

		report(run, null);
	}

	/**
	 * 暂停，停止全部请求
	 */
	public void stopAllRequest() {
		if (a5Http != null) {
			a5Http.stopAllHttp();
		}
	}

	/**
	 * 上传数据到平台 上报消息
	 * 
	 * @param data
	 *            需要上传的数据
	 */
	public void uploadData(A5UserRecordData data) {
		UserRecordUpload upload = new UserRecordUpload(header);
		// data must not be null; its toJson output becomes the pdata field.
		upload.setpData(data.toJson());
		report(upload, null);
	}

}
