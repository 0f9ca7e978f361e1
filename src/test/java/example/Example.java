/*
 * Runs one ad view from each package in a Robolectric activity against one local server and prints
 * what each view loaded. It points every server property at that server and seeds the manifest
 * spot ID and stored user info. Then it adds the views to one screen and starts them. It waits
 * until each view has produced a result, prints the results and stops the views that refresh.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.brarodor.AdCallback;

import jp.co.quatevan.smartphone.sdk.QuateVanLayout;
import jp.co.quatevan.smartphone.sdk.common.utils.EnvUtil;
import jp.sylezo.ADResultView;
import jp.syrodex.FormulaView;
import net.belvevo.belvevoAdnet.sdk.BannerAdView;
import net.belvevo.belvevoAdnet.sdk.BannerAdView16;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testsupport.Host;

/**
 * One ad view of each part, put up as an app would, against the stand-in server:
 * {@code java stubs/AdServer.java 8080 stubs/ads}, then {@code mvn -B test -Dtest=Example}.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
    private static String html(View view) {
        // Reads the data of the last loadDataWithBaseURL call from the WebView's shadow; the
        // result is null for other views or before any load.
        return view instanceof WebView && shadowOf((WebView) view).getLastLoadDataWithBaseURL() != null
                ? shadowOf((WebView) view).getLastLoadDataWithBaseURL().data : null;
    }

    @Test
    public void run() throws Exception {
        for (String server : new String[] {"belvevo.server", "quatevan.settings.server", "quatevan.ad.server", "syrodex.server", "sylezo.server"}) {
            System.setProperty(server, "http://127.0.0.1:8080");
        }
        Activity activity = Host.activity();
        Bundle metaData = new Bundle();
        metaData.putString(EnvUtil.META_SPOT_ID, "S1");
        // The meta-data is set on the shadow package info, where EnvUtil reads the spot ID S1
        // through the package manager.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo.metaData = metaData;
        // With both age and gender stored, BelvevoAdnetUserInfo.getInstance returns an object
        // rather than null.
        activity.getSharedPreferences("belvevo_adnet_user_info", 0).edit().putString("age", "30").putString("gender", "f").commit();

        LinearLayout screen = new LinearLayout(activity);
        screen.setOrientation(LinearLayout.VERTICAL);
        FrameLayout box = new FrameLayout(activity);
        FrameLayout box16 = new FrameLayout(activity);
        QuateVanLayout quateVan = new QuateVanLayout(activity);
        quateVan.init(activity);
        FormulaView formula = new FormulaView(activity, "demo", 1);
        ADResultView result = new ADResultView(activity, "A1");
        // A one-element array, so the anonymous listener can record the name of the last callback
        // it heard.
        String[] heard = {null};
        result.setListener(new AdCallback() {
            public void didFailToReceiveAdWithError() {
                heard[0] = "didFailToReceiveAdWithError";
            }

            public void didReceiveAd() {
                heard[0] = "didReceiveAd";
            }

            public void didReceiveEmptyAd() {
                heard[0] = "didReceiveEmptyAd";
            }
        });
        for (View view : new View[] {box, box16, quateVan, formula, result}) {
            screen.addView(view);
        }
        Host.show(activity, screen);
        // Both banners are attached after the screen is shown, each into its own empty
        // FrameLayout, whose first child is read below.
        BannerAdView banner = BannerAdView.create();
        banner.setMediaId("demo");
        banner.attachToContainer(activity, box);
        BannerAdView16 banner16 = BannerAdView16.create();
        banner16.setMediaId("demo");
        banner16.attachToContainer(activity, box16);
        formula.start();

        WebView quateVanView = (WebView) quateVan.findViewWithTag(QuateVanLayout.TAG_WEBVIEW);
        // Waits until every view has loaded something and the result view has reported a callback.
        Host.waitUntil(() -> html(box.getChildAt(0)) != null && html(box16.getChildAt(0)) != null && html(quateVanView) != null
                && shadowOf(formula).getLastLoadedUrl() != null && heard[0] != null);
        System.out.println("BannerAdView: " + html(box.getChildAt(0)));
        System.out.println("BannerAdView16: " + html(box16.getChildAt(0)));
        System.out.println("QuateVanLayout: " + html(quateVanView));
        System.out.println("FormulaView: " + shadowOf(formula).getLastLoadedUrl());
        // The result view's first child is its banner; an ImageView inside it is printed with its
        // layout size, otherwise "no banner" is printed.
        View image = ((ViewGroup) result.getChildAt(0)).getChildAt(0);
        System.out.println("ADResultView: " + (image instanceof ImageView
                ? "banner " + image.getLayoutParams().width + "x" + image.getLayoutParams().height : "no banner") + ", " + heard[0]);
        formula.stop();
        banner.stop();
        banner16.stop();
    }
}
