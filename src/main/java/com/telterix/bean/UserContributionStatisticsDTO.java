/*
 * Holds one user's profile summary together with contribution figures: id, nickname, portrait,
 * level, two certification flags, total and history amounts, and seniors and leaguer counts. Each
 * field has a plain getter and setter, and only seniors and leaguer start with a value.
 */
package com.telterix.bean;

public class UserContributionStatisticsDTO {

    /**
     * id : 0
     * nickname : string
     * portrait : string
     * level : 0
     * certification : true
     * corporate : true
     * total : 0
     * history : 0
     * seniors : 0
     * leaguer : 0
     */

    private Integer id;
    private String nickname;
    private String portrait;
    private Integer level;
    private Boolean certification;
    private Boolean corporate;
    /**
     * total and history are Float although the key comment shows 0, so they can carry fractional
     * amounts. Both are null until set.
     */
    private Float total;
    private Float history;
    /**
     * Starting at 0 means getSeniors and getLeaguer return 0 instead of null when never set.
     * Calling the setter with null still makes them null.
     */
    private Integer seniors = 0;
    private Integer leaguer = 0;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getPortrait() {
        return portrait;
    }

    public void setPortrait(String portrait) {
        this.portrait = portrait;
    }

    public Integer getLevel() {
        return level;
    }

    public void setLevel(Integer level) {
        this.level = level;
    }

    public Boolean getCertification() {
        return certification;
    }

    public void setCertification(Boolean certification) {
        this.certification = certification;
    }

    public Boolean getCorporate() {
        return corporate;
    }

    public void setCorporate(Boolean corporate) {
        this.corporate = corporate;
    }

    public Float getTotal() {
        return total;
    }

    public void setTotal(Float total) {
        this.total = total;
    }

    public Float getHistory() {
        return history;
    }

    public void setHistory(Float history) {
        this.history = history;
    }

    public Integer getSeniors() {
        return seniors;
    }

    public void setSeniors(Integer seniors) {
        this.seniors = seniors;
    }

    public Integer getLeaguer() {
        return leaguer;
    }

    public void setLeaguer(Integer leaguer) {
        this.leaguer = leaguer;
    }
}
