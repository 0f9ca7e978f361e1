/*
 * Runs QuateVanLayout against one MockWebServer that answers both the settings request and the ad
 * requests, because both server addresses are set to it through system properties before the
 * layout is built. The dispatcher returns whatever settingsAnswer holds for the S1 settings path,
 * which is 404 until a test calls answerSettings. Every other path gets a numbered HTML ad delayed
 * by 200 ms, so tests can tell ads apart by sequence number. Each test builds the layout in setUp
 * and initializes and shows it. It then checks requests, stored preferences, location listeners
 * and the rotation scheduler as the window is hidden and shown.
 */
package jp.co.quatevan.smartphone.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebView;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

import jp.co.quatevan.smartphone.sdk.common.utils.SettingsUtil;
import jp.co.quatevan.smartphone.sdk.entity.Settings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import testsupport.Host;

@RunWith(RobolectricTestRunner.class)
public class QuateVanLayoutTest {
    private final MockWebServer server = new MockWebServer();
    /**
     * Volatile because the dispatcher reads this on the server's threads while tests replace it
     * from the test thread. The 404 default makes every settings fetch fail until answerSettings
     * is called.
     */
    private volatile MockResponse settingsAnswer = new MockResponse().setResponseCode(404);
    private Activity activity;
    private QuateVanLayout layout;
    private WebView webView;

