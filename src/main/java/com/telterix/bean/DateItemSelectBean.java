/*
 * Leaf of the DateBean tree, holding the clickable and select flags given at construction. Both
 * can be changed later through their setters, and the getters use the get prefix rather than is.
 */
package com.telterix.bean;

public class DateItemSelectBean {
    private boolean clickable;
    private boolean select;

    public DateItemSelectBean(boolean clickable, boolean select) {
        this.clickable = clickable;
        this.select = select;
    }

    public boolean getClickable() {
        return clickable;
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    public boolean getSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
