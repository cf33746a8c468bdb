/*
 * Holds name, initial, a boxed id, parent and level, plus lists of SpecificationDTO and
 * ServiceDTO. ServiceDTO entries are what SellServiceAdapter shows, through their selectItems.
 * Java serialization of a FruitDTO also requires every element in these lists to be Serializable,
 * and ServiceDTO is. Any boxed field or list may be null.
 */
package com.telterix.bean;

import java.io.Serializable;
import java.util.List;

public class FruitDTO implements Serializable {
    private String name;
    private String initial;
    private Integer id;
    private Integer parent;
    private Integer level;
    private List<SpecificationDTO> specification;
    private List<ServiceDTO> service;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getInitial() {
        return initial;
    }

    public void setInitial(String initial) {
        this.initial = initial;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getParent() {
        return parent;
    }

    public void setParent(Integer parent) {
        this.parent = parent;
    }

    public Integer getLevel() {
        return level;
    }

    public void setLevel(Integer level) {
        this.level = level;
    }

    public List<SpecificationDTO> getSpecification() {
        return specification;
    }

    public void setSpecification(List<SpecificationDTO> specification) {
        this.specification = specification;
    }

    public List<ServiceDTO> getService() {
        return service;
    }

    public void setService(List<ServiceDTO> service) {
        this.service = service;
    }
}
