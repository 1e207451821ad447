/*
 * Read-only holder of the consult page settings. is_column and column_first are ints, not
 * booleans, so callers compare them with numbers. Any field the answer omits stays at its default:
 * 0, false or null.
 */
package com.drabetro.cloud.entities;

import java.io.Serializable;

/**
 * The consult page's start data: the list style, whether the forced entry shows, and the optional
 * link column with its url and whether it comes first.
 */
public class ConsultStartDataEntity implements Serializable {
    private int style;
    private boolean is_force;
    private String column_url;
    private int is_column;
    private int column_first;

    public int getStyle() {
        return style;
    }

    public boolean isIs_force() {
        return is_force;
    }

    public String getColumn_url() {
        return column_url;
    }

    public int getIs_column() {
        return is_column;
    }

    public int getColumn_first() {
        return column_first;
    }
}
