/*
 * Callback that receives the fetched uatt config as a JSON string.
 */
package uatt;

public interface UattCallback {
    void result(String config);
}
