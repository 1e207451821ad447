/*
 * Holds the bottom-tab menus of the start configuration.
 */
package com.drabetro.cloud.entities;

import java.util.List;

public class SplashMenuEntity {
    private List<MenuEntity> menu;

    public List<MenuEntity> getMenu() {
        return menu;
    }
}
