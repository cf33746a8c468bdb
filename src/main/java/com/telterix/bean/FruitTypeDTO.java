/*
 * Two FruitDTO lists, dtos and hottings, with nothing linking them beyond the shared element type.
 * Either list may be null.
 */
package com.telterix.bean;

import java.util.List;

public class FruitTypeDTO {
    private List<FruitDTO> dtos;
    private List<FruitDTO> hottings;

    public List<FruitDTO> getDtos() {
        return dtos;
    }

    public void setDtos(List<FruitDTO> dtos) {
        this.dtos = dtos;
    }

    public List<FruitDTO> getHottings() {
        return hottings;
    }

    public void setHottings(List<FruitDTO> hottings) {
        this.hottings = hottings;
    }
}
