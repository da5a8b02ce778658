/*
 * Shows a video by loading a small page around the iframe player API into this WebView, and drives
 * it through javascript: urls. The page calls back through PlayerBridge on a WebView background
 * thread. Each event is posted to the main thread before the listener hears it, while the playing
 * flag is set at once. initialize must come first, and play and pause only act once the listener
 * has heard onVideoReady.
 */
package com.prirara.lib.adboost.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.prirara.lib.plugin.PluginHost;

import org.json.JSONObject;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Plays a YouTube video in the YouTube iframe player and reports its states.
 */
public class YoutubePlayerView extends WebView {

    private static final Pattern VIDEO_ID = Pattern.compile("(?:[?&]v=|youtu\\.be/|/embed/)([A-Za-z0-9_-]{11})");

    private YouTubePlayerListener listener;
    /**
     * volatile, because the bridge thread writes it while callers of isPlaying read it from their
     * own thread.
     */
    private volatile boolean playing;

    public YoutubePlayerView(Context context) {
        super(context);
    }

    public YoutubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The id of youtube.com/watch?v=ID, youtu.be/ID and .../embed/ID urls; null for others.
     */
    public static String parseIDfromVideoUrl(String url) {
        Matcher matcher = VIDEO_ID.matcher(url);
        // find() is used, not matches(), so the id may sit anywhere in the url; the first match
        // wins.
        return matcher.find() ? matcher.group(1) : null;
    }

    /**
     * Loads the player for the video; playerVars (may be null) are handed to the player as they are.
     */
    public void initialize(String videoId, YouTubePlayerListener listener, JSONObject playerVars) {
        this.listener = listener;
        getSettings().setJavaScriptEnabled(true);
        // The interface is added before the load, because an injected object only shows up in
        // pages loaded after it.
        addJavascriptInterface(new PlayerBridge(), "PlayerBridge");
        String html = "<!DOCTYPE html><html><body style='margin:0;background:#000'><div id='player'></div>"
                + "<script src='https://www.youtube.com/iframe_api'></script><script>"
                + "var player;"
                + "function onYouTubeIframeAPIReady(){player=new YT.Player('player',{width:'100%',height:'100%',"
                + "videoId:'" + videoId + "',playerVars:" + (playerVars == null ? "{}" : playerVars.toString()) + ","
                + "events:{onReady:function(){PlayerBridge.onReady();},"
                + "onStateChange:function(e){PlayerBridge.onStateChange(e.data);}}});}"
                + "</script></body></html>";
        // The base url gives the page the youtube.com origin; the markup comes from the string,
        // while the iframe API script still loads over the network.
        loadDataWithBaseURL("https://www.youtube.com", html, "text/html", "utf-8", null);
    }

    public void play() {
        // Before the player is ready, player is still undefined and the call has no effect.
        loadUrl("javascript:player.playVideo()");
    }

    public void pause() {
        loadUrl("javascript:player.pauseVideo()");
    }

    public boolean isPlaying() {
        return playing;
    }

    /**
     * Called by the player page; the listener hears it on the main thread.
     */
    class PlayerBridge {

        @JavascriptInterface
        public void onReady() {
            PluginHost.post(new Runnable() {
                @Override
                public void run() {
                    listener.onVideoReady();
                }
            });
        }

        /**
         * The iframe player's states: 0 ended, 1 playing, 2 paused, 3 buffering.
         */
        @JavascriptInterface
        public void onStateChange(final int state) {
            // This is set on the bridge thread at once, so isPlaying can change before the
            // listener is told.
            playing = state == 1;
            PluginHost.post(new Runnable() {
                @Override
                public void run() {
                    switch (state) {
                        case 0:
                            listener.onStopped();
                            break;
                        case 1:
                            // Playing ends buffering, so the listener hears onBuffering(false)
                            // before onPlaying. A state value outside 0 to 3 calls no listener
                            // method.
                            listener.onBuffering(false);
                            listener.onPlaying();
                            break;
                        case 2:
                            listener.onPaused();
                            break;
                        case 3:
                            listener.onBuffering(true);
                            break;
                    }
                }
            });
        }
    }

    public interface YouTubePlayerListener {

        void onPlaying();

        void onPaused();

        void onStopped();

        void onBuffering(boolean isBuffering);

        void onSeekTo(int position);

        void onVideoReady();
    }
}
