/*
 * Final subclass of BasePlatformAdapter that adds no members of its own.
 */
package app.base;

public final class PlatformAdapter extends BasePlatformAdapter {
}
