/*
 * Holds the SDK version string in a public, non-final static field.
 */
package app.version;

public class SdkVersion {
    public static String versionName = "3.1.1";
}
