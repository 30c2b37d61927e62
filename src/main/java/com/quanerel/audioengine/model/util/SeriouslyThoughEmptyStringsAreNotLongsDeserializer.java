/*
 * Gson deserializer for Long fields whose JSON value may be text, including empty text.
 */
package com.quanerel.audioengine.model.util;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * Reads a whole number; an empty string gives null instead of a number format error.
 */
public class SeriouslyThoughEmptyStringsAreNotLongsDeserializer implements JsonDeserializer<Long> {

    @Override
    public Long deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        String value = json.getAsString();
        if (value.isEmpty()) {
            return null;
        }
        try {
            // Long.valueOf accepts only an optional sign and decimal digits. "12" gives 12, while
            // "1.5" or a value beyond the long range fails.
            return Long.valueOf(value);
        } catch (NumberFormatException e) {
            // The failure is rethrown as Gson's JsonParseException.
            throw new JsonParseException(e);
        }
    }
}
