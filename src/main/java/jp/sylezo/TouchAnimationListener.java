/*
 * Listener for zooms that BannerTouchListener starts: when the animation ends, it reaches the
 * banner through that listener and passes the banner's linkUrl to openLink.
 */
package jp.sylezo;

import android.view.animation.Animation;

final class TouchAnimationListener
	implements Animation.AnimationListener
{
	final BannerTouchListener touchListener;

	TouchAnimationListener(BannerTouchListener bannerTouchListener)
	{
		this.touchListener = bannerTouchListener;
	}

	public final void onAnimationEnd(Animation animation)
	{
		touchListener.banner.openLink(touchListener.banner.linkUrl);
	}

	public final void onAnimationRepeat(Animation animation)
	{
	}

	public final void onAnimationStart(Animation animation)
	{
	}
}
