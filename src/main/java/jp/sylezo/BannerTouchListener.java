package jp.sylezo;

import android.view.MotionEvent;
import android.view.View;
import android.view.animation.ScaleAnimation;

final class BannerTouchListener
	implements android.view.View.OnTouchListener 
{
	final BannerAdView banner;

	BannerTouchListener(BannerAdView banner)
	{
		this.banner = banner;
	}

	/**
	 * Set on the GIF WebView by BannerAdView. It uses the same zoom-then-open behaviour as clicks,
	 * once a tap, when the finger lifts.
	 */
	public final boolean onTouch(View view, MotionEvent event)
	{
		if(event.getAction() != MotionEvent.ACTION_UP)
			return false;
		if(banner.animateOnClick)
		{
			android.view.animation.ScaleAnimation scaleanimation = new ScaleAnimation(1.0F, 1.3F, 1.0F, 1.3F, 0, banner.adWidth / 2, 0, banner.adHeight / 2);
			scaleanimation.setDuration(1000L);
			scaleanimation.setAnimationListener(new TouchAnimationListener(this));
			banner.startAnimation(scaleanimation);
		} else
		{
			banner.openLink(banner.linkUrl);
		}
		// Returning false lets the WebView still handle the event.
		return false;
	}
}
