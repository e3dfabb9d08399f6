/*
 * Holds one attribute id and its list of values. Each value carries its own check flag, so several
 * values can be marked at once unless callers clear the others.
 */
package com.calneria.nordarix.model;

import java.util.List;

/**
 * A video filter attribute with its selectable values (book/get_book_lists attr).
 */
public class VideoAttrModel {
    private String id;
    private List<AttrValueModel> values;

    /**
     * Static nested class, so values can be built on their own; id identifies the value and value
     * holds its text.
     */
    public static class AttrValueModel {
        private String id;
        private String value;
        private boolean check;

        public String getId() {
            return id;
        }

        public String getValue() {
            return value;
        }

        public boolean isCheck() {
            return check;
        }

        public void setCheck(boolean check) {
            this.check = check;
        }
    }

    public String getId() {
        return id;
    }

    public List<AttrValueModel> getValues() {
        return values;
    }
}
