/*
 * Checked exception that RxSwaFuction throws for result code 500.
 */
package com.alvimex.book.net.exception;

public class UserNotExistException extends Exception {

    public UserNotExistException() {

    }

    public UserNotExistException(final String message) {
        super(message);
    }

    public UserNotExistException(final String message, final Throwable cause) {
        super(message, cause);
    }

    public UserNotExistException(final Throwable cause) {
        super(cause);
    }
}
