// Stand-in for the ManNiu SDK's request of any method: builds the OkHttp 3 request (params as query, headers, body).
package com.mn.okhttp3.request;

import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

public class OtherRequest {
    private final Request request;
    private final int id;

    public OtherRequest(RequestBody requestBody, String content, String method, String url, Object tag,
                        Map<String, String> params, Map<String, String> headers, int id) {
        this.id = id;
        HttpUrl.Builder urlBuilder = HttpUrl.get(url).newBuilder();
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                urlBuilder.addQueryParameter(param.getKey(), param.getValue());
            }
        }
        if (requestBody == null && content != null) {
            requestBody = RequestBody.create(MediaType.parse("text/plain; charset=utf-8"), content);
        }
        Request.Builder builder = new Request.Builder().url(urlBuilder.build()).tag(tag).method(method, requestBody);
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                builder.header(header.getKey(), header.getValue());
            }
        }
        request = builder.build();
    }

    public RequestCall build() {
        return new RequestCall(request, id);
    }
}
