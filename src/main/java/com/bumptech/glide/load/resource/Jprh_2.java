/*
 * Declares an empty final class with no members of its own.
 */
package com.bumptech.glide.load.resource;

public final class Jprh_2 {
}
