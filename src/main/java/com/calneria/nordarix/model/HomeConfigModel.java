/*
 * Collects everything one home screen load needs: banners, function modules, hot and out-of-class
 * videos, hot books, user config, hot search words, grade filters and articles. It is a plain
 * holder; each field is read and written only through its getter and setter, with no defaults,
 * copying or validation. Any list that is never set stays null rather than empty, so callers must
 * handle null.
 */
package com.calneria.nordarix.model;

import java.util.List;

public class HomeConfigModel {
    private List<BannerModel> banners;
    private List<FunctionModuleModel> modules;
    private List<VideoBookModel> hotVideos;
    private List<Book> hotBooks;
    private List<VideoBookModel> outClassVideos;
    private UserConfigModel userConfig;
    /**
     * Plain strings carrying only the word text, unlike HotWordModel, which also carries a tab
     * type.
     */
    private List<String> hotwords;
    private List<FilterModel> grades;
    private List<OutClassArticleModel> articles;

    public List<OutClassArticleModel> getArticles() {
        return articles;
    }

    public void setArticles(List<OutClassArticleModel> articles) {
        this.articles = articles;
    }

    public List<FilterModel> getGrades() {
        return grades;
    }

    public void setGrades(List<FilterModel> grades) {
        this.grades = grades;
    }

    public List<String> getHotwords() {
        return hotwords;
    }

    public void setHotwords(List<String> hotwords) {
        this.hotwords = hotwords;
    }

    public List<BannerModel> getBanners() {
        return banners;
    }

    public List<FunctionModuleModel> getModules() {
        return modules;
    }

    public List<VideoBookModel> getHotVideos() {
        return hotVideos;
    }

    public List<Book> getHotBooks() {
        return hotBooks;
    }

    public List<VideoBookModel> getOutClassVideos() {
        return outClassVideos;
    }

    public UserConfigModel getUserConfig() {
        return userConfig;
    }

    public void setBanners(List<BannerModel> banners) {
        this.banners = banners;
    }

    public void setModules(List<FunctionModuleModel> modules) {
        this.modules = modules;
    }

    public void setHotVideos(List<VideoBookModel> hotVideos) {
        this.hotVideos = hotVideos;
    }

    public void setHotBooks(List<Book> hotBooks) {
        this.hotBooks = hotBooks;
    }

    public void setOutClassVideos(List<VideoBookModel> outClassVideos) {
        this.outClassVideos = outClassVideos;
    }

    /**
     * Stores the reference as given, so later edits to the passed object show through this holder.
     */
    public void setUserConfig(UserConfigModel userConfig) {
        this.userConfig = userConfig;
    }
}
