/*
 * Covers interstitials in landscape, portrait, home and video forms, the exit page with and
 * without an ad, the more wall, the offer wall and task detail. Each page is started from an
 * intent built the way an app builds it. Timers are passed by advancing the main looper's clock,
 * while tap gates are passed with real sleeps. Results are read from views, from the broadcasts
 * the application sent, from the next started activity and from the JavaScript interfaces on the
 * page's WebView. AdBoostConfig and AdPolicy are static and shared, so setUp resets the flags and
 * each test restores any policy value it changes.
 */
package com.prirara.lib.adboost.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.prirara.lib.R;
import com.prirara.lib.adboost.AdBoostConfig;
import com.prirara.lib.adboost.AdBoostManager;
import com.prirara.lib.adboost.model.AdDataRepository;
import com.prirara.lib.adboost.model.AdPolicy;
import com.prirara.lib.adboost.model.SelfAdData;
import com.prirara.lib.adboost.module.DetailModule;
import com.prirara.lib.adboost.module.MoreModule;
import com.prirara.lib.adboost.module.OfferModule;
import com.prirara.lib.adboost.view.YoutubePlayerView;
import com.prirara.lib.plugin.AppContextHolder;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The pages as an app runs them: through AdActivity, the bridge called as the page's JavaScript does.
 */
