/*
 * Banner ad view that takes image and link URLs from a JSON response, loads the image and shows
 * it. parseResponse must run first, and it reads the alternate source only in landscape;
 * loadContent then picks the URL by orientation, and showContent displays it. A URL ending in .gif
 * goes to a WebView, and any other URL is decoded into a bitmap for an ImageView. A tap on the
 * view or on the GIF WebView hands linkUrl to openLink, directly or after a one-second zoom,
 * depending on animateOnClick.
 */
package jp.sylezo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

final class BannerAdView extends BaseAdView
{

	private final String tag = "BannerView";
	private final boolean debug = false;
	private ImageView imageView;
	private WebView webView;
	String linkUrl;
	private String imageUrl;
	private String landscapeImageUrl;
	private Bitmap bitmap;
	private boolean isGif;
	private String currentUrl;
	View.OnTouchListener touchListener;

	BannerAdView(Context context)
	{
		super(context);
		isGif = false;
		currentUrl = "";
		linkUrl = "";
		imageUrl = "";
		landscapeImageUrl = "";
		bitmap = null;
		touchListener = new BannerTouchListener(this);
		imageView = new ImageView(this.context);
		webView = new WebView(this.context);
		webView.setOnTouchListener(touchListener);
		setOnClickListener(this);
	}

	// GIF banners are shown in a WebView, other images are decoded to a bitmap.
	final void loadContent()
	{
		try
		{
			if(orientation.equals("landscape"))
				currentUrl = landscapeImageUrl;
			else
				currentUrl = imageUrl;
			// endsWith is case-sensitive, so "a.GIF" takes the bitmap path.
			isGif = currentUrl.endsWith(".gif");
			if(!isGif)
			{
				// Cleared first, so a failed load leaves the banner empty, not showing the last ad.
				bitmap = null;
				URL url = new URL(currentUrl);
				try(InputStream in = url.openStream())
				{
					// decodeStream returns null for undecodable data, and showContent then adds no
					// image.
					bitmap = BitmapFactory.decodeStream(in);
				}
			}
		}
		catch(MalformedURLException e)
		{
			if(debug)
				e.printStackTrace();
		}
		catch(IOException e1)
		{
			if(debug)
				e1.printStackTrace();
		}
	}

	final void showContent()
	{
		super.showContent();
		// Cleared on every call so the previous ad's view is not left beside the new one.
		removeAllViews();
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(adWidth, adHeight);
		setLayoutParams(layoutParams);
		if(isGif)
		{
			webView.loadUrl(currentUrl);
			addView(webView, layoutParams);
		} else
		if(bitmap != null)
		{
			imageView.setImageBitmap(bitmap);
			addView(imageView, layoutParams);
		}
	}

	final void parseResponse(String response)
		throws JSONException
	{
		super.parseResponse(response);
		if(debug)
			Log.d(tag, response);
		JSONObject json = new JSONObject(response);
		imageUrl = json.getString("src");
		linkUrl = json.getString("href");
		// getJSONObject and getString throw JSONException when a key is absent.
		if(orientation.equals("landscape"))
			landscapeImageUrl = json.getJSONObject("alter").getString("src");
	}

	public final void onClick(View view)
	{
		super.onClick(view);
		if(animateOnClick)
		{
			// The pivot is the banner centre: at 320x50 it is (160, 25), so the banner grows by
			// 30% in place.
			ScaleAnimation scaleAnimation = new ScaleAnimation(1.0F, 1.3F, 1.0F, 1.3F, Animation.ABSOLUTE, adWidth / 2, Animation.ABSOLUTE, adHeight / 2);
			scaleAnimation.setDuration(1000L);
			scaleAnimation.setAnimationListener(new BannerClickAnimationListener(this));
			startAnimation(scaleAnimation);
		} else
		{
			openLink(linkUrl);
		}
	}
}
