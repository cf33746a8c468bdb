/*
 * Holds no, secret, title, amount and time with no logic beyond accessors. amount is a boxed Float
 * and may be null, and time stays an unparsed string.
 */
package com.telterix.bean;

public class AccountBillDTO {
    private String no;
    private String secret;
    private String title;
    private Float amount;
    private String time;

    public String getNo() {
        return no;
    }

    public void setNo(String no) {
        this.no = no;
    }

    public String getSecret() {
        return secret;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Float getAmount() {
        return amount;
    }

    public void setAmount(Float amount) {
        this.amount = amount;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
