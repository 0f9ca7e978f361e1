/*
 * Drives ADResultView, which fetches an ad description as JSON, shows it in a BannerAdView child
 * and reports the outcome to an AdCallback. The server is a MockWebServer whose address reaches
 * the view through the sylezo.server property. The dispatcher serves a generated 32 by 5 PNG at
 * /banner.png, the current answer for the A1 ad path, and 404 for everything else. Tests show a
 * view, wait for its single first callback, and then drive refreshes by advancing the main looper
 * by REFRESH_INTERVAL.
 */
package jp.sylezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.ImageView;

import com.brarodor.AdCallback;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testsupport.Host;

@RunWith(RobolectricTestRunner.class)
public class ADResultViewTest {
    private final MockWebServer server = new MockWebServer();
    /**
     * Callback names in the order the listener hears them.
     */
    private final List<String> heard = new ArrayList<>();
    /**
     * Volatile because the dispatcher reads it on a server thread while tests replace it.
     */
    private volatile MockResponse answer;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 32-pixel-wide image, so the decoded bitmap's width can be told apart from the 300
        // given in the JSON.
        ImageIO.write(new BufferedImage(32, 5, BufferedImage.TYPE_INT_RGB), "png", png);
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // The image path is matched exactly and the ad path by prefix, so the orientation
                // query still matches. /banner.gif and /missing.png therefore get 404.
                return request.getPath().equals("/banner.png") ? new MockResponse().setBody(new Buffer().write(png.toByteArray()))
                        : request.getPath().startsWith("/sylezo/ad/A1.json") ? answer : new MockResponse().setResponseCode(404);
            }
        });
        server.start();
        System.setProperty("sylezo.server", server.url("").toString().replaceAll("/$", ""));
        activity = Host.activity();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private void answer(String json) {
        answer = new MockResponse().setBody(json);
    }

    private String ad(String src, String extra) {
        // src is an absolute URL on this server and href is fixed. extra is appended as is, so it
        // must start with a comma.
        return "{\"src\":\"" + server.url(src) + "\",\"href\":\"http://landing.example/\"" + extra + "}";
    }

    private BannerAdView show(ADResultView view) throws Exception {
        view.setListener(new AdCallback() {
            public void didFailToReceiveAdWithError() {
                heard.add("fail");
            }

            public void didReceiveAd() {
                heard.add("ad");
            }

            public void didReceiveEmptyAd() {
                heard.add("empty");
            }
        });
        Host.show(activity, view);
        // Returns once the view has reported exactly one callback. Its first child is the banner.
        Host.waitUntil(() -> view.callbackCount == 1);
        return (BannerAdView) view.getChildAt(0);
    }

    private void refresh() throws Exception {
        int requests = server.getRequestCount();
        // Advancing the main looper by REFRESH_INTERVAL fires the refresh. The extra 500 ms lets
        // the new answer be applied after its request arrives.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ADResultView.REFRESH_INTERVAL));
        Host.waitUntil(() -> server.getRequestCount() > requests);
        Host.runFor(500);
    }

    @Test
    public void aViewFromALayoutLoadsAndShowsItsBannerThenRefreshes() throws Exception {
        answer(ad("/banner.png", ",\"width\":300,\"height\":60"));
        // No spot id is passed in code here, so the A1 in the request must come from the
        // "result_view" layout resource.
        ADResultView view = (ADResultView) Host.inflate(activity, "result_view");
        BannerAdView banner = show(view);
        assertEquals("/sylezo/ad/A1.json?orientation=portrait", server.takeRequest().getPath());
        assertEquals(List.of("ad"), heard);
        ImageView image = (ImageView) banner.getChildAt(0);
        // The bitmap keeps the image's own width of 32, while the banner's layout width of 300
        // comes from the JSON.
        assertEquals(32, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        assertEquals(300, banner.getLayoutParams().width);

        // A .gif src makes the banner replace its image with a WebView that loads the gif URL. The
        // refresh sets refreshPending and brings no second "ad" callback.
        answer(ad("/banner.gif", ""));
        refresh();
        Host.waitUntil(() -> banner.getChildAt(0) instanceof WebView);
        assertEquals(server.url("/banner.gif").toString(), shadowOf((WebView) banner.getChildAt(0)).getLastLoadedUrl());
        assertTrue(view.refreshPending);
        assertEquals(List.of("ad"), heard);

        WebView gif = (WebView) banner.getChildAt(0);
        // A down and up touch on the gif WebView opens the href exactly once.
        gif.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        gif.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        assertEquals("http://landing.example/", shadowOf(activity.getApplication()).getNextStartedActivity().getDataString());
        assertNull(shadowOf(activity.getApplication()).getNextStartedActivity());
    }

    @Test
    public void theListenerHearsAnEmptyAnswerOrAFailureOnlyOnce() throws Exception {
        // An empty body is heard as "empty" and a 500 as "fail". A later good answer after a
        // refresh adds nothing, so each view reports only its first result.
        answer("");
        show(new ADResultView(activity, "A1"));
        answer = new MockResponse().setResponseCode(500);
        ADResultView failing = new ADResultView(activity, "A1");
        show(failing);
        assertEquals(List.of("empty", "fail"), heard);
        answer(ad("/banner.png", ""));
        refresh();
        assertEquals(List.of("empty", "fail"), heard);
    }

    @Test
    public void aClickOpensTheLinkAfterTheZoomWhereAsked() throws Exception {
        // With "animation" set, a click opens nothing at first. The ACTION_VIEW for the href
        // starts only after 1100 ms of looper time.
        answer(ad("/banner.png", ",\"animation\":true"));
        BannerAdView banner = show(new ADResultView(activity, "A1"));
        banner.performClick();
        assertNull(shadowOf(activity.getApplication()).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        Intent browser = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://landing.example/", browser.getDataString());
    }

    @Test
    public void landscapeNeedsTheAlterImageAndAFailedImageLeavesTheBannerEmpty() throws Exception {
        // The "+land" qualifier turns the request's orientation into landscape.
        RuntimeEnvironment.setQualifiers("+land");
        answer(ad("/banner.png", ""));
        // In landscape, an ad without "alter" is heard as "fail". With an alter image that gets
        // 404, the view reports "ad" but leaves the banner without children.
        show(new ADResultView(activity, "A1"));
        assertEquals("/sylezo/ad/A1.json?orientation=landscape", server.takeRequest().getPath());
        answer(ad("/banner.png", ",\"alter\":{\"src\":\"" + server.url("/missing.png") + "\"}"));
        BannerAdView banner = show(new ADResultView(activity, "A1"));
        assertEquals(List.of("fail", "ad"), heard);
        assertEquals(0, banner.getChildCount());
    }
}
