/*
 * Package of two empty marker classes.
 */
package app.placeholder;

/**
 * Final class with no members.
 */
public final class PlaceholderA {}
