package com.prirara.lib.adboost.model;

import java.io.Serializable;

/**
 * One video of an ad.
 */
public class VideoInfo implements Serializable {

    public String videourl;
}
