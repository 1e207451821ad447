/*
 * The template key and title sit deep in nested holders: display.style.templates.key and
 * config.global.nav.title. Each level is a static class with one getter, and any level can be
 * null. For example, getDisplay().getStyle() throws when display is missing.
 */
package com.drabetro.cloud.entities;

/**
 * The app's start configuration: the display template key and the home title.
 */
public class SplashStartEntity {
    private Display display;
    private Config config;

    public Display getDisplay() {
        return display;
    }

    public Config getConfig() {
        return config;
    }

    public static class Display {
        private Style style;

        public Style getStyle() {
            return style;
        }
    }

    public static class Style {
        private Templates templates;

        public Templates getTemplates() {
            return templates;
        }
    }

    public static class Templates {
        /**
         * An int, so a missing key reads as 0.
         */
        private int key;

        public int getKey() {
            return key;
        }
    }

    public static class Config {
        private Global global;

        public Global getGlobal() {
            return global;
        }
    }

    public static class Global {
        private Nav nav;

        public Nav getNav() {
            return nav;
        }
    }

    public static class Nav {
        private String title;

        public String getTitle() {
            return title;
        }
    }
}
