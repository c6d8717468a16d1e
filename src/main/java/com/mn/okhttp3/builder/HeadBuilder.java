/*
 * Reuses the url, tag, params, headers and id collected by GetBuilder to build a HEAD request
 * through OtherRequest.
 */
package com.mn.okhttp3.builder;

import com.mn.okhttp3.request.OtherRequest;
import com.mn.okhttp3.request.RequestCall;

public class HeadBuilder extends GetBuilder
{
    @Override
    public RequestCall build()
    {
        return new OtherRequest(null, null, "HEAD", url, tag, params, headers, id).build();
    }
}
