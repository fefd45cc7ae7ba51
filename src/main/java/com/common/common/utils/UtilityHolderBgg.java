/*
 * Declares an empty final class with no fields or methods.
 */
package com.common.common.utils;

public final class UtilityHolderBgg
{
}
