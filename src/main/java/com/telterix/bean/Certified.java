/*
 * Both fields are boxed and may be null, so callers must check for null before unboxing
 * certification or comparing corporateState with its states.
 */
package com.telterix.bean;

/**
 * certification : true (real-name done)
 * corporateState : 0 (0 none, 1 under review, 2 certified)
 */
public class Certified {
    private Boolean certification;
    private Integer corporateState;

    public Boolean getCertification() {
        return certification;
    }

    public void setCertification(Boolean certification) {
        this.certification = certification;
    }

    public Integer getCorporateState() {
        return corporateState;
    }

    public void setCorporateState(Integer corporateState) {
        this.corporateState = corporateState;
    }
}
