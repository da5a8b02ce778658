/*
 * Checks rules of the ad data that AdDataRepository returns: the random pickers yield null for
 * what an ad lacks, offers are selected by task type, YouTube ids are extracted from each url
 * form, and stats reports reach the ad server only while PurchaseConfig.host is set.
 */
package com.prirara.lib.adboost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.prirara.lib.adboost.handler.AdStatsReporter;
import com.prirara.lib.adboost.model.AdDataRepository;
import com.prirara.lib.adboost.model.SelfAdData;
import com.prirara.lib.adboost.view.YoutubePlayerView;
import com.prirara.lib.plugin.AppContextHolder;
import com.prirara.lib.plugin.PurchaseConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

import adserver.StatsReceiver;

@RunWith(RobolectricTestRunner.class)
public class AdDataRulesTest {

    @Before
    public void setUp() {
        // Set before every test so that the library code reached here has an application context.
        AppContextHolder.context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void randomPickersReturnNullForWhatTheAdLacks() {
        // The interstitial ad at index 1 has only landscape images and no video.
        SelfAdData landscapeOnly = AdDataRepository.getAds("interstitial").get(1);
        assertNull(landscapeOnly.getRandomImageByType("p"));
        assertEquals("l", landscapeOnly.getRandomImageByType("l").imgtype);
        assertNull(landscapeOnly.getRandomVideo());
        // The first "more" ad has no images of any type.
        SelfAdData noImages = AdDataRepository.getAds("more").get(0);
        assertNull(noImages.getRandomImage());
        assertNull(noImages.getRandomImageByType("l"));
    }

    @Test
    public void offersAreChosenByTaskType() {
        // Task type 0 has two offers, type 1 leads to the social app, and type 7 has no task at
        // all.
        assertEquals(2, AdDataRepository.getOfferAds(0).size());
        assertEquals("com.prirara.demo.social", AdDataRepository.getTaskAd(1).pkgname);
        assertNull(AdDataRepository.getTaskAd(7));
    }

    @Test
    public void youtubeIdsComeOutOfEachUrlForm() {
        // One id is read from a watch url with extra query parameters, from a short youtu.be link
        // and from an embed path; a url on any other host yields null.
        assertEquals("M7lc1UVf-VE", YoutubePlayerView.parseIDfromVideoUrl("https://www.youtube.com/watch?v=M7lc1UVf-VE&t=3"));
        assertEquals("M7lc1UVf-VE", YoutubePlayerView.parseIDfromVideoUrl("https://youtu.be/M7lc1UVf-VE"));
        assertEquals("M7lc1UVf-VE", YoutubePlayerView.parseIDfromVideoUrl("https://www.youtube.com/embed/M7lc1UVf-VE"));
        assertNull(YoutubePlayerView.parseIDfromVideoUrl("https://example.com/video.mp4"));
    }

    @Test
    public void reportsReachTheAdServerOnlyWhenHostIsSet() throws Exception {
        StatsReceiver receiver = new StatsReceiver(0);
        try {
            SelfAdData ad = AdDataRepository.getAds("more").get(0);
            // The ad's icon is used as its res so that the report carries res=icon4.png.
            ad.res = ad.icon;
            // With no host, this "show" report goes nowhere, as the empty queue after the single
            // poll confirms.
            PurchaseConfig.host = null;
            AdStatsReporter.report("more", null, "show", ad);
            PurchaseConfig.host = receiver.url();
            AdStatsReporter.report("interstitial", "level", "click", ad);
            // Waits up to 10 seconds for the click report to arrive at the receiver.
            String report = receiver.reports.poll(10, TimeUnit.SECONDS);
            assertNotNull(report);
            // The report is a query string in the order type, action, page, pkgname, res.
            assertEquals("type=interstitial&action=click&page=level&pkgname=com.prirara.demo.chess&res=icon4.png", report);
            assertTrue(receiver.reports.isEmpty());
        } finally {
            // Clearing the host stops later tests from reporting, and stopping the receiver frees
            // it.
            PurchaseConfig.host = null;
            receiver.stop();
        }
    }
}
