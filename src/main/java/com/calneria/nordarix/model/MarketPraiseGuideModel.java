/*
 * Holds a title, a subtitle, a list of guide text lines, a list of named markets and one
 * MarketPraiseModel. No setters exist, so the values come only from reflective deserialization.
 */
package com.calneria.nordarix.model;

import java.util.List;

public class MarketPraiseGuideModel {
    private String title;
    private String subTitle;
    private List<String> guideList;
    private List<Market> markets;
    private MarketPraiseModel praise;

    /**
     * Static nested class, so it can be built without an outer instance; it carries only a name.
     */
    public static class Market {
        private String name;

        public String getName() {
            return name;
        }
    }

    public String getTitle() {
        return title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public List<String> getGuideList() {
        return guideList;
    }

    public List<Market> getMarkets() {
        return markets;
    }

    public MarketPraiseModel getPraise() {
        return praise;
    }
}
