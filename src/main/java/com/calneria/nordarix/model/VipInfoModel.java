/*
 * Holds VIP information: original, current and total prices kept as strings, question-and-answer
 * entries, a list of rights with a single rightDesc string, and recommended books and videos.
 * Prices stay as text, so any arithmetic or comparison needs parsing first, and a missing price
 * reads as null. Lists are stored and returned by reference, without copies.
 */
package com.calneria.nordarix.model;

import java.util.List;

public class VipInfoModel {
    /**
     * All three price fields are strings. Comparing, for example, price with totalPrice needs both
     * parsed to numbers first, since string order differs from numeric order.
     */
    private String originalPrice;
    private String price;
    private List<QuestionAnswerModel> qaList;
    private List<Book> recommendBooks;
    private List<VideoBookModel> recommendVideos;
    private String rightDesc;
    private List<VipRightModel> rights;
    private String totalPrice;

    public String getOriginalPrice() {
        return originalPrice;
    }

    public String getPrice() {
        return price;
    }

    public List<QuestionAnswerModel> getQaList() {
        return qaList;
    }

    public List<Book> getRecommendBooks() {
        return recommendBooks;
    }

    public List<VideoBookModel> getRecommendVideos() {
        return recommendVideos;
    }

    public String getRightDesc() {
        return rightDesc;
    }

    public List<VipRightModel> getRights() {
        return rights;
    }

    public String getTotalPrice() {
        return totalPrice;
    }

    public void setOriginalPrice(String originalPrice) {
        this.originalPrice = originalPrice;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setQaList(List<QuestionAnswerModel> qaList) {
        this.qaList = qaList;
    }

    public void setRecommendBooks(List<Book> recommendBooks) {
        this.recommendBooks = recommendBooks;
    }

    public void setRecommendVideos(List<VideoBookModel> recommendVideos) {
        this.recommendVideos = recommendVideos;
    }

    public void setRightDesc(String rightDesc) {
        this.rightDesc = rightDesc;
    }

    public void setRights(List<VipRightModel> rights) {
        this.rights = rights;
    }

    public void setTotalPrice(String totalPrice) {
        this.totalPrice = totalPrice;
    }
}
