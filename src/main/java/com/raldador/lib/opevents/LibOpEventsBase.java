package com.raldador.lib.opevents;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.provider.Settings;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.security.MessageDigest;
import java.util.UUID;

/**
 * Base of the event libraries: what they know of the game and the device, and the helpers their
 * pages share. The HTTP tasks report back through the abstract methods.
 */
public abstract class LibOpEventsBase {
	private static final String PREFS_FILE = "LibOpEvents_PREFS";
	private static final String PREFS_UID = "uid";

	protected int screenWidth;
	protected int screenHeight;
	/** The game's package name: one event per game. */
	protected String regionId;
	protected String uid;
	protected int version;
	protected String signature;

	Activity activity;

	public interface AlertDialogClosedListener {
		void postJob();
	}

	public void init(Activity activity) {
		this.activity = activity;
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		regionId = activity.getPackageName();

		uid = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (uid == null || uid.length() == 0) {
			SharedPreferences prefs = activity.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
			uid = prefs.getString(PREFS_UID, null);
			if (uid == null) {
				uid = UUID.randomUUID().toString();
				prefs.edit().putString(PREFS_UID, uid).commit();
			}
		}

		signature = "";
		try {
			PackageInfo info = activity.getPackageManager().getPackageInfo(regionId,
					PackageManager.GET_SIGNATURES);
			version = info.versionCode;
			if (info.signatures != null && info.signatures.length > 0) {
				StringBuilder sb = new StringBuilder();
				for (byte b : MessageDigest.getInstance("MD5").digest(info.signatures[0].toByteArray())) {
					sb.append(String.format("%02x", b));
				}
				signature = sb.toString();
			}
		} catch (Exception e) {
			log("package info: " + e);
		}
	}

	/**
	 * The id of a resource of the game by type and name; surrounding white space is ignored.
	 */
	public int findRes(String type, String name) {
		return activity.getResources().getIdentifier(name.trim(), type, activity.getPackageName());
	}

	public void log(String msg) {
		Log.d("LibOpEvents", msg);
	}

	/**
	 * Whether the app's files hold name.
	 */
	public boolean fileExists(String name) {
		return activity.getFileStreamPath(name).exists();
	}

	/**
	 * The last path segment of url.
	 */
	public String getImageFileNameFromURL(String url) {
		return url.substring(url.lastIndexOf('/') + 1);
	}

	public void setImageFromFile(ImageView view, String name) {
		view.setImageBitmap(BitmapFactory.decodeFile(activity.getFileStreamPath(name).getPath()));
	}

	/**
	 * Pressed: shrinks the view a little and holds it there.
	 */
	public void scaleAnim(View view) {
		ScaleAnimation anim = new ScaleAnimation(1f, 0.9f, 1f, 0.9f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		anim.setDuration(100);
		anim.setFillAfter(true);
		view.startAnimation(anim);
	}

	/**
	 * Released: the view is back to its size.
	 */
	public void stopAnim(View view) {
		view.clearAnimation();
	}

	/**
	 * Shows htmlMsg with one button; the button dismisses the dialog, then calls l.postJob().
	 */
	public Button alert(String htmlMsg, String buttonText, final AlertDialogClosedListener l) {
		final Dialog dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(false);

		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(Color.DKGRAY);
		layout.setPadding(24, 24, 24, 24);

		TextView text = new TextView(activity);
		text.setText(Html.fromHtml(htmlMsg));
		layout.addView(text);

		Button button = new Button(activity);
		button.setText(buttonText);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (l != null) {
					l.postJob();
				}
			}
		});
		layout.addView(button);

		dialog.setContentView(layout);
		dialog.show();
		return button;
	}

	public abstract void onAsyncHttpJsonTaskFinished(int requestId, String result);

	public abstract void onAsyncHttpImageSavedTaskFinished(int requestId, boolean success);

	public abstract void onAsyncHttpImageTaskFinished(int requestId, Bitmap bmp);
}
