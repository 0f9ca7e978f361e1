/*
 * Covers FormulaView, a WebView that asks the server named by the syrodex.server property for an
 * ad as JSON. It then loads the creative URL, rotates ads, and opens the landing page when a touch
 * is released inside it. Answers are queued on the MockWebServer and consumed in order, one per
 * request. loadOnce starts a view, waits for its first loaded URL and stops it, so no rotation
 * request consumes an answer meant for the next view.
 */
package jp.syrodex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testsupport.Host;

@RunWith(RobolectricTestRunner.class)
public class FormulaViewTest {
    private final MockWebServer server = new MockWebServer();
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server.start();
        System.setProperty("syrodex.server", server.url("").toString().replaceAll("/$", ""));
        activity = Host.activity();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private void answer(String json) {
        // Queued answers are served in first-in, first-out order.
        server.enqueue(new MockResponse().setBody(json));
    }

    private FormulaView loadOnce(FormulaView view) throws Exception {
        view.start();
        Host.waitUntil(() -> shadowOf(view).getLastLoadedUrl() != null);
        view.stop();
        return view;
    }

    @Test
    public void viewsFromALayoutAndFromCodeRequestTheirAdsWithOneStoredUid() throws Exception {
        answer("{\"creative_url\":\"img.example/a.png\",\"landing_url\":\"land.example/a\"}");
        answer("{\"creative_url\":\"img.example/b.png\",\"landing_url\":\"land.example/b\"}");
        // The inflated view gets sak "k1" and asid "7" from the "formula_view" layout, while the
        // view built in code passes "k2" and 8.
        loadOnce((FormulaView) Host.inflate(activity, "formula_view"));
        loadOnce(new FormulaView(activity, "k2", 8));

        Uri first = Uri.parse(server.takeRequest().getPath());
        Uri second = Uri.parse(server.takeRequest().getPath());
        assertEquals("/sv1/apimps.php", first.getPath());
        assertEquals("k1", first.getQueryParameter("sak"));
        assertEquals("7", first.getQueryParameter("asid"));
        assertEquals("8", second.getQueryParameter("asid"));
        // The uid is 36 characters long and identical in both requests, so the second view reuses
        // the value stored by the first.
        assertTrue(first.getQueryParameter("ua").length() > 0);
        assertEquals(36, first.getQueryParameter("uid").length());
        assertEquals(first.getQueryParameter("uid"), second.getQueryParameter("uid"));
    }

    @Test
    public void startRotatesAdsAndSkipsAnswersWithoutACreative() throws Exception {
        answer("{\"creative_url\":\"img.example/a.png\",\"landing_url\":\"land.example/a\",\"rotation_interval\":\"1\"}");
        server.enqueue(new MockResponse().setResponseCode(500));
        answer("{\"creative_url\":\"img.example/c.png\",\"landing_url\":\"land.example/c\"}");
        FormulaView view = new FormulaView(activity, "k", 1);
        view.start();
        Host.waitUntil(() -> "http://img.example/a.png".equals(shadowOf(view).getLastLoadedUrl()));
        Host.waitUntil(() -> server.getRequestCount() == 2);
        Host.runFor(200);
        assertEquals("http://img.example/a.png", shadowOf(view).getLastLoadedUrl());
        Host.waitUntil(() -> "http://img.example/c.png".equals(shadowOf(view).getLastLoadedUrl()));
        view.stop();
    }

    @Test
    public void aTouchReleasedInsideOpensTheLandingPage() throws Exception {
        answer("{\"creative_url\":\"img.example/a.png\",\"landing_url\":\"land.example/a\"}");
        FormulaView view = loadOnce(new FormulaView(activity, "k", 1));
        // Robolectric's WebView takes no layout pass: the device's layout sets its size.
        view.setRight(320);
        view.setBottom(50);
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, view.getWidth() + 10, 10, 0));
        assertNull(shadowOf(activity.getApplication()).getNextStartedActivity());
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100, 10, 0));
        Intent browser = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://land.example/a", browser.getDataString());
    }

    @Test
    public void aMissingOrBadRotationOrWidthFallsBackToTheDefaults() throws Exception {
        int[] got = new int[2];
        // showAd is overridden to capture what NewAsync passes. A non-numeric width and a missing
        // rotation_interval come through as 640 and 10.
        FormulaView view = new FormulaView(activity, "k", 1) {
            @Override
            public void showAd(String imageUrl, int imageWidth, int rotationInterval, String landing) {
                got[0] = imageWidth;
                got[1] = rotationInterval;
            }
        };
        answer("{\"creative_url\":\"img.example/a.png\",\"landing_url\":\"land.example/a\",\"width\":\"wide\"}");
        new NewAsync(view, "k", "1", "uid", "ua").execute();
        // The wait ends on a non-zero width, which holds because the width 640 is never zero.
        Host.waitUntil(() -> got[0] != 0);
        assertEquals(640, got[0]);
        assertEquals(10, got[1]);
    }
}
