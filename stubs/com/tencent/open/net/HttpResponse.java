// Stand-in for com.tencent.open.net.HttpResponse of the Tencent QQ open SDK (not served by any
// registry); only the members the tree's HttpResponseWrapper implements.
package com.tencent.open.net;

import java.io.IOException;

public interface HttpResponse {
    String getBody() throws IOException;

    int getContentLength();

    int getSequence();

    int getCode();
}
