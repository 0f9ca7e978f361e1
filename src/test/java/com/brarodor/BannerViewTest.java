/*
 * Checks with Robolectric that one tap on a BannerView, sent straight to its touchListener, starts
 * exactly one activity.
 */
package com.brarodor;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BannerViewTest {
    @Test
    public void oneTapOnTheGifBannerOpensTheLinkOnce() {
        Application application = RuntimeEnvironment.getApplication();
        BannerView banner = new BannerView(application);
        // The arguments are downTime, eventTime, action, x, y and metaState; a down and then an up
        // at (1,1) make one tap.
        banner.touchListener.onTouch(banner, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        banner.touchListener.onTouch(banner, MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        // The first call returns the started intent; the second returning null proves there was no
        // second start.
        assertNotNull(shadowOf(application).getNextStartedActivity());
        assertNull(shadowOf(application).getNextStartedActivity());
    }
}
