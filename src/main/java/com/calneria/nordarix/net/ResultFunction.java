/*
 * Unwraps a Result into its data for an RxJava map step, turning every other outcome into an error
 * on the stream instead of an emitted value.
 */
package com.calneria.nordarix.net;

import com.calneria.nordarix.model.Result;

import exception.ApiException;
import exception.ServerException2;

import io.reactivex.functions.Function;

/**
 * 接受服务器端返回的数据,并且根据返回码做处理
 * @param <T> 数据类型
 */
public class ResultFunction<T> implements Function<Result<T>, T> {
    public static final int CODE_BUSINESS_ERROR = 100;
    public static final int CODE_SUCCESS = 200;
    public static final int CODE_BAD_REQUEST = 400, CODE_LENGTH_REQUIRED = 411, CODE_PRECONDITION_FAILED = 412;
    public static final int CODE_SERVER_ERROR = 500;
    public static final int CODE_UNKNOWN_ERROR = 600;


    @Override
    public T apply(Result<T> result) throws Exception {
        int code = result.getCode();
        if(code == CODE_SUCCESS) {
            // A 200 with null data still fails with the server message, because an RxJava 2 map
            // step may not emit null.
            if(result.getData() == null) {
                throw new Exception(result.getMessage());
            } else {
                return result.getData();
            }
        } else if(code == CODE_BUSINESS_ERROR){//业务错误
            // Code 100 throws ApiException and 500 throws ServerException2, so subscribers can
            // tell them apart by type. Any other code, such as 400, throws a plain Exception.
            throw new ApiException(result.getMessage());
        } else if(code == CODE_SERVER_ERROR){//服务器异常
            throw new ServerException2(result.getMessage());
        } else {
            //其他异常情况
            throw new Exception(result.getMessage());
        }
    }
}
