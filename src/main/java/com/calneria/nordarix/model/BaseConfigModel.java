/*
 * A multi-item list entry whose view type can be set from outside.
 */
package com.calneria.nordarix.model;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public interface BaseConfigModel extends MultiItemEntity {
    /**
     * Interface fields are static final, so this is a shared constant 0, not per-object state.
     */
    int itemType=0;
    void setItemType(int itemType);
}
