/*
 * Serializable holder passed as the "moreBtn" intent extra, carrying the screen title and the
 * content and menu ids used by requests.
 */
package com.drabetro.cloud.entities;

import java.io.Serializable;

public class MoreBtn implements Serializable {
    public String text;
    public int content_id;
    public String menu_id;

    public MoreBtn() {
    }

    public MoreBtn(String text, int content_id, String menu_id) {
        this.text = text;
        this.content_id = content_id;
        this.menu_id = menu_id;
    }
}
