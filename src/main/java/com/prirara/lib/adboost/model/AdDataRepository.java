/*
 * Parses the whole ad data file with Gson into one cached instance on first use, and serves its
 * ads by type. Where one ad is asked for, it is picked at random. The policy and the templates
 * come from the same instance. A type missing from the file reads as an empty list, and the
 * single-ad lookups give null when nothing matches.
 */
package com.prirara.lib.adboost.model;

import com.google.gson.Gson;
import com.prirara.lib.plugin.AppContextHolder;

import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * The ads, templates and page policy, read once from assets/adboost/ads.json.
 */
public class AdDataRepository {

    static final String FILE = "adboost/ads.json";
    private static final Random random = new Random();
    private static AdDataRepository data;

    AdPolicy policy;
    AdTemplateManager templates;
    /**
     * The ads of each type: "interstitial", "more" and "offer".
     */
    Map<String, List<SelfAdData>> ads;

    /**
     * The method is synchronized so that two first callers don't both parse the file. A failure is
     * rethrown unchecked and leaves data null, so the next call tries again.
     */
    static synchronized AdDataRepository load() {
        if (data == null) {
            try (Reader reader = new InputStreamReader(AppContextHolder.context.getAssets().open(FILE), "UTF-8")) {
                data = new Gson().fromJson(reader, AdDataRepository.class);
            } catch (Exception e) {
                throw new IllegalStateException("cannot read " + FILE, e);
            }
        }
        return data;
    }

    public static List<SelfAdData> getAds(String type) {
        List<SelfAdData> list = load().ads.get(type);
        return list == null ? Collections.<SelfAdData>emptyList() : list;
    }

    public static SelfAdData getAdData(String type) {
        return pick(getAds(type));
    }

    public static SelfAdData getRandomAdData() {
        List<SelfAdData> all = new ArrayList<>();
        // All the types' lists are joined, so a type with more ads is picked more often. With 6
        // "more" ads and 2 "offer" ads, a "more" ad comes 3 times in 4.
        for (List<SelfAdData> list : load().ads.values()) {
            all.addAll(list);
        }
        return pick(all);
    }

    public static List<SelfAdData> getOfferAds(int taskType) {
        List<SelfAdData> offers = new ArrayList<>();
        for (SelfAdData ad : getAds("offer")) {
            if (ad.tasktype == taskType) {
                offers.add(ad);
            }
        }
        return offers;
    }

    /**
     * Returns null when there is no offer of that task type.
     */
    public static SelfAdData getTaskAd(int taskType) {
        return pick(getOfferAds(taskType));
    }

    private static SelfAdData pick(List<SelfAdData> list) {
        return list.isEmpty() ? null : list.get(random.nextInt(list.size()));
    }
}
