/*
 * Holds a validated flag with bankName and hint. validated is a primitive that starts false, so an
 * unset value reads as not validated.
 */
package com.telterix.bean;

public class BankCardCheck {
    private boolean validated;
    private String bankName;
    private String hint;

    public boolean isValidated() {
        return validated;
    }

    public void setValidated(boolean validated) {
        this.validated = validated;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getHint() {
        return hint;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }
}
