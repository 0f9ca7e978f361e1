/*
 * Common base of the ad views: it records the orientation once and holds the ad size and
 * click-animation flag, 320x50 and false by default. A JSON answer may override them, and links
 * open in the browser. Subclasses must supply loadContent and their own click handling;
 * showContent only makes the view visible.
 */
package jp.sylezo;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.view.View;
import android.widget.RelativeLayout;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the ad views: the device's orientation, the banner's size and click animation as the
 * answer gives them, and opening a link in the browser.
 */
abstract class BaseAdView extends RelativeLayout
	implements View.OnClickListener
{
	/**
	 * Kept for openLink, which starts the browser from this context.
	 */
	final Context context;
	final String orientation;
	int adWidth;
	int adHeight;
	boolean animateOnClick;

	BaseAdView(Context context)
	{
		super(context);
		this.context = context;
		orientation = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? "landscape" : "portrait";
		adWidth = 320;
		adHeight = 50;
		animateOnClick = false;
	}

	abstract void loadContent();

	void showContent()
	{
		setVisibility(View.VISIBLE);
	}

	// "width" and "height" in pixels and "animation", each kept as it was when the answer lacks it.
	void parseResponse(String response)
		throws JSONException
	{
		JSONObject json = new JSONObject(response);
		adWidth = json.optInt("width", adWidth);
		adHeight = json.optInt("height", adHeight);
		animateOnClick = json.optBoolean("animation", animateOnClick);
	}

	// The subclass handles the click; the base has nothing to add.
	public void onClick(View view)
	{
	}

	final void openLink(String url)
	{
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// The context may not be an Activity, and starting an activity from such a context needs a
		// new task.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
