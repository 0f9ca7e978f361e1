/*
 * Covers SharedCookieManager, which picks installed sibling apps and starts SharedCookieClient to
 * sync a cookie from them. It also covers SharedCookieClient in both roles: asking siblings in
 * turn for their cookie, and answering a sibling's request with its own cookie. Packages are
 * installed into Robolectric's package manager with a signature and a grant flag for the
 * shared-cookie permission. setUp gives this app the OURS signature and resets the manager's
 * static state, so the once-per-hour limit left by one test cannot block the next.
 */
package jp.co.weltalin.android.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.util.Log;
import android.webkit.CookieManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class SharedCookieTest {
    private static final String PERMISSION = "jp.co.weltalin.android.ads.ADS_SHARED_COOKIE";
    /**
     * One signature shared by this app and by the sibling packages that are meant to match it.
     */
    private static final Signature OURS = new Signature("0102");
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowPackageManager packageManager = shadowOf(app.getPackageManager());

    @Before
    public void setUp() {
        // Clears static state kept across tests, including startTime and the running flag.
        SharedCookieManager.reset();
        packageManager.getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[] {OURS};
    }

    private void install(String packageName, Signature signature, boolean holdsPermission) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.signatures = new Signature[] {signature};
        info.requestedPermissions = new String[] {PERMISSION};
        // A flag of 0 means the package requests the permission but does not hold it.
        info.requestedPermissionsFlags = new int[] {holdsPermission ? PackageInfo.REQUESTED_PERMISSION_GRANTED : 0};
        packageManager.installPackage(info);
    }

    private static ArrayList<String> packages(Intent intent) {
        ArrayList<String> names = new ArrayList<>();
        // The client intent carries the siblings as ApplicationInfo objects under "yAppliList".
        // Only their package names, in order, are compared.
        for (ApplicationInfo info : intent.<ApplicationInfo>getParcelableArrayListExtra("yAppliList")) {
            names.add(info.packageName);
        }
        return names;
    }

    @Test
    public void getInfoStartsTheClientWithMatchingSiblingsInOrderOncePerHour() throws Exception {
        shadowOf(app).grantPermissions(PERMISSION);
        // Of five packages only a and b match. "other" has a different signature, "noperm" lacks
        // the grant, and "com.example.outsider" is outside the jp.co.weltalin.android packages. b
        // is installed before a to show that the list is sorted by name, not kept in install
        // order.
        install("jp.co.weltalin.android.b", OURS, true);
        install("jp.co.weltalin.android.a", OURS, true);
        install("jp.co.weltalin.android.other", new Signature("0909"), true);
        install("jp.co.weltalin.android.noperm", OURS, false);
        install("com.example.outsider", OURS, true);
        SharedCookieManager.getInfo(app);

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(SharedCookieClient.class.getName(), started.getComponent().getClassName());
        assertEquals("android.intent.action.SYNC", started.getAction());
        assertEquals(Arrays.asList("jp.co.weltalin.android.a", "jp.co.weltalin.android.b"), packages(started));
        assertTrue(started.getLongExtra("startTime", 0) > 0);
        assertTrue(SharedCookieManager.isRunning());

        // A second call within the hour starts nothing.
        SharedCookieManager.getInfo(app);
        assertNull(shadowOf(app).getNextStartedActivity());

        // startTime is moved back 61 minutes by reflection, past the hour. The next call starts
        // the client again, although isRunning was never cleared in between.
        Field startTime = SharedCookieManager.class.getDeclaredField("startTime");
        startTime.setAccessible(true);
        startTime.set(null, new Date(System.currentTimeMillis() - 61 * 60 * 1000));
        SharedCookieManager.getInfo(app);
        assertEquals(SharedCookieClient.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutThePermissionOrASiblingNothingStarts() {
        // A matching sibling without this app holding the permission starts nothing. The
        // permission without any sibling does the same, and neither marks the manager running.
        install("jp.co.weltalin.android.a", OURS, true);
        SharedCookieManager.getInfo(app);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(SharedCookieManager.isRunning());

        shadowOf(app).grantPermissions(PERMISSION);
        packageManager.deletePackage("jp.co.weltalin.android.a");
        SharedCookieManager.getInfo(app);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(SharedCookieManager.isRunning());
    }

    /**
     * Builds the intent the manager would send and calls markStarted, so the test can see the
     * client clear the running flag when it finishes.
     */
    private Activity client(String... packageNames) {
        ArrayList<ApplicationInfo> apps = new ArrayList<>();
        for (String packageName : packageNames) {
            ApplicationInfo info = new ApplicationInfo();
            info.packageName = packageName;
            apps.add(info);
        }
        Intent intent = new Intent(app, SharedCookieClient.class).setAction("android.intent.action.SYNC")
                .putExtra("yAppliList", apps).putExtra("startTime", System.currentTimeMillis());
        SharedCookieManager.markStarted();
        return Robolectric.buildActivity(SharedCookieClient.class, intent).setup().get();
    }

    @Test
    public void theClientKeepsTheFirstCookieGivenThenResetsAndFinishes() {
        Activity activity = client("jp.co.weltalin.android.a", "jp.co.weltalin.android.b");
        // The client asks each sibling with startActivityForResult in list order. A cancelled
        // answer moves on to the next sibling without finishing.
        Intent askA = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("jp.co.weltalin.android.a", askA.getComponent().getPackageName());
        shadowOf(activity).receiveResult(askA, Activity.RESULT_CANCELED, null);
        Intent askB = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("jp.co.weltalin.android.b", askB.getComponent().getPackageName());
        assertFalse(activity.isFinishing());

        // An OK answer's "cookie" extra is set on COOKIE_URL with both of its pairs. The client
        // then finishes and clears the running flag.
        shadowOf(activity).receiveResult(askB, Activity.RESULT_OK, new Intent().putExtra("cookie", "sid=42; lang=ja"));
        String cookie = CookieManager.getInstance().getCookie(SharedCookieClient.COOKIE_URL);
        assertTrue(cookie.contains("sid=42") && cookie.contains("lang=ja"));
        assertTrue(activity.isFinishing());
        assertFalse(SharedCookieManager.isRunning());

        Activity none = client("jp.co.weltalin.android.a");
        // When the last sibling cancels, the client still finishes and clears the running flag.
        shadowOf(none).receiveResult(shadowOf(none).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertTrue(none.isFinishing());
        assertFalse(SharedCookieManager.isRunning());
    }

    @Test
    public void aSiblingsClientAnswersWithItsCookie() {
        CookieManager.getInstance().setCookie(SharedCookieClient.COOKIE_URL, "sid=7");
        // Launched without the sync extras, the client answers at once with RESULT_OK and the
        // cookie it holds for COOKIE_URL, then finishes.
        Activity activity = Robolectric.buildActivity(SharedCookieClient.class).setup().get();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("sid=7", shadowOf(activity).getResultIntent().getStringExtra("cookie"));
    }

    @Test
    public void theLoggerWritesUnderTheCheckedTag() {
        // The priority and message pass through unchanged under the tag "YJAdsSDK".
        AdsLogger.log(Log.WARN, "hello");
        ShadowLog.LogItem item = ShadowLog.getLogsForTag("YJAdsSDK").get(0);
        assertEquals(Log.WARN, item.type);
        assertEquals("hello", item.msg);
    }
}
