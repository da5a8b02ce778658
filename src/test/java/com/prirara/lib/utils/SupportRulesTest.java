/*
 * Robolectric tests that pin three library rules: how PurchaseConfig.resolveUrl joins a base with
 * a relative or absolute url, that ImageLoader fills an ImageView and caches the image in
 * FileCache and under FileNameHelper's name in the icon cache directory, and that ConfigReader
 * reads missing keys as false and "". The image and settings tests set AppContextHolder.context
 * before calling the library.
 */
package com.prirara.lib.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ImageView;

import com.prirara.lib.common.ConfigReader;
import com.prirara.lib.plugin.AppContextHolder;
import com.prirara.lib.plugin.PurchaseConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SupportRulesTest {

    @Test
    public void relativeUrlsAreJoinedToTheBaseAndAbsoluteOnesKept() {
        assertEquals("file:///android_asset/adboost/img/l1.png", PurchaseConfig.resolveUrl(PurchaseConfig.RESOURCE_HOST, "img/l1.png"));
        // A trailing slash on the base and a leading slash on the path still give a single slash.
        assertEquals("http://h/img/l1.png", PurchaseConfig.resolveUrl("http://h/", "/img/l1.png"));
        // A base without a trailing slash gets one added.
        assertEquals("http://h/img/l1.png", PurchaseConfig.resolveUrl("http://h", "img/l1.png"));
        // An absolute url comes back unchanged, whatever the base.
        assertEquals("https://cdn/x.png", PurchaseConfig.resolveUrl(PurchaseConfig.RESOURCE_HOST, "https://cdn/x.png"));
    }

    @Test
    public void loadedImagesAreCachedUnderTheNameThePagesBuild() throws Exception {
        AppContextHolder.context = RuntimeEnvironment.getApplication();
        String url = "file:///android_asset/adboost/img/icon4.png";
        // Checking that nothing is cached first means the later isCached proves that load cached
        // the image.
        assertFalse(FileCache.getInstance().isCached(url));
        ImageView view = new ImageView(AppContextHolder.context);
        ImageLoader.getInstance().load(url, view);
        // Polls up to 100 times at 50 ms, about 5 seconds, idling the main looper so work posted
        // to it can set the drawable.
        for (int i = 0; i < 100 && view.getDrawable() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(view.getDrawable());
        assertTrue(FileCache.getInstance().isCached(url));
        // MoreActivity, OfferActivity and TaskDetailActivity point their pages at this file
        assertTrue(new File(PurchaseConfig.iconCacheDir + FileNameHelper.toCacheName("icon4.png")).isFile());
    }

    @Test
    public void missingSettingsReadAsOffAndEmpty() {
        AppContextHolder.context = RuntimeEnvironment.getApplication();
        // Keys that are set return their values, which contrasts with the missing keys below.
        assertTrue(ConfigReader.getBoolean("ADJUST_SWITCH"));
        assertEquals("sandbox", ConfigReader.getString("ADJUST_ENVIRONMENT"));
        assertFalse(ConfigReader.getBoolean("NO_SUCH_SWITCH"));
        assertEquals("", ConfigReader.getString("NO_SUCH_KEY"));
    }
}
