/*
 * Extends Lesson with a list of MakeBookPageModel pages, stored and returned as the same reference
 * and null until setPageList runs.
 */
package com.calneria.nordarix.model.makebook;

import com.alvimex.book.bean.Lesson;

import java.util.List;

public class MakeBookLessonModel extends Lesson {
    private List<MakeBookPageModel> pageList;


    public List<MakeBookPageModel> getPageList() {
        return pageList;
    }

    public void setPageList(List<MakeBookPageModel> pageList) {
        this.pageList = pageList;
    }
}
