/*
 * Serializable record that SendingAdapter reads through RequirementDTO when the type equals the
 * post_buy text, showing its title and matches. Almost every value is a string or a boxed number
 * and may be null, while collected, stick and templated are primitives that start false. pubdate
 * is a java.util.Date, which RetrofitUtil's Gson reads with Constants.DATE_TIME_PATTERN when a
 * response is bound through it.
 */
package com.telterix.bean;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * 求购信息
 */
public class PurchasingDTO implements Serializable {
    private Integer id;
    private String title;
    private String cover;
    private String dhint;
    /**
     * pictures is kept apart from cover; neither is derived from the other here.
     */
    private List<String> pictures;
    private String sFruitNorms;
    /**
     * price1 and quantity1 have their units in priceUnit and quantityUnit. The quantity field
     * further down is separate, and nothing here keeps the two quantities in step.
     */
    private String price1;
    private String quantity1;
    private String priceUnit;
    private String quantityUnit;
    /**
     * province, city and district and the origin trio further down are independent strings, and
     * nothing here checks that they agree.
     */
    private String province;
    private String city;
    private String district;
    private String shipAddress;
    private String deliveryDays;
    private String supplementary;
    /**
     * contacts is a boxed Integer, not a list, and may be null.
     */
    private Integer contacts;
    /**
     * getPubdate returns the stored Date object itself, so changing that object from outside
     * changes this record.
     */
    private Date pubdate;
    private UserDTO publisher;
    /**
     * These flags are primitives that read false when unset, and their getters use the get prefix
     * rather than is.
     */
    private boolean collected;
    private boolean stick;
    /**
     * matches and bids are boxed and may be null; SendingAdapter shows a null matches as 0.
     */
    private Integer matches;
    private boolean templated;
    private Integer bids;
    private String originProvince;
    private String originCity;
    private String originDistrict;
    private String requirement;
    private String quantity;
    private String frequency;
    /**
     * Uses the same element type as FruitDTO's specification list, so a list can be copied from
     * one to the other without conversion.
     */
    private List<SpecificationDTO> specification;
    private Integer bonus;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getDhint() {
        return dhint;
    }

    public void setDhint(String dhint) {
        this.dhint = dhint;
    }

    public List<String> getPictures() {
        return pictures;
    }

    public void setPictures(List<String> pictures) {
        this.pictures = pictures;
    }

    public String getSFruitNorms() {
        return sFruitNorms;
    }

    public void setSFruitNorms(String sFruitNorms) {
        this.sFruitNorms = sFruitNorms;
    }

    public String getPrice1() {
        return price1;
    }

    public void setPrice1(String price1) {
        this.price1 = price1;
    }

    public String getQuantity1() {
        return quantity1;
    }

    public void setQuantity1(String quantity1) {
        this.quantity1 = quantity1;
    }

    public String getPriceUnit() {
        return priceUnit;
    }

    public void setPriceUnit(String priceUnit) {
        this.priceUnit = priceUnit;
    }

    public String getQuantityUnit() {
        return quantityUnit;
    }

    public void setQuantityUnit(String quantityUnit) {
        this.quantityUnit = quantityUnit;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getShipAddress() {
        return shipAddress;
    }

    public void setShipAddress(String shipAddress) {
        this.shipAddress = shipAddress;
    }

    public String getDeliveryDays() {
        return deliveryDays;
    }

    public void setDeliveryDays(String deliveryDays) {
        this.deliveryDays = deliveryDays;
    }

    public String getSupplementary() {
        return supplementary;
    }

    public void setSupplementary(String supplementary) {
        this.supplementary = supplementary;
    }

    public Integer getContacts() {
        return contacts;
    }

    public void setContacts(Integer contacts) {
        this.contacts = contacts;
    }

    public Date getPubdate() {
        return pubdate;
    }

    public void setPubdate(Date pubdate) {
        this.pubdate = pubdate;
    }

    public UserDTO getPublisher() {
        return publisher;
    }

    public void setPublisher(UserDTO publisher) {
        this.publisher = publisher;
    }

    public boolean getCollected() {
        return collected;
    }

    public void setCollected(boolean collected) {
        this.collected = collected;
    }

    public boolean getStick() {
        return stick;
    }

    public void setStick(boolean stick) {
        this.stick = stick;
    }

    public Integer getMatches() {
        return matches;
    }

    public void setMatches(Integer matches) {
        this.matches = matches;
    }

    public boolean getTemplated() {
        return templated;
    }

    public void setTemplated(boolean templated) {
        this.templated = templated;
    }

    public Integer getBids() {
        return bids;
    }

    public void setBids(Integer bids) {
        this.bids = bids;
    }

    public String getOriginProvince() {
        return originProvince;
    }

    public void setOriginProvince(String originProvince) {
        this.originProvince = originProvince;
    }

    public String getOriginCity() {
        return originCity;
    }

    public void setOriginCity(String originCity) {
        this.originCity = originCity;
    }

    public String getOriginDistrict() {
        return originDistrict;
    }

    public void setOriginDistrict(String originDistrict) {
        this.originDistrict = originDistrict;
    }

    public String getRequirement() {
        return requirement;
    }

    public void setRequirement(String requirement) {
        this.requirement = requirement;
    }

    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public String getFrequency() {
        return frequency;
    }

    public void setFrequency(String frequency) {
        this.frequency = frequency;
    }

    /**
     * Returns the same field as getSFruitNorms. A JavaBeans introspector names the property of
     * this getter sFruitNorms, but names the pair getSFruitNorms and setSFruitNorms as
     * SFruitNorms, because both leading letters of that suffix are capitals.
     */
    public String getsFruitNorms() {
        return sFruitNorms;
    }

    public List<SpecificationDTO> getSpecification() {
        return specification;
    }

    public void setSpecification(List<SpecificationDTO> specification) {
        this.specification = specification;
    }

    public Integer getBonus() {
        return bonus;
    }

    public void setBonus(Integer bonus) {
        this.bonus = bonus;
    }
}
