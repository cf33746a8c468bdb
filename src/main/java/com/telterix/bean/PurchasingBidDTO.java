/*
 * Holds one bid: int id and purchasingId, a state string, the bidder as a UserDTO, and bid, unit,
 * quantity and supplementary as strings, plus a pictures list. There is no logic beyond accessors,
 * and nothing here checks that the strings hold numbers.
 */
package com.telterix.bean;

import java.util.List;

public class PurchasingBidDTO {

    private int id;
    /**
     * id and purchasingId are primitives, so an unset value reads as 0 rather than null, unlike
     * the boxed id of PurchasingDTO.
     */
    private int purchasingId;
    private String state;
    private UserDTO bidder;
    /**
     * bid and quantity are strings, so any parsing is left to the reader and text that is not a
     * number passes through unchanged.
     */
    private String bid;
    private String unit;
    private String quantity;
    private String supplementary;
    private List<String> pictures;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getPurchasingId() {
        return purchasingId;
    }

    public void setPurchasingId(int purchasingId) {
        this.purchasingId = purchasingId;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public UserDTO getBidder() {
        return bidder;
    }

    public void setBidder(UserDTO bidder) {
        this.bidder = bidder;
    }

    public String getBid() {
        return bid;
    }

    public void setBid(String bid) {
        this.bid = bid;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public String getSupplementary() {
        return supplementary;
    }

    public void setSupplementary(String supplementary) {
        this.supplementary = supplementary;
    }

    public List<String> getPictures() {
        return pictures;
    }

    public void setPictures(List<String> pictures) {
        this.pictures = pictures;
    }
}
