/*
 * Write-only holder: every field has a setter and none has a getter, so the values are read only
 * by serializing the object. All six fields are Strings, timestamp included, so callers format
 * each value before setting it.
 */
package com.calneria.nordarix.textbookapi;

/**
 * The signed book access parameters, sent as JSON (SignUtils.getSignJson).
 */
public class TextbookSign {
    private String appKey;
    private String bookId;
    private String nonce;
    private String readType;
    private String sign;
    private String timestamp;

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public void setNonce(String nonce) {
        this.nonce = nonce;
    }

    public void setReadType(String readType) {
        this.readType = readType;
    }

    /**
     * The signature is stored as given; this class does not compute it from the other fields.
     */
    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }
}
