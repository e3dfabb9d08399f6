// Stand-in for com.tencent.cloud.soe.auth.AbsCredentialProvider of the Tencent Cloud SOE SDK
// (not served by any registry); written from its callers.
package com.tencent.cloud.soe.auth;

/** Signs the text of an evaluation request URL. */
public abstract class AbsCredentialProvider {
    public abstract String getOralEvaluationSign(String source);
}
