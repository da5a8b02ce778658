/*
 * Runs one ad screen through the AdPageLifecycle callbacks and shows either an exit prompt or an
 * interstitial, depending on the "page" intent extra. onCreate reads the intent and any saved ad.
 * It then calls showExitPage or showInterstitial, which choose a layout, load images through
 * ImageLoader and wire the buttons to onAdClick, onClose, showMoreAd and finishPage. On pages
 * other than "home", an interstitial whose ad has a video also gets a video layer over the decor
 * view, which timers on PluginHost.handler play and hide. The fields adData, showStartTime and
 * delayMillis are shared by the click and back handlers, and adType becomes "interstitial_video"
 * once a video is shown. Broadcasts tagged with uniqueId report the displayed, clicked and
 * dismissed events.
 */
package com.prirara.lib.adboost.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prirara.lib.R;
import com.prirara.lib.adboost.AdBoostManager;
import com.prirara.lib.adboost.AdBoostConfig;
import com.prirara.lib.adboost.MoreAd;
import com.prirara.lib.adboost.handler.AdClickHandler;
import com.prirara.lib.adboost.handler.AdStatsReporter;
import com.prirara.lib.adboost.model.AdDataRepository;
import com.prirara.lib.adboost.model.AdPolicy;
import com.prirara.lib.adboost.model.LayoutConfig;
import com.prirara.lib.adboost.model.SelfAdData;
import com.prirara.lib.adboost.model.SelfImageInfo;
import com.prirara.lib.adboost.model.VideoInfo;
import com.prirara.lib.adboost.view.YoutubePlayerView;
import com.prirara.lib.plugin.AppContextHolder;
import com.prirara.lib.plugin.PluginHost;
import com.prirara.lib.plugin.PurchaseConfig;
import com.prirara.lib.utils.DisplayUtil;
import com.prirara.lib.utils.ImageLoader;
import com.prirara.lib.utils.Logger;

import java.util.List;
import java.util.Random;

/**
 * 插屏广告
 */
public class InterstitialPage implements AdPageLifecycle {

    /**
     * A value of 1 centers the delayed close button horizontally, and any other value places it at
     * the top or the right. This field is only overwritten when a layout config is present.
     */
    int closeStyle = 1;
    /**
     * Set only for pages other than "home" and reset to null at each layout setup, so home pages
     * keep closeStyle 1 and a close delay of 0.
     */
    LayoutConfig config;

    /**
     * "exit" selects the exit prompt. "home" selects layoutStyle-driven layouts, closes the page 8
     * seconds after resume and skips video. Any other value, including null, uses the
     * config-driven layouts.
     */
    String page;
    private boolean showIcon;
    /**
     * Used as the ad only when icon_show is true and no saved ad was restored.
     */
    private SelfAdData iconData;
    /**
     * The ad on screen. A restored copy takes precedence, so a recreated activity keeps the same
     * ad. Its res field is rewritten with whichever resource URL was bound last.
     */
    SelfAdData adData;
    /**
     * The images are picked at random per showing, and any of them may be null when the ad has no
     * image of that type.
     */
    private SelfImageInfo landscapeImage, portraitImage, exitImage;
    private VideoInfo videoInfo;
    Activity activity;
    /**
     * Appended to each broadcast action name, so a listener can match the events to its own
     * request.
     */
    String uniqueId;

    /**
     * Holds the delayed close button, and tapping it anywhere counts as a click or as closing the
     * video.
     */
    FrameLayout adLayout;
    /**
     * A full-screen frame added on top of the decor view in onResume. Tapping its 15dp
     * bottom-right view removes it again.
     */
    private FrameLayout touchOverlay;
    private View moreBtn, noBtn;
    private TextView yesBtn;
    /**
     * Returned by getAdType for repository lookups, logging, stats and click handling. It becomes
     * "interstitial_video" only after a video is attached.
     */
    private String adType = "interstitial";

    /**
     * closeImageView is created for each layout setup, closeBtn lives on the video layer, and
     * replayBtn is attached to the root only on alternate taps.
     */
    ImageView closeImageView, closeBtn, replayBtn;

    YoutubePlayerView videoPlayer;
    private RelativeLayout videoLayout;
    /**
     * Set to true by each exit-page button just before the page closes.
     */
    boolean exitPending = false;
    /**
     * True while the video layer should be visible. It gates taps on the video's click view and
     * makes back hide the video instead of closing the page.
     */
    private boolean videoShown = false;

    /**
     * Kept as a single instance so that hideVideo can cancel it through removeCallbacks. It is
     * posted 10 seconds after the video is shown or replayed.
     */
    private final Runnable hideVideoTask = new Runnable() {
        @Override
        public void run() {
            videoShown = false;
            hideVideo();
        }
    };

