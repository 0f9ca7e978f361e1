/*
 * Public entry point for a banner ad that shows two WebViews inside a container the caller
 * supplies and swaps between them on a refresh cycle. The caller builds it with create(), sets the
 * media ID, then calls attachToContainer, which records the context and container and starts a
 * BannerThread. That thread reads and writes the package-private fields here directly and posts
 * all view work through the shared handler. setVisibility forwards later visibility changes to the
 * thread, or starts a thread if none exists and the container becomes visible; stop tears the
 * thread down.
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
public final class BannerAdView extends BelvevoAdnetStaticData implements AdComponent {
    private final static String logTag = "BelvevoAdnetBanner";

    // 広告エリア切り替え及び、リフレッシュ時に必要
    WebView webViewFirst = null;
    WebView webViewSecond = null;
    /**
     * False makes loadAdBanner fill webViewFirst; switchAdBanner shows the view the flag selected
     * and then flips it, so the next load goes to the other view.
     */
    boolean bannerSwitchFlg;
    // Set by the first switch, which shows the first view again; until then the flag false also
    // means the first view is shown.
    boolean bannerSwitched;
    /**
     * Null until started, and set back to null by BannerDestroyRunnable, so a later visible
     * setVisibility call can start a fresh thread.
     */
    BannerThread bannerThread = null;
    /**
     * Static and created with no looper argument, so it posts to the looper of the thread that
     * first loads this class.
     */
    final static Handler handler = new Handler();
    Context context;
    /**
     * Replaced in BannerThread.run with the settings fetched for settingUrl.
     */
    Xml settingXml = getXmlSettings();
    ViewGroup container = null;
    String settingUrl;
    String mediaId;



    /**
     * BannerAdViewを作成する静的ファクトリ メソッド。
     * 
     * @return BannerAdView 。
     */
    public static BannerAdView create() {
        return new BannerAdView();
    }


    private BannerAdView() {
    }


    private void startBannerThread() {
        // The null check lets repeated attach or visible calls start at most one thread; the flags
        // are reset so its first load goes to webViewFirst.
        if (this.bannerThread == null) {
            this.bannerSwitchFlg = false;
            this.bannerSwitched = false;
            this.bannerThread = new BannerThread(this);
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
        this.mediaId = mediaId;
    }

    public final boolean setVisibility(int visibility) {
        boolean ret = false; // VISIBILITY_UNCHANGED:変更なし
        // Requires attachToContainer first, since container is null until then; the result stays
        // false when the container already has the requested visibility.
        if (this.container.getVisibility() != visibility) {
            ret = true; // VISIBILITY_CHANGED:変化あり

            if (this.bannerThread != null) {
                // The thread returns false while its WebViews are not yet created.
                ret = this.bannerThread.setVisibility(visibility);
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
