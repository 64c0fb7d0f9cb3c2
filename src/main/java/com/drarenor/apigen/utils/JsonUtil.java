/*
 * Static helpers around one shared Jackson mapper. Checked JSON errors are turned into unchecked
 * IllegalArgumentException, so callers need no try blocks.
 */
package com.drarenor.apigen.utils;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Jackson 序列化工具，解析失败抛出 IllegalArgumentException。
 */
public final class JsonUtil {

    /**
     * A single default-configured ObjectMapper shared by every call. It is never reconfigured
     * here, and ObjectMapper may be shared across threads once configured.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper();

    private JsonUtil() {
    }

    public static String toJson(Object value) {
        try {
            return MAPPER.writeValueAsString(value);
        } catch (JsonProcessingException e) {
            throw new IllegalArgumentException("JSON 序列化失败", e);
        }
    }

    /**
     * Takes a TypeReference so that generic targets keep their type arguments when read.
     */
    public static <T> T fromJson(String json, TypeReference<T> type) {
        try {
            return MAPPER.readValue(json, type);
        } catch (JsonProcessingException e) {
            throw new IllegalArgumentException("JSON 解析失败", e);
        }
    }
}
