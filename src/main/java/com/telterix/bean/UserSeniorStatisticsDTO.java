/*
 * Holds seniors and leaguer counts and a Float total. Unlike in UserContributionStatisticsDTO, the
 * two counts have no 0 default, so their getters return null until set.
 */
package com.telterix.bean;

public class UserSeniorStatisticsDTO {

    /**
     * seniors : 0
     * leaguer : 0
     * total : 0
     */

    private Integer seniors;
    private Integer leaguer;
    private Float total;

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

    public Float getTotal() {
        return total;
    }

    public void setTotal(Float total) {
        this.total = total;
    }
}
