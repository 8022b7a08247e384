/*
 * Tests A5BaiduPay against DKPlatform, whose singleton instance records what it was given and
 * answers with whatever pay status a test sets. Constructing A5BaiduPay is expected to initialise
 * the SDK. A pay call delivers its result only after the main looper is idled, as an A5PayCallback
 * call that this class logs as "result/feeIndex". The tests also check the lifecycle hooks and the
 * screen-orientation setting, which is read from the activity's resources.
 */
package com.brivotor.lib.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.os.Looper;

import com.brivotor.lib.R;
import com.duoku.platform.single.DKPlatform;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Baidu pay against the billing stand-in. */
@RunWith(RobolectricTestRunner.class)
public class A5BaiduPayTest {
    /**
     * A singleton that every test shares, so setUp must reset it.
     */
    private final DKPlatform sdk = DKPlatform.getInstance();
    /**
     * Each entry is "result/feeIndex"; for example, pay(1) with result 0 logs "0/1".
     */
    private final List<String> results = new ArrayList<String>();
    private final A5PayCallback cb = new A5PayCallback() {
        public void onPayResult(int result, int feeIndex) {
            results.add(result + "/" + feeIndex);
        }
    };

    /** A game whose orientation setting is `orientation`. */
    public static class GameActivity extends Activity {
        /**
         * Static so the test can set it before the activity is built. Each iteration of the
         * orientation test overwrites it.
         */
        static String orientation;
        private Resources resources;

        @Override
        public Resources getResources() {
            // Builds the wrapper once per activity, over the same assets, metrics and
            // configuration. Only the orientation string is changed; every other id falls through
            // to the real resources.
            if (resources == null) {
                Resources base = super.getResources();
                resources = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
                    @Override
                    public String getString(int id) {
                        return id == R.string.a5_game_info_screen_orientation ? orientation : super.getString(id);
                    }
                };
            }
            return resources;
        }
    }

    @Before
    public void setUp() {
        // Clears state left by an earlier test: the pay status goes back to unpaid and the
        // initialised flag to false, so the next construction has to set the flag again.
        sdk.setPayStatus(DKPlatform.STATUS_UNPAID);
        sdk.gameInitialized = false;
    }

    @Test
    public void paysTheFeeThroughTheSdkUnpaidByDefault() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        A5BaiduPay pay = new A5BaiduPay(activity);
        assertTrue(sdk.gameInitialized);
        assertEquals("百度", pay.getName());

        pay.pay(1, cb);
        // The pay result is posted to the main looper, so nothing is logged until the looper is
        // idled.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("0/1"), results);
        // Fee index 1 selects this product id, price, title, pay code and app id. The index 2 case
        // below selects price "10".
        assertEquals("A5BD002", sdk.lastProps.propsId);
        assertEquals("8", sdk.lastProps.price);
        assertEquals("500金币", sdk.lastProps.title);
        assertEquals("30000000000102", sdk.lastMmData.paycode);
        assertEquals("300000000001", sdk.lastMmData.appId);

        // Each lifecycle hook is forwarded to the SDK: pause sets the statistics flag, resume
        // clears it, and destroy stops the suspension.
        pay.onPause();
        assertTrue(sdk.statisticPaused);
        pay.onResume();
        assertFalse(sdk.statisticPaused);
        pay.onDestroy();
        assertTrue(sdk.suspensionStopped);
    }

    @Test
    public void statusCodesMapToPaidCancelledOrFailed() {
        A5BaiduPay pay = new A5BaiduPay(Robolectric.buildActivity(Activity.class).setup().get());
        // The expected list below traces each code in order: 3010 gives result 1; 3012 and 3014
        // give 2; 3011, 3013, 3015 and any unlisted code such as 1234 give 0.
        int[] codes = { 3010, 3012, 3014, 3011, 3013, 3015, 1234 };
        for (int code : codes) {
            sdk.setPayStatus(code);
            pay.pay(2, cb);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(List.of("1/2", "2/2", "2/2", "0/2", "0/2", "0/2", "0/2"), results);
        assertEquals("10", sdk.lastProps.price);
    }

    @Test
    public void theOrientationSettingPicksTheScreenOrientation() {
        String[] settings = { "landscape", "portrait", "sensorLandscape" };
        int[] expected = { ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT,
                ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE };
        for (int i = 0; i < settings.length; i++) {
            GameActivity.orientation = settings[i];
            new A5BaiduPay(Robolectric.buildActivity(GameActivity.class).setup().get());
            // SCREEN and SCREEN_ORIENTATION are static, so each construction replaces the previous
            // value. For example, "portrait" must give SCREEN_ORIENTATION_PORTRAIT.
            assertEquals(settings[i], A5BaiduPay.SCREEN);
            assertEquals(expected[i], A5BaiduPay.SCREEN_ORIENTATION);
        }
    }
}
