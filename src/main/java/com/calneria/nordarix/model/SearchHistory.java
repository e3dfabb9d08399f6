/*
 * One saved search entry with a keyword, a type, a tab type and a creation time. keyWord and type
 * have getters and setters; tabType and createAt can be set but not read through this class.
 */
package com.calneria.nordarix.model;

public class SearchHistory {
    private String keyWord;
    private String type;
    private String tabType;
    private String createAt;

    public String getKeyWord() {
        return keyWord;
    }

    public void setKeyWord(String keyWord) {
        this.keyWord = keyWord;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setTabType(String tabType) {
        this.tabType = tabType;
    }

    public void setCreateAt(String createAt) {
        this.createAt = createAt;
    }
}
