package com.prirara.lib.adboost.model;

/**
 * Texts that override a page's defaults.
 */
public class AdTemplate {

    public String title;
}
