/*
 * Three levels, the whole list, province groups and cities, each with only a getter. Only City is
 * Serializable, so a single city can be serialized without its group.
 */
package com.drabetro.cloud.entities;

import java.io.Serializable;
import java.util.List;

/**
 * The cities the server knows, grouped by province.
 */
public class CityEntity {
    private List<CityGroup> lists;

    public List<CityGroup> getLists() {
        return lists;
    }

    public static class CityGroup {
        private List<City> citys;

        public List<City> getCitys() {
            return citys;
        }

        public static class City implements Serializable {
            private String name;

            public String getName() {
                return name;
            }
        }
    }
}
