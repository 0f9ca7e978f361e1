/*
 * Second banner variant with the same lifecycle as BannerAdView, but driven by an AdBannerThread
 * and keeping the media ID in settingId. create() builds an instance and setMediaId stores the ID.
 * attachToContainer records the context and container and starts the thread once. setVisibility
 * forwards visibility changes to the thread, or starts it on the first request to become visible.
 * stop deactivates the thread if one exists.
 */
package net.belvevo.belvevoAdnet.sdk;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import net.belvevo.belvevoAdnet.common.AdComponent;
import net.belvevo.belvevoAdnet.sdk.setting.Xml;

/**
 * バナー広告の実装を定義する
 * 
 */
public final class BannerAdView16 extends BelvevoAdnetStaticData implements AdComponent {
    private final static String logTag = "ZucksAdnetBanner16";

    // 広告エリア切り替え及び、リフレッシュ時に必要
    WebView webViewA = null;
    WebView webViewB = null;
    /**
     * Selects which of webViewA and webViewB is used, together with bannerSwitched below.
     */
    boolean bannerSwitchFlg;
    // Set by the first switch, which shows A again; until then the flag false also means A is shown.
    boolean bannerSwitched;
    /**
     * Null until startBannerThread runs, which is what its null check tests.
     */
    AdBannerThread bannerThread = null;
    /**
     * Static and created with no looper argument, so it is bound to the looper of the thread that
     * first loads this class.
     */
    final static Handler handler = new Handler();
    Context context;
    Xml settingXml = getXmlSettings();
    ViewGroup container = null;
    String settingUrl;
    String settingId;



    /**
     * BannerAdView16を作成する静的ファクトリ メソッド。
     * 
     * @return BannerAdView16 。
     */
    public static BannerAdView16 create() {
        return new BannerAdView16();
    }


    private BannerAdView16() {
    }


    private void startBannerThread() {
        // Guards against starting a second thread; the switch flags are reset before the new
        // thread starts.
        if (this.bannerThread == null) {
            this.bannerSwitchFlg = false;
            this.bannerSwitched = false;
            this.bannerThread = new AdBannerThread(this);
            this.bannerThread.setPriority(Thread.NORM_PRIORITY + 2);
            this.bannerThread.start();
        }
    }

    public final void attachToContainer(Context context, ViewGroup container) {
        this.container = container;
        this.context = context;
        startBannerThread();
    }

    public final void setMediaId(String mediaId) {
        this.settingId = mediaId;
    }

    public final boolean setVisibility(int visibility) {
        boolean ret = false; // VISIBILITY_UNCHANGED:変更なし
        // Requires attachToContainer first, because container is null until then; returns false
        // when nothing changes.
        if (this.container.getVisibility() != visibility) {
            ret = true; // VISIBILITY_CHANGED:変化あり

            if (this.bannerThread != null) {
                // Once a thread exists, its answer replaces the true set above.
                ret = this.bannerThread.setBannerVisibility(visibility);
            }
            else {
                // スレッド未作成の場合、可視化の時のみスレッドを生成
                if (visibility == View.VISIBLE) {
                    startBannerThread();
                }
            }
        }

        return ret;
    }

    public final void stop() {
        if (this.bannerThread != null) {
            this.bannerThread.deactivate();
        }
    }
}
