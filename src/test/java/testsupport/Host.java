/*
 * Test helpers that play the host app and device under Robolectric: build a set-up Activity,
 * inflate a layout from the aapt-compiled test package, attach it and make its window visible,
 * then drive the main looper by hand, either for a fixed real time or until a condition holds.
 * show needs a view that is not yet attached, and setWindowShown needs one that show has already
 * attached.
 */
package testsupport;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.res.XmlBlock;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;

import java.io.IOException;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipFile;

import org.robolectric.Robolectric;

/** Does the host app's and the device's part: shows views in a window, runs the main looper. */
public final class Host {
    private Host() {
    }

    public static Activity activity() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Inflates a layout of src/test/res, which the build compiles with aapt. */
    public static View inflate(Context context, String layout) throws IOException {
        try (ZipFile layouts = new ZipFile("target/test-layouts.apk")) {
            byte[] xml = layouts.getInputStream(layouts.getEntry("res/layout/" + layout + ".xml")).readAllBytes();
            // XmlBlock reads the compiled binary XML from the package. With a null root, the
            // layout's root view comes back unattached and without LayoutParams from its layout_
            // attributes.
            return LayoutInflater.from(context).inflate(new XmlBlock(xml).newParser(), null);
        }
    }

    /** Puts the view in the Activity and shows its window. */
    public static void show(Activity activity, View view) {
        activity.setContentView(view);
        // Runs the posted traversal that attaches the view, so that getViewRootImpl below is not
        // null.
        shadowOf(Looper.getMainLooper()).idle();
        setWindowShown(view, true);
    }

    public static void setWindowShown(View view, boolean shown) {
        view.getViewRootImpl().dispatchAppVisibility(shown);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper while background threads work, until the condition holds. */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // The condition is checked before each idle, so a condition that already holds returns at
        // once. Otherwise the looper is idled about every 20 ms, and fail throws after 15 s of
        // wall-clock time.
        for (long end = System.currentTimeMillis() + 15000; !condition.getAsBoolean(); Thread.sleep(20)) {
            if (System.currentTimeMillis() > end) {
                fail("condition not met in time");
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Runs the main looper for the given real time. */
    public static void runFor(long millis) throws InterruptedException {
        // With millis of 0 or less the loop never runs.
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
