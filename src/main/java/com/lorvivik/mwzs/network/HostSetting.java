/*
 * Rewrites a fixed base url at call time, and each call reads the property again.
 */
package com.lorvivik.mwzs.network;

/**
 * The one setting through which the app reads its hosts: the system property "mwzs.server" (a base
 * url such as http://127.0.0.1:8080/) points every host the code names at that server, keeping
 * the path; unset, the named hosts stay.
 */
public final class HostSetting {
    public static final String KEY = "mwzs.server";

    private HostSetting() {
    }

    public static String url(String namedUrl) {
        String server = System.getProperty(KEY);
        if (server == null || server.isEmpty()) {
            return namedUrl;
        }
        String path = namedUrl.replaceFirst("^[a-z]+://[^/]+", "");
        return server.replaceAll("/+$", "") + (path.isEmpty() ? "/" : path);
    }
}
