/*
 * Unwraps a Result envelope into its data so it can be used as an RxJava mapping function, and
 * turns every non-success outcome into an exception. Only code 200 with non-null data yields a
 * value. Code 100 raises NoDataException and code 500 raises UserNotExistException. Any other code
 * raises a plain Exception carrying the server message.
 */
package com.alvimex.book.net;

import com.calneria.nordarix.model.Result;
import com.calneria.nordarix.util.exception.NoDataException;
import com.alvimex.book.net.exception.UserNotExistException;

import io.reactivex.functions.Function;

/**
 * 请求结果处理类
 */
public class RxSwaFuction<T> implements Function<Result<T>, T> {

    public static final int OK = 200;
    public static final int NOT_LOGIN = 400;
    public static final int WECHAT_LOGIN_FAILED = 411;
    public static final int BIND_PHONE = 412;
    public static final int NO_DATA = 100;
    public static final int LOW_VERSION = 600;
    public static final int USER_NOT_EXIST = 500;
    public static final int ERROR = 0;

    @Override
    public T apply(Result<T> dataResult) throws Exception {
        int status = dataResult.getCode();

        if (status == RxSwaFuction.OK) {
            // For example, code 200 with null data still fails, so downstream code never receives
            // null.
            if (dataResult.getData() == null) {
                throw new Exception(dataResult.getMessage());
            }
            return dataResult.getData();
        } else if (status == RxSwaFuction.NO_DATA) {
            throw new NoDataException(dataResult.getMessage());
        } else if (status == RxSwaFuction.USER_NOT_EXIST) {
            throw new UserNotExistException(dataResult.getMessage());
        } else {
            throw new Exception(dataResult.getMessage());
        }
    }
}
