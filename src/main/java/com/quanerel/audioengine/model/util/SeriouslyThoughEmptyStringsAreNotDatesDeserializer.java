/*
 * Gson deserializer for Date fields that parses with the pattern given at construction. It reads
 * an empty string as no date.
 */
package com.quanerel.audioengine.model.util;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Reads a date in the given pattern; an empty string gives null instead of a parse error.
 */
public class SeriouslyThoughEmptyStringsAreNotDatesDeserializer implements JsonDeserializer<Date> {

    private final String mFormat;

    public SeriouslyThoughEmptyStringsAreNotDatesDeserializer(String format) {
        mFormat = format;
    }

    @Override
    public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        String value = json.getAsString();
        if (value.isEmpty()) {
            return null;
        }
        try {
            // A fresh SimpleDateFormat on each call means no formatter instance is shared between
            // calls. Locale.US keeps month and day names parsing the same whatever the device
            // locale is.
            return new SimpleDateFormat(mFormat, Locale.US).parse(value);
        } catch (ParseException e) {
            // Wrapping the exception lets a parse failure leave through the JsonParseException
            // that deserialize is declared to throw.
            throw new JsonParseException(e);
        }
    }
}