    int adState = 1;
    long lastClickTime = 0L;

    /**
     * isDelayElapsed compares against these two values. With a start at t and a delay of 1500 ms,
     * a click at t+1200 is ignored and one at t+1600 is accepted.
     */
    private long showStartTime;
    private int delayMillis;

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        this.activity = activity;
        Point size = new Point();
        this.activity.getWindowManager().getDefaultDisplay().getSize(size);
        DisplayMetrics dm = this.activity.getResources().getDisplayMetrics();
        // Overwrites xdpi in the shared display metrics with 72 per 360 pixels of screen width.
        // size.x/360 is integer division, so a width of 1080 gives 3 * 72 = 216, and a width of
        // 1000 gives 2 * 72 = 144.
        dm.xdpi= size.x/360 * 72.0f;


        // Reads the unique_id, page and icon_show extras. icon_data is deserialized only when
        // icon_show is true.
        if (activity != null && activity.getIntent() != null) {
            final Intent intent = activity.getIntent();
            uniqueId = intent.getStringExtra("unique_id");
            page = intent.getStringExtra("page");
            showIcon = intent.getBooleanExtra("icon_show", false);
            if (showIcon) {
                iconData = (SelfAdData) intent.getSerializableExtra("icon_data");
            }
        }
        // An ad saved by onSaveInstanceState wins over both icon data and the repository, because
        // both show methods only fill adData while it is null.
        if (null != savedInstanceState) {
            final SelfAdData lastAdData = (SelfAdData) savedInstanceState.getSerializable("save_data");
            if (lastAdData != null) {
                adData = lastAdData;
            }
        }
        if ("exit".equals(page)) {
            showExitPage();
        } else {
            showInterstitial();
        }
        // Reporting a show to stats happens only here. For interstitials, showInterstitial logs
        // its own show event as well.
        if (adData != null) {
            Logger.logEvent("adboost", getAdType(), page, "show==>" + adData.pkgname);
            if (AdBoostConfig.statsEnabled) {
                AdStatsReporter.report(getAdType(), page, "show", adData);
            }

        }
    }

    /**
     * Chooses among three layouts. A landscape device with a "p" image gets magic_exit_l_p_1, any
     * other image gets magic_exit_1, and no ad or no image gets magic_exit_noad_1.
     */
    private void showExitPage() {
        if (activity == null) return;
        boolean showAd = false;
        if (activity.getIntent() != null)
            showAd = activity.getIntent().getBooleanExtra("show_ad", false);
        // The repository is consulted only when the show_ad extra is true and no ad was restored.
        if (showAd && adData == null) {
            adData = AdDataRepository.getAdData(getAdType());
        }
        boolean showNoAdLayout = true;
        if (showAd && adData != null) {
            exitImage = adData.getRandomImage();

            if (exitImage != null) {
                if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE&&exitImage.imgtype.equals("p"))  {
                    activity.setContentView(R.layout.magic_exit_l_p_1);

                }
                else {
                    activity.setContentView(R.layout.magic_exit_1);
                }
                showNoAdLayout = false;
            }
        }
        if (showNoAdLayout) {
            activity.setContentView(R.layout.magic_exit_noad_1);
        }

        // Each view may be missing from the chosen layout, which is why every use below is
        // guarded.
        final ImageView iconImageView = activity.findViewById(R.id.magic_adImageView);
        TextView titleTextView = activity.findViewById(R.id.magic_exitContentTextView);
        noBtn = activity.findViewById(R.id.magic_noBtn);
        moreBtn = activity.findViewById(R.id.magic_moreBtn);
        yesBtn = activity.findViewById(R.id.magic_yesBtn);
        // "No" calls onClose, which clears exitPageShowing for exit pages, and then finishes.
        if (noBtn != null)
            noBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    exitPending = true;
                    onClose();
                    finishPage();
                }
            });
        // The button stays visible only when MoreAd reports more ads. This path shows them and
        // finishes without calling onClose.
        if (moreBtn != null) {
            moreBtn.setVisibility(View.VISIBLE);
            if (MoreAd.getInstance().hasMore()) {
                moreBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        exitPending = true;
                        showMoreAd();
                        finishPage();
                    }
                });
            } else {
                moreBtn.setVisibility(View.GONE);
            }
        }
        // "Yes" finishes the activity directly, without onClose and without the isFinishing check
        // in finishPage.
        if (yesBtn != null) {
            yesBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    exitPending = true;
                    activity.finish();
                }
            });
        }
        // Nominal pixel sizes per imgtype are "l" 1024x500, "p" 480x854 and "s" 500x500. Any other
        // type leaves both values at 0.
        if (exitImage != null && iconImageView != null) {
            int width = 0, height = 0;
            switch (exitImage.imgtype) {
                case "l":
                    width = 1024;
                    height = 500;
                    break;
                case "p":
                    width = 480;
                    height = 854;
                    break;
                case "s":
                    width = height = 500;

            }


            // The resolved URL is recorded in res before loading, so that click handling and stats
            // see the image that was shown.
            if (adData != null) {
                adData.res = exitImage.imgurl;
                String url = PurchaseConfig.resolveUrl(PurchaseConfig.RESOURCE_HOST, exitImage.imgurl);
                ImageLoader.getInstance().load(url, iconImageView);
            }
            iconImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onAdClick();
                }
            });

            // Measures the exit layout and the title without constraints, to find how much screen
            // height remains for the image.
            final ViewGroup exitLayout = activity.findViewById(R.id.magic_exitLayout);
            int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            exitLayout.measure(widthSpec, heightSpec);
            titleTextView.setText(R.string.magic_exit_tip_text);
            titleTextView.measure(widthSpec, heightSpec);
            int titleHeight = titleTextView.getMeasuredHeight();
            int exitLayoutHeight = exitLayout.getMeasuredHeight();
            double freeHeight = DisplayUtil.getScreenHeight(activity) - exitLayoutHeight - titleHeight;

            // Worked example on a 1080x1920 screen with a 600 layout and a 100 title: free height
            // is 1220, maxHeight is 1098, maxWidth is 972 and the box ratio is 0.885. An "l" image
            // (ratio 2.048) scales by 972/1024 ≈ 0.949, giving 972x474.
            int maxWidth = (int) (DisplayUtil.getScreenWidth(activity) * 0.90f);
            int maxHeight;
            if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE&&exitImage.imgtype.equals("p"))
                 maxHeight = (int) (DisplayUtil.getScreenHeight(activity) * 0.90f);
            else
                maxHeight = (int) (freeHeight * 0.9);
            float scrRatio = maxWidth * 1.0f / maxHeight;
            float imgRatio = width * 1.0f / height;
            float scale;
            // An image narrower than the box is limited by height, and any other image is limited
            // by width. Either way it fits inside the box and keeps its aspect ratio.
            if (imgRatio < scrRatio) {
                scale = maxHeight * 1.0f / height;
            } else {
                scale = maxWidth * 1.0f / width;
            }
            // The existing layout params object is edited in place rather than replaced.
            ViewGroup.LayoutParams layoutParams = iconImageView.getLayoutParams();
            layoutParams.width = (int) (width * scale);
            layoutParams.height = (int) (height * scale);
        }


        // This is cleared in onClose on exit pages (no and back). The yes path finishes without
        // calling onClose.
        AdBoostManager.getInstance().exitPageShowing = true;

    }

    /**
     * The ad comes from, in order, saved state, then icon data when icon_show is set, then the
     * repository. The repository lookup runs while adType is still "interstitial".
     */
    private void showInterstitial() {
        if (adData == null) {
            if (showIcon && iconData != null) {
                adData = iconData;
            } else {
                adData = AdDataRepository.getAdData(getAdType());
                // When the flag is set on a home page, a random ad replaces the repository one.
                // The flag is cleared, so later home pages skip this while it stays false.
                if (AdBoostConfig.randomFirstHome && "home".equals(page)) {
                    AdBoostConfig.randomFirstHome = false;//尝试随机
                    SelfAdData randomData = AdDataRepository.getRandomAdData();
                    if (randomData != null) {
                        adData = randomData;
                    }
                }
            }
        }
        // A positive closeDelaySeconds of 3 gives 3000 ms. Zero or less gives a random 0 to 1999
        // ms.
        final AdPolicy policy = AdPolicy.getInstance();
        if (policy.closeDelaySeconds > 0) {
            delayMillis = policy.closeDelaySeconds * 1000;
        } else {
            Random random = new Random();
            delayMillis = random.nextInt(2000);//[0-2s]
        }
        // Stamped before the layout is built, so that isDelayElapsed counts from the start of
        // showing.
        showStartTime = System.currentTimeMillis();
        setupInterstitialLayout();
        // Video is added only on pages other than "home" and only when the ad has one. res becomes
        // the image URL and the video URL joined by a comma. adType changes after
        // setupInterstitialLayout, but the delayed close-button runnable reads it when it runs, so
        // it sees the video type.
        if (!"home".equals(page)
                && adData != null
                && adData.hasVideo()) {
            videoInfo = adData.getRandomVideo();
            if (videoInfo != null) {
                adType = "interstitial_video";
                adData.res = adData.res + ","+videoInfo.videourl;
                showVideo();
            }
        }

        // The show is logged and the displayed broadcast is sent. Any exception is logged, so a
        // failing broadcast does not stop the page.
        try {
            if (adData != null) {
                Logger.logEvent("adboost", getAdType(), page, "show==>" + adData.pkgname);
            } else {
                Logger.logEvent("adboost", getAdType(), page, "show");
            }
            if (AppContextHolder.context != null) {
                final String packageName = AppContextHolder.context.getPackageName();
                final Intent intent = new Intent(packageName + ".interstitial.displayed:" + uniqueId);
                AppContextHolder.context.sendBroadcast(intent);
            }
        } catch (Exception e) {
            Logger.logError(e);
        }
    }

    /**
     * Builds a black video layer over the whole decor view and starts playback and hiding on
     * timers. The replay button is created first but is only attached on taps.
     */
    final void showVideo() {
        replayBtn = new ImageView(activity);
        replayBtn.setImageResource(R.drawable.magic_button_replay);
        // Replay plays again, marks the video as shown and schedules another hide 10 seconds
        // later.
        replayBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                videoPlayer.play();
                videoShown = true;
                PluginHost.handler.postDelayed(hideVideoTask, 10000L);
            }
        });

        // Inflates through the application context. If no inflater is returned, the method stops
        // before any video layer exists.
        LayoutInflater layoutInflater = (LayoutInflater) AppContextHolder.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (layoutInflater == null) return;
        videoLayout = (RelativeLayout) layoutInflater.inflate(R.layout.magic_video, null);
        videoLayout.setBackgroundColor(Color.BLACK);
        videoPlayer = videoLayout.findViewById(R.id.magic_youtubePlayerView);
        videoPlayer.setBackgroundColor(Color.BLACK);
        closeBtn = videoLayout.findViewById(R.id.magic_closeBtn);
        // The video close button hides the layer and finishes the page without calling onClose.
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                videoShown = false;
                hideVideo();
                finishPage();
            }
        });
        // Taps are ignored unless the video is marked as shown. Each accepted tap toggles play and
        // pause, and alternately adds a centered 50dp replay button to the root or removes it.
        videoLayout.findViewById(R.id.magic_clickView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!videoShown) return;
                if (videoPlayer.isPlaying()) {
                    videoPlayer.pause();
                } else {
                    videoPlayer.play();
                }
                final ViewGroup root = (ViewGroup) videoLayout.getRootView();
                if (root != null && root.findViewById(R.id.magic_replayBtn) == null) {
                    int size = DisplayUtil.dpToPx(activity, 50);
                    replayBtn.setId(R.id.magic_replayBtn);
                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(size, size);
                    layoutParams.gravity = Gravity.CENTER;
                    root.addView(replayBtn, layoutParams);
                } else {
                    if (root != null) {
                        root.removeView(replayBtn);
                    }
                }
            }
        });
        // Added to the decor view, so the layer covers the content set through setContentView.
        final ViewGroup parent = (ViewGroup) activity.getWindow().getDecorView();
        parent.addView(videoLayout);
        // JavaScript and DOM storage are enabled on the player's web settings before initialize
        // loads the video by the ID parsed from its URL.
        WebSettings webSettings = videoPlayer.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        final String id = YoutubePlayerView.parseIDfromVideoUrl(videoInfo.videourl);
        videoPlayer.initialize(id, new YoutubePlayerView.YouTubePlayerListener() {

            @Override
            public void onPlaying() {

            }

            @Override
            public void onPaused() {

            }

            @Override
            public void onStopped() {

            }

            @Override
            public void onBuffering(boolean isBuffering) {

            }

            @Override
            public void onSeekTo(int position) {

            }

            @Override
            public void onVideoReady() {

            }
        }, null);
        // If playback has not started 5 seconds after setup, it is started here.
        PluginHost.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!videoPlayer.isPlaying()) {
                    videoPlayer.play();
                }
            }
        }, 5000);
        PluginHost.handler.postDelayed(hideVideoTask, 10000L);
        videoShown = true;
    }

    /**
     * Cancels the pending hide task, then hides and empties the layer. Setting the field to null
     * is what the adLayout tap handler checks to know whether a video is present.
     */
    final void hideVideo() {
        PluginHost.handler.removeCallbacks(hideVideoTask);
        if (videoLayout != null) {
            videoLayout.setVisibility(View.GONE);
            videoLayout.removeAllViews();
            videoLayout = null;
        }
    }

    /**
     * Chooses a content layout from the page, the orientation and which images exist, then binds
     * images, text, buttons and the delayed close button. The close-delay timer was already
     * started by the caller.
     */
    private void setupInterstitialLayout() {
        int layoutId = -1;
        config = null;
        if (adData != null) {
            landscapeImage = adData.getRandomImageByType("l");
            portraitImage = adData.getRandomImageByType("p");

        }
        Random rand = new Random();
        int screen = DisplayUtil.getOrientation(activity);
        // Home in landscape with an "l" image: layoutStyle 2 gives l_i_2, 3 gives l_i_1, and 1 or
        // any other value flips a coin. Without an "l" image, a "p" image gives l_i_3 only when
        // layoutStyle is 0.
        if ("home".equals(page)) {
            if (screen == Configuration.ORIENTATION_LANDSCAPE) {

                if (landscapeImage != null) {

                    switch (AdPolicy.getInstance().layoutStyle) {
                        case 1:
                            if (rand.nextInt(2) == 0) {
                                layoutId = R.layout.magic_interstitial_l_i_1;
                            } else {
                                layoutId = R.layout.magic_interstitial_l_i_2;
                            }
                            break;
                        case 2:
                            layoutId = R.layout.magic_interstitial_l_i_2;
                            break;
                        case 3:
                            layoutId = R.layout.magic_interstitial_l_i_1;
                            break;
                        default:
                            if (rand.nextInt(2) == 0) {
                                layoutId = R.layout.magic_interstitial_l_i_1;
                            } else {
                                layoutId = R.layout.magic_interstitial_l_i_2;
                            }
                            break;
                    }
                } else if (portraitImage != null && AdPolicy.getInstance().layoutStyle ==0) {
                    layoutId =  R.layout.magic_interstitial_l_i_3;
                }
            } else if (screen == Configuration.ORIENTATION_PORTRAIT) {
                if (portraitImage != null) {
                    switch (AdPolicy.getInstance().layoutStyle) {
                        case 1:
                            if (rand.nextInt(2) == 0) {
                                layoutId = R.layout.magic_interstitial_p_i_1;
                            } else {
                                layoutId = R.layout.magic_interstitial_p_i_2;
                            }
                            break;
                        case 2:
                            layoutId = R.layout.magic_interstitial_p_i_2;
                            break;
                        case 3:
                            layoutId = R.layout.magic_interstitial_p_i_1;
                            break;
                        default:
                            if (rand.nextInt(2) == 0) {
                                layoutId = R.layout.magic_interstitial_p_i_1;
                            } else {
                                layoutId = R.layout.magic_interstitial_p_i_2;
                            }
                            break;
                    }
                } else if (landscapeImage != null && AdPolicy.getInstance().layoutStyle ==0) {
                    if (rand.nextInt(2) == 0) {
                        layoutId = R.layout.magic_interstitial_p_i_3;
                    } else {
                        layoutId = R.layout.magic_interstitial_p_i_4;
                    }
                }
            }
        } else {
            // On other pages, the first config entry whose required image exists wins. For
            // example, with the list [l_i_3, l_i_1] and only an "l" image, l_i_3 is skipped and
            // l_i_1 is chosen. Unknown names are passed over.
            if (screen == Configuration.ORIENTATION_LANDSCAPE) {
                config = AdPolicy.getInstance().getLayoutConfig("interstitial_l");
                if (config != null) {
                    List<LayoutConfig.Layout> layouts = config.getLayouts();
                    if (layouts != null) {
                        for (LayoutConfig.Layout layout : layouts) {
                            // The flag is needed because the break inside the switch leaves only
                            // the switch, not the loop.
                            boolean done = false;

                            switch (layout.name) {
                                case "l_i_1":
                                    if (landscapeImage != null) {
                                        done = true;
                                        layoutId = R.layout.magic_interstitial_l_i_1;
                                    }
                                    break;
                                case "l_i_2":
                                    if (landscapeImage != null) {
                                        done = true;
                                        layoutId = R.layout.magic_interstitial_l_i_2;
                                    }
                                    break;
                                case "l_i_3":
                                    if (portraitImage != null) {
                                        done = true;
                                        layoutId = R.layout.magic_interstitial_l_i_3;
                                    }
                                    break;
                            }

                            if (done) {
                                break;
                            }
                        }
                    }
                }
            } else if (screen == Configuration.ORIENTATION_PORTRAIT) {

                config = AdPolicy.getInstance().getLayoutConfig("interstitial_p");
                if (config != null) {
                    List<LayoutConfig.Layout> layouts = config.getLayouts();
                    if (layouts != null) {
                        for (LayoutConfig.Layout layout : layouts) {
                            boolean done = false;
                            switch (layout.name) {
                                case "p_i_1":
                                    if (portraitImage != null) {
                                        done = true;
                                        layoutId = R.layout.magic_interstitial_p_i_1;
                                    }
                                    break;
                                case "p_i_2":
                                    if (portraitImage != null) {
                                        done = true;
                                        layoutId = R.layout.magic_interstitial_p_i_2;
                                    }
                                    break;
                                case "p_i_3":
                                    if (landscapeImage != null) {
                                        done = true;
                                        layoutId = R.layout.magic_interstitial_p_i_3;
                                    }
                                    break;
                                case "p_i_4":
                                    if (landscapeImage != null) {
                                        done = true;
                                        layoutId = R.layout.magic_interstitial_p_i_4;
                                    }
                                    break;
                            }
                            if (done) break;
                        }
                    }
                }
            }
        }

        // -1 means no layout matched, including an orientation that is neither landscape nor
        // portrait, a missing config or a missing image, so the no-image layout is used.
        if (layoutId != -1) {
            activity.setContentView(layoutId);
        } else {
            activity.setContentView(R.layout.magic_interstitial_no_image);
        }
        // The close button starts hidden. Its click reports a close and then finishes.
        closeImageView = new ImageView(activity);

        closeImageView.setVisibility(View.GONE);
        closeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClose();
                finishPage();
            }
        });
        // All of these IDs are optional, because the chosen layouts differ in which views they
        // contain.
        adLayout = activity.findViewById(R.id.magic_adLayout);
        final ImageView imageViewP = activity.findViewById(R.id.magic_adImageViewP);
        final ImageView imageViewL = activity.findViewById(R.id.magic_adImageViewL);

        final ImageView iconImageView = activity.findViewById(R.id.magic_adIconImageView);
        TextView titleTextView = activity.findViewById(R.id.magic_adTitleTextView);
        TextView descTextView = activity.findViewById(R.id.magic_adDescTextView);

        moreBtn = activity.findViewById(R.id.magic_moreBtn);
        yesBtn = activity.findViewById(R.id.magic_yesBtn);
        noBtn = activity.findViewById(R.id.magic_noBtn);

        // The yes label is picked at random from two strings on each setup.
        if (null != yesBtn) {
            int random = new Random().nextInt(2);
            if (0 == random) {
                yesBtn.setText(R.string.magic_play_now);
            } else {
                yesBtn.setText(R.string.magic_start_now);
            }
        }
        int resCloseId;
        // One of three close drawables is picked at random.
        int random = new Random().nextInt(3);
        switch (random) {
            case 0:
                resCloseId = R.drawable.magic_button_close_1;
                break;
            case 1:
                resCloseId = R.drawable.magic_button_close_2;
                break;
            default:
                resCloseId = R.drawable.magic_button_close_3;
        }

        closeImageView.setImageResource(resCloseId);
        // With a config delay d > 0, the delay is half + nextInt(half) where half is d/2. For d =
        // 3000 that is 1500 to 2999 ms. Without a config, the delay is 0 and the button appears on
        // the next handler turn.
        int showTime = 0;
        if (config != null && config.closeShowDelay > 0) {
            int half = config.closeShowDelay / 2;
            showTime =  new Random().nextInt(half) + half;
        }
        // Config style 0 flips a coin, while 1 and 2 are used as they are. Any other value keeps
        // the current closeStyle.
        if (config != null) {
            switch (config.closeStyle) {
                case 0:
                    if (rand.nextInt(2) == 0) {
                        closeStyle = 1;
                    } else {
                        closeStyle = 2;
                    }
                    break;
                case 1:
                    closeStyle = 1;
                    break;
                case 2:
                    closeStyle = 2;
                    break;
            }
        }

        // Made visible and added to adLayout at the drawable's own size. Style 1 centers it
        // horizontally. Otherwise a plain interstitial in landscape puts it at the top and every
        // other case puts it at the right. Nothing is added if adLayout is missing.
        PluginHost.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (closeImageView != null) {
                    closeImageView.setVisibility(View.VISIBLE);
                    if (adLayout != null) {
                        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        int width = closeImageView.getDrawable().getIntrinsicWidth();
                        int height = closeImageView.getDrawable().getIntrinsicHeight();
                        layoutParams.width = width;
                        layoutParams.height = height;
                        if (closeStyle == 1)
                            layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
                        else {
                            if(adType.equals("interstitial")&&(activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE))  {
                                layoutParams.gravity = Gravity.TOP;
                            } else {
                                layoutParams.gravity = Gravity.RIGHT;
                            }
                        }
                        adLayout.addView(closeImageView, layoutParams);
                    }
                }
            }
        }, showTime);

        // The icon, landscape and portrait bindings each overwrite res, so the last one that
        // applies decides what is recorded.
        if (iconImageView != null && adData != null) {
            adData.res = adData.icon;
            ImageLoader.getInstance().load(adData.iconurl, iconImageView);
        }

        if (imageViewL != null && landscapeImage != null) {
            adData.res = landscapeImage.imgurl;
            String curl = PurchaseConfig.resolveUrl(PurchaseConfig.RESOURCE_HOST, landscapeImage.imgurl);
            ImageLoader.getInstance().load(curl, imageViewL);
            imageViewL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onAdClick();
                }
            });
        }
        if (imageViewP != null && portraitImage != null) {
            adData.res = portraitImage.imgurl;
            String curl = PurchaseConfig.resolveUrl(PurchaseConfig.RESOURCE_HOST, portraitImage.imgurl);
            ImageLoader.getInstance().load(curl, imageViewP);
            imageViewP.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onAdClick();
                }
            });
        }
        // Sizes the main image for three layouts: p_i_1 fits 480x854 into 80% of the width and 90%
        // of the height. On a 1080x1920 screen the box is 864x1728 with ratio 0.5. The image ratio
        // is 0.562, so the scale is 864/480 = 1.8, giving 864x1537.
        if (imageViewP != null && R.layout.magic_interstitial_p_i_1 == layoutId) {

            ViewGroup.LayoutParams layoutParams = imageViewP.getLayoutParams();
            int maxWidth = (int) (DisplayUtil.getScreenWidth(activity) * 0.8f);//空出左右边各10%
            int maxHeight = (int) (DisplayUtil.getScreenHeight(activity) * 0.9f);
            float scrRatio = maxWidth * 1.0f / maxHeight;
            float imgRatio = 480 * 1.0f / 854;
            float scale;
            if (imgRatio < scrRatio) {
                scale = maxHeight * 1.0f / 854;
            } else {
                scale = maxWidth * 1.0f / 480;
            }
            layoutParams.width = (int) (480 * scale);
            layoutParams.height = (int) (854 * scale);
        } else if (imageViewL != null && R.layout.magic_interstitial_l_i_1 == layoutId) {

            ViewGroup.LayoutParams layoutParams = imageViewL.getLayoutParams();
            int maxWidth = (int) (DisplayUtil.getScreenWidth(activity) * 0.9f);
            int maxHeight = (int) (DisplayUtil.getScreenHeight(activity) * 0.9f);
            float scrRatio = maxWidth * 1.0f / maxHeight;
            float imgRatio = 1024 * 1.0f / 500;
            float scale;
            if (imgRatio < scrRatio) {
                scale = maxHeight * 1.0f / 500;
            } else {
                scale = maxWidth * 1.0f / 1024;
            }
            layoutParams.width = (int) (1024 * scale);
            layoutParams.height = (int) (500 * scale);
        }else if(imageViewP != null && R.layout.magic_interstitial_l_i_3==layoutId){
            ViewGroup.LayoutParams layoutParams = imageViewP.getLayoutParams();
            int maxWidth = (int) (DisplayUtil.getScreenWidth(activity) * 0.4f);
            int maxHeight = (int) (DisplayUtil.getScreenHeight(activity) * 0.9f);
            float scrRatio = maxWidth * 1.0f / maxHeight;
            float imgRatio = 480 * 1.0f / 854;
            float scale;
            if (imgRatio < scrRatio) {
                scale = maxHeight * 1.0f / 854;
            } else {
                scale = maxWidth * 1.0f / 480;
            }
            layoutParams.width = (int) (480 * scale);
            layoutParams.height = (int) (854 * scale);

        }

        if (adData != null) {
            if (titleTextView != null)
                titleTextView.setText(adData.title);
            if (descTextView != null)
                descTextView.setText(adData.ldesc);

        }


        // On interstitials, the more button shows more ads but does not finish the page, unlike on
        // the exit page.
        if (moreBtn != null) {
            moreBtn.setVisibility(View.VISIBLE);
            if (MoreAd.getInstance().hasMore()) {
                moreBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showMoreAd();
                    }
                });
            } else {
                moreBtn.setVisibility(View.GONE);
            }
        }
        // The yes button does nothing until the close delay has elapsed. Once accepted, it
        // finishes the page and then reports the click.
        if (yesBtn != null) {
            yesBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isDelayElapsed()) {
                        return;
                    }
                    finishPage();
                    onAdClick();
                }
            });
        }
        if (noBtn != null)
            noBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClose();
                    finishPage();
                }
            });


        // A tap while the video layer exists hides it and finishes the page. Otherwise the tap
        // goes through the yes button, or through the same delay gate directly when there is no
        // yes button.
        if (adLayout != null) {
            adLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (videoLayout != null) {
                        hideVideo();
                        finishPage();
                        return;
                    }
                    if (yesBtn != null) {
                        yesBtn.performClick();
                    } else {
                        if (!isDelayElapsed()) {
                            return;
                        }
                        finishPage();
                        onAdClick();
                    }
                }
            });
        }
    }

    /**
     * The comparison is strict. With a delay of 0, any later millisecond counts.
     */
    private boolean isDelayElapsed() {
        return (System.currentTimeMillis() - showStartTime) > delayMillis;
    }

    //-----------------ui start-----------------------------------------
    final void finishPage() {
        // Skips the call when the activity is already finishing, so paths that finish in sequence
        // do not repeat it.
        if (activity != null && !activity.isFinishing()) activity.finish();
    }

    /**
     * Acts only when an ad exists. It stamps the page onto the ad, delegates to AdClickHandler,
     * logs, reports stats when enabled and sends the clicked broadcast.
     */
    final void onAdClick() {
        if (adData != null) {
            adData.page = page;
            AdClickHandler.handleClick(activity, adData, getAdType());
            Logger.logEvent("adboost", getAdType(), page, "click==>" + adData.pkgname);
            if (AdBoostConfig.statsEnabled) {
                AdStatsReporter.report(getAdType(), page, "click", adData);
            }
            try {
                if (AppContextHolder.context != null) {
                    final String packageName = AppContextHolder.context.getPackageName();
                    final Intent intent = new Intent(packageName + ".interstitial.clicked:" + uniqueId);
                    AppContextHolder.context.sendBroadcast(intent);
                }
            } catch (Exception e) {
                Logger.logError(e);
            }
        }
    }

    final void showMoreAd() {
        MoreAd.getInstance().show();
    }
