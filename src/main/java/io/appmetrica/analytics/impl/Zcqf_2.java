/*
 * Final class with no declared fields, methods or constructors.
 */
package io.appmetrica.analytics.impl;

public final class Zcqf_2 {
}
