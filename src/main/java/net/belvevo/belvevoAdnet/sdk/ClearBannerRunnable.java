/*
 * Tears down a deactivated banner: each existing WebView is emptied, hidden and dropped from the
 * owner. The shared static settings are cleared only while bannerThread is still set, so a second
 * run does nothing more.
 */
package net.belvevo.belvevoAdnet.sdk;

final class ClearBannerRunnable implements Runnable {

    private AdBannerThread thread;

    ClearBannerRunnable(AdBannerThread thread) {
        this.thread = thread;
    }

    @Override
    public final void run() {

        // Aを削除して消す
        if (thread.owner.webViewA != null) {
            AdBannerThread.deleteAdBanner(thread.owner.webViewA);
            thread.owner.webViewA = null;
        }

        // Bを削除して消す
        if (thread.owner.webViewB != null) {
            AdBannerThread.deleteAdBanner(thread.owner.webViewB);
            thread.owner.webViewB = null;
        }

        // 設定の削除
        if (thread.owner.bannerThread != null) {
            BelvevoAdnetStaticData.setXmlSettings(null);
            thread.owner.bannerThread = null;
        }

    }
}
