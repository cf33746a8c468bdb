/*
 * Describes one named specification with two option lists: items holds plain strings and
 * selectItems holds options that each carry a picked flag. Nothing here builds one list from the
 * other or keeps them in step. The required field is free text rather than a boolean, so its
 * meaning comes from whoever sets it.
 */
package com.telterix.bean;

import java.io.Serializable;
import java.util.List;

public class SpecificationDTO implements Serializable {
    private String name;
    private String required;
    private List<String> items;
    private List<SpecificationSelectDTO> selectItems;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRequired() {
        return required;
    }

    public void setRequired(String required) {
        this.required = required;
    }

    public List<String> getItems() {
        return items;
    }

    public void setItems(List<String> items) {
        this.items = items;
    }

    public List<SpecificationSelectDTO> getSelectItems() {
        return selectItems;
    }

    public void setSelectItems(List<SpecificationSelectDTO> selectItems) {
        this.selectItems = selectItems;
    }
}
