/*
 * Pairs a picture string with a boxed key. Being Serializable lets a whole banner be put into an
 * Intent or Bundle as an extra.
 */
package com.telterix.bean;

import java.io.Serializable;

/**
 * 轮播图：key 为资讯 id，可为空
 */
public class AppBannerDTO implements Serializable {
    private String picture;
    private Integer key;

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public Integer getKey() {
        return key;
    }

    public void setKey(Integer key) {
        this.key = key;
    }
}
