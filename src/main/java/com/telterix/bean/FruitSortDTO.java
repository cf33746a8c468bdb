/*
 * Pairs a tag, written into the tag field inherited from BaseIndexBean, with the FruitDTO list
 * filed under it; the list is stored as passed, not copied.
 */
package com.telterix.bean;

import java.util.List;

public class FruitSortDTO extends BaseIndexBean {

    private List<FruitDTO> fruits;

    public FruitSortDTO(String tag, List<FruitDTO> fruits) {
        this.tag = tag;
        this.fruits = fruits;
    }

    public List<FruitDTO> getFruits() {
        return fruits;
    }

    public void setFruits(List<FruitDTO> fruits) {
        this.fruits = fruits;
    }
}
