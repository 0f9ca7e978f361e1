/*
 * On the Timer's thread, cancels both pending tasks so none overlap, then posts a
 * RefreshBannerRunnable to the banner handler.
 */
package net.belvevo.belvevoAdnet.sdk;

import java.util.TimerTask;

final class RefreshTimerTask2 extends TimerTask {

    AdBannerThread thread;

    RefreshTimerTask2(AdBannerThread thread) {

        super();

        this.thread = thread;
    }

    @Override
    public final void run() {

        thread.cancelTimers();

        BannerAdView16.handler.post(new RefreshBannerRunnable(this));
    }
}
