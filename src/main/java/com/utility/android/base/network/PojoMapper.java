package com.utility.android.base.network;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.JavaType;

import java.io.IOException;
import java.util.List;

/**
 * Converts the data contracts to and from JSON with one shared Jackson mapper; JSON keys that a
 * class does not know are skipped.
 */
public class PojoMapper {
    private static final ObjectMapper MAPPER = new ObjectMapper();

    static {
        MAPPER.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    }

    public static <T> T fromJson(String json, Class<T> pojoClass) throws IOException {
        return MAPPER.readValue(json, pojoClass);
    }

    public static <T> List<T> fromJsonList(String json, Class<T> pojoClass) throws IOException {
        JavaType type = MAPPER.getTypeFactory().constructCollectionType(List.class, pojoClass);
        return MAPPER.readValue(json, type);
    }

    public static String toJson(Object pojo, boolean prettyPrint) throws IOException {
        return prettyPrint ? MAPPER.writerWithDefaultPrettyPrinter().writeValueAsString(pojo)
                : MAPPER.writeValueAsString(pojo);
    }
}
