/*
 * Looks up the secret from the system properties on every call and falls back to DEFAULT when the
 * property is unset.
 */
package app.util;

/**
 * Game-SDK centre secret: AES key (first 16 bytes) and MD5 salt of the signed requests.
 * Read from the system property {@value #PROPERTY}; the stand-in server reads the same setting.
 */
public class AppSecret {

    public static final String PROPERTY = "gamesdk.secret";

    public static final String DEFAULT = "gamesdk-standin-key";

    public static String getKey() {
        // Nothing is cached, so a property changed at run time is seen by the next call.
        return System.getProperty(PROPERTY, DEFAULT);
    }
}
