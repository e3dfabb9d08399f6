/*
 * Read-only pricing and point data for one product; check is the only field that can be changed
 * after the object is built.
 */
package com.calneria.nordarix.model;

/**
 * A product (textbook, VIP plan or extra product). enablePoint is the most points usable on it,
 * exchangeRate the points worth one yuan.
 */
public class Production {
    private String productionId;
    private String productionName;
    /**
     * Prices are doubles, so sums and comparisons can carry floating-point rounding.
     */
    private double price;
    private double originPrice;
    private int discountRate;
    private String period;
    private String thumb;
    private String description;
    private int enablePoint;
    /**
     * Combined with enablePoint: with enablePoint 500 and exchangeRate 100, at most 500 points can
     * be used, worth 5 yuan.
     */
    private int exchangeRate;
    /**
     * endDate is kept as an unparsed String.
     */
    private String endDate;
    /**
     * Unlike the other fields, check has a setter, so a list can mark the chosen product.
     */
    private boolean check;

    public String getProductionId() {
        return productionId;
    }

    public String getProductionName() {
        return productionName;
    }

    public double getPrice() {
        return price;
    }

    public double getOriginPrice() {
        return originPrice;
    }

    public int getDiscountRate() {
        return discountRate;
    }

    public String getPeriod() {
        return period;
    }

    public String getThumb() {
        return thumb;
    }

    public String getDescription() {
        return description;
    }

    public int getEnablePoint() {
        return enablePoint;
    }

    public int getExchangeRate() {
        return exchangeRate;
    }

    public String getEndDate() {
        return endDate;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
