/*
 * Resolves the API's base URL from a system property, falling back to a built-in default.
 */
package com.valtevo.lostoncampus.network;

/**
 * The one setting for the API's address. Every Retrofit and Volley call builds its URL from base().
 * The system property lostoncampus.api overrides the default (the tests and the start command point
 * it at stubs/server on this machine).
 */
public final class ApiAddress {

    public static final String DEFAULT = "https://api.service.example/v1/";

    private ApiAddress() {
    }

    /** The API's base address, ending in "/v1/". */
    public static String base() {
        // Read afresh on every call, so a property set before the app builds its clients takes
        // effect.
        return System.getProperty("lostoncampus.api", DEFAULT);
    }
}
