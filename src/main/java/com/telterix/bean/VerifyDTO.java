/*
 * Wraps one verify flag, which stays false until setVerify(true) is called.
 */
package com.telterix.bean;

public class VerifyDTO {
    private boolean verify;

    public boolean getVerify() {
        return verify;
    }

    public void setVerify(boolean verify) {
        this.verify = verify;
    }
}
