/*
 * Carries data of any type T together with pageIndex and pageCount. The two ints read 0 until they
 * are set, while data stays null.
 */
package com.telterix.api;

/**
 * One page of a paged list.
 */
public class HttpResult<T> {
    private int pageIndex;
    private int pageCount;
    private T data;

    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public int getPageCount() {
        return pageCount;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
