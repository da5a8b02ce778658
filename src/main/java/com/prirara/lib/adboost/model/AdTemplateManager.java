package com.prirara.lib.adboost.model;

import java.util.Map;

/**
 * The page templates and the task types of the ad data file.
 */
public class AdTemplateManager {

    Map<String, AdTemplate> templates;
    /**
     * Task type of each template name; the offer wall tells the page which type means what.
     */
    Map<String, Integer> types;

    public static AdTemplateManager getInstance() {
        return AdDataRepository.load().templates;
    }

    public AdTemplate getTemplate(String name) {
        return templates == null ? null : templates.get(name);
    }

    /**
     * Returns -1 for an unknown name.
     */
    public int getTemplateType(String name) {
        Integer type = types == null ? null : types.get(name);
        return type == null ? -1 : type;
    }
}
