/*
 * Wraps a single refresh token string, which is null until setRefresh_token stores one.
 */
package com.telterix.bean;

public class TokenDTO {
    private String refresh_token;

    public String getRefresh_token() {
        return refresh_token;
    }

    public void setRefresh_token(String refresh_token) {
        this.refresh_token = refresh_token;
    }
}
