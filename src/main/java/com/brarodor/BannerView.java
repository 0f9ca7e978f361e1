/*
 * Shows one banner ad. parseResponse reads the image and link URLs from JSON, loadImage picks the
 * portrait or landscape source and decodes non-GIF images to a bitmap, and display shows a WebView
 * for GIFs or an ImageView for the bitmap at width by height. loadImage and display use fields set
 * by parseResponse, so they only show a new ad after it has run. A click, or a finger lift on the
 * GIF WebView, opens href, after a one-second 1.3x scale animation when animated is set.
 */
package com.brarodor;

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

final class BannerView extends BaseAdView{
	private final String logTag = "BannerView";
	private final boolean debug = false;
	
	private ImageView imageView = null;
	private WebView webView = null;
	
    String href = "";
    private String imageSrc = "";
    private String landscapeImageSrc = "";
    private Bitmap bitmap = null;
	private boolean isGif = false;
    private String src = "";
	
	
	View.OnTouchListener touchListener = new BannerTouchListener(this);
	
    BannerView(Context context) {
        super(context);
        imageView = new ImageView(context);
        webView = new WebView(context);
        webView.setOnTouchListener(touchListener);
        this.setOnClickListener(this);
    }
    
    @Override
    final void loadImage() {
		
		try {
			// Any orientation other than "landscape" uses the portrait source; landscapeImageSrc
			// is only filled when parseResponse saw a landscape orientation.
			if (!orientation.equals("landscape")) {
				src = imageSrc;
			}
			else {
				src = landscapeImageSrc;
			}
			
			// GIF banners are shown in a WebView, other images are decoded to a bitmap
			isGif = src.endsWith(".gif");
			
			if(!isGif){
				// Cleared first, so a failed load leaves the banner empty, not showing the last ad.
				bitmap = null;
				// An empty or malformed src throws here; the exception is swallowed below, and
				// display then adds no image.
				URL url = new URL(src);
				try (InputStream in = url.openStream()) {
					bitmap = BitmapFactory.decodeStream(in);
				}
			}
		} catch (MalformedURLException e) {
			if(debug) e.printStackTrace();
		} catch (IOException e) {
			if(debug) e.printStackTrace();
		} 
	}
    
    @Override
    final void display(){
    	super.display();
    	// Views from the previous ad are removed first so repeated displays do not stack children.
    	this.removeAllViews();
    	RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        this.setLayoutParams(params);
        if(isGif){
        	webView.loadUrl(src);
        	this.addView(webView, params);
  		} else {
  			if(bitmap != null) {
  				imageView.setImageBitmap(bitmap);
  	        	this.addView(imageView, params);
  			}
  		}
    }

    @Override
	final void parseResponse(String response) throws JSONException{
    	super.parseResponse(response);
		
    	if(debug) Log.d(logTag, response);
    	JSONObject jsonObject = new JSONObject(response);
    	imageSrc = jsonObject.getString("src");
    	href = jsonObject.getString("href");
    	
    	// The alternate image is read only in landscape; a missing "alter" object throws
    	// JSONException to the caller.
    	if (orientation.equals("landscape")) {
    		landscapeImageSrc = jsonObject.getJSONObject("alter").getString("src");
    	}
	}
	
	@Override
	public final void onClick(View view) {

		super.onClick(view);
		if(animated){
			// The pivot is the banner's centre by integer division, e.g. width 320 and height 50
			// give (160, 25); navigation waits for BannerAnimationListener.
			ScaleAnimation scaleAnim = new ScaleAnimation(1f, 1.3f, 1f, 1.3f, Animation.ABSOLUTE, width/2, Animation.ABSOLUTE, height/2);
			scaleAnim.setDuration(1000);
			scaleAnim.setAnimationListener(new BannerAnimationListener(this));
			this.startAnimation(scaleAnim);
		} else {
			this.openUrl(href);
		}
	}
    
}
