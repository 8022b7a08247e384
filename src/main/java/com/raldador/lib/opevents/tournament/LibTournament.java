/*
 * Runs a tournament event overlay for a game as a single shared instance. It asks a server for the
 * event status, then for general info, rankings, winner lists and the player's prize, and shows
 * full-screen dialog pages: front page, ranking, notice, rules and contact form. Every request
 * goes out through AsyncHttpJsonTask and its reply returns through onAsyncHttpJsonTaskFinished to
 * httpResult, which URL-decodes it and hands it to one handler by request id. Handlers fill shared
 * fields and record lists, then pick the next page or prompt. The _uiStatus flag gates new checks
 * and some pages, and init must run before any other call.
 */
package com.raldador.lib.opevents.tournament;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.ScaleAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.raldador.lib.opevents.AsyncHttpImageSaveTask;
import com.raldador.lib.opevents.AsyncHttpJsonTask;
import com.raldador.lib.opevents.LibOpEventsBase;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LibTournament extends LibOpEventsBase {
	/**
	 * Game-side hooks. onCheckReturn gets each non-null raw reply before decoding. onInitFinished
	 * ends init. onLoginCheckFinished follows a parsed general-info reply.
	 * onUIFrontPageButtonStartGame follows the join button while the event is ongoing.
	 * onLibUIClosed follows the closing of a page or of certain dialogs.
	 */
	public interface CallBack {
		public void onCheckReturn(String result);

		public void onInitFinished();

		public void onLoginCheckFinished(int eventStatus);

		public void onUIFrontPageButtonStartGame();

		public void onLibUIClosed();

		/**
		 * Called with true only when the rank check that follows a successful upload returns its
		 * upUsers row. Called with false after a rejected upload, or after a failed upload request
		 * while autotrigger is off.
		 */
		public void onScoreSubmited(boolean success);
	}

	/**
	 * Set by init and called from the handlers and button listeners, so nothing here may run
	 * before init.
	 */
	private CallBack callback;
	
	// Views at front page------------------------------------------------------------	
	private ImageView libclgrc_frontpage_logopic;

	/**
	 * Rebuilt on each showFrontPageUI call; hideView uses it to find the page's root view and
	 * dismiss it.
	 */
	private Dialog dialogFrontPage;

	private Button libclgrc_frontpage_closebtn, libclgrc_frontpage_joininbtn;

	private ImageView libclgrc_frontpage_backpic, libclgrc_frontpage_backpicnei;

	/**
	 * Created in code by showFrontPageUI. The picture download callback reveals the prize picture
	 * in it, so it has to exist before a download started there finishes.
	 */
	private ImageView libfortunewheel_frontpage_prizes_container;

    private int eventPrizeType;

    // Views at front page------------------------------------------------------------
	
	private static class Holder {
		/**
		 * The JVM creates INSTANCE the first time Holder is used, which is the first getInstance
		 * call, and it runs class initialisation only once, even across threads.
		 */
		private static final LibTournament INSTANCE = new LibTournament();
	}

	static final String DES_KEY = "YOUR_DES_KEY";
	/**
	 * Dialog codes (DIALOG_*) and page codes (VIEW_*) are separate sets. DIALOG_LOGIN_PROMPT and
	 * VIEW_RULES share the value 2, and showDialog and hideView each switch only on their own set.
	 */
	private static final int DIALOG_LOGIN_PROMPT = 2;
	private static final int VIEW_USERINFO = 1;
	private static final int VIEW_NONE = -1;
	private static final int VIEW_FRONTPAGE = 0;
	private static final int VIEW_RULES = 2;
	private static final int VIEW_RANKING = 3;
	private static final int VIEW_ANNOUNCEMENT = 4;
	private static final int DIALOG_INGAME_PRIZE = 0;
	private static final int DIALOG_REAL_PRIZE = 1;
	private static final int DIALOG_FAILED = 3;
	private static final int DIALOG_DEFAULT = 4;
	private static final int DIALOG_INPUT_UPLOADED = 5;
	private static final int DIALOG_NETWORK_REQUIRED = 6;
	private static final int DIALOG_FRONTPAGE_CLICKED_ON_EVENT_FINISHED = 7;
	private static final int DIALOG_PRIZE_PIC_DOWNLOAD_FAILED = 8;
	private static final int DIALOG_EVENT_NOT_STARTED = 9;
	private static final int DIALOG_SCORE_UPLOADED = 10;
	private static final int DIALOG_INPUT_REQURED = 11;
	/**
	 * Taken from the general-info reply's startTime and returned by getStartTime; it is 0 until
	 * that reply arrives.
	 */
	private long ActivityStartTime;
	/**
	 * Outcome of the last contact upload. The close action of the upload dialog closes the form
	 * only when this is true.
	 */
	private boolean PhonenumUploaded;

	/**
	 * Event states as the status reply reports them. httpResultCheckStatus stores the reported
	 * number in eventStatus and compares it with these names and with the bare numbers 3 and 4.
	 */
	public static final int EVENT_STATUS_UNKNOWN = 0;
	public static final int EVENT_STATUS_ONGOING = 1;
	public static final int EVENT_STATUS_REWARDING = 2;
	public static final int EVENT_STATUS_NOT_STARTED = 3;
	public static final int EVENT_STATUS_NA = 4;
	
	/**
	 * Last status from the server, 0 until the first status reply. Almost every handler, page and
	 * adapter reads it to choose its branch.
	 */
	private int eventStatus;

	
	public static LibTournament getInstance() {
		return Holder.INSTANCE;
	}
	
	/**
	 * Built in init and used by every page to size each view by its resource key.
	 */
	private UI ui;

	public String nick;

	public long score;

	/**
	 * Score text sent by httpRequestUploadScores. It is replaced with the player's exData each
	 * time a rank reply carries an upUsers row, so an upload before any such reply sends this
	 * placeholder.
	 */
	public String exDatastr = "暂无";

	/**
	 * Set by init. It is used for dialogs, resource lookups, the connectivity service and the file
	 * path of the cached picture.
	 */
	Activity activity;

	/**
	 * Keeps the first argument of the last startLoginCheck call.
	 */
	boolean mutedLoginCheck;
	/**
	 * While true, the status and result handlers go on to branch and prompt. It is cleared when a
	 * check ends or when a client-started check meets an unclaimed prize.
	 */
	boolean loginCheck;
	boolean prizePicLoaded;
	boolean promptedByClient;
	boolean clientCalledUserInfo;

	/**
	 * Private, so the only instance is the one getInstance returns; a check may proceed from the
	 * start because loginCheck begins true.
	 */
	private LibTournament() {
		mutedLoginCheck = false;
		loginCheck = true;
		prizePicLoaded = false;
		promptedByClient = false;
		clientCalledUserInfo = false;
	}

	/**
	 * Recomputes eventPrizePicName from the current URL as a side effect, so showFrontPageUI can
	 * show the cached file under that name, and reports whether such a file exists.
	 */
	private boolean imageDownloaded() {
		eventPrizePicName = getImageFileNameFromURL(eventPrizePicURL);
		boolean existed = fileExists(eventPrizePicName);
		log(String.format("url=%s, name=%s, existed=%d", eventPrizePicURL, eventPrizePicName, existed ? 1 : 0));
		return existed;
	}

	/**
	 * Returns null for text that is not a JSON object. Every handler that takes a JSONObject
	 * treats null like a failed request.
	 */
	private static JSONObject parse(String json) {
        JSONObject object = null;
		try {
			object = new JSONObject(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
        return object;
	}

	/**
	 * Set by httpResultGeneralInfo so that the next rank reply opens the front page instead of the
	 * ranking page; that reply clears it again.
	 */
	private boolean isCheckRankOnly = false;
	/**
	 * Set once the contact-input dialog has been shown for a prize, so httpResultGeneralInfo then
	 * skips the front page. startLoginCheck clears it for each new check.
	 */
	private boolean shifouzhongjiang = false;
	/**
	 * One flag shared by every button on every page. The first lift sets it and a posted task
	 * clears it 500 ms later, so a second lift on any button within that time is ignored.
	 */
	private boolean buttonClicked = false;
	/****************************************************************************
	 * Http protocol
	 ****************************************************************************/
	private String SERVER_URL = "";

	/**
	 * True during a background check started by autoTrigger: failure dialogs are then skipped and
	 * some pages stay closed. startUI and httpRequestUploadScores clear it, and each
	 * AsyncHttpJsonTask is created with its current value.
	 */
	public boolean autotrigger = false;

	/**
	 * Handles request 6 from startUserInfoCheck. It keeps the reply code for the prize line on the
	 * ranking page and returns at once on code "2" while rewarding. Otherwise it copies each
	 * userInfo key that is present into the stored profile and leaves absent keys at their old
	 * values. A reply without userInfo throws and is only logged.
	 */
	public void httpResultCheckWinnerList(JSONObject c) {
		if (c == null) {
			log("null -- check failed, ignore");
			if (!autotrigger) {
                httpRequestFailed(HTTP_REQ_GENERAL_INFO);
            }

		} else {
			log(c.toString());
			try {
				checkResultCode = c.getString("code");
                if (checkResultCode.equals("2") && eventStatus == EVENT_STATUS_REWARDING)
					return;
                JSONObject userInfoObject = c.getJSONObject("userInfo");

				if (userInfoObject.has("prizeType")) {
					eventPrizeType = userInfoObject.getInt("prizeType");
				}
				if (userInfoObject.has("prizeName")) {
					eventPrizeName = userInfoObject.getString("prizeName").trim();
				}
				if (userInfoObject.has("prizeContent")) {
					eventPrizeCode = userInfoObject.getString("prizeContent");
				}
				if (userInfoObject.has("qq")) {
					userQQNumber = userInfoObject.getString("qq");
				}
				if (userInfoObject.has("phone")) {
					userPhoneNumber = userInfoObject.getString("phone");
				}

				if (userInfoObject.has("nick")) {
					userNickName = userInfoObject.getString("nick");
					rankpagenickname = userNickName;
				}
				if (userInfoObject.has("realName")) {
					userName = userInfoObject.getString("realName");
				}
				if (userInfoObject.has("address")) {
					userAddress = userInfoObject.getString("address");
				}
				// Tests the merged values, not just this reply. A phone or QQ stored by an earlier
				// reply or by the form counts as known, and then no prompt appears.
				if (userPhoneNumber.isEmpty() && userQQNumber.isEmpty()) {
					if (eventStatus == EVENT_STATUS_REWARDING) {
						showDialog(DIALOG_INPUT_REQURED, eventPrizeName, eventName);
						shifouzhongjiang = true;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Handles request 5, the rank list. It reads the player's own row from upUsers[0], then
	 * finishes a score upload, opens the front page, or fills rows from topUsers and opens the
	 * ranking page or a contact prompt. Example: after general info during ongoing play,
	 * isCheckRankOnly is true, so the front page opens and topUsers is not read. An empty upUsers
	 * array throws and stops the handler.
	 */
	public void httpResultCheckRank(JSONObject c) {
		if (c == null) {
			log("null -- check failed, ignore");
			if (!autotrigger) {
                httpRequestFailed(HTTP_REQ_CHECK_RESULT);
            }
		} else {
			log(c.toString());
			nickScoreRecords.clear();
			rankRecords.clear();

			try {
				if (c.has("upUsers")) {
					JSONArray records = c.getJSONArray("upUsers");
					JSONObject usersObject = records.getJSONObject(0);

					String name = "";
					String rank = "";
					String score = "";
					try {
						if (usersObject.has("nick")) {
							name = usersObject.getString("nick");
							rankpagenickname = name;
						}
					} catch (JSONException e) {
					}

					try {
						if (usersObject.has("exData")) {
							score = usersObject.getString("exData");
							rankpagescorename = score;
						}
					} catch (JSONException e) {
					}
					// Copied even when the row has no exData, in which case it keeps the previous
					// rankpagescorename.
					exDatastr = rankpagescorename;

					// A row without rank throws here, and the outer catch ends the handler with no
					// page opened.
					rank = usersObject.getInt("rank") + "";
					rankpagerankname = rank;
					// Set by httpResultUploadScore. This reply only confirms an upload: the game
					// is told, no page opens, and the own nick, score and rank fields have already
					// been refreshed above.
					if (isCheckexData) {
						isCheckexData = false;
						callback.onScoreSubmited(true);
						return;
					}

					recordsRequiringCheck = false;
					log("prizeList filled");
				}
				if (isCheckRankOnly) {
					isCheckRankOnly = false;
					showFrontPageUI();
					return;
				} else {
					if (c.has("topUsers")) {
						JSONArray records = c.getJSONArray("topUsers");
						JSONObject jobject;

						for (int i = 0; i < records.length(); i++) {
							jobject = records.getJSONObject(i);

							String name = "";
							String rank = "";
							String score = "";
							try {
								if (jobject.has("nick")) {
									name = jobject.getString("nick");
								}
							} catch (JSONException e) {
							}
							try {
								if (jobject.has("exData")) {
									score = jobject.getString("exData");
								}
							} catch (JSONException e) {
							}
							// The rank shown is the row's position in topUsers plus one, not a
							// server value: the first row gets "1" and the tenth gets "10".
							rank = (i + 1) + "";
							addRankRecord(name, score, rank);

						}
						recordsRequiringCheck = false;
						log("prizeList filled");
					}

					if (c.has("userInfo")) {
						JSONObject userInfoObject = c.getJSONObject("userInfo");

						if (userInfoObject.has("prizeType")) {
							eventPrizeType = userInfoObject.getInt("prizeType");
						}
						if (userInfoObject.has("prizeName")) {
							eventPrizeName = userInfoObject.getString("prizeName").trim();
						}
						if (userInfoObject.has("prizeContent")) {
							eventPrizeCode = userInfoObject.getString("prizeContent");
						}
						if (userInfoObject.has("qq")) {
							userQQNumber = userInfoObject.getString("qq");
						}
						if (userInfoObject.has("phone")) {
							userPhoneNumber = userInfoObject.getString("phone");
						}

						if (userInfoObject.has("nick")) {
							userNickName = userInfoObject.getString("nick");
						}
						if (userInfoObject.has("realName")) {
							userName = userInfoObject.getString("realName");
						}
						if (userInfoObject.has("address")) {
							userAddress = userInfoObject.getString("address");
						}
						// A prize without a qq or phone key counts as an unclaimed win. A
						// client-started check ends here with no page. Otherwise the login prompt
						// opens, and its button leads to the contact form.
						if (userInfoObject.has("prizeName") && !userInfoObject.has("qq") && !userInfoObject.has("phone")) {
							// 判断为中奖，在必要的时候提示输入。
							if (promptedByClient) {
								loginCheck = false;
								return;
							}
                            showDialog(DIALOG_LOGIN_PROMPT, eventPrizeName, eventName);
                            return;
						}
					}

					// Reached when there is no unclaimed prize. showRankingUI itself opens nothing
					// while _uiStatus is false.
					showRankingUI();
					return;
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Requests the winner records; the reply comes back as request 10 to
	 * httpResultWinnerListRecords.
	 */
	public void huoquhuojiangmingdan() {
		httpRequestRecords();
	}

	/**
	 * Handles request 10. It refills the winner rows from prizeOwners, ranked 1, 2, 3 by position,
	 * and takes the player's prize, rank, score and nick from userInfo. Every prizeOwners row
	 * needs score and prizeName. A missing one throws, ends the parsing and keeps the rows read so
	 * far, and the page choice below still runs after such an error.
	 */
	public void httpResultWinnerListRecords(JSONObject c) {
		if (c == null) {
			log("null -- check failed, ignore");
			if (!autotrigger) {
                httpRequestFailed(HTTP_REQ_CHECK_RESULT);
            }
		} else {
			log(c.toString());
			// Winner rows share nickScoreRecords with the ranking rows. Any handler that
			// fills one kind must clear it first.
			nickScoreRecords.clear();
			prizeRankRecords.clear();

			try {
				if (c.has("prizeOwners")) {
					JSONArray records = c.getJSONArray("prizeOwners");
					JSONObject jobject;

					for (int i = 0; i < records.length(); i++) {
						jobject = records.getJSONObject(i);

						String name = "";
						String rank = "";
						String score = "";

						if (jobject.has("nick")) {
							name = jobject.getString("nick");
						}

						// Read as an int and stored as text, so a score that is not numeric
						// throws.
						score = jobject.getInt("score") + "";

						String prize = jobject.getString("prizeName");
						rank = (i + 1) + "";
						addWinnerRecord(name, score, prize, rank);
					}

					log("prizeList filled");
				}

				if (c.has("userInfo")) {
					JSONObject userInfoObject = c.getJSONObject("userInfo");

					if (userInfoObject.has("prizeName")) {
						eventPrizeName = userInfoObject.getString("prizeName").trim();
					}

					if (userInfoObject.has("rank")) {
						rankpagerankname = userInfoObject.getString("rank");
					}

					if (userInfoObject.has("score")) {
						rankpagescorename = userInfoObject.getString("score");
					}

					if (userInfoObject.has("nick")) {
						rankpagenickname = userInfoObject.getString("nick");
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

			// Only status 3, the event over with its results announced, shows the notice page, and
			// only when the user opened the library. The rewarding state shows the ranking page.
			// Other states just keep the data.
			if (eventStatus == 3 && !autotrigger) {
				showNotice();
				return;
			}

			if (eventStatus == EVENT_STATUS_REWARDING) {
				showRankingUI();
				return;
			}
		}
	}

	/**
	 * Fills prizeRecords from prizedList, then, while loginCheck is set, copies userInfo and
	 * prompts for contact details on an unclaimed prize. httpResultCheckStatus calls it with the
	 * status reply itself during rewarding. loginCheck is cleared at the end and on a
	 * client-started unclaimed prize, but stays set after the login prompt opens.
	 */
	private void httpResultCheckResult(JSONObject c) {
		if (c == null) {
			log("null -- check failed, ignore");
			if (!autotrigger) {
                httpRequestFailed(HTTP_REQ_CHECK_RESULT);
            }
		} else {
			log(c.toString());
			try {
				if (c.has("prizedList")) {
					JSONArray records = c.getJSONArray("prizedList");
					JSONObject jobject;

					for (int i = 0; i < records.length(); i++) {
						jobject = records.getJSONObject(i);

						String prize = jobject.getString("prizeName");
						long timeinsec = jobject.getLong("prized_time");
						int prizetype = jobject.getInt("prizeType");

						// DateFormat.format(Object) reads a Number as milliseconds since the
						// epoch, so prized_time is formatted as such a count. The pattern gives
						// year-month-day hour:minute in the device's default time zone.
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
						addRecord(prize, sdf.format(timeinsec));
					}

					recordsRequiringCheck = false;
					log("prizeList filled");
				}

				// A finished check keeps the prize list but neither rereads the profile nor
				// prompts again.
				if (!loginCheck) {
					return;
				}
				if (c.has("userInfo")) {
					JSONObject userInfoObject = c.getJSONObject("userInfo");

					if (userInfoObject.has("prizeType")) {
						eventPrizeType = userInfoObject.getInt("prizeType");
					}
					if (userInfoObject.has("prizeName")) {
						eventPrizeName = userInfoObject.getString("prizeName").trim();
					}
					if (userInfoObject.has("prizeContent")) {
						eventPrizeCode = userInfoObject.getString("prizeContent");
					}
					if (userInfoObject.has("qq")) {
						userQQNumber = userInfoObject.getString("qq");
					}
					if (userInfoObject.has("phone")) {
						userPhoneNumber = userInfoObject.getString("phone");
					}

					if (userInfoObject.has("nick")) {
						userNickName = userInfoObject.getString("nick");
					}
					if (userInfoObject.has("realName")) {
						userName = userInfoObject.getString("realName");
					}
					if (userInfoObject.has("address")) {
						userAddress = userInfoObject.getString("address");
					}
					if (userInfoObject.has("prizeName") && !userInfoObject.has("qq") && !userInfoObject.has("phone")) {
						// 判断为中奖，在必要的时候提示输入。
						if (promptedByClient) {
							loginCheck = false;
							return;
						}
						showDialog(DIALOG_LOGIN_PROMPT, eventPrizeName, eventName);
						return;
					}
				}
				loginCheck = false;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Handles request 1. It stores the start time, the rule HTML and the prize picture URL. It
	 * fetches the rank list for the front page only when the user opened the library or the event
	 * is ongoing, and only if this check raised no contact prompt. Example: an automatic check
	 * during rewarding skips the fetch and releases _uiStatus. A reply missing startTime, rule or
	 * url throws, and then nothing further happens.
	 */
	private void httpResultGeneralInfo(JSONObject c) {
		if (c == null) {
			log("null -- check failed, ignore");
			if (!autotrigger) {
                httpRequestFailed(HTTP_REQ_GENERAL_INFO);
            }

		} else {
			log(c.toString());
			try {
				ActivityStartTime = c.getLong("startTime");

				eventRule = c.getString("rule");
				eventPrizePicURL = c.getString("url");
				eventPrizePicName = getImageFileNameFromURL(eventPrizePicURL);

				if ((!autotrigger || eventStatus == EVENT_STATUS_ONGOING) && !shifouzhongjiang) {
					isCheckRankOnly = true;	
					httpRequestCheckRankList();
				} else {
					_uiStatus = true;
				}
				// Fires in both branches, right after the rank request is started, not after its
				// reply.
				callback.onLoginCheckFinished(eventStatus);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Handles request 0, the first step of every check. While loginCheck is set: ongoing fetches
	 * general info and starts the winner-list check; rewarding does both and also reads the prize
	 * list and profile from this same reply; any other state ends the check. Status 4 in a
	 * user-opened check shows the not-started dialog, whose close releases _uiStatus; any other
	 * ending releases it at once. Status 3 also takes 'remark' as the notice title and requests
	 * the winner records.
	 */
	private void httpResultCheckStatus(JSONObject c) {
		if (c == null) {
			log("null -- check failed, ignore");
			if (!autotrigger) {
				httpRequestFailed(HTTP_REQ_CHECK_STATUS);
			}
		} else {
			log(c.toString());
			try {
				// The status sits under the key "1" of the reply. It is stored even when
				// loginCheck is off, so getEventStatus and the pages see the newest value.
				eventStatus = c.getInt("1");
				if (!loginCheck)
					return;
				if (eventStatus == EVENT_STATUS_ONGOING || eventStatus == EVENT_STATUS_REWARDING) {
					if (eventStatus == EVENT_STATUS_ONGOING) {
						httpRequestGeneralInfo();
						startUserInfoCheck();
					} else {
						startUserInfoCheck();
						httpRequestGeneralInfo();
						// 需要直接读取生成ranking了
						// 计算中奖记录
						httpResultCheckResult(c);
					}
					return;
				} else {
					if (eventStatus == 4 && autotrigger == false) {
						showDialog(DIALOG_EVENT_NOT_STARTED, null, null);
					} else {
						_uiStatus = true;
					}

					if (eventStatus == 3) {
						announcementtitle = c.getString("remark");
						httpRequestRecords();
					}

					loginCheck = false;
					return;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Handles the contact upload, which is request 3. Only a reply of exactly "1" counts as
	 * success. Either way a dialog reports the outcome, but its close action closes the form and
	 * reloads data only after success, so after a failure the form stays open for another try.
	 */
	private void httpResultUploadPhoneNumber(String result) {
		log(result);
		if (result.equals("1")) {
			userInfoRequired = false;
			PhonenumUploaded = true;
			showDialog(DIALOG_INPUT_UPLOADED, "<b><i><font color=#ffffff>提交联系信息成功！</font></i></b>", null);
		} else
		{
			PhonenumUploaded = false;
			showDialog(DIALOG_INPUT_UPLOADED, "<b><i><font color=#ffffff>提交联系信息失败，请稍候再试。</font></i></b>", null);
		}
	}

	/**
	 * Handles request 7. On success ("1") it starts a rank check with isCheckexData set, and the
	 * game hears onScoreSubmited(true) only when that reply carries an upUsers row. Any other
	 * reply text reports false at once, and the null branch reports a network failure.
	 */
	private void httpResultUploadScore(String result) {
		log(result);

		if (result != null) {
			if (result.equals("1")) {
				showDialog(DIALOG_SCORE_UPLOADED, "<b><i><font color=#ffffff>提交争霸赛成绩成功！</font></i></b>", null);

				isCheckexData = true;
				httpRequestCheckRankList();
			} else {
				showDialog(DIALOG_SCORE_UPLOADED, "<b><i><font color=#ffffff>数据异常，提交失败！</font></i></b>", null);
				callback.onScoreSubmited(false);
			}
		
		} else {
			log("null -- check failed, ignore");
			httpRequestFailed(HTTP_REQ_UPLOAD_SCORE);
		}
	}

	/**
	 * Asks for the rank list for this region and user. The reply goes to httpResultCheckRank as
	 * request 5, where isCheckRankOnly and isCheckexData decide what follows.
	 */
	public void httpRequestCheckRankList() {
		new AsyncHttpJsonTask(this, autotrigger).startGet(HTTP_REQ_CHECK_RANK_RESULT, SERVER_URL, "info="
				+ ServerProtocols.jstrRequestCheckRankList(regionId, uid, 100, 1, 0));
	}

	/**
	 * Starts a fresh download of the prize picture, as showFrontPageUI does when no cached file
	 * exists. The outcome goes to onAsyncHttpImageSavedTaskFinished, which on success writes into
	 * the front page's prize image view, so the front page has to be built first.
	 */
	public void ceshiUploadPhonenumber() {
		prizePicLoaded = false;
		AsyncHttpImageSaveTask asynctask = new AsyncHttpImageSaveTask(this, false);
		asynctask.setProgressMessage("首页图片下载中， 请稍候...");
		asynctask.start(eventPrizePicURL);
	}

	/**
	 * Clears autotrigger first, so a failed upload shows the network dialog and reports
	 * onScoreSubmited(false). It sends the public score, the nickname known so far and exDatastr
	 * as the score text.
	 */
	public void httpRequestUploadScores() {
		autotrigger = false;
		new AsyncHttpJsonTask(this, autotrigger).startGet(HTTP_REQ_UPLOAD_SCORE, SERVER_URL,
				"info=" + ServerProtocols.jstrRequestUpLoadScore(regionId, uid, version, userNickName, score, exDatastr, signature));
	}

	/**
	 * Requests general info alone. Its reply can still start a rank check and open the front page,
	 * as httpResultGeneralInfo decides.
	 */
	public void ceshiGeneralInfo() {
		httpRequestGeneralInfo();
	}

	/**
	 * Shows the network failure alert, whose close releases _uiStatus and calls onLibUIClosed. A
	 * score upload also tells the game onScoreSubmited(false) at once, before the alert is closed.
	 */
	void httpRequestFailed(int requestType) {
		showDialogHttpFailed("<b><i><font color=#ffffff>网络无法连接，请检查您的网络设置。</font></i></b>", requestType);
		switch (requestType) {
		case HTTP_REQ_UPLOAD_SCORE:
			callback.onScoreSubmited(false);
		}
	}

	/**
	 * Every check starts here, and the reply goes to httpResultCheckStatus. startLoginCheck and
	 * submitScore both call it.
	 */
	void httpRequestCheckStatus() {
		new AsyncHttpJsonTask(this, autotrigger).startGet(HTTP_REQ_CHECK_STATUS, SERVER_URL,
				"info=" + ServerProtocols.jstrRequestCheckStatus(regionId, uid));
	}

	/**
	 * A null reply means the request failed. A user-started flow then sees the failure dialog,
	 * while an automatic one only releases _uiStatus. Otherwise the raw text goes to onCheckReturn
	 * before it is URL-decoded as UTF-8. JSON replies are parsed here, so their handlers get null
	 * for non-JSON text, while the two upload handlers get the decoded text itself.
	 */
	void httpResult(int requestType, String result) {
		if (result == null) {
			if (!autotrigger) {
				httpRequestFailed(requestType);
			} else {
				_uiStatus = true;
			}
		} else {
			callback.onCheckReturn(result);
			try {
				result = URLDecoder.decode(result, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				if (!autotrigger) {
					httpRequestFailed(requestType);
				}

				return;
			}
			log(String.format("requestType = %d, result = %s", requestType, result));
			// Ids: 0 status, 1 general info, 2 result, 3 contact upload (HTTP_REQ_CONTACT_INFO has
			// the same value), 5 rank list, 6 winner-list check, 7 score upload, and 10 winner
			// records from httpRequestRecords. Any other id falls to default and is ignored.
			switch (requestType) {
			case HTTP_REQ_CHECK_STATUS:
				httpResultCheckStatus(parse(result));
				break;
			case HTTP_REQ_UPLOAD_USER_INFO:
				httpResultUploadPhoneNumber(result);
				break;
			case HTTP_REQ_CHECK_RESULT:
				httpResultCheckResult(parse(result));
				break;
			case HTTP_REQ_UPLOAD_SCORE:
				httpResultUploadScore(result);
				break;
			case HTTP_REQ_GENERAL_INFO:
				httpResultGeneralInfo(parse(result));
				break;
			case HTTP_REQ_CHECK_RANK_RESULT:
				httpResultCheckRank(parse(result));
				break;
			case HTTP_REQ_CHECK_WINNER_LIST:
				httpResultCheckWinnerList(parse(result));
				break;
			case 10:
				httpResultWinnerListRecords(parse(result));
				break;
			default:
				break;
			}
		}
	}

	/**
	 * On failure it shows the download-failed dialog and deletes the file kept under the picture's
	 * name in the app's private files directory. On success it reveals the front page's prize view
	 * and loads the saved file into it.
	 */
	@Override
	public void onAsyncHttpImageSavedTaskFinished(int requestId, boolean success) {
		if (!success) {
			showDialog(DIALOG_PRIZE_PIC_DOWNLOAD_FAILED, null, null);
			eventPrizePicName = getImageFileNameFromURL(eventPrizePicURL);
			activity.getFileStreamPath(eventPrizePicName).delete();
		} else {
			prizePicLoaded = true;
			libfortunewheel_frontpage_prizes_container.setVisibility(View.VISIBLE);
			setImageFromFile(libfortunewheel_frontpage_prizes_container, eventPrizePicName);
			log("downloaded");
		}
	}

	@Override
	public void onAsyncHttpImageTaskFinished(int requestId, Bitmap bmp) {

	}

	/**
	 * Entry point for the reply to every JSON request; it only forwards to httpResult.
	 */
	@Override
	public void onAsyncHttpJsonTaskFinished(final int requestType, String result) {
		httpResult(requestType, result);
	}

	/**
	 * Pairs of prize name and formatted time taken from prizedList and appended by addRecord.
	 */
	private List<Pair<String, String>> prizeRecords = new ArrayList<Pair<String, String>>();
	
	/**
	 * Rows of nick and score read by both list adapters. The rank handler fills it in step with
	 * rankRecords, and the winner handler fills it in step with prizeRankRecords.
	 */
	private List<Pair<String, String>> nickScoreRecords = new ArrayList<Pair<String, String>>();
	
	/**
	 * Rank strings kept at the same index as nickScoreRecords for the ranking list.
	 */
	private List<String> rankRecords = new ArrayList<String>();
	
	/**
	 * Pairs of prize name and rank kept at the same index as nickScoreRecords. WinnerListAdapter
	 * parses the rank from the second value.
	 */
	private List<Pair<String, String>> prizeRankRecords = new ArrayList<Pair<String, String>>();
	
	private void addRecord(String prizeName, String time) {
        prizeRecords.add(new Pair<String, String>(prizeName, time));
	}
	
	/**
	 * Both lists must stay the same length, because adapters read them by the same index.
	 */
	private void addRankRecord(String nick, String score, String rank) {
		rankRecords.add(rank);
		nickScoreRecords.add(new Pair<String, String>(nick, score));
	}
	
	/**
	 * Appends to both lists together, so each winner's prize and rank stay at the same index as
	 * its nick and score.
	 */
	private void addWinnerRecord(String nick, String score, String prizeName, String rank) {
		prizeRankRecords.add(new Pair<String, String>(prizeName, rank));
		nickScoreRecords.add(new Pair<String, String>(nick, score));
	}

	private Dialog announucementPage;
	private ImageView libclgrc_annoucement_backpicoutside, libclgrc_annoucement_backpicinside;
	private TextView libclgrc_annoucement_title, libclgrc_annoucement_hintmsg;
	private ListView libclgrc_annoucement_awardlist;
	private ImageView libclgrc_annoucement_logopic;
	private Button libclgrc_annoucement_closebtn;
	
	/**
	 * Builds the notice page: a full-screen, non-cancelable translucent dialog that grows from its
	 * centre over 200 ms, titled with the remark from the status reply and listing the winner
	 * rows. It does not check _uiStatus, but its close button releases it and calls onLibUIClosed.
	 * Each call builds a new dialog, and the field keeps only the latest one for hideView.
	 */
	public void showNotice() {
		announucementPage = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
		announucementPage.requestWindowFeature(Window.FEATURE_NO_TITLE);
		announucementPage.setContentView(findRes("layout", "libclgrc_announcementpage"));
		announucementPage.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		announucementPage.setCancelable(false);
		announucementPage.setCanceledOnTouchOutside(false);
		announucementPage.show();

		View view = announucementPage.findViewById(findRes("id", "libclgrc_announcementpage"));

		ScaleAnimation scaleAnim = new ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		scaleAnim.setDuration(200);

		view.startAnimation(scaleAnim);

		libclgrc_annoucement_closebtn = (Button) announucementPage.findViewById(findRes("id", "libclgrc_annoucement_closebtn"));
		ui.resize("libclgrc_annoucement_closebtn", libclgrc_annoucement_closebtn);
		// Every button here uses the same pattern. A press shrinks the button through scaleAnim. A
		// lift acts only when buttonClicked is clear and the lift point lies strictly inside the
		// button, so sliding off before lifting cancels. Any other action returns false and is not
		// consumed.
		libclgrc_annoucement_closebtn.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					scaleAnim(libclgrc_annoucement_closebtn);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					if (!buttonClicked) {
						buttonClicked = true;
						// new Handler() binds to the thread that delivers the touch events, so the
						// flag is reset on that thread 500 ms later.
						Handler handler = new Handler();
						Runnable runnable = new Runnable() {
							@Override
							public void run() {
								buttonClicked = false;
							}
						};
						handler.postDelayed(runnable, 500);

						stopAnim(libclgrc_annoucement_closebtn);

						if (event.getX() < v.getWidth() && event.getX() > 0 && event.getY() < v.getHeight()
								&& event.getY() > 0) {
							hideView(VIEW_ANNOUNCEMENT);

							_uiStatus = true;
							callback.onLibUIClosed();
						}
					}
				} else {
					return false;
				}

				return true;
			}

		});

		libclgrc_annoucement_backpicoutside = (ImageView) announucementPage.findViewById(findRes("id", "libclgrc_annoucement_backpicoutside"));
		ui.resize("libclgrc_annoucement_backpicoutside", libclgrc_annoucement_backpicoutside);

		libclgrc_annoucement_backpicinside = (ImageView) announucementPage.findViewById(findRes("id", "libclgrc_annoucement_backpicinside"));
		ui.resize("libclgrc_annoucement_backpicinside", libclgrc_annoucement_backpicinside);

		libclgrc_annoucement_title = (TextView) announucementPage.findViewById(findRes("id", "libclgrc_annoucement_title"));
		ui.resize("libclgrc_annoucement_title", libclgrc_annoucement_title);
		libclgrc_annoucement_title.setText(announcementtitle);

		libclgrc_annoucement_hintmsg = (TextView) announucementPage.findViewById(findRes("id", "libclgrc_annoucement_hintmsg"));
		ui.resize("libclgrc_annoucement_hintmsg", libclgrc_annoucement_hintmsg);

		libclgrc_annoucement_awardlist = (ListView) announucementPage.findViewById(findRes("id", "libclgrc_annoucement_awardlist"));
		ui.resize("libclgrc_annoucement_awardlist", libclgrc_annoucement_awardlist);
		refreshAnnouncementListView();

		libclgrc_annoucement_logopic = (ImageView) announucementPage.findViewById(findRes("id", "libclgrc_annoucement_logopic"));
		ui.resize("libclgrc_annoucement_logopic", libclgrc_annoucement_logopic);
	}
	
	/**
	 * Builds the front page around the prize picture. A cached picture shows at once; otherwise
	 * the view stays hidden over a placeholder while a download runs, and the download callback
	 * reveals it. The rank reply that follows general info opens this page, which does not check
	 * _uiStatus itself.
	 */
	public void showFrontPageUI() {
		log("show front page");
		dialogFrontPage = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
		dialogFrontPage.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogFrontPage.setContentView(findRes("layout", "libclgrc_frontpage"));
		dialogFrontPage.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		dialogFrontPage.setCancelable(false);
		dialogFrontPage.setCanceledOnTouchOutside(false);
		dialogFrontPage.show();

		View view = dialogFrontPage.findViewById(findRes("id", "libclgrc_frontpage"));

		ScaleAnimation scaleAnim = new ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		scaleAnim.setDuration(200);

		view.startAnimation(scaleAnim);
		
		RelativeLayout libfortunewheel_frontpage_prizes_container_holder = (RelativeLayout) dialogFrontPage.findViewById(findRes("id", "libfortunewheel_frontpage_prizes_container_holder"));
		ui.resize("libfortunewheel_frontpage_prizes_container_holder", libfortunewheel_frontpage_prizes_container_holder);
				
		// Created before any download starts, because the download callback writes into this
		// field.
		libfortunewheel_frontpage_prizes_container = new ImageView(activity);
		libfortunewheel_frontpage_prizes_container.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
		libfortunewheel_frontpage_prizes_container.setImageResource(findRes("drawable", "libfortunewheel_libclgrc_01_h_a_di2"));
		libfortunewheel_frontpage_prizes_container.setVisibility(View.INVISIBLE);

		// This call also sets eventPrizePicName, which the cached branch below loads.
		if (!imageDownloaded()) {
			log("需重新下载图片");
			prizePicLoaded = false;
			AsyncHttpImageSaveTask asynctask = new AsyncHttpImageSaveTask(this, false);
			asynctask.setProgressMessage("首页图片下载中， 请稍候...");
			asynctask.start(eventPrizePicURL);
		} else {
			log("缓存中有图片！");
			prizePicLoaded = true;
			libfortunewheel_frontpage_prizes_container.setVisibility(View.VISIBLE);
			setImageFromFile(libfortunewheel_frontpage_prizes_container, eventPrizePicName);
		}
		
		
		libfortunewheel_frontpage_prizes_container_holder.addView(libfortunewheel_frontpage_prizes_container);

		libclgrc_frontpage_logopic = (ImageView) dialogFrontPage.findViewById(findRes("id", "libclgrc_frontpage_logopic"));
		ui.resize("libclgrc_frontpage_logopic", libclgrc_frontpage_logopic);

		libclgrc_frontpage_joininbtn = (Button) dialogFrontPage.findViewById(findRes("id", "libclgrc_frontpage_joininbtn"));
		ui.resize("libclgrc_frontpage_joininbtn", libclgrc_frontpage_joininbtn);
		// Any state other than ongoing relabels the button; the empty branch keeps the label from
		// the layout.
		if (eventStatus == EVENT_STATUS_ONGOING) {} else {
			libclgrc_frontpage_joininbtn.setText("查看奖励");
		}

		libclgrc_frontpage_joininbtn.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(final View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					scaleAnim(libclgrc_frontpage_joininbtn);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					if (!buttonClicked) {
						buttonClicked = true;
						Handler handler = new Handler();
						Runnable runnable = new Runnable() {
							@Override
							public void run() {
								buttonClicked = false;
							}
						};
						handler.postDelayed(runnable, 500);
						stopAnim(libclgrc_frontpage_joininbtn);

						if (event.getX() < v.getWidth() && event.getX() > 0 && event.getY() < v.getHeight()
								&& event.getY() > 0) {
							log("frontpage_join");
							// Outside ongoing play, join closes the page and requests the winner
							// records; httpResultWinnerListRecords then opens the notice or
							// ranking page by status. _uiStatus is released first so that the
							// guarded showRankingUI can open.
							if (eventStatus != EVENT_STATUS_ONGOING) {
								{
									hideView(VIEW_FRONTPAGE);

									_uiStatus = true;
									httpRequestRecords();
								}
							} else {
								hideView(VIEW_FRONTPAGE);

								_uiStatus = true;
								callback.onUIFrontPageButtonStartGame();
							}
						}
					}
				} else {
					return false;
				}
				return true;
			}

		});

		libclgrc_frontpage_closebtn = (Button) dialogFrontPage.findViewById(findRes("id", "libclgrc_frontpage_closebtn"));
		ui.resize("libclgrc_frontpage_closebtn", libclgrc_frontpage_closebtn);
		libclgrc_frontpage_closebtn.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					scaleAnim(libclgrc_frontpage_closebtn);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					if (!buttonClicked) {
						buttonClicked = true;
						Handler handler = new Handler();
						Runnable runnable = new Runnable() {
							@Override
							public void run() {
								buttonClicked = false;
							}
						};
						handler.postDelayed(runnable, 500);
						stopAnim(libclgrc_frontpage_closebtn);

						if (event.getX() < v.getWidth() && event.getX() > 0 && event.getY() < v.getHeight()
								&& event.getY() > 0) {
							hideView(VIEW_FRONTPAGE);

							_uiStatus = true;
							callback.onLibUIClosed();
						}
					}
				} else {
					return false;
				}

				return true;
			}
		});

		libclgrc_frontpage_backpic = (ImageView) dialogFrontPage.findViewById(findRes("id", "libclgrc_frontpage_backpic"));
		ui.resize("libclgrc_frontpage_backpic", libclgrc_frontpage_backpic);

		libclgrc_frontpage_backpicnei = (ImageView) dialogFrontPage.findViewById(findRes("id", "libclgrc_frontpage_backpicnei"));
		ui.resize("libclgrc_frontpage_backpicnei", libclgrc_frontpage_backpicnei);
	}
	
	/**
	 * Code from the winner-list check, null until that reply arrives. showRankingUI reads it
	 * during rewarding.
	 */
	private String checkResultCode;
	
	private Dialog rankingPage;

	/**
	 * Opens the ranking page only while _uiStatus is true, and holds it until the page closes or
	 * the fill-in button moves on to the contact form. It shows the player's nick, score and rank
	 * from the latest replies, with a placeholder text for an empty score or rank, and a list
	 * whose adapter follows eventStatus.
	 */
	public void showRankingUI() {
		log("show ranking");
		if (!_uiStatus)
			return;

		_uiStatus = false;
		rankingPage = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
		rankingPage.requestWindowFeature(Window.FEATURE_NO_TITLE);
		rankingPage.setContentView(findRes("layout", "libclgrc_rankingpage"));
		rankingPage.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		rankingPage.setCancelable(false);
		rankingPage.setCanceledOnTouchOutside(false);
		rankingPage.show();

		View view = rankingPage.findViewById(findRes("id", "libclgrc_rankingpage"));

		ScaleAnimation scaleAnim = new ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		scaleAnim.setDuration(200);

		view.startAnimation(scaleAnim);

		libclgrc_ranking_backpicoutside = (ImageView) rankingPage.findViewById(findRes("id", "libclgrc_ranking_backpicoutside"));
		ui.resize("libclgrc_ranking_backpicoutside", libclgrc_ranking_backpicoutside);
		
		libclgrc_ranking_backpicinsideright = (ImageView) rankingPage.findViewById(findRes("id", "libclgrc_ranking_backpicinsideright"));
		ui.resize("libclgrc_ranking_backpicinsideright", libclgrc_ranking_backpicinsideright);
		
		libclgrc_ranking_backpicinsideleft = (ImageView) rankingPage.findViewById(findRes("id", "libclgrc_ranking_backpicinsideleft"));
		ui.resize("libclgrc_ranking_backpicinsideleft", libclgrc_ranking_backpicinsideleft);
		
		libclgrc_ranking_bangpic = (ImageView) rankingPage.findViewById(findRes("id", "libclgrc_ranking_bangpic"));
		ui.resize("libclgrc_ranking_bangpic", libclgrc_ranking_bangpic);

		libclgrc_ranking_title = (TextView) rankingPage.findViewById(findRes("id", "libclgrc_ranking_title"));
		ui.resize("libclgrc_ranking_title", libclgrc_ranking_title);
		
		libclgrc_ranking_jiangpintitle = (TextView) rankingPage.findViewById(findRes("id", "libclgrc_ranking_jiangpintitle"));
		ui.resize("libclgrc_ranking_jiangpintitle", libclgrc_ranking_jiangpintitle);
		
		libclgrc_ranking_nichengtitle = (TextView) rankingPage.findViewById(findRes("id", "libclgrc_ranking_nichengtitle"));
		ui.resize("libclgrc_ranking_nichengtitle", libclgrc_ranking_nichengtitle);
		
		libclgrc_ranking_chengjititle = (TextView) rankingPage.findViewById(findRes("id", "libclgrc_ranking_chengjititle"));
		ui.resize("libclgrc_ranking_chengjititle", libclgrc_ranking_chengjititle);
		
		libclgrc_ranking_paimingtitle = (TextView) rankingPage.findViewById(findRes("id", "libclgrc_ranking_paimingtitle"));
		ui.resize("libclgrc_ranking_paimingtitle", libclgrc_ranking_paimingtitle);
		
		
		libclgrc_ranking_jiangpin = (TextView) rankingPage.findViewById(findRes("id", "libclgrc_ranking_jiangpin"));
		ui.resize("libclgrc_ranking_jiangpin", libclgrc_ranking_jiangpin);
		
		// The prize line is filled only during rewarding, once the winner-list check has answered.
		// A code of "1" shows the prize name. Any other code shows "not won".
		if(eventStatus == EVENT_STATUS_REWARDING && checkResultCode != null) {
					if(checkResultCode.equals("1")) {
						libclgrc_ranking_jiangpin.setText(eventPrizeName);
						}
						else {
							libclgrc_ranking_jiangpin.setText("未中奖");
						}
				}

		
		
		libclgrc_ranking_nicheng = (TextView) rankingPage.findViewById(findRes("id", "libclgrc_ranking_nicheng"));
		ui.resize("libclgrc_ranking_nicheng", libclgrc_ranking_nicheng);
		libclgrc_ranking_nicheng.setText(rankpagenickname);
		
		libclgrc_ranking_chengji = (TextView) rankingPage.findViewById(findRes("id", "libclgrc_ranking_chengji"));
		ui.resize("libclgrc_ranking_chengji", libclgrc_ranking_chengji);
		if(!rankpagescorename.equals("")) {
		libclgrc_ranking_chengji.setText(rankpagescorename);
		}else {libclgrc_ranking_chengji.setText("暂无");}

		libclgrc_ranking_paiming = (TextView) rankingPage.findViewById(findRes("id", "libclgrc_ranking_paiming"));
		ui.resize("libclgrc_ranking_paiming", libclgrc_ranking_paiming);
		if(!rankpagerankname.equals("")) {
		libclgrc_ranking_paiming.setText(rankpagerankname);
		}else {libclgrc_ranking_paiming.setText("暂无");}
		
		libclgrc_ranking_rankinglist = (ListView) rankingPage.findViewById(findRes("id", "libclgrc_ranking_rankinglist"));
		ui.resize("libclgrc_ranking_rankinglist", libclgrc_ranking_rankinglist);
		refreshPrizeRecordListView();

		libclgrc_ranking_closebtn = (Button) rankingPage.findViewById(findRes("id", "libclgrc_ranking_closebtn"));
		ui.resize("libclgrc_ranking_closebtn", libclgrc_ranking_closebtn);
		libclgrc_ranking_closebtn.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					scaleAnim(libclgrc_ranking_closebtn);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					if (!buttonClicked) {
						buttonClicked = true;
						Handler handler = new Handler();
						Runnable runnable = new Runnable() {
							@Override
							public void run() {
								buttonClicked = false;
							}
						};
						handler.postDelayed(runnable, 500);
						_uiStatus = true;
						stopAnim(libclgrc_ranking_closebtn);

						if (event.getX() < v.getWidth() && event.getX() > 0 && event.getY() < v.getHeight()
								&& event.getY() > 0) {
							hideView(VIEW_RANKING);

							_uiStatus = true;
							callback.onLibUIClosed();
						}
					}
				} else {
					return false;
				}

				return true;
			}

		});

		// Swaps the ranking page for the contact form without releasing _uiStatus; the form's
		// close button releases it later.
		libclgrc_ranking_tianxiebtn = (Button) rankingPage.findViewById(findRes("id", "libclgrc_ranking_tianxiebtn"));
		ui.resize("libclgrc_ranking_tianxiebtn", libclgrc_ranking_tianxiebtn);
		libclgrc_ranking_tianxiebtn.setShadowLayer(1, 1, 1, Color.BLACK);
		libclgrc_ranking_tianxiebtn.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					scaleAnim(libclgrc_ranking_tianxiebtn);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					if (!buttonClicked) {
						buttonClicked = true;
						Handler handler = new Handler();
						Runnable runnable = new Runnable() {
							@Override
							public void run() {
								buttonClicked = false;
							}
						};
						handler.postDelayed(runnable, 500);
						stopAnim(libclgrc_ranking_tianxiebtn);

						if (event.getX() < v.getWidth() && event.getX() > 0 && event.getY() < v.getHeight()
								&& event.getY() > 0) {
							hideView(VIEW_RANKING);

							showUserInfoUI();
						}
					}
				} else {
					return false;
				}

				return true;
			}

		});

		libclgrc_ranking_logopic = (ImageView) rankingPage.findViewById(findRes("id", "libclgrc_ranking_logopic"));
		ui.resize("libclgrc_ranking_logopic", libclgrc_ranking_logopic);
	}

	private ImageView libclgrc_ranking_backpicoutside, libclgrc_ranking_backpicinsideleft, libclgrc_ranking_backpicinsideright,
			libclgrc_ranking_logopic, libclgrc_ranking_bangpic;
	private TextView libclgrc_ranking_title, libclgrc_ranking_nicheng, libclgrc_ranking_chengji, libclgrc_ranking_paiming,
			libclgrc_ranking_jiangpintitle, libclgrc_ranking_nichengtitle, libclgrc_ranking_chengjititle,
			libclgrc_ranking_paimingtitle, libclgrc_ranking_jiangpin;
	private ListView libclgrc_ranking_rankinglist;
	private Button libclgrc_ranking_closebtn, libclgrc_ranking_tianxiebtn;

	private Button libfortunewheel_contact_querenbtn;

	/**
	 * Plain message dialog with an OK button, whose close runs no further action.
	 */
	public void showDialog(String msg) {
		showDialog(DIALOG_DEFAULT, msg, "");
	}

	/**
	 * Same dialog, then gives lis to the OK button that alert returned, replacing any click
	 * listener already set on that button.
	 */
	public void showDialog(String msg, View.OnClickListener lis) {
		showDialog(DIALOG_DEFAULT, msg, "");

		libfortunewheel_contact_querenbtn.setOnClickListener(lis);

	}

	/**
	 * The close action releases _uiStatus and calls onLibUIClosed, whatever the request type.
	 */
	void showDialogHttpFailed(final String msg, final int requestType) {
		AlertDialogClosedListener listener = new AlertDialogClosedListener() {

			@Override
			public void postJob() {
				switch (requestType) {
				}
				_uiStatus = true;
				callback.onLibUIClosed();

			}

		};

		alert(msg, "确定", listener);
	}

	/**
	 * File name derived from eventPrizePicURL by getImageFileNameFromURL; the downloaded picture
	 * is cached under this name.
	 */
	private String eventPrizePicName;
	private String eventPrizePicURL;
	/**
	 * Rule text from the general-info reply, shown as HTML on the rules page.
	 */
	private String eventRule;
	private String eventName = "争霸赛";

	/**
	 * Shows an alert whose text and button label depend on dialogStatus, and whose postJob
	 * continues the flow on close. The network, not-started and finished-event dialogs release
	 * _uiStatus and call onLibUIClosed. The upload dialog closes the form after success and
	 * reloads the list for the current status. The prize prompts open the contact form.
	 */
	public void showDialog(int dialogStatus, final String msg1, final String msg2) {
		AlertDialogClosedListener listener = new AlertDialogClosedListener() {

			@Override
			public void postJob() {
				switch (dialogStatus) {
				case DIALOG_NETWORK_REQUIRED:
					_uiStatus = true;
					callback.onLibUIClosed();
					break;

				case DIALOG_EVENT_NOT_STARTED:
					_uiStatus = true;
					callback.onLibUIClosed();
					break;
				case DIALOG_INPUT_UPLOADED:
					if (PhonenumUploaded) {
						hideView(VIEW_USERINFO);
						_uiStatus = true;
						if (eventStatus == EVENT_STATUS_ONGOING) {
							httpRequestCheckRankList();
						} else {
							httpRequestRecords();
						}
					}
					break;

				case DIALOG_FRONTPAGE_CLICKED_ON_EVENT_FINISHED:
					_uiStatus = true;
					callback.onLibUIClosed();
					break;
				case DIALOG_LOGIN_PROMPT:
				case DIALOG_INPUT_REQURED:
					showUserInfoUI();
					break;
				}

			}
		};

		String msg = "";
		String buttonmsg = "";

		// Only some states use msg1. The rest ignore it and show a fixed text, or an empty one for
		// the in-game and real prize dialogs.
		switch (dialogStatus) {
		case DIALOG_INGAME_PRIZE:
			buttonmsg = "确定";
			break;
		case DIALOG_SCORE_UPLOADED:
			buttonmsg = "确定";
			msg = msg1;
			break;
		case DIALOG_REAL_PRIZE:
			buttonmsg = "确定";
			break;
		case DIALOG_FAILED:
			buttonmsg = "确定";
			break;
		case DIALOG_DEFAULT:
			buttonmsg = "确定";
			msg = msg1;
			break;
		case DIALOG_INPUT_UPLOADED:
			buttonmsg = "确定";
			msg = msg1;
			break;
		case DIALOG_NETWORK_REQUIRED:
			buttonmsg = "确定";
			msg = "<b><i><font color=#ffffff>本活动需要联网才可参加，请检查您的网络设置。</font></i></b>";
			break;
		case DIALOG_FRONTPAGE_CLICKED_ON_EVENT_FINISHED:
			buttonmsg = "确定";
			break;
		case DIALOG_PRIZE_PIC_DOWNLOAD_FAILED:
			buttonmsg = "确定";
			msg = "<b><i><font color=#ffffff>争霸赛信息下载失败，请稍候重试。</font></i></b>";
			break;
		case DIALOG_EVENT_NOT_STARTED:
			buttonmsg = "确定";
			msg = "<b><i><font color=#ffffff>争霸赛活动暂未开启，敬请期待！</font></i></b>";
			break;
		case DIALOG_LOGIN_PROMPT:
		case DIALOG_INPUT_REQURED:
			// The login prompt's button names the contact form that it opens.
			buttonmsg = dialogStatus == DIALOG_LOGIN_PROMPT ? "填写联系方式" : "确定";
			// Example: showDialog(DIALOG_LOGIN_PROMPT, eventPrizeName, eventName) puts the event
			// name into the first %s and the prize name into the second, so msg2 comes before msg1
			// in the text.
			msg = String.format(
					"<b><i><font color=#FFAA00>恭喜您在</font><font color=#FF0000><big>\"%s\"</big></font><font color=#FFAA00>活动中</font><br><font color=#FFAA00>获得了奖品</font><font color=#FF0000><big>——%s</big></font><br><font color=#FFAA00>请填写您的联系方式，以尽快为您发奖。</font></i></b>",
					msg2, msg1);
			break;
		}

		// The OK button that alert returns is kept here, so the two-argument showDialog can attach
		// its own listener to it.
		libfortunewheel_contact_querenbtn = alert(msg, buttonmsg, listener);
	}

	private boolean recordsRequiringCheck = false;

	private boolean isLibShowing = false;

	/**
	 * Gate for the library's UI, true when the UI is free. startLoginCheck, showRankingUI and
	 * showRuleUI each go ahead only while it is true, and set it false. Closing a page, closing a
	 * failure dialog, an ended check and an automatic failure set it back to true.
	 */
	private boolean _uiStatus = true;

	/**
	 * Reset to VIEW_NONE when a page finishes its closing animation.
	 */
	private int currentView = VIEW_NONE;

	public void startPromptUserInfo() {

	}

	/**
	 * True when an active network exists and is connected or connecting. A null active network
	 * counts as offline.
	 */
	public boolean checkConnection() {
		ConnectivityManager connManager = (ConnectivityManager) activity
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {

			log("checkConnection: true");
			return true;
		} else {

			log("checkConnection: false");
			return false;
		}

	}

	/**
	 * Last status stored from a status reply, 0 before any reply.
	 */
	public int getEventStatus() {

		return eventStatus;
	}

	/**
	 * Rank text from the latest rank or winner reply, empty before any.
	 */
	public String getRankNum() {

		return rankpagerankname;
	}

	public long getStartTime() {

		return ActivityStartTime;
	}

	/**
	 * Runs a check in the background. When offline it does nothing more, and startLoginCheck still
	 * returns early while the UI is busy.
	 */
	public void autoTrigger() {

		// autotrigger lasts until the game's next startUI() or score upload. Until then failure
		// dialogs stay hidden and some pages are not opened.
		autotrigger = true;
		if (checkConnection()) {
			startLoginCheck();
		}

	}

	/**
	 * Takes the screen sizes from the base class to compute the UI sizes. It reads the server URL
	 * from the libopevent_tournament_url string only when findRes finds that resource, since a
	 * result of 0 means it is absent. Then it calls onInitFinished directly.
	 */
	public void init(Activity _activity, CallBack callback) {
		super.init(_activity);

		this.activity = _activity;
		this.callback = callback;

		ui = new UI();
		ui.setData();
		ui.calculateValues(screenWidth, screenHeight);

		if (findRes("string", "libopevent_tournament_url") != 0) {

			SERVER_URL = activity.getString(findRes("string", "libopevent_tournament_url"));

		}

		callback.onInitFinished();

	}

	/**
	 * A user-started check: not muted and not prompted by the client.
	 */
	public void startLoginCheck() {

		startLoginCheck(false, false);

	}

	/**
	 * Starts a check only while _uiStatus is free, and takes it for that check. It resets
	 * loginCheck and shifouzhongjiang for the new check and stores both flags. promptedByClient
	 * later stops an unclaimed prize from opening the login prompt. Any exception is logged and
	 * swallowed.
	 */
	public void startLoginCheck(boolean mutedLoginCheck, boolean promptedByClient) {
		try {

			if (_uiStatus) {
				_uiStatus = false;

			} else
				return;

			if (!checkConnection()) {
				return;
			}

			loginCheck = true;
			shifouzhongjiang = false;

			this.mutedLoginCheck = mutedLoginCheck;
			this.promptedByClient = promptedByClient;

			httpRequestCheckStatus();
		} catch (Exception e) {
			Log.v("LibOpTournament", e.getMessage());
		}
	}

	private boolean userInfoRequired;
	/**
	 * Notice title, taken from the remark of the status reply when the status is 3.
	 */
	private String announcementtitle = "";
	private String eventPrizeCode = "";
	private String eventPrizeName = "";
	private String userAddress = "";
	private String userName = "";
	/**
	 * Profile values merged from userInfo replies and from the contact form. A key missing from a
	 * reply keeps its old value, and the form opens prefilled with these.
	 */
	private String userNickName = "";
	private String userQQNumber = "";
	private String userPhoneNumber = "";
	/**
	 * Set after a successful score upload so the next rank reply reports onScoreSubmited(true)
	 * instead of opening a page; that reply clears it.
	 */
	private boolean isCheckexData = false;
	/**
	 * Texts of the ranking page for the player's own rank, score and nick, set by the rank and
	 * winner handlers; the contact form also sets the nick. An empty rank or score shows the
	 * placeholder text.
	 */
	private String rankpagerankname = "";
	private String rankpagescorename = "";
	private String rankpagenickname = "";
	private String rankpageawardname = "";
	
	private Button libclgrc_rules_closebtn;
	private ImageView libclgrc_rules_backpic;
	private ScrollView libclgrc_rules_content_container;
	private TextView libclgrc_rules_content;
	
	private static final int HTTP_REQ_CHECK_RANK_RESULT = 5;
	/**
	 * Sent with contact uploads. It equals HTTP_REQ_UPLOAD_USER_INFO, so httpResult routes those
	 * replies to httpResultUploadPhoneNumber.
	 */
	private static final int HTTP_REQ_CONTACT_INFO = 3;
	private Dialog rulePage;
	private TextView libclgrc_rules_title;
	private Dialog dialogUserInfo;

	
	/**
	 * Picks the adapter by eventStatus. Ongoing pairs nickScoreRecords with rankRecords, and every
	 * other state pairs it with prizeRankRecords. Each call makes a new adapter with an empty view
	 * cache, and nothing happens before the ranking list view exists.
	 */
	private void refreshPrizeRecordListView() {
		if (libclgrc_ranking_rankinglist != null) {
			if(eventStatus == EVENT_STATUS_ONGOING) {
			RecordListAdapter adapter = new RecordListAdapter(nickScoreRecords, rankRecords);
			libclgrc_ranking_rankinglist.setAdapter(adapter);
			}
			else {
				WinnerListAdapter adapter = new WinnerListAdapter(nickScoreRecords, prizeRankRecords);
				libclgrc_ranking_rankinglist.setAdapter(adapter);
			}
		}
	}

	/**
	 * The notice always lists winners, whatever the status.
	 */
	private void refreshAnnouncementListView() {
		if (libclgrc_annoucement_awardlist != null) {
			WinnerListAdapter adapter = new WinnerListAdapter(nickScoreRecords, prizeRankRecords);
			libclgrc_annoucement_awardlist.setAdapter(adapter);
		}
	}

	/**
	 * Closes a page by shrinking its root view from full size to nothing around its centre over
	 * 200 ms, then dismissing the dialog when the animation ends and resetting currentView. If
	 * that dialog was never built, no view is found and nothing happens.
	 */
	private void hideView(final int viewCode) {
		View view = null;

		switch (viewCode) {
		case VIEW_ANNOUNCEMENT:
			if (announucementPage != null) {
				view = announucementPage.findViewById(findRes("id", "libclgrc_announcementpage"));
			}
			break;
		case VIEW_FRONTPAGE:
			if (dialogFrontPage != null)
				view = dialogFrontPage.findViewById(findRes("id", "libclgrc_frontpage"));
			break;
		case VIEW_USERINFO:
			if (dialogUserInfo != null)
				view = dialogUserInfo.findViewById(findRes("id", "libclgrc_userinfo"));
			break;
		case VIEW_RULES:
			if (rulePage != null) {
				view = rulePage.findViewById(findRes("id", "libclgrc_rulepage"));
			}
			break;
		case VIEW_RANKING:
			if (rankingPage != null) {
				view = rankingPage.findViewById(findRes("id", "libclgrc_rankingpage"));
			}
			break;
		}
		if (view != null) {
			ScaleAnimation scaleAnim;

			scaleAnim = new ScaleAnimation(1f, 0f, 1f, 0f, Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			scaleAnim.setDuration(200);

			scaleAnim.setAnimationListener(new AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					currentView = VIEW_NONE;

					switch (viewCode) {
					case VIEW_ANNOUNCEMENT:
						if (announucementPage != null)
							announucementPage.dismiss();
						break;
					case VIEW_FRONTPAGE:
						if (dialogFrontPage != null)
							dialogFrontPage.dismiss();
						break;
					case VIEW_USERINFO:
						if (dialogUserInfo != null)
							dialogUserInfo.dismiss();
						break;
					case VIEW_RULES:
						if (rulePage != null)
							rulePage.dismiss();
						break;
					case VIEW_RANKING:
						if (rankingPage != null)
							rankingPage.dismiss();
						break;
					}

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

			});

			if (view != null)
				view.startAnimation(scaleAnim);
		}
	}

	/**
	 * Opens the contact form prefilled with the stored nick, phone, QQ, name and address, without
	 * changing _uiStatus. Submit needs a connection and at least a phone or a QQ, stores the
	 * trimmed values and uploads them. Close releases _uiStatus and requests the winner records.
	 */
	public void showUserInfoUI() {
		dialogUserInfo = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
		dialogUserInfo.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogUserInfo.setContentView(findRes("layout", "libclgrc_userinfo_input"));
		dialogUserInfo.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		dialogUserInfo.setCancelable(false);
		dialogUserInfo.setCanceledOnTouchOutside(false);
		dialogUserInfo.show();

		final View view = dialogUserInfo.findViewById(findRes("id", "libclgrc_userinfo"));

		ScaleAnimation scaleAnim = new ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		scaleAnim.setDuration(200);
		view.startAnimation(scaleAnim);
		
		ImageView libfortunewheel_userinput_backpic = (ImageView) dialogUserInfo.findViewById(findRes("id", "\tlibclgrc_userinput_backpic"));
		ui.resize("\tlibclgrc_userinput_backpic", libfortunewheel_userinput_backpic);
		
		TextView libfortunewheel_userinput_tishimsg = (TextView) dialogUserInfo
				.findViewById(findRes("id", "\tlibclgrc_userinput_tishimsg"));
		ui.resize("\tlibclgrc_userinput_tishimsg", libfortunewheel_userinput_tishimsg);

		final Button libfortunewheel_userinput_closebtn = (Button) dialogUserInfo.findViewById(findRes("id",
				"\tlibclgrc_userinput_closebtn"));
		ui.resize("\tlibclgrc_userinput_closebtn", libfortunewheel_userinput_closebtn);
		// Unlike the other buttons, this listener returns true for every action, so it consumes
		// moves too.
		libfortunewheel_userinput_closebtn.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					scaleAnim(libfortunewheel_userinput_closebtn);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					if (!buttonClicked) {
						buttonClicked = true;
						Handler handler = new Handler();
						Runnable runnable = new Runnable() {
							@Override
							public void run() {
								buttonClicked = false;
							}
						};
						handler.postDelayed(runnable, 500);
						_uiStatus = true;
						stopAnim(libfortunewheel_userinput_closebtn);

						if (event.getX() < v.getWidth() && event.getX() > 0 && event.getY() < v.getHeight()
								&& event.getY() > 0) {
							hideView(VIEW_USERINFO);
							httpRequestRecords();
						}
					}
				}

				return true;
			}

		});

		TextView libfortunewheel_userinput_title = (TextView) dialogUserInfo.findViewById(findRes("id",
				"\tlibclgrc_userinput_title\t"));
		ui.resize("\tlibclgrc_userinput_title\t", libfortunewheel_userinput_title);

		TextView libfortunewheel_userinput_nicheng_title = (TextView) dialogUserInfo.findViewById(findRes("id",
				"\tlibclgrc_userinput_nicheng_title"));
		ui.resize("\tlibclgrc_userinput_nicheng_title", libfortunewheel_userinput_nicheng_title);

		final EditText libfortunewheel_userinput_nicheng_edit = (EditText) dialogUserInfo.findViewById(findRes(
				"id", "\tlibclgrc_userinput_nicheng_edit"));
		ui.resize("\tlibclgrc_userinput_nicheng_edit", libfortunewheel_userinput_nicheng_edit);
		libfortunewheel_userinput_nicheng_edit.setText(rankpagenickname);

		TextView libfortunewheel_userinput_shouji_title = (TextView) dialogUserInfo.findViewById(findRes("id",
				"\tlibclgrc_userinput_shouji_title"));
		ui.resize("\tlibclgrc_userinput_shouji_title", libfortunewheel_userinput_shouji_title);

		final EditText libfortunewheel_userinput_shouji_edit = (EditText) dialogUserInfo.findViewById(findRes(
				"id", "\tlibclgrc_userinput_shouji_edit"));
		ui.resize("\tlibclgrc_userinput_shouji_edit", libfortunewheel_userinput_shouji_edit);
		libfortunewheel_userinput_shouji_edit.setText(userPhoneNumber);
		
		TextView libfortunewheel_userinput_qq_title = (TextView) dialogUserInfo.findViewById(findRes("id",
				"\tlibclgrc_userinput_qq_title"));
		ui.resize("\tlibclgrc_userinput_qq_title", libfortunewheel_userinput_qq_title);

		final EditText libfortunewheel_userinput_qq_edit = (EditText) dialogUserInfo.findViewById(findRes("id",
				"\tlibclgrc_userinput_qq_edit"));
		ui.resize("\tlibclgrc_userinput_qq_edit", libfortunewheel_userinput_qq_edit);
		libfortunewheel_userinput_qq_edit.setText(userQQNumber);

		TextView libfortunewheel_userinput_name_title = (TextView) dialogUserInfo.findViewById(findRes("id",
				"\tlibclgrc_userinput_name_title"));
		ui.resize("\tlibclgrc_userinput_name_title", libfortunewheel_userinput_name_title);

		final EditText libfortunewheel_userinput_name_edit = (EditText) dialogUserInfo.findViewById(findRes("id",
				"\tlibclgrc_userinput_name_edit\t"));
		ui.resize("\tlibclgrc_userinput_name_edit\t", libfortunewheel_userinput_name_edit);
		libfortunewheel_userinput_name_edit.setText(userName);

		TextView libfortunewheel_userinput_address_title = (TextView) dialogUserInfo.findViewById(findRes("id",
				"\tlibclgrc_userinput_address_title"));
		ui.resize("\tlibclgrc_userinput_address_title", libfortunewheel_userinput_address_title);

		final EditText libfortunewheel_userinput_address_edit = (EditText) dialogUserInfo.findViewById(findRes(
				"id", "\tlibclgrc_userinput_address_edit"));
		ui.resize("\tlibclgrc_userinput_address_edit", libfortunewheel_userinput_address_edit);
		libfortunewheel_userinput_address_edit.setText(userAddress);

		final Button libfortunewheel_userinput_tijiaobtn = (Button) dialogUserInfo.findViewById(findRes("id",
				"\tlibclgrc_userinput_tijiaobtn\t"));
		ui.resize("\tlibclgrc_userinput_tijiaobtn\t", libfortunewheel_userinput_tijiaobtn);
		libfortunewheel_userinput_tijiaobtn.setShadowLayer(1, 1, 1, Color.BLACK);
		libfortunewheel_userinput_tijiaobtn.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(final View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					scaleAnim(libfortunewheel_userinput_tijiaobtn);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					if (!buttonClicked) {
						buttonClicked = true;
						Handler handler = new Handler();
						Runnable runnable = new Runnable() {
							@Override
							public void run() {
								buttonClicked = false;
							}
						};
						handler.postDelayed(runnable, 500);
						stopAnim(libfortunewheel_userinput_tijiaobtn);

						if (event.getX() < v.getWidth() && event.getX() > 0 && event.getY() < v.getHeight()
								&& event.getY() > 0) {

							if (!checkConnection()) {
								showDialog("<b><i><font color=#ffffff>本活动需要联网才可参加，请检查您的网络设置。</font></i></b>");

							} else {

								String nick = libfortunewheel_userinput_nicheng_edit.getText().toString().trim();
								String phone = libfortunewheel_userinput_shouji_edit.getText().toString().trim();
								String qq = libfortunewheel_userinput_qq_edit.getText().toString().trim();
								String name = libfortunewheel_userinput_name_edit.getText().toString().trim();
								String address = libfortunewheel_userinput_address_edit.getText().toString().trim();

								// Example: an empty phone with a QQ filled in passes, while both
								// empty shows the reminder and sends nothing. Name, nick and
								// address may stay empty.
								if (phone.isEmpty() && qq.isEmpty()) {
									showDialog(
											"<b><i><font color=#ffffff>手机号或QQ号请至少填写一项，以便客服与您取得联系。</font></i></b>");
								} else {
									// Stored before the upload answers, so a failed upload still
									// leaves the new values in place for the next time the form
									// opens.
									userPhoneNumber = phone;
									userQQNumber = qq;
									userNickName = nick;
									rankpagenickname = nick;
									userName = name;
									userAddress = address;

									httpRequestUploadPhoneNumber(phone, name, nick, qq, address);
								}
							}
						}
					}
				}
				return true;
			}

		});

	}

	/**
	 * The protocol call takes its arguments in the order realName, nick, phone, qq, address, which
	 * differs from this method's order. The reply is handled as request 3.
	 */
	void httpRequestUploadPhoneNumber(String phone, String realName, String nick, String qq, String address) {
		new AsyncHttpJsonTask(this, autotrigger).startGet(HTTP_REQ_CONTACT_INFO, SERVER_URL,
				"info=" + ServerProtocols.jstrRequestUploadPhoneNumber(regionId, uid, realName, nick, phone, qq, address));
	}

	/**
	 * Request ids that httpResult switches on; each sender passes the matching id. The
	 * winner-records id 10 is written as a literal both here in the senders and in the switch.
	 */
	private static final int HTTP_REQ_CHECK_RESULT = 2;
	private static final int HTTP_REQ_CHECK_STATUS = 0;
	private static final int HTTP_REQ_GENERAL_INFO = 1;

	private static final int HTTP_REQ_UPLOAD_USER_INFO = 3;
	private static final int HTTP_REQ_CHECK_WINNER_LIST = 6;
	private static final int HTTP_REQ_UPLOAD_SCORE = 7;

	/**
	 * Sent by the join button outside ongoing play, by the form's close button, by the upload
	 * dialog and by the status handler for status 3.
	 */
	public void httpRequestRecords() {
		new AsyncHttpJsonTask(this, autotrigger).startGet(10, SERVER_URL,
				"info=" + ServerProtocols.jstrRequestWinners(regionId, uid));
	}

	/**
	 * Needs only the region; the reply goes to httpResultGeneralInfo.
	 */
	void httpRequestGeneralInfo() {
		new AsyncHttpJsonTask(this, autotrigger).startGet(HTTP_REQ_GENERAL_INFO, SERVER_URL,
				"info=" + ServerProtocols.jstrRequestGeneralInfo(regionId));
	}

	/**
	 * Uses the one-argument task constructor and id 5, so httpResultCheckRank handles its reply.
	 */
	void httpRequestPictureURL() {
		new AsyncHttpJsonTask(this).startGet(HTTP_REQ_CHECK_RANK_RESULT, SERVER_URL, "info=" + ServerProtocols.jstrRequestPictureURL(regionId));
	}

	/**
	 * The winner-list check; its reply goes to httpResultCheckWinnerList as request 6.
	 */
	public void startUserInfoCheck() {
		new AsyncHttpJsonTask(this, autotrigger).startGet(HTTP_REQ_CHECK_WINNER_LIST, SERVER_URL,
				"info=" + ServerProtocols.jstrRequestCheckResult(regionId, uid, version, signature));
	}

	private Dialog dialog;

	/**
	 * The game's entry point for opening the library. It clears autotrigger so failures are shown,
	 * then shows the network-required dialog when offline or starts a check otherwise.
	 */
	public void startUI() {
		autotrigger = false;
		if (!checkConnection()) {
			showDialog(DIALOG_NETWORK_REQUIRED, null, null);
		} else {
			startLoginCheck();
		}
	}

	/**
	 * Opens the rules page only while _uiStatus is free, and holds it until the page closes. The
	 * text comes from eventRule, which only a general-info reply sets.
	 */
	public void showRuleUI() {
		if (!_uiStatus)
			return;

		_uiStatus = false;

		rulePage = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
		rulePage.requestWindowFeature(Window.FEATURE_NO_TITLE);
		rulePage.setContentView(findRes("layout", "libclgrc_rulepage"));
		rulePage.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		rulePage.setCancelable(false);
		rulePage.setCanceledOnTouchOutside(false);
		rulePage.show();

		View view = rulePage.findViewById(findRes("id", "libclgrc_rulepage"));

		ScaleAnimation scaleAnim = new ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		scaleAnim.setDuration(200);

		view.startAnimation(scaleAnim);

		libclgrc_rules_backpic = (ImageView) rulePage.findViewById(findRes("id", "libclgrc_rules_backpic"));
		ui.resize("libclgrc_rules_backpic", libclgrc_rules_backpic);

		libclgrc_rules_closebtn = (Button) rulePage.findViewById(findRes("id", "libclgrc_rules_closebtn"));
		ui.resize("libclgrc_rules_closebtn", libclgrc_rules_closebtn);
		libclgrc_rules_closebtn.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					scaleAnim(libclgrc_rules_closebtn);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					if (!buttonClicked) {
						buttonClicked = true;
						Handler handler = new Handler();
						Runnable runnable = new Runnable() {
							@Override
							public void run() {
								buttonClicked = false;
							}
						};
						handler.postDelayed(runnable, 500);

						_uiStatus = true;
						stopAnim(libclgrc_rules_closebtn);

						if (event.getX() < v.getWidth() && event.getX() > 0 && event.getY() < v.getHeight()
								&& event.getY() > 0) {
							hideView(VIEW_RULES);

							_uiStatus = true;
							callback.onLibUIClosed();
						}
					}
				} else {
					return false;
				}

				return true;
			}

		});

		libclgrc_rules_content_container = (ScrollView) rulePage.findViewById(findRes("id",
				"libclgrc_rules_content_container"));
		ui.resize("libclgrc_rules_content_container", libclgrc_rules_content_container);

		libclgrc_rules_content = (TextView) rulePage.findViewById(findRes("id", "libclgrc_rules_content"));
		ui.resizeFont("libclgrc_rules_content", libclgrc_rules_content);
		libclgrc_rules_content.setText(Html.fromHtml(eventRule));

		libclgrc_rules_title = (TextView) rulePage.findViewById(findRes("id", "libclgrc_rules_title"));
		ui.resize("libclgrc_rules_title", libclgrc_rules_title);
	}

	/**
	 * Ranking-list adapter that reads nickScoreRecords and rankRecords at the same index. Each row
	 * is inflated once per position and cached in lmap, so convertView is not reused and later
	 * changes to the lists do not alter a row already cached.
	 */
	class RecordListAdapter extends BaseAdapter {
		HashMap<Integer, View> lmap = new HashMap<Integer, View>();
		boolean changepic01 = false;
		boolean changepic02 = false;
		boolean changepic03 = false;

		private List<Pair<String, String>> list;
		private List<Pair<String, String>> nickScoreList;
		private List<String> rankList;
		int rank=0;

		public RecordListAdapter(List<Pair<String, String>> list) {
			this.list = list;
		}
		
		public RecordListAdapter(List<Pair<String, String>> nickScoreList, List<String> rankList) {
			this.rankList = rankList;
			this.nickScoreList = nickScoreList;
		}

		/**
		 * The count comes from the nick list alone, so the rank list has to be at least as long.
		 */
		@Override
		public int getCount() {
			return this.nickScoreList.size();
		}

		@Override
		public Pair<String, String> getItem(int position) {
			// getItem also parses the row's rank into the rank field as a side effect, and getView
			// reads it right after calling it. Ranks come from i + 1, so they always parse.
			rank = Integer.parseInt(rankList.get(position));
			return this.nickScoreList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * A row is built only on its first request; later calls for the same position return the
		 * cached view unchanged.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = null;
			if (lmap.get(position) == null) {
				LayoutInflater inflater = LayoutInflater.from(parent.getContext());
				view = inflater.inflate(findRes("layout", "libclgrc_ranking_record_item"), parent, false);
				lmap.put(position, view);
				Pair<String, String> pair = getItem(position);
				TextView namerank = (TextView) view.findViewById(findRes("id", "libclgrc_ranking_huangtiaopic"));
				namerank.setText(pair.first);
				TextView mscores = (TextView) view.findViewById(findRes("id", "libfortunewheel_prize_record_name"));
				mscores.setText("成绩：" + pair.second);
				
				LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				// This margin is in raw pixels and does not scale with the screen.
				lp3.setMargins( 80, 0, 0, 0 );
				mscores.setLayoutParams( lp3 );

				// Ranks 1 to 3 get their own trophy picture; other rows keep the layout's picture.
				if(rank == 1) {
					ImageView trophy = (ImageView) view.findViewById(findRes("id", "libclgrc_ranking_jiangbeipic"));
					trophy.setImageResource(findRes("drawable", "libclgrc_01_h_a_jiangbei1"));
				}
				if(rank == 2) {
					ImageView trophy = (ImageView) view.findViewById(findRes("id", "libclgrc_ranking_jiangbeipic"));
					trophy.setImageResource(findRes("drawable", "libclgrc_01_h_a_jiangbei2"));
				}
				if(rank == 3) {
					ImageView trophy = (ImageView) view.findViewById(findRes("id", "libclgrc_ranking_jiangbeipic"));
					trophy.setImageResource(findRes("drawable", "libclgrc_01_h_a_jiangbei3"));
				}

				// Splits the rank into decimal digits and draws each one as an image named
				// libclgrc_01_h_s plus the digit. Example: 105 gives 1, 0, 5 and three images; 40
				// gives 4 and 0, two images; 7 gives one. Leading zeros are skipped, but inner and
				// trailing zeros are drawn.
				int hundreds = rank/100;
				int tens = rank/10%10;
				int units = rank%10;

				ViewGroup rankPicGroup =(ViewGroup) view.findViewById(findRes("id", "libclgrc_ranking_rankpicgroup"));
				// Each digit is 14 by 18 units times scale. On a screen 1280 wide, scale is 2 and
				// each digit is 28 by 36 pixels.
				float scale=LibTournament.this.screenWidth*2/1280;
				if(hundreds!=0) {
					ImageView pic1 = new ImageView(LibTournament.this.activity);
					pic1.setLayoutParams(new LayoutParams((int)(14*scale),(int)(18*scale)));
					pic1.setImageResource(findRes("drawable", "libclgrc_01_h_s"+hundreds));
					rankPicGroup.addView(pic1);
					ImageView pic2 = new ImageView(LibTournament.this.activity);
					pic2.setLayoutParams(new LayoutParams((int)(14*scale),(int)(18*scale)));
					pic2.setImageResource(findRes("drawable", "libclgrc_01_h_s"+tens));
					rankPicGroup.addView(pic2);
					ImageView pic3 = new ImageView(LibTournament.this.activity);
					pic3.setLayoutParams(new LayoutParams((int)(14*scale),(int)(18*scale)));
					pic3.setImageResource(findRes("drawable", "libclgrc_01_h_s"+units));
					rankPicGroup.addView(pic3);
				}else {
					if(tens!=0) {
						ImageView pic2 = new ImageView(LibTournament.this.activity);
						pic2.setLayoutParams(new LayoutParams((int)(14*scale),(int)(18*scale)));
						pic2.setImageResource(findRes("drawable", "libclgrc_01_h_s"+tens));
						rankPicGroup.addView(pic2);
						ImageView pic3 = new ImageView(LibTournament.this.activity);
						pic3.setLayoutParams(new LayoutParams((int)(14*scale),(int)(18*scale)));
						pic3.setImageResource(findRes("drawable", "libclgrc_01_h_s"+units));
						rankPicGroup.addView(pic3);
					}else {
						if(units!=0) {
							ImageView pic3 = new ImageView(LibTournament.this.activity);
							pic3.setLayoutParams(new LayoutParams((int)(14*scale),(int)(18*scale)));
							pic3.setImageResource(findRes("drawable", "libclgrc_01_h_s"+units));
							rankPicGroup.addView(pic3);
						}
					}
				}
				
			} else {
				view = lmap.get(position);
			}
			return view;
		}
	}
	
	/**
	 * Uses the same row layout and digit drawing as RecordListAdapter, but for winners. The prize
	 * name comes from prizeRankList and the rank is parsed from its second value, so that value
	 * must be numeric.
	 */
	class WinnerListAdapter extends BaseAdapter {
		HashMap<Integer, View> lmap = new HashMap<Integer, View>();

		private List<Pair<String, String>> list;
		private List<Pair<String, String>> nickScoreList;
		private List<Pair<String, String>> prizeRankList;
		int rank = 0;

		public WinnerListAdapter(List<Pair<String, String>> list) {
			this.list = list;
		}
		
		public WinnerListAdapter(List<Pair<String, String>> nickScoreList, List<Pair<String, String>> prizeRankList) {
			this.prizeRankList = prizeRankList;
			this.nickScoreList = nickScoreList;
		}

		@Override
		public int getCount() {
			return this.nickScoreList.size();
		}

		@Override
		public Pair<String, String> getItem(int position) {
			rank=Integer.parseInt(prizeRankList.get(position).second);
			return this.nickScoreList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			if (lmap.get(position) == null) {
				LayoutInflater inflater = LayoutInflater.from(parent.getContext());
				view = inflater.inflate(findRes("layout", "libclgrc_ranking_record_item"), parent, false);
				lmap.put(position, view);
				Pair<String, String> pair = getItem(position);
				TextView namerank = (TextView) view.findViewById(findRes("id", "libclgrc_ranking_huangtiaopic"));
				namerank.setText(pair.first);
				TextView mscores = (TextView) view.findViewById(findRes("id", "libfortunewheel_prize_record_name"));
				mscores.setText("积分：" + pair.second);
				TextView prizeText = (TextView) view.findViewById(findRes("id", "libfortunewheel_prize_record_date"));
				prizeText.setText("奖品：" + prizeRankList.get(position).first);
				
				// Only the rewarding state moves the score and prize texts. The notice page, shown
				// for status 3, keeps the margins from the layout.
				if(eventStatus == EVENT_STATUS_REWARDING) {
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					lp.setMargins( 10, 3, 0, 0 );
					mscores.setLayoutParams( lp );
					
					LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					lp2.setMargins( 50, 3, 0, 0 );
					prizeText.setLayoutParams( lp2 );
				}
				
				if(rank == 1) {
					ImageView trophy = (ImageView) view.findViewById(findRes("id", "libclgrc_ranking_jiangbeipic"));
					trophy.setImageResource(findRes("drawable", "libclgrc_01_h_a_jiangbei1"));
				}
				if(rank == 2) {
					ImageView trophy = (ImageView) view.findViewById(findRes("id", "libclgrc_ranking_jiangbeipic"));
					trophy.setImageResource(findRes("drawable", "libclgrc_01_h_a_jiangbei2"));
				}
				if(rank == 3) {
					ImageView trophy = (ImageView) view.findViewById(findRes("id", "libclgrc_ranking_jiangbeipic"));
					trophy.setImageResource(findRes("drawable", "libclgrc_01_h_a_jiangbei3"));
				}

				int hundreds = rank/100;
				int tens = rank/10%10;
				int units = rank%10;

				ViewGroup rankPicGroup =(ViewGroup) view.findViewById(findRes("id", "libclgrc_ranking_rankpicgroup"));
				float scale=LibTournament.this.screenWidth*2/1280;
				if(hundreds!=0) {
					ImageView pic1 = new ImageView(LibTournament.this.activity);
					pic1.setLayoutParams(new LayoutParams((int)(14*scale),(int)(18*scale)));
					pic1.setImageResource(findRes("drawable", "libclgrc_01_h_s"+hundreds));
					rankPicGroup.addView(pic1);
					ImageView pic2 = new ImageView(LibTournament.this.activity);
					pic2.setLayoutParams(new LayoutParams((int)(14*scale),(int)(18*scale)));
					pic2.setImageResource(findRes("drawable", "libclgrc_01_h_s"+tens));
					rankPicGroup.addView(pic2);
					ImageView pic3 = new ImageView(LibTournament.this.activity);
					pic3.setLayoutParams(new LayoutParams((int)(14*scale),(int)(18*scale)));
					pic3.setImageResource(findRes("drawable", "libclgrc_01_h_s"+units));
					rankPicGroup.addView(pic3);
				}else {
					if(tens!=0) {
						ImageView pic2 = new ImageView(LibTournament.this.activity);
						pic2.setLayoutParams(new LayoutParams((int)(14*scale),(int)(18*scale)));
						pic2.setImageResource(findRes("drawable", "libclgrc_01_h_s"+tens));
						rankPicGroup.addView(pic2);
						ImageView pic3 = new ImageView(LibTournament.this.activity);
						pic3.setLayoutParams(new LayoutParams((int)(14*scale),(int)(18*scale)));
						pic3.setImageResource(findRes("drawable", "libclgrc_01_h_s"+units));
						rankPicGroup.addView(pic3);
					}else {
						if(units!=0) {
							ImageView pic3 = new ImageView(LibTournament.this.activity);
							pic3.setLayoutParams(new LayoutParams((int)(14*scale),(int)(18*scale)));
							pic3.setImageResource(findRes("drawable", "libclgrc_01_h_s"+units));
							rankPicGroup.addView(pic3);
						}
					}
				}

			} else {
				view = lmap.get(position);
			}
			return view;
		}
	}

	/**
	 * Sends only a status check, whose reply follows the usual check flow. Score uploads go
	 * through httpRequestUploadScores, which reads the public score field.
	 */
	public void submitScore(int score, boolean restore) {
		httpRequestCheckStatus();
	}
}
