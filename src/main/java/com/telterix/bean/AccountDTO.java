/*
 * Mutable holder for one user's account figures, read and written through getter and setter pairs.
 * Balance, deposit and total are Float, coin amounts and bonus are Integer, and times are Date.
 * Every field is a boxed type or String, so each starts as null and stays null until its setter
 * runs. Unboxing a null, for instance assigning getCoin() to an int, throws NullPointerException.
 */
package com.telterix.bean;

import java.util.Date;

public class AccountDTO {

    private Integer userId;
    /**
     * level is a String here, while UserDTO and UserContributionStatisticsDTO hold level as an
     * Integer.
     */
    private String level;
    /**
     * Float keeps about seven significant decimal digits and cannot store most decimal fractions
     * exactly. For example, 0.1f is held as roughly 0.100000001, and 123456.78f comes back as
     * 123456.78125.
     */
    private Float balance;
    private Integer coin;
    private Float deposit;
    private String depositMethod;
    private String depositRemark;
    /**
     * Date is mutable, and the getter and setter hand over the very object held here. Changing a
     * Date obtained from getDepositExpiration or getLastTime, or one passed to their setters, also
     * changes this account's value.
     */
    private Date depositExpiration;
    private String state;
    private Date lastTime;
    private Integer bonus;
    private Float total;
    private Integer publishPurchasingCoin;
    private Integer publishSupplyCoin;
    private Integer revealPurchasingBidCoin;
    private Integer stickPublishCoin;

    public Integer getUserId() {
        return userId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public Float getBalance() {
        return balance;
    }

    public void setBalance(Float balance) {
        this.balance = balance;
    }

    public Integer getCoin() {
        return coin;
    }

    public void setCoin(Integer coin) {
        this.coin = coin;
    }

    public Float getDeposit() {
        return deposit;
    }

    public void setDeposit(Float deposit) {
        this.deposit = deposit;
    }

    public String getDepositMethod() {
        return depositMethod;
    }

    public void setDepositMethod(String depositMethod) {
        this.depositMethod = depositMethod;
    }

    public String getDepositRemark() {
        return depositRemark;
    }

    public void setDepositRemark(String depositRemark) {
        this.depositRemark = depositRemark;
    }

    public Date getDepositExpiration() {
        return depositExpiration;
    }

    public void setDepositExpiration(Date depositExpiration) {
        this.depositExpiration = depositExpiration;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public Date getLastTime() {
        return lastTime;
    }

    public void setLastTime(Date lastTime) {
        this.lastTime = lastTime;
    }

    public Integer getBonus() {
        return bonus;
    }

    public void setBonus(Integer bonus) {
        this.bonus = bonus;
    }

    public Float getTotal() {
        return total;
    }

    public void setTotal(Float total) {
        this.total = total;
    }

    public Integer getPublishPurchasingCoin() {
        return publishPurchasingCoin;
    }

    public void setPublishPurchasingCoin(Integer publishPurchasingCoin) {
        this.publishPurchasingCoin = publishPurchasingCoin;
    }

    public Integer getPublishSupplyCoin() {
        return publishSupplyCoin;
    }

    public void setPublishSupplyCoin(Integer publishSupplyCoin) {
        this.publishSupplyCoin = publishSupplyCoin;
    }

    public Integer getRevealPurchasingBidCoin() {
        return revealPurchasingBidCoin;
    }

    public void setRevealPurchasingBidCoin(Integer revealPurchasingBidCoin) {
        this.revealPurchasingBidCoin = revealPurchasingBidCoin;
    }

    public Integer getStickPublishCoin() {
        return stickPublishCoin;
    }

    public void setStickPublishCoin(Integer stickPublishCoin) {
        this.stickPublishCoin = stickPublishCoin;
    }
}