//-----------------ui end-----------------------------------------

    @Override
    public void onResume() {

        // Home pages schedule a finish 8 seconds after each resume. Each resume posts a new
        // runnable, and none is cancelled here. Other pages resume the video if it is marked as
        // shown.
        if ("home".equals(page)) {
            PluginHost.handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (activity != null && !activity.isFinishing()) finishPage();
                }
            }, 8 * 1000);
        } else {
            if (videoShown && videoPlayer != null) {
                videoPlayer.play();
            }
        }
        // Added only while no overlay exists. Once a tap removes it, the next resume adds a fresh
        // one.
        if (activity != null && touchOverlay == null) {
            final ViewGroup root = (ViewGroup) activity.getWindow().getDecorView();
            int size = DisplayUtil.dpToPx(activity, 15);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(size, size);
            layoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
            View touchView = new View(activity);
            touchView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (root != null && touchOverlay != null)
                        root.removeView(touchOverlay);
                    touchOverlay = null;
                }
            });
            touchOverlay = new FrameLayout(activity);
            touchOverlay.addView(touchView, layoutParams);
            ViewGroup.LayoutParams fillParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            root.addView(touchOverlay, fillParams);
        }
    }

    /**
     * Exit pages only clear the manager's exitPageShowing flag. Other pages log the close, report
     * stats when enabled and send the dismissed broadcast.
     */
    @Override
    public void onClose() {
        if ("exit".equals(page)) {
            AdBoostManager.getInstance().exitPageShowing = false;
        } else {
            if (adData != null) {
                Logger.logEvent("adboost", getAdType(), page, "close==>" + adData.pkgname);
                if (AdBoostConfig.statsEnabled) {
                    AdStatsReporter.report(getAdType(), page, "close", adData);
                }
            } else {
                Logger.logEvent("adboost", getAdType(), page, "close");
            }
            if (AppContextHolder.context != null) {
                String packageName = AppContextHolder.context.getPackageName();
                final Intent intent = new Intent(packageName + ".interstitial.dismissed:" + uniqueId);
                AppContextHolder.context.sendBroadcast(intent);
            }
        }
    }

    /**
     * Exit pages close and finish. On other pages, a visible video is only hidden. Otherwise the
     * page finishes once the delay has elapsed, provided closeDelaySeconds is above -1, and back
     * does nothing when it is -1 or lower. This path does not call onClose.
     */
    @Override
    public boolean onBackPressed() {
        if ("exit".equals(page)) {
            onClose();
            finishPage();
        } else {
            if (videoShown) {
                videoShown = false;
                hideVideo();
            } else {
                if (AdPolicy.getInstance().closeDelaySeconds > -1) {
                    if (isDelayElapsed()) {
                        finishPage();
                    } else {
                        Logger.logEvent("adboost", getAdType(), null, "delay no close");
                    }
                }

            }
        }
        return false;
    }

    /**
     * Saves the current ad so that onCreate restores the same ad after recreation.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (adData != null) outState.putSerializable("save_data", adData);
    }

    /**
     * Returns "interstitial" until showInterstitial attaches a video, and "interstitial_video"
     * after that.
     */
    public String getAdType() {
        return adType;
    }
}
