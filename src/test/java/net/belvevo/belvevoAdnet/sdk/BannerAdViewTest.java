/*
 * Exercises BannerAdView and BannerAdView16, which fetch an XML settings document for a media id
 * from the belvevo.server address. Each shows the document's adHtml in one of two WebViews added
 * to a caller's container and switches between the two on a BannerThread. Answers are queued on
 * the MockWebServer in request order. Each carries the HTML in CDATA, a refresh time in seconds, a
 * load time and a conversion key and value. Tests also cover visibility changes that pause, resume
 * or tear down a banner, the conversion post that reuses the settings, and the hasher.
 */
package net.belvevo.belvevoAdnet.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testsupport.Host;

@RunWith(RobolectricTestRunner.class)
public class BannerAdViewTest {
    private final MockWebServer server = new MockWebServer();
    private Activity activity;
    private FrameLayout container;

    @Before
    public void setUp() throws Exception {
        server.start();
        System.setProperty("belvevo.server", server.url("").toString().replaceAll("/$", ""));
        activity = Host.activity();
        container = new FrameLayout(activity);
        // The container is shown before every test, so banners attached to it are in a window.
        Host.show(activity, container);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private void answer(String html, int refreshSeconds, int loadMillis) {
        // refreshTime is written in seconds. An answer of 1 is held by the thread as 1000.
        server.enqueue(new MockResponse().setBody("<settings><adHtml><![CDATA[" + html + "]]></adHtml><refreshTime>"
                + refreshSeconds + "</refreshTime><loadTime>" + loadMillis + "</loadTime>"
                + "<conversionKey>cv</conversionKey><conversionValue>buy 1</conversionValue></settings>"));
    }

    private BannerAdView attach(String mediaId) {
        BannerAdView banner = BannerAdView.create();
        banner.setMediaId(mediaId);
        banner.attachToContainer(activity, container);
        return banner;
    }

    private static String shown(WebView webView) {
        return shadowOf(webView).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void bannerLoadsTheAdWithUserInfoAndSwitchesViewsOnRefresh() throws Exception {
        // Stored user info fills the %%age%% and %%gen%% placeholders, with the "gender" key
        // supplying %%gen%%.
        activity.getSharedPreferences("belvevo_adnet_user_info", 0).edit().putString("age", "30").putString("gender", "f").commit();
        answer("<p>age=%%age%% gen=%%gen%%</p>", 1, 400);
        BannerAdView banner = attach("m1");
        Host.waitUntil(() -> banner.webViewFirst != null);

        assertTrue(server.takeRequest().getPath().startsWith("/belvevo/m1.xml?width="));
        assertEquals("<p>age=30 gen=f</p>", shown(banner.webViewFirst));
        assertEquals(View.VISIBLE, banner.webViewFirst.getVisibility());
        // The two children are the banner's two WebViews.
        assertEquals(2, container.getChildCount());
        assertEquals(1000, banner.bannerThread.refreshTime);
        assertEquals(600, banner.bannerThread.loadTime);

        // On refresh, the second WebView loads the same HTML while bannerSwitchFlg is set. Once
        // the flag clears, the second view is visible and the first is gone.
        Host.waitUntil(() -> banner.bannerSwitchFlg && shadowOf(banner.webViewSecond).getLastLoadDataWithBaseURL() != null);
        assertEquals("<p>age=30 gen=f</p>", shown(banner.webViewSecond));
        Host.waitUntil(() -> !banner.bannerSwitchFlg);
        assertEquals(View.VISIBLE, banner.webViewSecond.getVisibility());
        assertEquals(View.GONE, banner.webViewFirst.getVisibility());

        WebView webView = banner.webViewSecond;
        // Returning true keeps the link out of the WebView, whose content stays the ad HTML, and
        // opens it through an ACTION_VIEW intent instead.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "http://landing.example/"));
        Intent browser = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://landing.example/", browser.getDataString());
        assertEquals("<p>age=30 gen=f</p>", shown(webView));
    }

    @Test
    public void aLonePlaceholderStaysAndNoUserInfoLeavesBothPlaceholders() throws Exception {
        // With no user info stored, getInstance returns null and both placeholders stay.
        assertNull(BelvevoAdnetUserInfo.getInstance(activity));
        answer("<p>%%age%% %%gen%%</p>", 0, 0);
        BannerAdView first = attach("m1");
        Host.waitUntil(() -> first.webViewFirst != null);
        assertEquals("<p>%%age%% %%gen%%</p>", shown(first.webViewFirst));

        // Even with user info stored, a page holding only %%age%% is left unreplaced.
        activity.getSharedPreferences("belvevo_adnet_user_info", 0).edit().putString("age", "30").putString("gender", "f").commit();
        answer("<p>%%age%%</p>", 0, 0);
        BannerAdView second = attach("m2");
        Host.waitUntil(() -> second.webViewFirst != null);
        assertEquals("<p>%%age%%</p>", shown(second.webViewFirst));
    }

    @Test
    public void missingSettingsBadDocumentOrEmptyHtmlDeactivateTheBanner() throws Exception {
        // The three failures, in order, are a 404, a non-numeric refreshTime, and a document
        // without adHtml. Each leaves the thread inactive, the banner without a thread or WebView,
        // and the container empty.
        server.enqueue(new MockResponse().setResponseCode(404));
        server.enqueue(new MockResponse().setBody("<settings><adHtml>x</adHtml><refreshTime>ten</refreshTime></settings>"));
        server.enqueue(new MockResponse().setBody("<settings><refreshTime>10</refreshTime></settings>"));
        for (int i = 0; i < 3; i++) {
            BannerAdView banner = attach("m1");
            BannerThread thread = banner.bannerThread;
            // Joined first so threadActive is read only after the thread has ended.
            thread.join();
            Host.waitUntil(() -> banner.bannerThread == null);
            assertFalse(thread.threadActive);
            assertNull(banner.webViewFirst);
            assertEquals(0, container.getChildCount());
        }
    }

    @Test
    public void visibilityStopsRestartsAndClearsTheBanner() throws Exception {
        answer("<p>ad</p>", 1, 0);
        BannerAdView banner = attach("m1");
        Host.waitUntil(() -> banner.webViewFirst != null);

        // Hiding both the banner and the container returns true and hides the WebView. No switch
        // starts during 1500 ms, which is longer than the one-second refresh.
        assertTrue(banner.setVisibility(View.INVISIBLE));
        container.setVisibility(View.INVISIBLE);
        assertEquals(View.INVISIBLE, banner.webViewFirst.getVisibility());
        Host.runFor(1500);
        assertFalse(banner.bannerSwitchFlg);

        // On showing again, the second WebView stays gone until switching resumes. The same holds
        // when the hide and show happen in the middle of a switch.
        assertTrue(banner.setVisibility(View.VISIBLE));
        assertEquals(View.GONE, banner.webViewSecond.getVisibility());
        container.setVisibility(View.VISIBLE);
        Host.waitUntil(() -> banner.bannerSwitchFlg);
        banner.setVisibility(View.INVISIBLE);
        container.setVisibility(View.INVISIBLE);
        banner.setVisibility(View.VISIBLE);
        assertEquals(View.GONE, banner.webViewSecond.getVisibility());
        container.setVisibility(View.VISIBLE);

        BannerThread thread = banner.bannerThread;
        // GONE ends the thread and clears both the WebViews and the static XML settings.
        banner.setVisibility(View.GONE);
        container.setVisibility(View.GONE);
        Host.waitUntil(() -> banner.bannerThread == null);
        assertFalse(thread.threadActive);
        assertNull(banner.webViewFirst);
        assertNull(BelvevoAdnetStaticData.getXmlSettings());

        // Showing again after GONE fetches a new settings document, which takes the next queued
        // answer.
        answer("<p>again</p>", 1, 0);
        banner.setVisibility(View.VISIBLE);
        container.setVisibility(View.VISIBLE);
        assertNotNull(banner.bannerThread);
        Host.waitUntil(() -> banner.webViewFirst != null);
        assertEquals("<p>again</p>", shown(banner.webViewFirst));

        // stop tears the banner down the same way GONE does.
        banner.stop();
        Host.waitUntil(() -> banner.bannerThread == null);
        assertNull(banner.webViewFirst);
    }

    @Test
    public void banner16LoadsSwitchesAndStartsAnewAfterGone() throws Exception {
        answer("<p>ad16</p>", 1, 0);
        BannerAdView16 banner = BannerAdView16.create();
        banner.setMediaId("m16");
        banner.attachToContainer(activity, container);
        Host.waitUntil(() -> banner.webViewA != null);
        assertTrue(server.takeRequest().getPath().startsWith("/belvevo/m16.xml?"));
        assertEquals("<p>ad16</p>", shown(banner.webViewA));
        assertEquals(View.VISIBLE, banner.webViewA.getVisibility());
        Host.waitUntil(() -> banner.bannerSwitchFlg);

        // Unlike BannerAdView, BannerAdView16 hidden in mid-switch keeps bannerSwitchFlg set while
        // paused. The switch completes only after the banner is shown again.
        banner.setVisibility(View.INVISIBLE);
        container.setVisibility(View.INVISIBLE);
        Host.runFor(1500);
        assertTrue(banner.bannerSwitchFlg);
        banner.setVisibility(View.VISIBLE);
        assertEquals(View.GONE, banner.webViewB.getVisibility());
        container.setVisibility(View.VISIBLE);
        Host.waitUntil(() -> !banner.bannerSwitchFlg);

        banner.setVisibility(View.GONE);
        container.setVisibility(View.GONE);
        Host.waitUntil(() -> banner.bannerThread == null);
        assertNull(banner.webViewA);
        assertNull(BelvevoAdnetStaticData.getXmlSettings());

        answer("<p>again16</p>", 1, 0);
        banner.setVisibility(View.VISIBLE);
        container.setVisibility(View.VISIBLE);
        Host.waitUntil(() -> banner.webViewA != null);
        assertEquals("<p>again16</p>", shown(banner.webViewA));
        banner.stop();
        Host.waitUntil(() -> banner.bannerThread == null);
    }

    @Test
    public void conversionSendsTheSettingsKeyAndValueOnlyWhenThereAreSettings() throws Exception {
        answer("<p>ad</p>", 30, 0);
        // An empty 200 is queued for the conversion post that follows the settings fetch.
        server.enqueue(new MockResponse());
        // sendConversion fetches the media's settings first, then POSTs the conversion key, the
        // value and the package name form-encoded, with the space in "buy 1" sent as "+".
        BelvevoAdnetWebExecute.sendConversion(activity, "m1");
        assertTrue(server.takeRequest(5, TimeUnit.SECONDS).getPath().startsWith("/belvevo/m1.xml?"));
        RecordedRequest conversion = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("POST /conversion", conversion.getMethod() + " " + conversion.getPath());
        assertEquals("key=cv&value=buy+1&app=" + activity.getPackageName(), conversion.getBody().readUtf8());

        // When the settings fetch gets a 404, no conversion post follows within the next second.
        server.enqueue(new MockResponse().setResponseCode(404));
        BelvevoAdnetWebExecute.sendConversion(activity, "m2");
        assertNotNull(server.takeRequest(5, TimeUnit.SECONDS));
        assertNull(server.takeRequest(1, TimeUnit.SECONDS));
    }

    @Test
    public void hasherDigestsFiftyTimesWithTheSalt() {
        // Pins the hex digest of "abc", so any change in how digestRepeatedly computes it shows up
        // here.
        assertEquals("010321d0d5e702942ef102a313be7df008f261c0c96fdd6d11bed7805fc1f4e9", new Sha256Hasher().digestRepeatedly("abc"));
    }
}
