package com.telterix.bean;

import java.io.Serializable;
import java.util.List;

public class SupplyDTO implements Serializable {
    private Integer id;
    private String title;
    private String cover;
    private String dhint;
    private List<String> pictures;
    private String sFruitNorms;
    private String price1;
    private String quantity1;
    private String priceUnit;
    private String quantityUnit;
    private String province;
    private String city;
    private String district;
    private boolean collected;
    private boolean stick;
    private Integer matches;
    private boolean templated;
    private Integer bonus;
    private boolean express;
    private FruitDTO fruit;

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

    public String getsFruitNorms() {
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

    public Integer getBonus() {
        return bonus;
    }

    public void setBonus(Integer bonus) {
        this.bonus = bonus;
    }

    public boolean getExpress() {
        return express;
    }

    public void setExpress(boolean express) {
        this.express = express;
    }

    public FruitDTO getFruit() {
        return fruit;
    }

    public void setFruit(FruitDTO fruit) {
        this.fruit = fruit;
    }
}
