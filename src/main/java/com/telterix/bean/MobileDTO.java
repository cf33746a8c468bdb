/*
 * A single mobile string, Serializable so it can be passed in an Intent or Bundle extra.
 */
package com.telterix.bean;

import java.io.Serializable;

/**
 * 联系人手机号
 */
public class MobileDTO implements Serializable {
    private String mobile;

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }
}
