/*
 * Wraps a string as a Retrofit request body labelled as JSON.
 */
package com.garvovex.nextgen.util;

import retrofit.mime.TypedString;

public class TypedJsonString extends TypedString {
    public TypedJsonString(String content) {
        super(content);
    }

    @Override
    public String mimeType() {
        // Replaces TypedString's plain-text type; no charset parameter is added.
        return "application/json";
    }
}
