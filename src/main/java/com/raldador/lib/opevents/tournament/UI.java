package com.raldador.lib.opevents.tournament;

import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Scales the pages' views from the design screen they are drawn for to the real one.
 */
public class UI {
	private int designWidth;
	private int designHeight;
	private float scaleX = 1f;
	private float scaleY = 1f;

	/**
	 * The design screen size of the layouts.
	 */
	public void setData() {
		designWidth = 1280;
		designHeight = 720;
	}

	public void calculateValues(int width, int height) {
		scaleX = (float) width / designWidth;
		scaleY = (float) height / designHeight;
	}

	/**
	 * Scales the view's layout width, height and margins; a missing view is logged by name.
	 */
	public void resize(String name, View view) {
		if (view == null) {
			Log.w("LibOpEvents", "view not found: " + name.trim());
			return;
		}
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		if (lp == null) {
			return;
		}
		if (lp.width > 0) {
			lp.width = Math.round(lp.width * scaleX);
		}
		if (lp.height > 0) {
			lp.height = Math.round(lp.height * scaleY);
		}
		if (lp instanceof ViewGroup.MarginLayoutParams) {
			ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) lp;
			mlp.setMargins(Math.round(mlp.leftMargin * scaleX), Math.round(mlp.topMargin * scaleY),
					Math.round(mlp.rightMargin * scaleX), Math.round(mlp.bottomMargin * scaleY));
		}
		view.setLayoutParams(lp);
	}

	/**
	 * Scales the text size.
	 */
	public void resizeFont(String name, TextView view) {
		if (view == null) {
			Log.w("LibOpEvents", "view not found: " + name.trim());
			return;
		}
		view.setTextSize(TypedValue.COMPLEX_UNIT_PX, view.getTextSize() * Math.min(scaleX, scaleY));
	}
}
