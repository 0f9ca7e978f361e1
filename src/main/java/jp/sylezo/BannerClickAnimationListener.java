/*
 * Listener for BannerAdView's click zoom: when the animation ends, it passes the banner's current
 * linkUrl to openLink, and its start and repeat callbacks do nothing.
 */
package jp.sylezo;

import android.view.animation.Animation;

final class BannerClickAnimationListener
	implements Animation.AnimationListener
{
	final BannerAdView banner;
	BannerClickAnimationListener(BannerAdView banner)
	{
		this.banner = banner;
	}

	public final void onAnimationEnd(Animation animation)
	{
		banner.openLink(banner.linkUrl);
	}

	public final void onAnimationRepeat(Animation animation)
	{
	}

	public final void onAnimationStart(Animation animation)
	{
	}
}
