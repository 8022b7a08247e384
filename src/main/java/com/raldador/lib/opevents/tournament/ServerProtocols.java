/*
 * Each public method builds the JSON text of one tournament request by passing a command name and
 * alternating name/value arguments to request, which puts cmd and then each pair into one
 * JSONObject. Numbers such as version, score or top go out as JSON numbers and the rest as
 * strings; key order in the text is not fixed.
 */
package com.raldador.lib.opevents.tournament;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The tournament server's requests, each the JSON text {"cmd": ..., <the arguments by name>}.
 */
public class ServerProtocols {

	/**
	 * namesAndValues must alternate a String name and its value; an odd count throws
	 * ArrayIndexOutOfBoundsException and a non-String name a ClassCastException, neither caught
	 * here.
	 */
	private static String request(String cmd, Object... namesAndValues) {
		JSONObject json = new JSONObject();
		try {
			json.put("cmd", cmd);
			// For example request("winners", "regionId", "g", "uid", "u") gives an object with
			// cmd, regionId and uid.
			for (int i = 0; i < namesAndValues.length; i += 2) {
				// A null value removes that name instead of adding it, so a null nick leaves nick
				// out of the text.
				json.put((String) namesAndValues[i], namesAndValues[i + 1]);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	public static String jstrRequestCheckStatus(String regionId, String uid) {
		return request("checkStatus", "regionId", regionId, "uid", uid);
	}

	public static String jstrRequestGeneralInfo(String regionId) {
		return request("generalInfo", "regionId", regionId);
	}

	public static String jstrRequestPictureURL(String regionId) {
		return request("pictureURL", "regionId", regionId);
	}

	public static String jstrRequestCheckResult(String regionId, String uid, int version, String signature) {
		return request("checkResult", "regionId", regionId, "uid", uid, "version", version, "signature", signature);
	}

	public static String jstrRequestCheckRankList(String regionId, String uid, int top, int up, int down) {
		return request("rankList", "regionId", regionId, "uid", uid, "top", top, "up", up, "down", down);
	}

	public static String jstrRequestUpLoadScore(String regionId, String uid, int version, String nick, long score,
			String exData, String signature) {
		return request("uploadScore", "regionId", regionId, "uid", uid, "version", version, "nick", nick,
				"score", score, "exData", exData, "signature", signature);
	}

	public static String jstrRequestUploadPhoneNumber(String regionId, String uid, String realName, String nick,
			String phone, String qq, String address) {
		return request("uploadContact", "regionId", regionId, "uid", uid, "realName", realName, "nick", nick,
				"phone", phone, "qq", qq, "address", address);
	}

	public static String jstrRequestWinners(String regionId, String uid) {
		return request("winners", "regionId", regionId, "uid", uid);
	}
}
