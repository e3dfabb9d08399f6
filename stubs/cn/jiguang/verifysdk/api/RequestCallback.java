// Stand-in for cn.jiguang.verifysdk.api.RequestCallback of the JiGuang JVerification SDK (not served
// by any registry).
package cn.jiguang.verifysdk.api;

public interface RequestCallback<T> {
    void onResult(int code, T result);
}
