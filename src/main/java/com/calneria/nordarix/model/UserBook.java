package com.calneria.nordarix.model;

/**
 * Ownership of a purchased or unlocked book by one user.
 */
public class UserBook {
    private String userId;
    private String bookId;
    private String publishingId;
    private String productionId;

    public String getUserId() {
        return userId;
    }

    public String getBookId() {
        return bookId;
    }

    public String getPublishingId() {
        return publishingId;
    }

    public String getProductionId() {
        return productionId;
    }
}
