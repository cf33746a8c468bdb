/*
 * Serializable group holding a name, a plain items list of strings, and selectItems. selectItems
 * are the ServiceSelectDTO options that SellServiceAdapter shows under the name and toggles in
 * place. items and selectItems are separate lists; neither is built from the other here.
 */
package com.telterix.bean;

import java.io.Serializable;
import java.util.List;

public class ServiceDTO implements Serializable {
    private String name;
    private List<String> items;
    private List<ServiceSelectDTO> selectItems;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<String> getItems() {
        return items;
    }

    public void setItems(List<String> items) {
        this.items = items;
    }

    public List<ServiceSelectDTO> getSelectItems() {
        return selectItems;
    }

    public void setSelectItems(List<ServiceSelectDTO> selectItems) {
        this.selectItems = selectItems;
    }
}
