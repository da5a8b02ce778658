package com.prirara.lib.adboost.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * One ad of the library's own: the app it promotes, its texts, images and videos.
 */
public class SelfAdData implements Serializable {

    /**
     * The image (or icon) last shown for this ad; reported with its events.
     */
    public String res;
    public String icon;
    public String iconurl;
    public String pkgname;
    public String title;
    public String ldesc;
    public String sdesc;
    public String offer_title;
    public String offer_ldesc;
    public String offer_sdesc;
    public int coins;
    /**
     * The offer's task type (AdTemplateManager's "install" or "follow" type).
     */
    public int tasktype;
    /**
     * Seconds since the epoch at which the offer's task was started.
     */
    public long taskStartTime;
    public String page;
    public List<SelfImageInfo> images;
    public List<VideoInfo> videos;

    private static final Random random = new Random();

    public SelfImageInfo getRandomImage() {
        return pick(images);
    }

    /**
     * Returns null when the ad has no image of that type.
     */
    public SelfImageInfo getRandomImageByType(String type) {
        List<SelfImageInfo> ofType = new ArrayList<>();
        if (images != null) {
            for (SelfImageInfo image : images) {
                if (type.equals(image.imgtype)) {
                    ofType.add(image);
                }
            }
        }
        return pick(ofType);
    }

    public boolean hasVideo() {
        return videos != null && !videos.isEmpty();
    }

    public VideoInfo getRandomVideo() {
        return pick(videos);
    }

    private static <T> T pick(List<T> list) {
        if (list == null || list.isEmpty()) {
            return null;
        }
        return list.get(random.nextInt(list.size()));
    }
}
