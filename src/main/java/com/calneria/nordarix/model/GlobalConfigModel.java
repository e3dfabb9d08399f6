package com.calneria.nordarix.model;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * One section of a config page (globalConfig). data holds the cards of the section; their model depends on
 * type.cardType.
 */
public class GlobalConfigModel implements MultiItemEntity {
    private String name;
    private String moreTitle;
    private String moreUrl;
    private GlobalConfigTypeModel type;
    private Object data;

    /**
     * The row view type is the hash of the layout name (GlobalConfigLayout), as GlobalConfigAdapter
     * registers it.
     */
    @Override
    public int getItemType() {
        return type == null || type.getLayout() == null ? 0 : type.getLayout().hashCode();
    }

    public String getName() {
        return name;
    }

    public String getMoreTitle() {
        return moreTitle;
    }

    public String getMoreUrl() {
        return moreUrl;
    }

    public GlobalConfigTypeModel getType() {
        return type;
    }

    public Object getData() {
        return data;
    }
}
