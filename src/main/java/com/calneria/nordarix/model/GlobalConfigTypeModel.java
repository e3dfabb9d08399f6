package com.calneria.nordarix.model;

/**
 * Layout of one global config section: layout picks the row view, cardType the card model;
 * margin and padding are JSON arrays "[l,t,r,b]" in dp.
 */
public class GlobalConfigTypeModel {
    private String layout;
    private String cardType;
    private String layoutManager;
    private String orientation;
    private int span;
    private String margin;
    private String padding;

    public String getLayout() {
        return layout;
    }

    public String getCardType() {
        return cardType;
    }

    public String getLayoutManager() {
        return layoutManager;
    }

    public String getOrientation() {
        return orientation;
    }

    public int getSpan() {
        return span;
    }

    public String getMargin() {
        return margin;
    }

    public String getPadding() {
        return padding;
    }
}
