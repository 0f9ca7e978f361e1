/*
 * Runs on the handler's thread after BannerThread.deactivate. It blanks both WebViews and drops
 * the references to them, then clears the banner's thread reference and the shared Xml settings.
 */
package net.belvevo.belvevoAdnet.sdk;

final class BannerDestroyRunnable implements Runnable {
    private BannerThread thread;


    BannerDestroyRunnable(BannerThread bannerThread) {
        this.thread = bannerThread;
    }


    @Override
    public final void run() {
        if (this.thread.banner.webViewFirst != null) {
            BannerThread.deleteAdBanner(this.thread.banner.webViewFirst);
            this.thread.banner.webViewFirst = null;
        }

        if (this.thread.banner.webViewSecond != null) {
            BannerThread.deleteAdBanner(this.thread.banner.webViewSecond);
            this.thread.banner.webViewSecond = null;
        }

        // Clearing bannerThread lets BannerAdView.startBannerThread create a new thread later; the
        // null check stops a repeated deactivate from clearing the settings twice.
        if (this.thread.banner.bannerThread != null) {
            BelvevoAdnetStaticData.setXmlSettings(null);
            this.thread.banner.bannerThread = null;
        }
    }
}
