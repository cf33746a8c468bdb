/*
 * Holds one supply listing as a plain data record: ids and counts, cover and picture addresses,
 * title texts, quantity and price with their units, a province, city and district location, three
 * flags, a nested fruit record and labels. Every setter stores its value without checks, and every
 * getter returns it unchanged.
 */
package com.telterix.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 供应信息
 */
public class SupplyDTO implements Serializable {
    /**
     * The Integer fields id, bonus, matches and method are null until set, unlike the boolean
     * flags, which default to false. BuyFragment passes id both as the "id" extra for the detail
     * screen and to the phone lookup.
     */
    private Integer id;
    private Integer bonus;
    private String cover;
    private String title;
    private String dhint;
    private String sFruitNorms;
    private boolean express;
    /**
     * Quantity and price are kept as text next to their unit strings; nothing here parses or
     * checks them, so formatting is up to whoever fills them in.
     */
    private String quantity1;
    private String price1;
    private String quantityUnit;
    private String priceUnit;
    private String province;
    private String city;
    private String district;
    private Integer matches;
    private boolean templated;
    /**
     * The setters store the given list references and the getters return them, so a caller that
     * edits a returned list changes this object too.
     */
    private List<String> pictures;
    private boolean collected;
    /**
     * Java serialization of a SupplyDTO also writes fruit and both lists, so it succeeds only when
     * FruitDTO and the concrete list classes are Serializable; otherwise writing throws
     * NotSerializableException.
     */
    private FruitDTO fruit;
    private Integer method;
    private List<String> labels;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getBonus() {
        return bonus;
    }

    public void setBonus(Integer bonus) {
        this.bonus = bonus;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDhint() {
        return dhint;
    }

    public void setDhint(String dhint) {
        this.dhint = dhint;
    }

    public String getSFruitNorms() {
        return sFruitNorms;
    }

    public void setSFruitNorms(String sFruitNorms) {
        this.sFruitNorms = sFruitNorms;
    }

    public boolean getExpress() {
        return express;
    }

    public void setExpress(boolean express) {
        this.express = express;
    }

    public String getQuantity1() {
        return quantity1;
    }

    public void setQuantity1(String quantity1) {
        this.quantity1 = quantity1;
    }

    public String getPrice1() {
        return price1;
    }

    public void setPrice1(String price1) {
        this.price1 = price1;
    }

    public String getQuantityUnit() {
        return quantityUnit;
    }

    public void setQuantityUnit(String quantityUnit) {
        this.quantityUnit = quantityUnit;
    }

    public String getPriceUnit() {
        return priceUnit;
    }

    public void setPriceUnit(String priceUnit) {
        this.priceUnit = priceUnit;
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

    public List<String> getPictures() {
        return pictures;
    }

    public void setPictures(List<String> pictures) {
        this.pictures = pictures;
    }

    public boolean getCollected() {
        return collected;
    }

    public void setCollected(boolean collected) {
        this.collected = collected;
    }

    public FruitDTO getFruit() {
        return fruit;
    }

    public void setFruit(FruitDTO fruit) {
        this.fruit = fruit;
    }

    public Integer getMethod() {
        return method;
    }

    public void setMethod(Integer method) {
        this.method = method;
    }

    public List<String> getLabels() {
        return labels;
    }

    public void setLabels(List<String> labels) {
        this.labels = labels;
    }
}
