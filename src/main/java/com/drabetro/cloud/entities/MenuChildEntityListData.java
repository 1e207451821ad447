/*
 * Wraps a list of channels in one Serializable holder, so the whole list can be serialized as one
 * object.
 */
package com.drabetro.cloud.entities;

import java.io.Serializable;
import java.util.List;

public class MenuChildEntityListData implements Serializable {
    private List<MenuChildEntity> list;

    public List<MenuChildEntity> getList() {
        return list;
    }

    public void setList(List<MenuChildEntity> list) {
        this.list = list;
    }
}
