/*
 * Groups a main Production with a list of extra products, a tag string and a list of feature text
 * lines. Every field is read-only through getters, and each getter returns the stored list itself.
 */
package com.calneria.nordarix.model;

import java.util.List;

public class ProductionDetail {
    private Production production;
    private List<Production> extraProduction;
    private String tag;
    private List<String> func;

    public Production getProduction() {
        return production;
    }

    public List<Production> getExtraProduction() {
        return extraProduction;
    }

    public String getTag() {
        return tag;
    }

    public List<String> getFunc() {
        return func;
    }
}
