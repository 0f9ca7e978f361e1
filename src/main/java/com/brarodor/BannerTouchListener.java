package com.brarodor;

import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

/**
 * Attached to the GIF WebView, so a tap on it opens the link once, when the finger lifts, with or
 * without the scale animation.
 */
final class BannerTouchListener implements View.OnTouchListener {

	final BannerView banner;
	
	BannerTouchListener(BannerView bannerView){
		super();
		banner = bannerView;
	}
	
	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		if(event.getAction() != MotionEvent.ACTION_UP){
			return false;
		}
		if(banner.animated){
			ScaleAnimation scaleAnim = new ScaleAnimation(1f, 1.3f, 1f, 1.3f, Animation.ABSOLUTE, banner.width/2, Animation.ABSOLUTE, banner.height/2);
			scaleAnim.setDuration(1000);
			scaleAnim.setAnimationListener(new TouchAnimationListener(this));
			banner.startAnimation(scaleAnim);
		} else {
			banner.openUrl(banner.href);
		}
		// Returning false lets the WebView still handle the event.
		return false;
	}
}
