/*
 * Exercises AnalyticsManager's set-up and purchase tracking against the real Adjust, Facebook,
 * Umeng and GameAnalytics libraries under Robolectric. Adjust's package handler is replaced by one
 * that records packages in a list, and Facebook's executor keeps tasks without running them. These
 * libraries and AnalyticsManager hold static state, so setUp resets it by reflection and tearDown
 * tears Adjust down, letting each test begin again from init. Adjust builds its packages on its
 * own thread, so checks poll the recorded list, while Umeng's effects are read from its shared
 * preferences.
 */
package com.prirara.lib.data.analysis;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.os.Looper;

import com.adjust.sdk.ActivityKind;
import com.adjust.sdk.ActivityPackage;
import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.AdjustFactory;
import com.adjust.sdk.AdjustTestOptions;
import com.adjust.sdk.IActivityHandler;
import com.adjust.sdk.IPackageHandler;
import com.adjust.sdk.SessionParameters;
import com.adjust.sdk.network.IActivityPackageSender;
import com.adjust.sdk.purchase.ADJPVerificationState;
import com.adjust.sdk.purchase.AdjustPurchase;
import com.facebook.FacebookSdk;
import com.gameanalytics.sdk.GameAnalytics;
import com.prirara.lib.common.ConfigReader;
import com.prirara.lib.data.analysis.platform.AdjustPlatform;
import com.prirara.lib.data.analysis.platform.GameAnalyticsPlatform;
import com.prirara.lib.data.model.PurchaseInfo;
import com.prirara.lib.plugin.AppContextHolder;
import com.prirara.lib.plugin.PluginHost;
import com.prirara.lib.plugin.PurchaseConfig;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Executor;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsManagerTest {

    private Application app;
    // Adjust's event packages and Facebook's background work, recorded instead of sent
    private final List<ActivityPackage> packages = new ArrayList<>();
    /**
     * These tasks are kept and never run; the growth in their count shows that init queued work.
     */
    private final List<Runnable> facebookTasks = new ArrayList<>();
    /**
     * Each answer is recorded as "code:message".
     */
    private final List<String> answers = new ArrayList<>();
    private final PurchaseCallBack callback = new PurchaseCallBack() {
        @Override
        public void onVerificationFinished(int code, String message) {
            answers.add(code + ":" + message);
        }
    };

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppContextHolder.application = app;
        AppContextHolder.context = app;
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
        FacebookSdk.setApplicationId("1234567890");
        FacebookSdk.setClientToken("0123456789abcdef");
        // Facebook's background work lands in the list instead of running, and the method is
        // synchronized to guard the list.
        FacebookSdk.setExecutor(new Executor() {
            @Override
            public synchronized void execute(Runnable task) {
                facebookTasks.add(task);
            }
        });
        FacebookSdk.sdkInitialize(app);
        // Installed before init, so Adjust hands every package to the recorder.
        AdjustFactory.setPackageHandler(new RecordingPackageHandler());
        // These statics survive between tests in one JVM. Resetting them lets init and start run
        // their full paths again, with GameAnalytics submission switched back on.
        setStatic(AnalyticsManager.class, "initialized", false);
        setStatic(AdjustPurchase.class, "config", null);
        setStatic(GameAnalytics.class, "initialized", false);
        setStatic(GameAnalytics.class, "eventSubmissionEnabled", true);
        // Drops any verification answer left queued by an earlier test.
        AdjustPurchase.answerNextVerification(null, null);
        // The token maps are cleared so they are filled again from the two strings below.
        AdjustPurchaseAnalytics.revenueEventTokens.clear();
        AdjustPurchaseAnalytics.skuEventTokens.clear();
        // Both strings are comma-separated name:token pairs, with revenue tokens keyed by
        // verification state and sku tokens keyed by product id.
        PurchaseConfig.adjustRevenueTokens = "success:successtoken,failed:failedtoken1,unknow:unknowntoken,other:othertoken12";
        PurchaseConfig.adjustSkuTokens = "gem_pack:skutoken1234";
        PluginHost.currentActivity = null;
        GameAnalyticsPlatform.collectForOverseaOrder = false;
    }

    @After
    public void tearDown() {
        // Tearing Adjust down lets the next test's init start a fresh instance.
        AdjustTestOptions options = new AdjustTestOptions();
        options.teardown = true;
        options.context = app;
        Adjust.setTestOptions(options);
    }

    @Test
    public void initEnablesPresentSdksAndStartsFacebookAndAdjust() throws Exception {
        int tasksBefore = facebookTasks.size();
        // an environment Adjust doesn't know falls back to sandbox
        ConfigReader.getString("ADJUST_ENVIRONMENT");
        // The properties are wrapped as defaults of a new set, so every other key keeps its loaded
        // value and only ADJUST_ENVIRONMENT changes.
        Field settings = ConfigReader.class.getDeclaredField("properties");
        settings.setAccessible(true);
        Properties staging = new Properties((Properties) settings.get(null));
        staging.setProperty("ADJUST_ENVIRONMENT", "staging");
        settings.set(null, staging);
        try {
            AnalyticsManager.init();
        } finally {
            // The override is removed even if init throws, so the staging value never lasts beyond
            // init.
            settings.set(null, null);
        }

        assertTrue(AnalyticsManager.adjustEnabled && AnalyticsManager.adjustPurchaseEnabled
                && AnalyticsManager.umengEnabled && AnalyticsManager.gameAnalyticsEnabled);
        // Init queued work on Facebook's executor.
        assertTrue(facebookTasks.size() > tasksBefore);
        // Resuming an activity makes Adjust start its session, which then shows up as a SESSION
        // package.
        Robolectric.buildActivity(Activity.class).setup();
        ActivityPackage session = awaitPackage(ActivityKind.SESSION, null);
        assertEquals("yourapptoken", session.getParameters().get("app_token"));
        // The app token comes from the config, and "staging" has become "sandbox".
        assertEquals("sandbox", session.getParameters().get("environment"));
    }

    @Test
    public void startOnMainThreadRunsUmengAndGameAnalytics() {
        AnalyticsManager.init();
        PluginHost.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        // With collection off, start leaves GameAnalytics initialised but with event submission
        // disabled.
        AnalyticsManager.setGameAnalyticsCollect(false);
        AnalyticsManager.start(app);

        // On the main thread, start writes Umeng's app key immediately.
        assertEquals("yourumengappkey", umengPrefs().getString("appkey", null));
        assertTrue(GameAnalytics.isInitialized());
        assertFalse(GameAnalytics.isEventSubmissionEnabled());
        // AdjustPurchase's init by start is seen in the trackPurchase test: it answers only once initialised
    }

    @Test
    public void startOffMainThreadPostsUmengOnce() throws Exception {
        AnalyticsManager.init();
        // Drains what init posted, so the runOneTask calls below see only the work of start.
        shadowOf(Looper.getMainLooper()).idle();
        startOnOtherThread();
        // Off the main thread, start has only posted its work, so the key is not there yet.
        assertNull(umengPrefs().getString("appkey", null));

        // The first posted task sets up Umeng and the second runs the rest; after that the looper
        // is idle. A second start off the main thread posts nothing new.
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertEquals("yourumengappkey", umengPrefs().getString("appkey", null));
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertTrue(shadowOf(Looper.getMainLooper()).isIdle());
        startOnOtherThread();
        assertTrue(shadowOf(Looper.getMainLooper()).isIdle());
    }

    @Test
    public void trackPurchaseTracksTheEventOfTheVerificationState() throws Exception {
        startApp();
        // With no answer queued, the callback gets code 3 and the revenue event uses the "other"
        // token.
        AnalyticsManager.trackPurchase(purchase("GPA.1"), callback);
        assertTrue(answers.get(0).startsWith("3:"));
        assertPurchaseEvent(awaitPackage(ActivityKind.EVENT, "othertoken12"), "GPA.1");

        // a test-set answer, given only because start initialised AdjustPurchase
        AdjustPurchase.answerNextVerification(ADJPVerificationState.ADJPVerificationStatePassed, "ok");
        // A passed verification answers "0:ok", and tracks the sku event and then the "success"
        // revenue event, each keyed by the order id.
        AnalyticsManager.trackPurchase(purchase("GPA.2"), callback);
        assertEquals("0:ok", answers.get(1));
        ActivityPackage skuEvent = awaitPackage(ActivityKind.EVENT, "skutoken1234");
        assertEquals("GPA.2", new JSONObject(skuEvent.getParameters().get("callback_params")).getString("orderId"));
        assertPurchaseEvent(awaitPackage(ActivityKind.EVENT, "successtoken"), "GPA.2");
    }

    @Test
    public void trackPurchaseWithoutPriceOrTokensDoesNothing() throws Exception {
        startApp();
        // A price of 0, and then a purchase with no revenue tokens, both end before verification,
        // so no answer arrives.
        AnalyticsManager.trackPurchase(new PurchaseInfo("gem_pack", "token", "payload", "GPA.1", "USD", 0), callback);
        PurchaseConfig.adjustRevenueTokens = null;
        AnalyticsManager.trackPurchase(purchase("GPA.2"), callback);
        assertTrue(answers.isEmpty());
    }

    @Test
    public void trackEventTokenDropsInvalidToken() throws Exception {
        startApp();
        // The empty token is dropped, while the 12-character one is sent.
        AdjustPlatform.trackEventToken("");
        AdjustPlatform.trackEventToken("validtoken12");
        // Packages are queued in call order, so once the later token's event is recorded, any
        // event from the earlier call would already be in the list.
        awaitPackage(ActivityKind.EVENT, "validtoken12");
        assertEquals(1, countEvents());
    }

    @Test
    public void resumeAndPauseReachUmeng() throws Exception {
        startApp();
        // The activity is built without setup, so only the explicit onResume and onPause reach
        // Umeng.
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        AnalyticsManager.onResume(activity);
        // Umeng writes these times asynchronously, so each one is polled for.
        awaitUmengPref("a_start_time");
        AnalyticsManager.onPause(activity);
        awaitUmengPref("session_end_time");
    }

    // the app's start-up: init, an activity resumed (Adjust starts its session), then start
    private void startApp() throws Exception {
        // init must come before an activity resumes so that Adjust opens its session; start runs
        // only after that session package exists.
        AnalyticsManager.init();
        Robolectric.buildActivity(Activity.class).setup();
        awaitPackage(ActivityKind.SESSION, null);
        AnalyticsManager.start(app);
    }

    private void startOnOtherThread() throws InterruptedException {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                AnalyticsManager.start(app);
            }
        });
        thread.start();
        // Joining means start has returned before the test checks the looper.
        thread.join();
    }

    private static PurchaseInfo purchase(String orderId) {
        // The price is in millionths: 990000 / 1,000,000 gives the 0.99 revenue that
        // assertPurchaseEvent checks.
        return new PurchaseInfo("gem_pack", "token", "payload", orderId, "USD", 990000);
    }

    private static void assertPurchaseEvent(ActivityPackage event, String orderId) throws JSONException {
        assertEquals(0.99, Double.parseDouble(event.getParameters().get("revenue")), 1e-9);
        assertEquals("USD", event.getParameters().get("currency"));
        // The order id serves both as Adjust's deduplication id and as a callback parameter.
        assertEquals(orderId, event.getParameters().get("deduplication_id"));
        assertEquals(orderId, new JSONObject(event.getParameters().get("callback_params")).getString("orderId"));
    }

    // Umeng 6.1.4 keeps its app key and session times in these preferences
    private SharedPreferences umengPrefs() {
        // Mode 0 is Context.MODE_PRIVATE.
        return app.getSharedPreferences("umeng_general_config", 0);
    }

    private void awaitUmengPref(String key) throws InterruptedException {
        // Polls up to 100 × 50 ms (5 s); a value of 0 means the key has not been written yet.
        for (int i = 0; i < 100 && umengPrefs().getLong(key, 0) == 0; i++) {
            Thread.sleep(50);
        }
        assertTrue(key, umengPrefs().getLong(key, 0) > 0);
    }

    private int countEvents() {
        // The recorder adds from Adjust's thread, so reads lock the same list.
        synchronized (packages) {
            int n = 0;
            for (ActivityPackage p : packages) {
                n += p.getActivityKind() == ActivityKind.EVENT ? 1 : 0;
            }
            return n;
        }
    }

    // Adjust queues packages on its own thread: waits up to 5 s for one of this kind (and token)
    private ActivityPackage awaitPackage(ActivityKind kind, String eventToken) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            synchronized (packages) {
                for (ActivityPackage p : packages) {
                    // A null token matches any package of that kind, which is how the session
                    // package is found.
                    if (p.getActivityKind() == kind
                            && (eventToken == null || eventToken.equals(p.getParameters().get("event_token")))) {
                        return p;
                    }
                }
            }
            Thread.sleep(50);
        }
        // The failure message lists every package recorded so far.
        throw new AssertionError("no " + kind + " package " + eventToken + " in " + packages);
    }

    /**
     * Passing a null target writes the static field, private or not, once it is made accessible.
     */
    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /**
     * Only addPackage does anything: it records the package, and every other method is empty, so
     * nothing is ever sent.
     */
    private class RecordingPackageHandler implements IPackageHandler {
        @Override
        public void addPackage(ActivityPackage activityPackage) {
            synchronized (packages) {
                packages.add(activityPackage);
            }
        }

        @Override
        public void init(IActivityHandler handler, android.content.Context context, boolean startsSending,
                         IActivityPackageSender sender) {
        }

        @Override
        public void sendFirstPackage() {
        }

        @Override
        public void pauseSending() {
        }

        @Override
        public void resumeSending() {
        }

        @Override
        public void updatePackages(SessionParameters sessionParameters) {
        }

        @Override
        public void flush() {
        }

        @Override
        public void teardown() {
        }
    }
}
