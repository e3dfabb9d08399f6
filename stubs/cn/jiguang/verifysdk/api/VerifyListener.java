// Stand-in for cn.jiguang.verifysdk.api.VerifyListener of the JiGuang JVerification SDK (not served
// by any registry): the answer of loginAuth, a code (6000 = login token in content) and the carrier.
package cn.jiguang.verifysdk.api;

public interface VerifyListener {
    void onResult(int code, String content, String operator);
}