@RunWith(RobolectricTestRunner.class)
public class AdPagesTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppContextHolder.application = app;
        AppContextHolder.context = app;
        // The offer test turns exchange on, so both flags are reset before every test.
        AdBoostConfig.exchangeEnabled = false;
        AdBoostConfig.randomFirstHome = false;
    }

    private AdActivity start(Intent intent) {
        // setup() runs create, start and resume, so the page's views and timers exist on return.
        return Robolectric.buildActivity(AdActivity.class, intent).setup().get();
    }

    /**
     * The unique id "u1" becomes the suffix of every broadcast action, as in
     * ".interstitial.displayed:u1". Index 0 is the racer ad, 1 the puzzle ad and 2 the video ad.
     */
    private Intent interstitial(String page, int ad) {
        return AdActivity.intent(app, InterstitialPage.class).putExtra("page", page).putExtra("unique_id", "u1")
                .putExtra("icon_show", true).putExtra("icon_data", AdDataRepository.getAds("interstitial").get(ad));
    }

    private static void idle(long millis) {
        // Advances the main looper's virtual clock and runs every task that falls due within that
        // span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private List<String> broadcasts() {
        List<String> actions = new ArrayList<>();
        // Holds every broadcast sent since the test began, so actions accumulate across steps.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            actions.add(intent.getAction());
        }
        return actions;
    }

    private String nextStoreUrl() {
        return shadowOf(app).getNextStartedActivity().getDataString();
    }

    /**
     * The image is decoded on a worker thread, so this polls up to 100 × 50 ms (5 s), idling the
     * main looper each time so the posted result can run.
     */
    private static void waitForImage(ImageView view) throws InterruptedException {
        for (int i = 0; i < 100 && view.getDrawable() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(view.getDrawable());
    }

    /**
     * The close button is added as a new last child of the ad layout: it is absent after 1.9 s and
     * present by 4.0 s of virtual time.
     */
    private static void assertCloseButtonAfterDelay(AdActivity activity) {
        FrameLayout adLayout = activity.findViewById(R.id.magic_adLayout);
        int children = adLayout.getChildCount();
        idle(1900);
        assertEquals(children, adLayout.getChildCount());
        idle(2100);
        assertEquals(children + 1, adLayout.getChildCount());
        ImageView close = (ImageView) adLayout.getChildAt(children);
        // A positive width shows the button was given a real size, not a wrap or match value.
        assertTrue(close.getLayoutParams().width > 0);
    }

    /**
     * The "land" qualifier runs this test with a landscape configuration.
     */
    @Test
    @Config(qualifiers = "land")
    public void landscapeInterstitialShowsConfiguredLayoutAndOpensStoreAfterDelay() throws Exception {
        // the tap gate runs on the wall clock
        AdPolicy.getInstance().closeDelaySeconds = 1;
        // The page reads the 1 s delay when it starts, so 3 is restored right afterwards for
        // everything that follows.
        AdActivity activity = start(interstitial("level", 0));
        AdPolicy.getInstance().closeDelaySeconds = 3;
        // interstitial_l lists l_i_1 first: the landscape image alone
        ImageView image = activity.findViewById(R.id.magic_adImageViewL);
        // The landscape layout chosen here has no title view.
        assertNull(activity.findViewById(R.id.magic_adTitleTextView));
        waitForImage(image);
        assertTrue(broadcasts().contains(app.getPackageName() + ".interstitial.displayed:u1"));

        TextView yes = activity.findViewById(R.id.magic_yesBtn);
        // A tap this soon is still inside the gate, so the page stays open.
        yes.performClick();
        assertFalse(activity.isFinishing());
        assertCloseButtonAfterDelay(activity);
        // A real-time sleep of 1.1 s passes the 1 s gate, and after it the tap finishes the page,
        // opens the store and broadcasts "clicked".
        Thread.sleep(1100);
        yes.performClick();
        assertTrue(activity.isFinishing());
        assertTrue(nextStoreUrl().startsWith("market://details?id=com.prirara.demo.racer"));
        assertTrue(broadcasts().contains(app.getPackageName() + ".interstitial.clicked:u1"));
    }

    @Test
    public void portraitInterstitialFallsBackToLandscapeImageAndClosesWithDismissed() throws Exception {
        // the puzzle ad has only a landscape image: p_i_1 and p_i_2 are skipped for p_i_3
        AdActivity activity = start(interstitial("level", 1));
        // In portrait the puzzle ad still shows its title, next to the landscape image.
        assertEquals("Block Puzzle", ((TextView) activity.findViewById(R.id.magic_adTitleTextView)).getText().toString());
        waitForImage((ImageView) activity.findViewById(R.id.magic_adImageViewL));
        assertNull(activity.findViewById(R.id.magic_adImageViewP));

        FrameLayout adLayout = activity.findViewById(R.id.magic_adLayout);
        assertCloseButtonAfterDelay(activity);
        // The last child is the close button; clicking it finishes the page and sends "dismissed",
        // and no store is opened.
        adLayout.getChildAt(adLayout.getChildCount() - 1).performClick();
        assertTrue(activity.isFinishing());
        assertTrue(broadcasts().contains(app.getPackageName() + ".interstitial.dismissed:u1"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void homeInterstitialFollowsLayoutStyleAndClosesAfterEightSeconds() {
        // Style 2 selects the p_i_2 layout and is put back to 1 even if an assertion fails.
        AdPolicy.getInstance().layoutStyle = 2;
        try {
            AdActivity activity = start(interstitial("home", 0));
            // style 2 is p_i_2: the portrait image with icon and title
            assertNotNull(activity.findViewById(R.id.magic_adImageViewP));
            assertEquals("Turbo Racer", ((TextView) activity.findViewById(R.id.magic_adTitleTextView)).getText().toString());
            // The home interstitial closes itself somewhere between 7.9 s and 8.1 s of virtual
            // time.
            idle(7900);
            assertFalse(activity.isFinishing());
            idle(200);
            assertTrue(activity.isFinishing());
        } finally {
            AdPolicy.getInstance().layoutStyle = 1;
        }
    }

    @Test
    public void videoInterstitialShowsPlayerThenHidesItAfterTenSeconds() throws Exception {
        // The same trick as the landscape test, so a short gate applies to this page only.
        AdPolicy.getInstance().closeDelaySeconds = 1;
        AdActivity activity = start(interstitial("level", 2));
        AdPolicy.getInstance().closeDelaySeconds = 3;
        View decor = activity.getWindow().getDecorView();
        // The player is looked up from the decor view, and once hidden it is no longer found there
        // at all.
        YoutubePlayerView player = decor.findViewById(R.id.magic_youtubePlayerView);
        // The HTML loaded into the player carries the id taken from the ad's video url.
        assertTrue(shadowOf(player).getLastLoadDataWithBaseURL().data.contains("videoId:'M7lc1UVf-VE'"));
        assertEquals("interstitial_video", ((InterstitialPage) activity.page).getAdType());
        // The player is removed between 9.9 s and 10.1 s, but the page itself stays open.
        idle(9900);
        assertNotNull(decor.findViewById(R.id.magic_youtubePlayerView));
        idle(200);
        assertNull(decor.findViewById(R.id.magic_youtubePlayerView));
        assertFalse(activity.isFinishing());
        // the video is already hidden, so back closes the page once the gate has passed
        Thread.sleep(1100);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void exitPageWithAdStaysOnNoAndOpensMoreWall() {
        // With show_ad set, the exit page shows an ad; icon_show is off.
        Intent intent = interstitial("exit", 0).putExtra("show_ad", true).putExtra("icon_show", false);
        AdActivity activity = start(intent);
        assertNotNull(activity.findViewById(R.id.magic_adImageView));
        // The manager's flag is true while the exit page is up and cleared by No, by back, and by
        // leaving for the more wall.
        assertTrue(AdBoostManager.getInstance().exitPageShowing);
        activity.findViewById(R.id.magic_noBtn).performClick();
        assertTrue(activity.isFinishing());
        assertFalse(AdBoostManager.getInstance().exitPageShowing);

        // The same intent is started again to test the More button, which opens the more wall
        // through AdActivity and finishes this page.
        AdActivity again = start(intent);
        again.findViewById(R.id.magic_moreBtn).performClick();
        Intent wall = shadowOf(app).getNextStartedActivity();
        assertEquals(MoreActivity.class.getName(), wall.getStringExtra(AdActivity.EXTRA_PAGE_CLASS));
        assertTrue(again.isFinishing());

        AdActivity back = start(intent);
        back.onBackPressed();
        assertTrue(back.isFinishing());
        assertFalse(AdBoostManager.getInstance().exitPageShowing);
    }

    @Test
    public void exitPageWithoutAdQuitsOnYes() {
        // Without show_ad the exit page shows the tip text in place of an ad, and Yes finishes the
        // page.
        AdActivity activity = start(interstitial("exit", 0).putExtra("icon_show", false));
        assertNull(activity.findViewById(R.id.magic_adImageView));
        assertEquals(app.getString(R.string.magic_exit_tip_text),
                ((TextView) activity.findViewById(R.id.magic_exitContentTextView)).getText().toString());
        activity.findViewById(R.id.magic_yesBtn).performClick();
        assertTrue(activity.isFinishing());
    }

    private static Object bridge(AdActivity activity, String name) {
        // The page's WebView is the first child of the content frame.
        WebView webView = (WebView) ((FrameLayout) activity.findViewById(android.R.id.content)).getChildAt(0);
        return shadowOf(webView).getJavascriptInterface(name);
    }

    private static String loadedUrl(AdActivity activity) {
        return shadowOf((WebView) ((FrameLayout) activity.findViewById(android.R.id.content)).getChildAt(0)).getLastLoadedUrl();
    }

    @Test
    public void moreWallListsMoreAdsOpensStoreAndReportsDismissOnBack() throws Exception {
        // The unique id "m1" is carried into the dismissed broadcast.
        AdActivity activity = start(AdActivity.intent(app, MoreActivity.class).putExtra("unique_id", "m1"));
        assertEquals("file:///android_asset/adboost/html/morewall.htm", loadedUrl(activity));
        MoreModule more = (MoreModule) bridge(activity, "MoreBridge");
        // The JSON is read the same way the page's JavaScript reads it.
        JSONObject json = new JSONObject(more.getMoreJson());
        assertEquals("More classic games", json.getString("moreTitle"));
        assertEquals(3, json.getJSONArray("list").length());
        assertEquals("Happy Farm", json.getJSONArray("list").getJSONObject(1).getString("title"));

        // The click takes effect through the main looper, which is idled before the store url is
        // checked.
        more.onItemClick(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(nextStoreUrl().startsWith("market://details?id=com.prirara.demo.farm"));

        // Back finishes the wall and broadcasts ".more.dismissed:m1".
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertTrue(broadcasts().contains(app.getPackageName() + ".more.dismissed:m1"));
    }

    @Test
    public void offerWallListsOffersOpensDetailAndGoesBackToWall() throws Exception {
        AdActivity activity = start(AdActivity.intent(app, OfferActivity.class).putExtra("ad_task_type", 0));
        OfferModule offer = (OfferModule) bridge(activity, "OfferBridge");
        JSONObject wall = new JSONObject(offer.getOfferJson());
        assertEquals(2, wall.getJSONArray("list").length());
        // With exchange off, the first offer's coins value is the text "Start", and the tip title
        // is present.
        assertEquals("Start", wall.getJSONArray("list").getJSONObject(0).getString("coins"));
        assertTrue(wall.has("offerTipTitle"));

        AdBoostConfig.exchangeEnabled = true;
        AdBoostConfig.exchangeRate = 1.5f;
        // The JSON is rebuilt on each call, so the new exchange settings show up immediately: the
        // tip title is gone, and offer 1 reports 30 coins at rate 1.5.
        wall = new JSONObject(offer.getOfferJson());
        assertFalse(wall.has("offerTipTitle"));
        assertEquals(30, wall.getJSONArray("list").getJSONObject(1).getInt("coins"));
        assertEquals(1.5, wall.getJSONArray("list").getJSONObject(1).getDouble("exchange"), 0.001);

        // Selecting offer 0 opens the store for the farm app.
        offer.selectOffer(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(nextStoreUrl().startsWith("market://details?id=com.prirara.demo.farm"));

        // The detail page loads into the same WebView, and the same bridge then describes task 1.
        offer.openTaskDetail(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(loadedUrl(activity).endsWith("/taskdetail.htm"));
        JSONObject task = new JSONObject(offer.getTaskJson());
        assertEquals("Chess Master", task.getString("title"));
        // The earn tip is the localized prefix followed by the task's 45.
        assertEquals(app.getString(R.string.magic_offer_tip_earn) + " 45", task.getString("offerTipEarn"));

        // Back from the detail page reloads the wall instead of finishing; a second back finishes
        // the page.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertTrue(loadedUrl(activity).endsWith("/offerwall.htm"));
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void taskDetailShowsTaskOfItsTypeAndStartsIt() throws Exception {
        // Task type 1 goes to the social app, and its bridge is named OfferBridge even though it
        // holds a DetailModule.
        AdActivity activity = start(AdActivity.intent(app, TaskDetailActivity.class).putExtra("ad_task_type", 1));
        assertTrue(loadedUrl(activity).endsWith("/taskdetail.htm"));
        DetailModule detail = (DetailModule) bridge(activity, "OfferBridge");
        JSONObject task = new JSONObject(detail.getTaskJson());
        assertEquals("Pixel Friends", task.getString("title"));
        assertEquals("Open the page and follow it.", task.getString("ldesc"));
        assertEquals(1, task.getInt("showTaskTitle"));

        // The start time is compared in whole seconds.
        long before = System.currentTimeMillis() / 1000;
        detail.clickSelectedOffer();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(nextStoreUrl().startsWith("market://details?id=com.prirara.demo.social"));
        // The offer stored in the repository carries the start time, so the click changes shared
        // repository state.
        SelfAdData started = AdDataRepository.getOfferAds(1).get(0);
        assertTrue(started.taskStartTime >= before);
    }
}
