/*
 * Runs on the Timer's thread and only posts a LoadBannerRunnable to the banner handler, where the
 * WebView work happens.
 */
package net.belvevo.belvevoAdnet.sdk;

import java.util.TimerTask;

final class LoadTimerTask2 extends TimerTask {

    AdBannerThread thread;

    LoadTimerTask2(AdBannerThread thread) {

        super();

        this.thread = thread;
    }

    @Override
    public final void run() {

        BannerAdView16.handler.post(new LoadBannerRunnable(this));
    }
}
