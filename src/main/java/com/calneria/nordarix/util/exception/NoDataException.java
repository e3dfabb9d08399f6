package com.calneria.nordarix.util.exception;

/**
 * The server or the local store answered without the requested data (business error).
 */
public class NoDataException extends Exception {

    public NoDataException() {
    }

    public NoDataException(String message) {
        super(message);
    }
}
