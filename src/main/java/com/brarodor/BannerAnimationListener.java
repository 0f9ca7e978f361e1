/*
 * Opens the banner's link when the scale animation started by BannerView.onClick ends, so the tap
 * effect plays before navigation.
 */
package com.brarodor;

import android.view.animation.Animation;

final class BannerAnimationListener implements Animation.AnimationListener {

	final BannerView banner;
	
	BannerAnimationListener(BannerView bannerView){
		super();
		banner = bannerView;
	}
	
	@Override
	public final void onAnimationEnd(Animation a) {
		banner.openUrl(banner.href);
	}	
	@Override
	public final void onAnimationRepeat(Animation a) {}
	@Override
	public final void onAnimationStart(Animation a) {}
}
