/*
 * Serializable holder of a boxed id, number, logo and bankName, so it can be passed whole as an
 * Intent or Bundle extra. number is a string, so leading zeros and long digit runs are kept.
 */
package com.telterix.bean;

import java.io.Serializable;

public class IdentityCertificationDTO implements Serializable {
    private Integer id;
    private String number;
    private String logo;
    private String bankName;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }
}
