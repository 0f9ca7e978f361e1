package net.belvevo.belvevoAdnet.sdk;

final class BannerDestroyRunnable implements Runnable {
    private BannerThread banner;


    BannerDestroyRunnable(BannerThread bannerThread) {
        this.banner = bannerThread;
    }


    @Override
    public final void run() {
        if (this.banner.banner.webViewFirst != null) {
            BannerThread.deleteAdBanner(this.banner.banner.webViewFirst);
            this.banner.banner.webViewFirst = null;
        }

        if (this.banner.banner.webViewSecond != null) {
            BannerThread.deleteAdBanner(this.banner.banner.webViewSecond);
            this.banner.banner.webViewSecond = null;
        }

        if (this.banner.banner.bannerThread != null) {
            BelvevoAdnetStaticData.setXmlSettings(null);
            this.banner.banner.bannerThread = null;
        }
    }
}
