/*
 * Holds a title, a boxed Integer bonus that may be null, and time as an unparsed string, with no
 * logic beyond accessors.
 */
package com.telterix.bean;

public class BonusDTO {
    private String title;
    private Integer bonus;
    private String time;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Integer getBonus() {
        return bonus;
    }

    public void setBonus(Integer bonus) {
        this.bonus = bonus;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
