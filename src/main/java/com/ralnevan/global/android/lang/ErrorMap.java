/*
 * Lists the SDK's error kinds, each with a fixed English description, and derives each kind's
 * numeric code from its position. Error's constructors copy getCode and getDescription from a
 * kind, so the code an Error carries for a kind is this ordinal.
 */
package com.ralnevan.global.android.lang;

/**
 * The SDK's error kinds. An error's code is the ordinal of its kind, so code and constant compare
 * either way ({@code error.getCode() == ErrorMap.NO_AUTH_TOKEN.ordinal()}).
 */
public enum ErrorMap {
    /**
     * Codes follow declaration order, 0 for this constant up to 24 for the last one; inserting,
     * removing or reordering a constant changes the codes of every constant after it.
     */
    UNKNOWN_ERROR("Unknown error"),
    NETWORK_UNAVAILABLE("The network is unavailable"),
    SERVER_ERROR("Server error"),
    SERVER_UNEXPECTED_RESPONSE("Unexpected response from the server"),
    BAD_REQUEST("Bad request"),
    PARSE_ERROR("The response could not be parsed"),
    INVALID_DATA("Invalid data"),
    MISSING_DATA("Missing data"),
    INVALID_CONFIGURATION("Invalid configuration"),
    RALNEVAN_NOT_INITIALIZED("Ralnevan is not initialized"),
    COMMON_APIMETHOD_INVALID_ARGUMENT("Invalid argument"),
    COMMON_APIMETHOD_MISSING_ARGUMENT("Missing argument"),
    NO_AUTH_TOKEN("No authorization token"),
    LOGINREG_LOGIN_CANCELLED("Login was cancelled"),
    LOGGED_IN_WITH_A_DIFFERENT_USER("Logged in with a different user"),
    USER_CANCELLED("Cancelled by the user"),
    FACEBOOK_ERROR("Facebook error"),
    FACEBOOK_CANCEL("Facebook login was cancelled"),
    FACEBOOK_INVALID_SESSION("The Facebook session is not valid"),
    BANK_ERROR_INVALID_CREDENTIALS("Invalid bank credentials"),
    BANK_ERROR_OPEN_TRANSACTION("Another transaction is open"),
    BANK_ERROR_DEAD_TRANSACTION("The transaction is no longer valid"),
    BANK_ERROR_PROCESS_FAILURE("The transaction could not be processed"),
    BANK_ERROR_PURCHASE_FAIL("The purchase failed"),
    BANK_ERROR_CREDIT_FAIL("The coins could not be credited");

    private final String description;

    ErrorMap(String description) {
        this.description = description;
    }

    public int getCode() {
        return ordinal();
    }

    public String getDescription() {
        return description;
    }

    /** This kind's description followed by the given detail. */
    public String getCustomDescription(String detail) {
        // For example, INVALID_DATA with the detail "no id" gives "Invalid data: no id"; a null
        // detail is appended as the text null.
        return description + ": " + detail;
    }
}