    @Before
    public void setUp() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Matched by prefix so a query string on the settings path still matches. Sequence
                // numbers count every request from 0, so after one settings request the first ad
                // body is "<p>ad 1</p>".
                return request.getPath().startsWith("/quatevan/settings/S1.json") ? settingsAnswer
                        : new MockResponse().setBody("<p>ad " + request.getSequenceNumber() + "</p>").setHeadersDelay(200, TimeUnit.MILLISECONDS);
            }
        });
        server.start();
        // The trailing slash is dropped so that absolute paths such as
        // "/quatevan/settings/S1.json" join onto the base without a double slash.
        String url = server.url("").toString().replaceAll("/$", "");
        System.setProperty("quatevan.settings.server", url);
        System.setProperty("quatevan.ad.server", url);
        activity = Host.activity();
        Bundle metaData = new Bundle();
        metaData.putString("jp.co.quatevan.smartphone.sdk.SPOT_ID", "S1");
        // The spot id is put into the package metadata before the layout is created and
        // initialized, and it is where the S1 in every requested path comes from.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo.metaData = metaData;
        layout = new QuateVanLayout(activity);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private void answerSettings(String gpsFlag, String rotationInterval) {
        // All four keys are always sent, with androidIdFlag fixed at "0". The last test shows that
        // an answer missing androidIdFlag is not taken at all.
        settingsAnswer = new MockResponse().setBody("{\"backgroundColor\":\"#ff0000\",\"gpsFlag\":\"" + gpsFlag
                + "\",\"rotationInterval\":\"" + rotationInterval + "\",\"androidIdFlag\":\"0\"}");
    }

    private void start() throws Exception {
        // Guarded so a test that has already called init does not initialize the layout twice.
        if (!layout.initialized) {
            layout.init(activity);
        }
        // The WebView is looked up by tag before showing the layout, and start returns only after
        // the first ad's HTML has been loaded into it.
        webView = (WebView) layout.findViewWithTag(QuateVanLayout.TAG_WEBVIEW);
        Host.show(activity, layout);
        Host.waitUntil(() -> shadowOf(webView).getLastLoadDataWithBaseURL() != null);
    }

    @Test
    public void initLoadsSettingsStoresThemAndRotatesAdsUntilHidden() throws Exception {
        SharedPreferences preferences = activity.getSharedPreferences(SettingsUtil.PREFERENCES, 0);
        // A stale subscriberId is seeded so the test can prove that storing fresh settings removes
        // it.
        preferences.edit().putString("subscriberId", "old").commit();
        answerSettings("0", "1");
        start();

        assertEquals("/quatevan/settings/S1.json", server.takeRequest().getPath());
        // The background colour from the settings comes back in the ad request, with "#"
        // URL-encoded as %23.
        assertEquals("/quatevan/ad/S1.html?color=%23ff0000&maxWidth=0&maxHeight=0", server.takeRequest().getPath());
        assertEquals("<p>ad 1</p>", shadowOf(webView).getLastLoadDataWithBaseURL().data);
        assertEquals("1", preferences.getString("rotationInterval", null));
        assertEquals("#ff0000", preferences.getString("backgroundColor", null));
        assertFalse(preferences.contains("subscriberId"));
        assertFalse(ShadowLog.getLogsForTag("QuateVan").isEmpty());
        // With rotationInterval "1", a third request (the second ad) arrives with no reload call.
        Host.waitUntil(() -> server.getRequestCount() >= 3);

        // After hiding, 300 ms lets any request already in flight (its headers are delayed 200 ms)
        // finish. The next 1500 ms, longer than the one-second interval, must add no request.
        Host.setWindowShown(layout, false);
        Host.runFor(300);
        int count = server.getRequestCount();
        Host.runFor(1500);
        assertEquals(count, server.getRequestCount());
        Host.setWindowShown(layout, true);
        Host.waitUntil(() -> server.getRequestCount() > count);
        // A quick hide and show must leave rotation running, so at least one more request arrives.
        // A final hide must let the scheduler's pool drain to zero threads.
        Host.setWindowShown(layout, false);
        Host.setWindowShown(layout, true);
        Host.waitUntil(() -> server.getRequestCount() > count + 1);
        Host.setWindowShown(layout, false);
        Host.waitUntil(() -> layout.scheduler.getPoolSize() == 0);
    }

    @Test
    public void storedSettingsAreReadBackOnTheNextStart() {
        // The values are stored as strings, with gpsFlag as "true". A new Settings picks them up
        // after SettingsUtil.load, but isLoaded stays false, so stored values alone do not count
        // as fetched settings.
        activity.getSharedPreferences(SettingsUtil.PREFERENCES, 0).edit()
                .putString("rotationInterval", "7").putString("gpsFlag", "true").commit();
        SettingsUtil.load(activity);
        Settings settings = new Settings();
        assertEquals(7, settings.rotationInterval);
        assertTrue(settings.gpsFlag);
        assertFalse(settings.isLoaded());
    }

    @Test
    public void reloadFetchesOneAdOnlyOnceSettingsAreLoadedAndIntervalZeroLoadsOnce() throws Exception {
        // A reload before init, then init and a reload before the layout is shown, all send
        // nothing. Even the settings fetch waits until the layout is shown.
        layout.reload();
        layout.init(activity);
        layout.reload();
        Host.runFor(300);
        assertEquals(0, server.getRequestCount());

        answerSettings("0", "0");
        start();
        // With interval "0", the settings request and the first ad are the only two requests, even
        // after 1500 ms. An explicit reload adds exactly one more, which is numbered ad 2.
        Host.runFor(1500);
        assertEquals(2, server.getRequestCount());
        layout.reload();
        Host.waitUntil(() -> "<p>ad 2</p>".equals(shadowOf(webView).getLastLoadDataWithBaseURL().data));
        assertEquals(3, server.getRequestCount());
    }

    @Test
    public void theFirstLocationFixGoesIntoLaterAdRequestsAndUpdatesStop() throws Exception {
        // The fine-location permission is granted so that a gpsFlag of "1" makes the layout
        // register for location updates.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        answerSettings("1", "0");
        start();
        LocationManager locationManager = activity.getSystemService(LocationManager.class);
        assertEquals(1, shadowOf(locationManager).getLocationUpdateListeners().size());
        assertFalse(layout.mad.haveLocation());

        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(35.5);
        location.setLongitude(139.25);
        shadowOf(locationManager).simulateLocation(location);
        // Idling the main looper delivers the simulated fix. After the first fix, haveLocation is
        // true and the listener has been removed.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(layout.mad.haveLocation());
        assertTrue(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());
        layout.reload();
        // The three requests are the settings, the first ad and the reloaded ad. Only the third
        // carries lat and lon, since the fix arrived after the first ad.
        Host.waitUntil(() -> server.getRequestCount() == 3);
        server.takeRequest();
        server.takeRequest();
        assertTrue(server.takeRequest().getPath().endsWith("&lat=35.5&lon=139.25"));
    }

    @Test
    public void withoutAFixInTimeLocationTimesOutAndIsNotAskedAgain() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        answerSettings("1", "0");
        start();
        LocationManager locationManager = activity.getSystemService(LocationManager.class);
        // With no fix within 30 seconds, beTimeout is set and the listener is removed. Hiding and
        // showing again must not register a new one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertTrue(layout.locationLogic.beTimeout);
        assertTrue(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());
        Host.setWindowShown(layout, false);
        Host.setWindowShown(layout, true);
        assertTrue(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void withoutSettingsTheFetchIsRetriedAfterTenSeconds() throws Exception {
        // Shown directly rather than through start, because the settings answer is still 404 and
        // start would wait for an ad that never comes. The failed fetch leaves future set but
        // isScheduled false, after one request.
        layout.init(activity);
        Host.show(activity, layout);
        Host.waitUntil(() -> layout.future != null);
        assertFalse(layout.apiSettings.isLoaded());
        assertFalse(layout.isScheduled);
        assertEquals(1, server.getRequestCount());

        answerSettings("0", "0");
        // Once settings are answerable, the retry loads them and the first ad follows. That makes
        // three requests: the failed fetch, the retried fetch and the ad.
        Host.waitUntil(() -> layout.apiSettings.isLoaded() && server.getRequestCount() == 3);
    }

    @Test
    public void settingsLoadTakesOnlyACompleteAnswer() {
        Settings settings = new Settings();
        // A complete answer is taken in full, and "1" sets both flags to true.
        settings.load("{\"backgroundColor\":\"#123456\",\"gpsFlag\":\"1\",\"rotationInterval\":\"15\",\"androidIdFlag\":\"1\"}");
        assertEquals("#123456", settings.backgroundColor);
        assertTrue(settings.gpsFlag && settings.isEffectiveAndroidId);
        assertEquals(15, settings.rotationInterval);

        // With "null", "true" and "-1", the colour and the interval keep 15 and "#123456", but
        // gpsFlag drops to false. Only "1" counts as true here, even though a stored "true" reads
        // back as true through SettingsUtil.
        settings.load("{\"backgroundColor\":\"null\",\"gpsFlag\":\"true\",\"rotationInterval\":\"-1\",\"androidIdFlag\":\"0\"}");
        assertEquals("#123456", settings.backgroundColor);
        assertFalse(settings.gpsFlag);
        assertEquals(15, settings.rotationInterval);

        // An answer without androidIdFlag and a body that is not JSON change no field, and they
        // leave isLoaded false.
        settings.load("{\"backgroundColor\":\"#000000\",\"gpsFlag\":\"1\",\"rotationInterval\":\"5\"}");
        settings.load("not json");
        assertEquals("#123456", settings.backgroundColor);
        assertEquals(15, settings.rotationInterval);
        assertFalse(settings.isLoaded());
    }
}
