/*
 * Declares an empty final class with no fields or methods.
 */
package com.iabtcf.utils;

public final class Jprh_2 {}
