// Stand-in for the ManNiu SDK's JSON serializator: parses a reply body with Gson.
package com.mn.okhttp3;

import com.google.gson.Gson;

import java.lang.reflect.Type;

public class JsonGenericsSerializator {
    private final Gson gson = new Gson();

    public <T> T transform(String response, Type type) {
        return gson.fromJson(response, type);
    }
}
