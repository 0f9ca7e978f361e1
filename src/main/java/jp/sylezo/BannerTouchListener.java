package jp.sylezo;

import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

final class BannerTouchListener
	implements View.OnTouchListener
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
			ScaleAnimation scaleAnimation = new ScaleAnimation(1.0F, 1.3F, 1.0F, 1.3F, Animation.ABSOLUTE, banner.adWidth / 2, Animation.ABSOLUTE, banner.adHeight / 2);
			scaleAnimation.setDuration(1000L);
			scaleAnimation.setAnimationListener(new TouchAnimationListener(this));
			banner.startAnimation(scaleAnimation);
		} else
		{
			banner.openLink(banner.linkUrl);
		}
		// Returning false lets the WebView still handle the event.
		return false;
	}
}
