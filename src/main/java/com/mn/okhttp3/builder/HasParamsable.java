/*
 * Request builders take parameters as a map or as single pairs, and return the builder for
 * chaining.
 */
package com.mn.okhttp3.builder;

import java.util.Map;

public interface HasParamsable
{
    OkHttpRequestBuilder params(Map<String, String> params);

    OkHttpRequestBuilder addParams(String key, String val);
}
