/*
 * Two channel sources. list holds the categories, each with its own child channels, and recommend
 * holds suggested channels across categories. Indicator is an inner, non-static class, so each
 * instance belongs to an enclosing IndicatorEntity. It alone has setters, so a category's id, name
 * and channels can be edited in place.
 */
package com.drabetro.cloud.entities;

import java.util.List;

/**
 * The sub-channel configuration: channel groups by category and the recommended channels.
 */
public class IndicatorEntity {
    private List<Indicator> list;
    private List<MenuChildEntity> recommend;

    public List<Indicator> getList() {
        return list;
    }

    public List<MenuChildEntity> getRecommend() {
        return recommend;
    }

    public class Indicator {
        private int id;
        private String name;
        private List<MenuChildEntity> children;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public List<MenuChildEntity> getChildren() {
            return children;
        }

        public void setChildren(List<MenuChildEntity> children) {
            this.children = children;
        }
    }
}
