/*
 * Exposes tag read-only; only subclasses or code in the same package can assign it.
 */
package com.telterix.bean;

public class BaseIndexBean {
    protected String tag;

    public String getTag() {
        return tag;
    }
}
