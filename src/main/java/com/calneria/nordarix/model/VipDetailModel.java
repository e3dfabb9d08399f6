/*
 * Holds VIP detail data: a curDate string, question-and-answer entries, a list of right models, a
 * list of right description strings and a list of Production items. Getters return the stored
 * lists themselves, so changes a caller makes to a list show through this object.
 */
package com.calneria.nordarix.model;

import java.util.List;

public class VipDetailModel {
    private String curDate;
    private List<QuestionAnswerModel> qaList;
    private List<VipRightModel> rights;
    private List<String> rightsDes;
    private List<Production> vips;

    public String getCurDate() {
        return curDate;
    }

    public List<QuestionAnswerModel> getQaList() {
        return qaList;
    }

    public List<VipRightModel> getRights() {
        return rights;
    }

    public List<String> getRightsDes() {
        return rightsDes;
    }

    public List<Production> getVips() {
        return vips;
    }

    public void setCurDate(String curDate) {
        this.curDate = curDate;
    }

    public void setQaList(List<QuestionAnswerModel> qaList) {
        this.qaList = qaList;
    }

    public void setRights(List<VipRightModel> rights) {
        this.rights = rights;
    }

    public void setRightsDes(List<String> rightsDes) {
        this.rightsDes = rightsDes;
    }

    public void setVips(List<Production> vips) {
        this.vips = vips;
    }
}
