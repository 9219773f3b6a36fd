package com.v1.ralnevan.android;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An error of the SDK or its server: a code and a description. In this package it stands in front of
 * java.lang.Error. Errors travel to and from native code as JSON ("error_code", "error_description").
 */
public class Error {
    private final int code;
    private final String description;

    public Error(int code, String description) {
        this.code = code;
        this.description = description;
    }

    public int getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    public JSONObject toJson() {
        try {
            return new JSONObject().put("error_code", code).put("error_description", description);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Reads an error from a message that carries it, such as native code's ON_LOGIN_ERROR. */
    public static Error createFromJson(JSONObject json) {
        return new Error(json.optInt("error_code"), json.optString("error_description"));
    }

    @Override
    public String toString() {
        return "Error " + code + ": " + description;
    }
}
