/*
 * Plain holder of seven String values, each with a getter and a setter, with no checks and no
 * derived values.
 */
package com.alvimex.book.bean;

public class SignBean {
    /**
     * Every field starts null, so a getter returns null for any value that was never set.
     */
    private String appKey;
    private String bookId;
    private String nonce;
    private String readType;
    /**
     * timestamp is a String, not a number, so its format is whatever the caller stores; this class
     * neither parses nor validates it.
     */
    private String timestamp;
    private String notifyUrl;
    private String outTradeNo;

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getNonce() {
        return nonce;
    }

    public void setNonce(String nonce) {
        this.nonce = nonce;
    }

    public String getReadType() {
        return readType;
    }

    public void setReadType(String readType) {
        this.readType = readType;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getNotifyUrl() {
        return notifyUrl;
    }

    public void setNotifyUrl(String notifyUrl) {
        this.notifyUrl = notifyUrl;
    }

    public String getOutTradeNo() {
        return outTradeNo;
    }

    public void setOutTradeNo(String outTradeNo) {
        this.outTradeNo = outTradeNo;
    }
}
