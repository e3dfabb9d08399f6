/*
 * Mutable record for one word entry: fifteen private fields, each with a getter and setter that
 * pass the value through unchanged. No constructor is declared, so a new instance has seqno and
 * bihuashu at 0 and every String field null until its setter runs. Nothing here validates, trims
 * or converts values, so callers must handle nulls and formats themselves.
 */
package com.calneria.nordarix.model;

public class WordModel {
    /**
     * An int, so a record whose seqno was never set reads as 0, the same as one explicitly set to
     * 0.
     */
    private int seqno;

    private String bushou;

    private String lessonName;

    /**
     * Time values stay as raw Strings in whatever format the setter got; nothing parses or
     * compares them.
     */
    private String cnwordTime;

    private String pinyin;

    private String moduleID;

    private String endTime;

    /**
     * Defaults to 0 when never set, like seqno.
     */
    private int bihuashu;

    private String pron;

    private String ciyu;

    private String enwordTime;

    private String enword;

    private String cnword;

    private String lessonID;

    /**
     * Kept apart from pinyin: setting one leaves the other as it was.
     */
    private String pinyinyindiao;

    public int getBihuashu() {
        return bihuashu;
    }

    public String getBushou() {
        return bushou;
    }

    public String getCiyu() {
        return ciyu;
    }

    public String getCnword() {
        return cnword;
    }

    public String getCnwordTime() {
        return cnwordTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getEnword() {
        return enword;
    }

    public String getEnwordTime() {
        return enwordTime;
    }

    public String getLessonID() {
        return lessonID;
    }

    public String getLessonName() {
        return lessonName;
    }

    public String getModuleID() {
        return moduleID;
    }

    public String getPinyin() {
        return pinyin;
    }

    public String getPinyinyindiao() {
        return pinyinyindiao;
    }

    public String getPron() {
        return pron;
    }

    public int getSeqno() {
        return seqno;
    }

    /**
     * Any int is accepted, including negative values.
     */
    public void setBihuashu(int bihuashu) {
        this.bihuashu = bihuashu;
    }

    public void setBushou(String bushou) {
        this.bushou = bushou;
    }

    public void setCiyu(String ciyu) {
        this.ciyu = ciyu;
    }

    public void setCnword(String cnword) {
        this.cnword = cnword;
    }

    public void setCnwordTime(String cnwordTime) {
        this.cnwordTime = cnwordTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setEnword(String enword) {
        this.enword = enword;
    }

    public void setEnwordTime(String enwordTime) {
        this.enwordTime = enwordTime;
    }

    public void setLessonID(String lessonID) {
        this.lessonID = lessonID;
    }

    public void setLessonName(String lessonName) {
        this.lessonName = lessonName;
    }

    public void setModuleID(String moduleID) {
        this.moduleID = moduleID;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public void setPinyinyindiao(String pinyinyindiao) {
        this.pinyinyindiao = pinyinyindiao;
    }

    public void setPron(String pron) {
        this.pron = pron;
    }

    public void setSeqno(int seqno) {
        this.seqno = seqno;
    }
}
