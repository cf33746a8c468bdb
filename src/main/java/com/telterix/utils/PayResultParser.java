/*
 * Keeps the given map as it is, without copying, and returns its resultStatus entry, or null when
 * that key is absent.
 */
package com.telterix.utils;

import java.util.Map;

/**
 * 解析支付宝 payV2 返回的结果
 */
public class PayResultParser {
    private final Map<String, String> raw;

    public PayResultParser(Map<String, String> raw) {
        this.raw = raw;
    }

    public String getResultStatus() {
        return raw.get("resultStatus");
    }
}
