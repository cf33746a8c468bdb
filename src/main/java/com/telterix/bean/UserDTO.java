/*
 * Holds one user's profile: identity and contact strings, level, certification flags, identity
 * certification details, and counts of releases, completed and uncompleted items. Every field is a
 * boxed type or String, so each one is null until its setter runs. Integer, String and Boolean are
 * all serializable, so a whole instance can be written out with Java object serialization.
 */
package com.telterix.bean;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the runtime computes one from the class's structure. Adding
 * or removing a field or non-private method changes that value, and data serialized from the old
 * shape then fails to read back with InvalidClassException.
 */
public class UserDTO implements Serializable {

    /**
     * id : 0
     * mobile : string
     * nickname : string
     * portrait : string
     * level : 0
     * certification : true
     * corporate : true
     * senior : string
     * mid : string
     * identityCertificationDefault : string
     * identityCertificationHolder : string
     * identityCertificationCitizenIdNumber : string
     * releases : 0
     * completed : 0
     * uncompleted : 0
     */

    private Integer id;
    private String mobile;
    private String nickname;
    private String portrait;
    /**
     * level is an Integer here but a String in AccountDTO.
     */
    private Integer level;
    /**
     * Boolean rather than boolean, so the flag has three states: true, false, or null when never
     * set. Its getter is therefore named getCertification, not isCertification.
     */
    private Boolean certification;
    private Boolean corporate;
    private String senior;
    private String mid;
    private String identityCertificationDefault;
    private String identityCertificationHolder;
    /**
     * Held as a String, so leading zeros and any non-digit characters are kept exactly as given.
     */
    private String identityCertificationCitizenIdNumber;
    private Integer releases;
    private Integer completed;
    private Integer uncompleted;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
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

    public String getSenior() {
        return senior;
    }

    public void setSenior(String senior) {
        this.senior = senior;
    }

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public String getIdentityCertificationDefault() {
        return identityCertificationDefault;
    }

    public void setIdentityCertificationDefault(String identityCertificationDefault) {
        this.identityCertificationDefault = identityCertificationDefault;
    }

    public String getIdentityCertificationHolder() {
        return identityCertificationHolder;
    }

    public void setIdentityCertificationHolder(String identityCertificationHolder) {
        this.identityCertificationHolder = identityCertificationHolder;
    }

    public String getIdentityCertificationCitizenIdNumber() {
        return identityCertificationCitizenIdNumber;
    }

    public void setIdentityCertificationCitizenIdNumber(String identityCertificationCitizenIdNumber) {
        this.identityCertificationCitizenIdNumber = identityCertificationCitizenIdNumber;
    }

    public Integer getReleases() {
        return releases;
    }

    public void setReleases(Integer releases) {
        this.releases = releases;
    }

    public Integer getCompleted() {
        return completed;
    }

    public void setCompleted(Integer completed) {
        this.completed = completed;
    }

    public Integer getUncompleted() {
        return uncompleted;
    }

    public void setUncompleted(Integer uncompleted) {
        this.uncompleted = uncompleted;
    }
}
