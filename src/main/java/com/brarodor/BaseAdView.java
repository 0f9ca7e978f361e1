/*
 * Shared base for banner views: it fixes the device orientation when built, keeps the banner size
 * and click-animation flag, and lets a JSON answer change them. It also opens a link in the
 * browser. Subclasses supply loadImage and their own click handling, and display only makes the
 * view visible.
 */
package com.brarodor;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.view.View;
import android.widget.RelativeLayout;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the banner: the device's orientation, the banner's size and click animation as the
 * answer gives them, and opening a link in the browser.
 */
abstract class BaseAdView extends RelativeLayout implements View.OnClickListener {
	/**
	 * Read once in the constructor, so a later rotation does not change it; the value is always
	 * "landscape" or "portrait".
	 */
	final String orientation;
	int width = 320;
	int height = 50;
	boolean animated = false;

	BaseAdView(Context context) {
		super(context);
		orientation = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? "landscape" : "portrait";
	}

	abstract void loadImage();

	void display() {
		setVisibility(View.VISIBLE);
	}

	// "width" and "height" in pixels and "animation", each kept as it was when the answer lacks it.
	void parseResponse(String response) throws JSONException {
		JSONObject jsonObject = new JSONObject(response);
		width = jsonObject.optInt("width", width);
		height = jsonObject.optInt("height", height);
		animated = jsonObject.optBoolean("animation", animated);
	}

	// The subclass handles the click; the base has nothing to add.
	@Override
	public void onClick(View view) {
	}

	/**
	 * FLAG_ACTIVITY_NEW_TASK lets the view's context start the browser even when that context is
	 * not an Activity.
	 */
	final void openUrl(String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		getContext().startActivity(intent);
	}
}
