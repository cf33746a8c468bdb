/*
 * Holds a listing as either purchasing or supply, chosen by type. SendingAdapter reads purchasing
 * when type equals the post_buy text and supply otherwise, so only the matching object is used.
 */
package com.telterix.bean;

public class RequirementDTO {
    private String type;
    private PurchasingDTO purchasing;
    private SupplyDTO supply;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public PurchasingDTO getPurchasing() {
        return purchasing;
    }

    public void setPurchasing(PurchasingDTO purchasing) {
        this.purchasing = purchasing;
    }

    public SupplyDTO getSupply() {
        return supply;
    }

    public void setSupply(SupplyDTO supply) {
        this.supply = supply;
    }
}
