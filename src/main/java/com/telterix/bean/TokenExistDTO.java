/*
 * Carries two independent flags, exist and authorized; both default to false, so an instance
 * nobody filled in reads as neither.
 */
package com.telterix.bean;

public class TokenExistDTO {
    private boolean exist;
    private boolean authorized;

    public boolean isExist() {
        return exist;
    }

    public void setExist(boolean exist) {
        this.exist = exist;
    }

    public boolean isAuthorized() {
        return authorized;
    }

    public void setAuthorized(boolean authorized) {
        this.authorized = authorized;
    }
}
