/*
 * Holds a title, a boxed Float amount that may be null, and time as an unparsed string, with no
 * logic beyond accessors.
 */
package com.telterix.bean;

public class BenefitDTO {
    private String title;
    private Float amount;
    private String time;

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
