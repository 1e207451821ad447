/*
 * Wraps one NewItem in a public field.
 */
package com.drabetro.cloud.entities;

public class PersonalNewItem {
    public NewItem newItem;
}
