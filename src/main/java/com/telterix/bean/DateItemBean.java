/*
 * Middle level of the DateBean tree: a month number and its DateItemSelectBean entries. The list
 * passed in is stored as it is, so the caller and this bean share it.
 */
package com.telterix.bean;

import java.util.List;

public class DateItemBean {
    private int month;
    private List<DateItemSelectBean> item;

    public DateItemBean(int month, List<DateItemSelectBean> item) {
        this.month = month;
        this.item = item;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public List<DateItemSelectBean> getItem() {
        return item;
    }

    public void setItem(List<DateItemSelectBean> item) {
        this.item = item;
    }
}
