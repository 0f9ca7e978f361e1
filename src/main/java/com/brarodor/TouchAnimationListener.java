/*
 * Opens the banner's link when the scale animation started by BannerTouchListener on a finger lift
 * ends, reaching the banner through that touch listener.
 */
package com.brarodor;

import android.view.animation.Animation;

final class TouchAnimationListener implements Animation.AnimationListener {

	final BannerTouchListener touchListener;
	
	TouchAnimationListener(BannerTouchListener touchListenerObject){
		super();
		touchListener = touchListenerObject;
	}
	
	@Override
	public final void onAnimationEnd(Animation a) {
		touchListener.banner.openUrl(touchListener.banner.href);
	}	
	@Override
	public final void onAnimationRepeat(Animation a) {}
	@Override
	public final void onAnimationStart(Animation a) {}
}
