package jp.sylezo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.View;
import android.view.animation.ScaleAnimation;
import android.webkit.WebView;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

final class BannerAdView extends BaseAdView
{

	private final String tag = "BannerView";
	private final Boolean debug = Boolean.valueOf(false);
	private ImageView imageView;
	private WebView webView;
	String linkUrl;
	private String imageUrl;
	private String landscapeImageUrl;
	private Bitmap bitmap;
	private Boolean isGif;
	private String currentUrl;
	android.view.View.OnTouchListener touchListener;

	BannerAdView(Context context)
	{
		super(context);
		imageView = null;
		webView = null;
		isGif = Boolean.valueOf(false);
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
			// The suffix check is case-sensitive, and GIFs skip bitmap decoding entirely.
			isGif = Boolean.valueOf(currentUrl.endsWith(".gif"));
			if(!isGif.booleanValue())
			{
				// Cleared first, so a failed load leaves the banner empty, not showing the last ad.
				bitmap = null;
				URL url = new URL(currentUrl);
				try(InputStream in = url.openStream())
				{
					bitmap = BitmapFactory.decodeStream(in);
				}
			}
		}
		catch(MalformedURLException e)
		{
			if(debug.booleanValue())
				e.printStackTrace();
		}
		catch(IOException e1)
		{
			if(debug.booleanValue())
				e1.printStackTrace();
		}
	}

	final void showContent()
	{
		super.showContent();
		// Drops the previous child, so only one banner content is attached.
		removeAllViews();
		android.widget.RelativeLayout.LayoutParams layoutParams = new android.widget.RelativeLayout.LayoutParams(adWidth, adHeight);
		setLayoutParams(layoutParams);
		if(isGif.booleanValue())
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

	final void parseResponse(String s)
		throws JSONException
	{
		super.parseResponse(s);
		if(debug.booleanValue())
			Log.d("BannerView", s);
		JSONObject jsonobj = new JSONObject(s);
		// A missing "src" or "href" key throws a JSONException.
		imageUrl = jsonobj.getString("src");
		linkUrl = jsonobj.getString("href");
		// The "alter" object is required only in landscape. Without it, a JSONException is thrown.
		if(orientation.equals("landscape"))
		{
			JSONObject jsonobj1 = jsonobj.getJSONObject("alter");
			landscapeImageUrl = jsonobj1.getString("src");
		}
	}

	public final void onClick(View view)
	{
		super.onClick(view);
		if(animateOnClick)
		{
			// Pivot is the ad centre in absolute pixels, e.g. 320x50 gives (160, 25).
			android.view.animation.ScaleAnimation scaleanimation = new ScaleAnimation(1.0F, 1.3F, 1.0F, 1.3F, 0, adWidth / 2, 0, adHeight / 2);
			scaleanimation.setDuration(1000L);
			scaleanimation.setAnimationListener(new BannerClickAnimationListener(this));
			startAnimation(scaleanimation);
		} else
		{
			// Without animation, the link opens immediately on click.
			openLink(linkUrl);
		}
	}
}
