/*
 * Unwraps a server Result envelope inside an RxJava chain. It returns the data on code 200 and
 * turns every other outcome into an exception carrying the server message, so the error reaches
 * onError.
 */
package com.calneria.nordarix.net;

import com.calneria.nordarix.model.Result;
import com.calneria.nordarix.util.exception.NoDataException;
import com.alvimex.book.net.exception.UserNotExistException;

import io.reactivex.functions.Function;

/**
 *  返回数据判断
 */
public class RxSwaFuction<T> implements Function<Result<T>, T> {
    public static final int OK = 200;
    public static final int NO_DATA = 100;
    public static final int NOT_LOGIN = 400;
    public static final int USER_NOT_EXIST = 500;
    public static final int WECHAT_LOGIN_FAILED = 411;
    public static final int LOW_VERSION = 600;
    public static final int BIND_PHONE = 412;

    @Override
    public T apply(Result<T> result) throws Exception {
        switch (result.getCode()) {
            case OK:
                // Null data on a 200 is thrown as an error because RxJava 2 does not allow a
                // mapping function to return null.
                if (result.getData() != null) {
                    return result.getData();
                } else {
                    throw new Exception(result.getMessage());
                }
            case NO_DATA:
                throw new NoDataException(result.getMessage());
            case USER_NOT_EXIST:
                throw new UserNotExistException(result.getMessage());
            // NOT_LOGIN, WECHAT_LOGIN_FAILED, LOW_VERSION and BIND_PHONE have no case of their own
            // and land here as a plain Exception.
            default:
                throw new Exception(result.getMessage());
        }
    }
}
