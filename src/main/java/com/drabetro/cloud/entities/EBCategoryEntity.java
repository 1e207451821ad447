/*
 * Carries a channel change in public fields. Only entity has a getter, and which of the other
 * fields matter depends on Type.
 */
package com.drabetro.cloud.entities;

import java.util.List;

/**
 * A channel change: Type 0 adds entity, 1 removes it, 2 replaces the channels with lists and
 * selects entity's position, 3 selects position.
 */
public class EBCategoryEntity {
    public int Type;
    public MenuChildEntity entity;
    public List<MenuChildEntity> lists;
    public int position;

    public MenuChildEntity getEntity() {
        return entity;
    }
}
