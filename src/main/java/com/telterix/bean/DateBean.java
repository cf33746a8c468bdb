/*
 * Top of a three-level tree: a year holds DateItemBean months, and each month holds
 * DateItemSelectBean entries. The constructor keeps the given list itself, so later changes to
 * that list show through.
 */
package com.telterix.bean;

import java.util.List;

public class DateBean {
    private int year;
    private List<DateItemBean> months;

    public DateBean(int year, List<DateItemBean> months) {
        this.year = year;
        this.months = months;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public List<DateItemBean> getMonths() {
        return months;
    }

    public void setMonths(List<DateItemBean> months) {
        this.months = months;
    }
}
