/*
 * Holds domain and auth strings exactly as set, with no checks; both stay null until assigned.
 */
package com.telterix.bean;

public class QiNiuToken {
    private String domain;
    private String auth;

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getAuth() {
        return auth;
    }

    public void setAuth(String auth) {
        this.auth = auth;
    }
}
