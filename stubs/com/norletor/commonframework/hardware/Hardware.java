/*
 * Stand-in for the board platform's com.norletor.commonframework.hardware.Hardware: the board's
 * hardware description, a JSON file named by the system property ro.sys.hardware.json. A path is
 * a dot-separated list of keys; a missing file or key reads as undefined.
 */
package com.norletor.commonframework.hardware;

import android.os.SystemProperties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public final class Hardware {

    public static final String DESCRIPTION_PROPERTY = "ro.sys.hardware.json";

    private Hardware() {
    }

    public static JsonValue value(String path) {
        return new JsonValue(lookup(path));
    }

    public static JsonArray arrayValue(String path) {
        Object node = lookup(path);
        return new JsonArray(node instanceof JSONArray ? (JSONArray) node : new JSONArray());
    }

    public static JsonObject objectValue(String path) {
        Object node = lookup(path);
        return new JsonObject(node instanceof JSONObject ? (JSONObject) node : null);
    }

    /**
     * @return the value as text, "" when it is undefined
     */
    public static String nonNullStringValue(String path) {
        return value(path).asNonNullString();
    }

    /**
     * @return the number at path, 0 when there is none
     */
    public static double doubleValue(String path) {
        Object node = lookup(path);
        return node instanceof Number ? ((Number) node).doubleValue() : 0;
    }

    private static Object lookup(String path) {
        String file = SystemProperties.get(DESCRIPTION_PROPERTY);
        if (file.isEmpty()) {
            return null;
        }
        Object node;
        try {
            node = new JSONObject(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            return null;
        }
        for (String key : path.split("\\.")) {
            if (!(node instanceof JSONObject)) {
                return null;
            }
            node = ((JSONObject) node).opt(key);
        }
        return node;
    }

    public static class JsonValue {
        private final Object value;

        JsonValue(Object value) {
            this.value = value;
        }

        public boolean isDefined() {
            return value != null;
        }

        public String asNonNullString() {
            return value == null || value == JSONObject.NULL ? "" : value.toString();
        }
    }

    public static class JsonArray {
        private final JSONArray array;

        JsonArray(JSONArray array) {
            this.array = array;
        }

        public int length() {
            return array.length();
        }

        public JsonValue get(int index) {
            return new JsonValue(array.opt(index));
        }
    }

    public static class JsonObject {
        private final JSONObject object;

        JsonObject(JSONObject object) {
            this.object = object;
        }

        public boolean isNull() {
            return object == null;
        }
    }
}
