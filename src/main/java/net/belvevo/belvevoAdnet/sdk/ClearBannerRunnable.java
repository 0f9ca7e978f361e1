package net.belvevo.belvevoAdnet.sdk;

final class ClearBannerRunnable implements Runnable {

    private AdBannerThread banner;

    ClearBannerRunnable(AdBannerThread banner) {
        this.banner = banner;
    }

    @Override
    public final void run() {

        // Aを削除して消す
        if (banner.owner.webViewA != null) {
            AdBannerThread.deleteAdBanner(banner.owner.webViewA);
            // Nulling lets StartBannerRunnable create fresh views on the next start.
            banner.owner.webViewA = null;
        }

        // Bを削除して消す
        if (banner.owner.webViewB != null) {
            AdBannerThread.deleteAdBanner(banner.owner.webViewB);
            banner.owner.webViewB = null;
        }

        // 設定の削除
        if (banner.owner.bannerThread != null) {
            // Settings are cleared only while the owner still holds a banner thread.
            BelvevoAdnetStaticData.setXmlSettings(null);
            banner.owner.bannerThread = null;
        }

    }
}
