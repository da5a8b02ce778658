package com.prirara.lib.adboost.model;

import java.io.Serializable;

/**
 * One image of an ad: imgtype "l" (landscape), "p" (portrait) or "s" (square).
 */
public class SelfImageInfo implements Serializable {

    public String imgtype;
    public String imgurl;
}
